package com.norredor.mobilehall.entity;

/**
 * A data balance that can be given away: amount in MB, expiry date, days left and whether it is given.
 */
public class DonateItem {

    private String balance;
    private String effDate;
    private String stay;
    private boolean donate;

    public String getBalance() {
        return balance;
    }

    public String getEffDate() {
        return effDate;
    }

    public String getStay() {
        return stay;
    }

    public boolean isDonate() {
        return donate;
    }
}
