/*
 * Holds one coupon record as twelve strings and lets it travel between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor write and read the fields in one fixed
 * order, and CREATOR rebuilds instances through that constructor. Amounts, dates and URLs are
 * stored as text with no parsing or checks.
 */
package com.norredor.mobilehall.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponMessage implements Parcelable {
    /**
     * Field names keep their underscore spellings, and a new field must be added to both parcel
     * methods at the same position.
     */
    private String id;
    private String coupan_type;
    private String valid_date;
    private String createtime;
    private String img_url;
    private String send_type;
    private String coupan_name;
    private String title;
    private String amount;
    private String coupan_url;
    private String business_info;
    private String business_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCoupan_type() {
        return coupan_type;
    }

    public void setCoupan_type(String coupan_type) {
        this.coupan_type = coupan_type;
    }

    public String getValid_date() {
        return valid_date;
    }

    public void setValid_date(String valid_date) {
        this.valid_date = valid_date;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getSend_type() {
        return send_type;
    }

    public void setSend_type(String send_type) {
        this.send_type = send_type;
    }

    public String getCoupan_name() {
        return coupan_name;
    }

    public void setCoupan_name(String coupan_name) {
        this.coupan_name = coupan_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCoupan_url() {
        return coupan_url;
    }

    public void setCoupan_url(String coupan_url) {
        this.coupan_url = coupan_url;
    }

    public String getBusiness_info() {
        return business_info;
    }

    public void setBusiness_info(String business_info) {
        this.business_info = business_info;
    }

    public String getBusiness_type() {
        return business_type;
    }

    public void setBusiness_type(String business_type) {
        this.business_type = business_type;
    }

    /**
     * 0 states that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in the Parcel constructor exactly; one field
     * out of place shifts every later value into the wrong field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so an unset field comes back as null after unparcelling.
        dest.writeString(this.id);
        dest.writeString(this.coupan_type);
        dest.writeString(this.valid_date);
        dest.writeString(this.createtime);
        dest.writeString(this.img_url);
        dest.writeString(this.send_type);
        dest.writeString(this.coupan_name);
        dest.writeString(this.title);
        dest.writeString(this.amount);
        dest.writeString(this.coupan_url);
        dest.writeString(this.business_info);
        dest.writeString(this.business_type);
    }

    /**
     * Leaves every field null; the setters fill them afterwards.
     */
    public CouponMessage() {
    }

    /**
     * Reads in the same order writeToParcel wrote, one string per field.
     */
    protected CouponMessage(Parcel in) {
        this.id = in.readString();
        this.coupan_type = in.readString();
        this.valid_date = in.readString();
        this.createtime = in.readString();
        this.img_url = in.readString();
        this.send_type = in.readString();
        this.coupan_name = in.readString();
        this.title = in.readString();
        this.amount = in.readString();
        this.coupan_url = in.readString();
        this.business_info = in.readString();
        this.business_type = in.readString();
    }

    /**
     * Parcel looks for a public static final field with this exact name when rebuilding the
     * object.
     */
    public static final Creator<CouponMessage> CREATOR = new Creator<CouponMessage>() {
        @Override
        public CouponMessage createFromParcel(Parcel source) {
            return new CouponMessage(source);
        }

        // Returns an array of the requested size with every slot null.
        @Override
        public CouponMessage[] newArray(int size) {
            return new CouponMessage[size];
        }
    };
}
