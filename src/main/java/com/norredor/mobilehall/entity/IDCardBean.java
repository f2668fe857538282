package com.norredor.mobilehall.entity;

import android.graphics.Bitmap;

/**
 * The ID card being uploaded, shared by the upload screen and its detail screen: the card's type,
 * number and holder, its two photos and the server addresses the photos were uploaded to.
 */
public class IDCardBean {

    private static IDCardBean instance = new IDCardBean();

    private String certType;
    private String certTypeName;
    private String certId;
    private String name;
    private Bitmap imageFir;
    private Bitmap imageSec;
    private String image1;
    private String image2;

    public static IDCardBean getInstance() {
        return instance;
    }

    /** Starts a new upload: forgets everything the previous one entered. */
    public static IDCardBean reset() {
        instance = new IDCardBean();
        return instance;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getCertTypeName() {
        return certTypeName;
    }

    public void setCertTypeName(String certTypeName) {
        this.certTypeName = certTypeName;
    }

    public String getCertId() {
        return certId;
    }

    public void setCertId(String certId) {
        this.certId = certId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Bitmap getImageFir() {
        return imageFir;
    }

    public void setImageFir(Bitmap imageFir) {
        this.imageFir = imageFir;
    }

    public Bitmap getImageSec() {
        return imageSec;
    }

    public void setImageSec(Bitmap imageSec) {
        this.imageSec = imageSec;
    }

    public String getImage1() {
        return image1;
    }

    public void setImage1(String image1) {
        this.image1 = image1;
    }

    public String getImage2() {
        return image2;
    }

    public void setImage2(String image2) {
        this.image2 = image2;
    }
}
