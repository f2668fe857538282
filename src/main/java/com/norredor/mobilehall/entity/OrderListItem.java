package com.norredor.mobilehall.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An order or bill of the wallet; Parcelable, as the order detail screen receives it.
 */
public class OrderListItem implements Parcelable {

    private String cmd;
    private String uuid;
    private String phone;
    private String businesscode;
    private String businessname;
    private String amount;
    private String money;
    private String haibi;
    private String status;
    private String finishtime;

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getBusinesscode() {
        return businesscode;
    }

    public void setBusinesscode(String businesscode) {
        this.businesscode = businesscode;
    }

    public String getBusinessname() {
        return businessname;
    }

    public void setBusinessname(String businessname) {
        this.businessname = businessname;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getHaibi() {
        return haibi;
    }

    public void setHaibi(String haibi) {
        this.haibi = haibi;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFinishtime() {
        return finishtime;
    }

    public void setFinishtime(String finishtime) {
        this.finishtime = finishtime;
    }

    public OrderListItem() {
    }

    protected OrderListItem(Parcel in) {
        cmd = in.readString();
        uuid = in.readString();
        phone = in.readString();
        businesscode = in.readString();
        businessname = in.readString();
        amount = in.readString();
        money = in.readString();
        haibi = in.readString();
        status = in.readString();
        finishtime = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmd);
        dest.writeString(uuid);
        dest.writeString(phone);
        dest.writeString(businesscode);
        dest.writeString(businessname);
        dest.writeString(amount);
        dest.writeString(money);
        dest.writeString(haibi);
        dest.writeString(status);
        dest.writeString(finishtime);
    }

    public static final Creator<OrderListItem> CREATOR = new Creator<OrderListItem>() {
        @Override
        public OrderListItem createFromParcel(Parcel source) {
            return new OrderListItem(source);
        }

        @Override
        public OrderListItem[] newArray(int size) {
            return new OrderListItem[size];
        }
    };
}
