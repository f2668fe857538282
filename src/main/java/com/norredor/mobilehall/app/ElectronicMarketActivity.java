package com.norredor.mobilehall.app;

import android.os.Bundle;

import com.norredor.mobilehall.R;

/**
 * The e-shop's page, shown as ProgressWebViewActivity shows a page with its title.
 */
public class ElectronicMarketActivity extends ProgressWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("webview_type", AppConstant.WEBTYPE.APP_MESSAGE.toString())
                .putExtra("title", getString(R.string.electronic_market))
                .putExtra("netUrl", AppConstant.APP_ELECTRONIC_MARKET_CN_URL);
        super.onCreate(savedInstanceState);
    }
}
