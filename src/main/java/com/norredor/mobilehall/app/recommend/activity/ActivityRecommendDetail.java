/*
 * Shows one recommended item. The channel ID and item uuid come from the Bundle, and a TDetail
 * request fetches the item. When the response arrives, showData wires the camera button to open
 * the gallery and loads the item image through the shared Volley image loader. It also opens the
 * item URL in a JavaScript-enabled WebView that passes mail, geo and phone links to other apps.
 */
package com.norredor.mobilehall.app.recommend.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.NetworkImageView;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.Define;
import com.norredor.mobilehall.app.recommend.item.SItemDetail;
import com.norredor.mobilehall.app.recommend.trans.TDetail;
import com.norredor.mobilehall.app.recommend.trans.VolleyRequestManager;

import org.json.JSONObject;

/** 推荐详情界面*/
public class ActivityRecommendDetail extends ActivityBase {
    /**
     * Stays null until the detail response is parsed, and every part of showData waits on it.
     */
    private SItemDetail mDetail = null;
    private int mChannelID = -1;
    private String mUuid = null;
    private ImageView mBtnCamera = null;
    private ImageView mBtnHeadset = null;
    private NetworkImageView mImage = null;
    private WebView mWebView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_detail);

        Intent intent = getIntent();
        Bundle data = intent.getBundleExtra(Define.INTENT_KEY_BUNDLE);
        if (null != data) {
            mChannelID = data.getInt(Define.BUNDLE_KEY_CHANNEL_ID);
            mUuid = data.getString(Define.BUNDLE_KEY_UUID);
        }

        initView();
    }


    private void initView() {
        initGuideTop(getString(R.string.title_home_detail));
        mGuideTop.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImage = (NetworkImageView) findViewById(R.id.img_view);
        mBtnCamera = (ImageView) findViewById(R.id.btn_camera);
        mBtnHeadset = (ImageView) findViewById(R.id.btn_headset);
        mWebView = (WebView) findViewById(R.id.web_view);

        loadData();
    }


    /**
     * A null parse result leaves the screen as laid out, with no listeners and no page load.
     */
    private void showData() {
        if (null != mDetail) {
            mBtnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != mDetail) {
                        Intent intent = new Intent(ActivityRecommendDetail.this, ActivityGallery.class);
                        // The gallery reads these as plain extras named "uuid" and "title", not
                        // from the Bundle.
                        intent.putExtra("uuid", mDetail.getItemUuid());
                        intent.putExtra("title", mDetail.getItemName());
                        startActivity(intent);
                    }
                }
            });

            // An empty or null image URL leaves the image view unchanged.
            if (!TextUtils.isEmpty(mDetail.getItemImage())) {
                mImage.setImageUrl(mDetail.getItemImage(), VolleyRequestManager.getInstance().getImageLoader());
            }

            final WebSettings setting = mWebView.getSettings();
            setting.setJavaScriptEnabled(true);
            // The WebView client and page load are set up only when the item has a URL.
            if (null != mDetail.getItemUrl()) {
                mWebView.setWebViewClient( new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Returning true stops the WebView from loading the URL itself. A link
                        // ending in /showGoogleMap keeps true and does nothing. A mailto, geo or
                        // tel link starts an outside intent and also returns true.
                        boolean res = true;
                        // map links are swallowed; mail, geo and phone links go to external apps
                        if ( !url.endsWith( "/showGoogleMap" ) ) {
                            if ( (null != url && url.startsWith( "mailto:" ) ) ||
                                    url.startsWith( "geo:" ) || url.startsWith( "tel:" ) )
                            {
                                Intent sendIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                try {
                                    startActivity(sendIntent);
                                } catch (ActivityNotFoundException e) {
                                    // no app on the device can handle this link
                                }
                            }
                            else {
                                // Any other link is left to the default WebViewClient handling.
                                res = super.shouldOverrideUrlLoading(view, url);
                            }
                        }
                        return res;
                    }
                });
                mWebView.loadUrl(mDetail.getItemUrl());
            }
        }
    }


    private void loadData() {
        // On a fresh create mDetail is null, so the screen waits for the request below, which is
        // sent on every call.
        if (null != mDetail) {
            showData();
        }
        final TDetail trans = new TDetail(this);
        trans.initTrans(mChannelID, mUuid);
        // No error listener is passed, so a failed request leaves the detail area empty.
        trans.doTrans(new Response.Listener<JSONObject>() {
                          @Override
                          public void onResponse(JSONObject response) {
                              mDetail = trans.getDetail(response);
                              showData();
                          }
                      },
                null);
    }
}
