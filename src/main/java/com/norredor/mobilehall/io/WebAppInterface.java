/*
 * Exposes one JavaScript-callable method to a WebView page, which stores the page's playback state
 * string under the "web_music" key through DatabaseManager.
 */
package com.norredor.mobilehall.io;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.evnotro.common.database.DatabaseManager;

public class WebAppInterface {
    private Context mContext;

    // Instantiate the interface and set mContext
    public WebAppInterface(Context c) {
        mContext = c;
    }

    @JavascriptInterface
    public void openItemView(String isOpen){
        //  记录播放状态
        DatabaseManager.getInstance(mContext).setKeyValueData("web_music", isOpen);
    }

}
