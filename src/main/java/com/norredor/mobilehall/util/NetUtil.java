package com.norredor.mobilehall.util;

import android.content.Context;

/**
 * The network checks of the screens; com.evnotro.common.util.NetUtil holds them.
 */
public class NetUtil {

    public static boolean checkNetStatus(Context context) {
        return com.evnotro.common.util.NetUtil.checkNetStatus(context);
    }

    public static String getMac() {
        return com.evnotro.common.util.NetUtil.getMac();
    }
}
