package com.norredor.mobilehall.entity;

/**
 * An advert of a carousel: its image, the page it opens and its title.
 */
public class Adver {

    private String imageUrl;
    private String netUrl;
    private String title;
    private int page;
    private String action;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getNetUrl() {
        return netUrl;
    }

    public void setNetUrl(String netUrl) {
        this.netUrl = netUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /** The Intent action a page-99 advert starts. */
    public String getAction() {
        return action;
    }
}
