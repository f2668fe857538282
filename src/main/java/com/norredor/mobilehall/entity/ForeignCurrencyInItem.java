/*
 * Public-field record of one incoming entry: id, charge reason, begin and end dates, money, spend
 * reason and rest, all strings.
 */
package com.norredor.mobilehall.entity;

public class ForeignCurrencyInItem {
    public String id;
    public String chargereason;
    public String begindate;
    public String enddate;
    public String money;
    public String spendreason;
    public String rest;
}
