package com.norredor.mobilehall.app.recommend.tools;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Helpers of the recommendation module: the app's folder, dates, screen size and dp.
 */
public class SysTools {

    /** The app's private files folder. */
    public static String getAppPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /** The date {@code text} in {@code format}, or null when it is not one. */
    public static Date str2date(String text, String format) {
        try {
            return new SimpleDateFormat(format, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String date2str(Date date, String format) {
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /** Whole days from {@code from} to {@code to}; negative when {@code to} is earlier. */
    public static int getDayPassed(Date from, Date to) {
        return (int) TimeUnit.MILLISECONDS.toDays(to.getTime() - from.getTime());
    }

    public static Date getCurrentTime() {
        return new Date();
    }

    /** The screen's size in pixels. */
    public static Point getViewSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
