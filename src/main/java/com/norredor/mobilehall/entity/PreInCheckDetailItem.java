/*
 * Gson-mapped record of one recharge row with six string fields and a getter and setter for each.
 * Each @SerializedName repeats its field's exact spelling, mixing lowercase keys with camelCase
 * ones such as dateRecharge and rechargeNo, so the JSON keys stay fixed if a field is renamed.
 */
package com.norredor.mobilehall.entity;

import com.google.gson.annotations.SerializedName;

public class PreInCheckDetailItem {
    /**
     * Amount kept as the text received, with no numeric parsing.
     */
    @SerializedName("amount")
    private String amount;
    @SerializedName("channel")
    private String channel;
    @SerializedName("channelcode")
    private String channelcode;
    /**
     * The camelCase key must match the reply's spelling exactly, since Gson matches names case by
     * case.
     */
    @SerializedName("dateRecharge")
    private String dateRecharge;
    /**
     * Stored as given with no format check.
     */
    @SerializedName("identification")
    private String identification;
    /**
     * Kept as text, so leading zeros survive.
     */
    @SerializedName("rechargeNo")
    private String rechargeNo;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelcode() {
        return channelcode;
    }

    public void setChannelcode(String channelcode) {
        this.channelcode = channelcode;
    }

    public String getDateRecharge() {
        return dateRecharge;
    }

    public void setDateRecharge(String dateRecharge) {
        this.dateRecharge = dateRecharge;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getRechargeNo() {
        return rechargeNo;
    }

    public void setRechargeNo(String rechargeNo) {
        this.rechargeNo = rechargeNo;
    }
}
