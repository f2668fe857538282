/*
 * Gson-mapped record of one detail row with five string fields and a getter and setter for each.
 * Each @SerializedName repeats its field name, so the JSON keys stay fixed even if a field is
 * renamed.
 */
package com.norredor.mobilehall.entity;

import com.google.gson.annotations.SerializedName;

public class FluxCheckDetailItem {
    /**
     * The annotation, not the field name, decides the JSON key Gson reads and writes.
     */
    @SerializedName("acct_book_type_name")
    private String acct_book_type_name;
    @SerializedName("created_date")
    private String created_date;
    /**
     * Kept as the text received, with no conversion to a number or unit.
     */
    @SerializedName("data_byte")
    private String data_byte;
    /**
     * Month value kept as text and never parsed here.
     */
    @SerializedName("data_month")
    private String data_month;
    /**
     * Free text copied as received.
     */
    @SerializedName("remark")
    private String remark;

    public String getAcct_book_type_name() {
        return acct_book_type_name;
    }

    public void setAcct_book_type_name(String acct_book_type_name) {
        this.acct_book_type_name = acct_book_type_name;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getData_byte() {
        return data_byte;
    }

    public void setData_byte(String data_byte) {
        this.data_byte = data_byte;
    }

    public String getData_month() {
        return data_month;
    }

    public void setData_month(String data_month) {
        this.data_month = data_month;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
