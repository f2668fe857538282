package com.norredor.mobilehall.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A scanned pay code: the payer's code, account, name and amount.
 */
public class ScanGatheringBean implements Parcelable {

    private String qcode;
    private String account;
    private String custname;
    private String amount;

    public String getQcode() {
        return qcode;
    }

    public String getAccount() {
        return account;
    }

    public String getCustname() {
        return custname;
    }

    public String getAmount() {
        return amount;
    }

    public ScanGatheringBean(String qcode, String account, String custname, String amount) {
        this.qcode = qcode;
        this.account = account;
        this.custname = custname;
        this.amount = amount;
    }

    protected ScanGatheringBean(Parcel in) {
        qcode = in.readString();
        account = in.readString();
        custname = in.readString();
        amount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(qcode);
        dest.writeString(account);
        dest.writeString(custname);
        dest.writeString(amount);
    }

    public static final Creator<ScanGatheringBean> CREATOR = new Creator<ScanGatheringBean>() {
        @Override
        public ScanGatheringBean createFromParcel(Parcel source) {
            return new ScanGatheringBean(source);
        }

        @Override
        public ScanGatheringBean[] newArray(int size) {
            return new ScanGatheringBean[size];
        }
    };
}
