package com.norredor.mobilehall.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Calendar;
import java.util.regex.Pattern;

/**
 * Checks of what the user types, and the time window check of the home screen.
 */
public class TextUtil {

    /** A mainland mobile number (11 digits starting with 1), the form MiFi accounts take. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** An ID card, passport or other certificate number: 6 to 18 letters and digits. */
    private static final Pattern CARD = Pattern.compile("^[A-Za-z0-9]{6,18}$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");

    public static boolean isMobileNO(String text) {
        return text != null && MOBILE.matcher(text).matches();
    }

    public static boolean isValidCard(String text) {
        return text != null && CARD.matcher(text).matches();
    }

    public static boolean isNumeric(String text) {
        return text != null && NUMERIC.matcher(text).matches();
    }

    /**
     * Whether now lies in [begin, end); a window whose end is before its begin crosses midnight,
     * e.g. 23:00 to 09:00.
     */
    public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {
        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        int begin = beginHour * 60 + beginMin;
        int end = endHour * 60 + endMin;
        if (begin <= end) {
            return minutes >= begin && minutes < end;
        }
        return minutes >= begin || minutes < end;
    }

    /** The SIM's own number, or "" when the device does not tell it. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhone(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = manager == null ? null : manager.getLine1Number();
            return number == null ? "" : number;
        } catch (Exception e) {
            return "";
        }
    }
}
