/*
 * Bridges a WebView page to the app: the page calls jsMethod, and a value that parses as true ends
 * the whole app process.
 */
package com.norredor.mobilehall.app.h5module.js;

import android.app.Activity;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class JsInterface {

    private static final String TAG = JsInterface.class.getSimpleName();

    private Activity mActivity;

    public JsInterface(Activity activity) {
        mActivity = activity;
    }

    @JavascriptInterface
    public void jsMethod(String backCode) {
        Log.d(TAG, "jsMethod: " + backCode);
        // parseBoolean is true only for "true" in any letter case; null or any other text is just
        // logged.
        if (Boolean.parseBoolean(backCode)) {
            if (mActivity != null) {
                Log.e(TAG, "kill game process");
                System.exit(0);
                mActivity.finish();
            }
        }
    }

}
