package com.norredor.mobilehall.app;

import android.os.Bundle;

/**
 * The page a push message leads to (extra "webUrl"), shown as ProgressWebViewActivity shows a
 * pushed page: the user's name, number, token and language fill its placeholders.
 */
public class PushWebActivity extends ProgressWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("webview_type", AppConstant.WEBTYPE.APP_PUSH.toString());
        super.onCreate(savedInstanceState);
    }
}
