package com.norredor.mobilehall.app;

import android.os.Bundle;

import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;

/**
 * The help page in the app's language, shown as ProgressWebViewActivity shows a page with its
 * title.
 */
public class HelpActivity extends ProgressWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String language = LanguageUtil.getLanguage(this);
        String url = "zh".equals(language) ? AppConstant.APP_HELP_CN_URL
                : "km".equals(language) ? AppConstant.APP_HELP_KK_URL : AppConstant.APP_HELP_EN_URL;
        getIntent().putExtra("webview_type", AppConstant.WEBTYPE.APP_MESSAGE.toString())
                .putExtra("title", getString(R.string.setting_help))
                .putExtra("netUrl", url);
        super.onCreate(savedInstanceState);
    }
}
