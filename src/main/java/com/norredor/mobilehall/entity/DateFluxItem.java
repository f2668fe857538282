package com.norredor.mobilehall.entity;

/**
 * The data used on one day, in MB.
 */
public class DateFluxItem {

    private String date;
    private String flux;

    public String getDate() {
        return date;
    }

    public String getFlux() {
        return flux;
    }
}
