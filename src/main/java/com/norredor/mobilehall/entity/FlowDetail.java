package com.norredor.mobilehall.entity;

/**
 * A data usage record.
 */
public class FlowDetail {

    private String date;
    private String data;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
