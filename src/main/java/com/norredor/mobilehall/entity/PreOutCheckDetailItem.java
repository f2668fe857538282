package com.norredor.mobilehall.entity;

/**
 * A transfer out of the prepaid account: when, how much (in cents) and what for.
 */
public class PreOutCheckDetailItem {

    private String transferTime;
    private String amount;
    private String subject;

    public String getTransferTime() {
        return transferTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getSubject() {
        return subject;
    }
}
