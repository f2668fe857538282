/*
 * Public-field record of one outgoing entry with id, time, haibi and reason as strings.
 */
package com.norredor.mobilehall.entity;

public class ForeignCurrencyOutItem {

    public String id;
    public String transtime;
    public String haibi;
    public String reason;
}
