package com.norredor.mobilehall.entity;

/**
 * A price list entry for data: what is paid, the data gained and the resulting total.
 */
public class MoneyFluxItem {

    private String pay;
    private String gain;
    private String total;

    public String getPay() {
        return pay;
    }

    public String getGain() {
        return gain;
    }

    public String getTotal() {
        return total;
    }
}
