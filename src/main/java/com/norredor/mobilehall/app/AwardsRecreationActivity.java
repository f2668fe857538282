package com.norredor.mobilehall.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.net.HttpClient;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.database.KeyValue;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.io.WebAppInterface;

/**
 * 幸运转盘
 */
public class AwardsRecreationActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private ProgressBar mProgress;
    private String mAccount;
    private String mToken;
    private String mUserName;
    private String AppKey;
    private String mSubsId;
    private RelativeLayout mLayoutError;
    private Button mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_awards_recreation);
        initView();

    }

    private void initView() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (webView.canGoBack())
                    webView.goBack();
                else finish();
            }
        });
        TextView text = (TextView) findViewById(R.id.tool_bar_title);
        text.setText(getResources().getString(R.string.awardsrecreation));

        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        webView = (WebView) findViewById(R.id.webView);
        mLoading = (Button) findViewById(R.id.btn_loading);
        mLayoutError = (RelativeLayout) findViewById(R.id.layout_error);
        webView.setVisibility(View.VISIBLE);
        mLayoutError.setVisibility(View.GONE);
        webViewSettings(webView);
        webView.setWebChromeClient(new ProgressChormeClient());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.addJavascriptInterface(new WebAppInterface(this), "bridge");
        String language = LanguageUtil.getLanguage(this);       //获得当前语言

        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();
        mUserName = DatabaseManager.getInstance(this).getUserUserName();
        String isMusic = "true";    //是否有背景音乐
        if (DatabaseManager.getInstance(this).getKeyValueData("web_music").size() > 0) {
            isMusic = ((KeyValue) DatabaseManager.getInstance(this).getKeyValueData("web_music").get(0)).getValue();
        }
        if ("zh".equals(language)) {      //中文
            url = "https://lucky.operator.example/dzp-ch/index.html" + "?phone=" + Uri.encode(mAccount) + "&token=" + Uri.encode(mToken) + "&custname="
                    + Uri.encode(mUserName) + "&music=" + isMusic;
        } else if ("km".equals(language)) {   //柬埔寨文
            url = "https://lucky.operator.example/dzp-km/index.html" + "?phone=" + Uri.encode(mAccount) + "&token=" + Uri.encode(mToken) + "&custname="
                    + Uri.encode(mUserName) + "&music=" + isMusic;
        } else {            //不是上面两种都是英文
            url = "https://lucky.operator.example/dzp-en/index.html" + "?phone=" + Uri.encode(mAccount) + "&token=" + Uri.encode(mToken) + "&custname="
                    + Uri.encode(mUserName) + "&music=" + isMusic;
        }
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(HttpClient.serverUrl(url));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                if (host != null && host.equals(Uri.parse(HttpClient.serverUrl(AwardsRecreationActivity.this.url)).getHost())) {
                    view.loadUrl(url);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return true;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view,
                                                              String url) {
                WebResourceResponse response;
                if (!url.startsWith("http") && !url.startsWith("https")) {     //非http链接交给系统处理
                    Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(in);
                    response = null;
                } else {                                                         //http或https
                    response = super.shouldInterceptRequest(view, url);
                }
                return response;
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                String message = "SSL Certificate error.";
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                    default:
                        break;
                }
                message += " Do you want to continue anyway?";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                });
                builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                final AlertDialog dialog = builder.create();
                dialog.show();
            }

            //针对高版本api
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (!request.isForMainFrame()) return;
                webView.setVisibility(View.GONE);
                mLayoutError.setVisibility(View.VISIBLE);
                mLoading.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {       //重新连接
                        Message msg = new Message();
                        msg.what = 404;
                        handler.sendMessage(msg);
                    }
                });
            }
        });

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 404) {
                webView.loadUrl(HttpClient.serverUrl(url));
                webView.setVisibility(View.VISIBLE);
                mLayoutError.setVisibility(View.GONE);
            }
        }
    };

    public void webViewSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            ret = true;
        } else ret = super.onKeyDown(keyCode, event);

        return ret;
    }


    private class ProgressChormeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                mProgress.setVisibility(View.GONE);
            } else {
                if (View.GONE == mProgress.getVisibility()) {
                    mProgress.setVisibility(View.VISIBLE);
                }
                mProgress.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    @Override
    public void onPause() {
        webView.reload();
        super.onPause();
    }
}
