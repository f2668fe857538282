package com.norredor.mobilehall.util;

import android.content.Context;
import android.text.TextUtils;

import com.evnotro.common.database.DatabaseManager;
import com.igexin.sdk.PushManager;

/**
 * Tags this device with the logged-in phone number, so pushes can be sent to the user.
 */
public class PushUtil {

    public static void setTag(Context context) {
        String phone = DatabaseManager.getInstance(context).getUserName();
        if (!TextUtils.isEmpty(phone)) {
            PushManager.getInstance().setTag(context, new String[]{phone});
        }
    }
}
