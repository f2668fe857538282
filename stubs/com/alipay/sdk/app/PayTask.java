package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay payment SDK behind AliPayUtil (not served by any registry). It is a
 * payment provider: no payment is made, so every order answers "4000", not paid.
 */
public class PayTask {

    public static final String STATUS_NOT_PAID = "4000";

    public PayTask(Activity activity) {
    }

    /** Pays the order and answers the SDK's result text, which carries the status code. */
    public String pay(String orderInfo) {
        return "resultStatus={" + STATUS_NOT_PAID + "};memo={};result={}";
    }
}
