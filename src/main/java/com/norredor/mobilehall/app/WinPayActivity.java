package com.norredor.mobilehall.app;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.net.HttpClient;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays a bill through Wing: asks Wing for a payment token for the amount and number (extras
 * pay_amount and pay_phone), then shows Wing's payment page for that token.
 */
public class WinPayActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    private WebView mWebView;
    private ProgressBar mProgress;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initCommonTitle(R.string.payonline_wing);
        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        try {
            JSONObject json = new JSONObject();
            json.put("amount", getIntent().getIntExtra(AppConstant.PAY_AMOUNT, 0));
            json.put("phone", getStringExtra(AppConstant.PAY_PHONE));
            new HttpAsyncTask(AppConstant.WINPAY_GET_TOKEN_URL, json, this, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinished(String result) {
        mProgress.setVisibility(View.GONE);
        String token = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                token = new JSONObject(result).optString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.isEmpty(token)) {
            AppUtil.showLongToast(this, getString(R.string.common_server_back_null));
            finish();
        } else {
            mWebView.loadUrl(HttpClient.serverUrl(MessageFormat.format(AppConstant.WINPAY_PAY_URL, token)));
        }
    }
}
