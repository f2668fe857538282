package com.norredor.mobilehall.base;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Holds the screen the user is on (BaseActivity sets it on create and resume), for helpers that
 * start screens or show dialogs without being handed one.
 */
public class Basic {

    private static Activity activity;

    public static void setActivity(Activity current) {
        activity = current;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static Resources getResources() {
        return activity.getResources();
    }
}
