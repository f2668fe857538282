package com.norredor.mobilehall.entity;

/**
 * A coupon of the coupon screen: a coupon message with its name and the time it was used.
 */
public class Coupon extends CouponMessage {

    private String name;
    private String usetime;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsetime() {
        return usetime;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }
}
