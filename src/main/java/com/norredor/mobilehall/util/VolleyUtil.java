package com.norredor.mobilehall.util;

import com.android.volley.RequestQueue;
import com.norredor.mobilehall.app.recommend.trans.VolleyRequestManager;

/**
 * The app's one Volley queue, which VolleyRequestManager builds.
 */
public class VolleyUtil {

    public static RequestQueue getRequestQueue() {
        return VolleyRequestManager.getInstance().getRequestQueue();
    }
}
