/*
 * Pair of flux and price values kept as strings, with plain accessors and no parsing or checks.
 */
package com.norredor.mobilehall.entity;

public class FluxPrice {
    private String flux;
    private String price;

    public String getFlux() {
        return flux;
    }

    public void setFlux(String flux) {
        this.flux = flux;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
