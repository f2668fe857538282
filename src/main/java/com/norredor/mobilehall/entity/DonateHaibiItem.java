/*
 * Public-field record with id, haibi, charge reason, end date and remaining days, all strings.
 */
package com.norredor.mobilehall.entity;

public class DonateHaibiItem {
    public String id;
    public String haibi;
    public String chargereason;
    public String endDate;
    public String restDay;
}
