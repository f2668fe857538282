package com.norredor.mobilehall.entity;

/**
 * A purchase record: when, how much (in cents) and what.
 */
public class BuyedInCheckDetailItem {

    private String tradeTime;
    private String amount;
    private String remark;

    public String getTradeTime() {
        return tradeTime;
    }

    public String getAmount() {
        return amount;
    }

    public String getRemark() {
        return remark;
    }
}
