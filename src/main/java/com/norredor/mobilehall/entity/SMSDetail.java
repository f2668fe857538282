package com.norredor.mobilehall.entity;

/**
 * An SMS record.
 */
public class SMSDetail {

    private String called;
    private String startTime;
    private String cash;

    public String getCalled() {
        return called;
    }

    public void setCalled(String called) {
        this.called = called;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCash() {
        return cash;
    }

    public void setCash(String cash) {
        this.cash = cash;
    }
}
