/*
 * Shows one web page inside an in-app WebView. The start address is chosen from an intent extra
 * naming a page type, together with the device language, and some types fill {userName}, {userID},
 * {token} and {language} placeholders from the stored user record. The toolbar back arrow steps
 * through the WebView history before closing. Full-screen video from the page is moved into a
 * separate container in landscape and put back when hidden. When the start address carries a
 * marker, initView creates shake detection, which onResume registers and onPause removes; a strong
 * shake then vibrates and, through a handler, runs JavaScript in the page.
 */
package com.norredor.mobilehall.app;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotro.common.net.HttpClient;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;

public class ProgressWebViewActivity extends BaseActivity {

    private FrameLayout mParent;
    private ViewGroup mContent;
    @SuppressWarnings("deprecation")
    private WebView mWebview;
    private TextView mTitleText;
    private ProgressBar mProgress;
    private FrameLayout mVideo;
    private String url;

    private DatabaseManager mDatabaseManager;
    private AppConstant.WEBTYPE webtype;
    private final String TAG = ProgressWebViewActivity.class.getSimpleName();

    private SensorManager mSensorManager;
    private Vibrator mVibrator;
    private LotterySensorEventLisner mLotterySensorEventLisner;
    private static final int SENSOR_SHAKE = 10;
    /**
     * Static, so one value is shared by every instance of this activity. Each initView that
     * resolves a URL overwrites it; when no URL is resolved, it keeps the earlier value.
     */
    private static boolean isInLottery = false;
    /**
     * Address the shake listener checks. It is set to the start URL and updated from the WebView
     * on each link navigation.
     */
    private String mCurH5Url;

    /**
     * Non-null exactly while the page's full-screen view is shown; ProgressChormeClient uses it to
     * refuse a second one.
     */
    private View customView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_web_view);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // mSensorManager is only created for marker pages, so other pages never register a
        // listener. Registering here and removing in onPause keeps sensor events limited to the
        // foreground.
        if(mSensorManager != null){
            mSensorManager.registerListener(mLotterySensorEventLisner,
                    mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if(mSensorManager != null){
            mSensorManager.unregisterListener(mLotterySensorEventLisner);
        }
        // Each pause reloads whatever page the WebView currently shows.
        mWebview.reload();
    }

    // 初始化view
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.mipmap.back_arrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back one WebView history entry while one exists; only an empty history
                // closes the activity.
                if (mWebview != null && mWebview.canGoBack()) {
                    mWebview.goBack();
                } else {
                    finish();
                }
            }
        });
        mWebview = (WebView) findViewById(R.id.webView);
        mTitleText = (TextView) findViewById(R.id.tool_bar_title);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        // Also required for the javascript: call that mHandler loads after a shake.
        mWebview.getSettings().setJavaScriptEnabled(true);// 是webview加载一个网页可以让js能执行起来

        // 当加载的网页需要重新定向的时候就会调用这个类告诉你，并允许你继续加载或者取消加载指定的url
        mWebview.setWebChromeClient(new ProgressChormeClient());
        // ProgressClient keeps link navigation inside this WebView and sets the toolbar title from
        // the page.
        mWebview.setWebViewClient(new ProgressClient());
        mWebview.setDownloadListener(new download());
        // 设置缓存
        mWebview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存用不用
        // 全屏播放
        mVideo = (FrameLayout) findViewById(R.id.fl_video);
        // 视频内容加载
        mContent = (ViewGroup) findViewById(R.id.ll_content);
        mParent = (FrameLayout) findViewById(R.id.fl_parent);

        // The extras must contain "webview_type" holding the exact name of a WEBTYPE constant.
        // Missing extras or a missing key throws a NullPointerException, and an unknown name
        // throws an IllegalArgumentException, both before anything loads.
        Bundle extras = getIntent().getExtras();
        String type = extras.getString("webview_type");
        webtype = AppConstant.WEBTYPE.valueOf(type);

        // Only "zh" and "km" are matched; every other code falls through to the English address in
        // each case below.
        String language = LanguageUtil.getLanguage(this);
        switch (webtype) {
            case APP_STORE:// 商城
                mTitleText.setText(R.string.app_shopping);
                if( language.equals("zh") ){
                    url = "http://www.carrier.example/zh/app_zh_shop/";
                }else if( language.equals("km") ){
                    url = "http://www.carrier.example/kk/app_kk_shop/";
                }else{
                    url = "http://www.carrier.example/en/app_en_shop/";
                }
                break;
            case APP_ANN:// 公告
                mTitleText.setText(R.string.app_ann);
                if( language.equals("zh") ){
                    url = "http://www.carrier.example/zh/app_zh_notice/";
                }else if( language.equals("km") ){
                    url = "http://www.carrier.example/kk/app_kk_notice/";
                }else{
                    url = "http://www.carrier.example/en/app_en_notice/";
                }
                break;
            case APP_HELP:// 帮助
                mTitleText.setText(R.string.setting_help);
                if( language.equals("zh") ){
                    url = "http://www.carrier.example/zh/app_zh_help/";
                }else if( language.equals("km") ){
                    url = "http://www.carrier.example/kk/app_kk_help/";
                }else{
                    url = "http://www.carrier.example/en/app_en_help/";
                }
                break;
            case APP_STORE_QUERY: // 门店查询
                mTitleText.setText(R.string.setting_store_query);
                if( language.equals("zh") ){
                    url = "http://www.carrier.example/zh/app_zh_map/";
                }else if( language.equals("km") ){
                    url = "http://www.carrier.example/kk/app_kk_map/";
                }else{
                    url = "http://www.carrier.example/en/app_en_map/";
                }
                break;
            case APP_ADVER:// 广告推送 通知公告页面
                // Title and address come from the "title" and "netUrl" extras. "netUrl" must be
                // present, because contains is called on it.
                mTitleText.setText(getIntent().getStringExtra("title"));
                url = getIntent().getStringExtra("netUrl");
                // 高棉语在链接中使用kk
                if( language.equals("km"))
                    language = "kk";
                // Replacement runs only if at least one placeholder occurs, and replace swaps
                // every occurrence. Example: with language km, "a?id={userID}&l={language}"
                // becomes "a?id=<getUserName()>&l=kk". Note that {userID} takes getUserName and
                // {userName} takes getUserUserName.
                if (url.contains("{userName}") || url.contains("{userID}") || url.contains("{token}") || url.contains("{language}")){
                    url = url.replace("{userName}",DatabaseManager.getInstance(this).getUserUserName());
                    url = url.replace("{userID}",DatabaseManager.getInstance(this).getUserName());
                    url = url.replace("{token}",DatabaseManager.getInstance(this).getUserToken());
                    url = url.replace("{language}",language);
                }
                break;
            case APP_ADVERT_GAME:// 广告页面
                mTitleText.setText(getResources().getString(R.string.challenge_text));
                // The three stored values are appended as query parameters; the language only
                // chooses the path segment cn, km or en.
                String mAccount = DatabaseManager.getInstance(ProgressWebViewActivity.this).getUserName();
                String mToken = DatabaseManager.getInstance(ProgressWebViewActivity.this).getUserToken();
                String mUserName=DatabaseManager.getInstance(ProgressWebViewActivity.this).getUserUserName();
                if( language.equals("zh") ){
                    url = "https://www.carrier.example/challenge/cn/index.php?userName="+mUserName+"&userID=" + mAccount + "&token=" + mToken;
                }else if( language.equals("km") ){
                    url = "https://www.carrier.example/challenge/km/index.php?userName="+mUserName+"&userID=" + mAccount + "&token=" + mToken;
                }else{
                    url = "https://www.carrier.example/challenge/en/index.php?userName="+mUserName+"&userID=" + mAccount + "&token=" + mToken;
                }
                break;
            case APP_INTERNATIONAL:// 国际运营商
                mTitleText.setText(R.string.myrates_international);
                if( language.equals("zh") ){
                    url = "http://www.carrier.example/zh/service-and-tariff_zh/international_zh/voip175_zh/";
                }else if( language.equals("km") ){
                    url = "http://www.carrier.example/kk/service-and-tariff_kk/standard-tariff_kk/voip175_kk/";
                }else{
                    url = "http://www.carrier.example/en/service-and-tariff_en/standard-tariff_en/voip175_en/";
                }
                break;
            case APP_PUSH:// push消息
                // No title is set here, so the toolbar shows the layout's text until
                // onPageFinished supplies the page title. Unlike APP_ADVER, {language} is mapped
                // to cn, kk or en rather than passing the raw code.
                url = getIntent().getStringExtra("webUrl").toString().trim();
                if (url.contains("{userName}") || url.contains("{userID}") || url.contains("{token}") || url.contains("{language}")) {
                    url = url.replace("{userName}", DatabaseManager.getInstance(this).getUserUserName());
                    url = url.replace("{userID}", DatabaseManager.getInstance(this).getUserName());
                    url = url.replace("{token}", DatabaseManager.getInstance(this).getUserToken());
                    if( language.equals("zh") ){
                        url = url.replace("{language}", "cn");
                    }else if( language.equals("km") ){
                        url = url.replace("{language}", "kk");
                    }else{
                        url = url.replace("{language}", "en");
                    }
                }
                break;
            case APP_CAR_LOCATION:// 车主寻位
                mTitleText.setText(R.string.car_location);
                if( language.equals("zh") ){
                    url = "http://www.carrier.example/zh/app_zh_gas/";
                }else if( language.equals("km") ){
                    url = "http://www.carrier.example/kk/app_kk_gas/";
                }else{
                    url = "http://www.carrier.example/en/app_en_gas/";
                }
                break;
            case APP_TEST:// test
                mTitleText.setText("Torque2D");
                if( language.equals("zh") ){
                    url = "http://stuff.demo.example/torque2d-web/";
                }else if( language.equals("km") ){
                    url = "http://stuff.demo.example/torque2d-web/";
                }else{
                    url = "http://stuff.demo.example/torque2d-web/";
                }
                break;
            case APP_MESSAGE:
                mTitleText.setText(getIntent().getStringExtra("title"));
                // Loaded as given, with no placeholder substitution.
                url = getIntent().getStringExtra("netUrl");
                break;
            case TARIFFY:
                mTitleText.setText(getResources().getString(R.string.tariff));
                if( language.equals("zh") ){
                    // A bundled asset page, so no network is needed for this type.
                    url = "file:///android_asset/index.html";
                }else if( language.equals("km") ){
                    url = "file:///android_asset/index_km.html";
                }else{
                    url = "file:///android_asset/index_en.html";
                }
                break;
            // Leaves url null, so nothing is loaded.
            default:
                break;
        }

        Log.d(TAG, "webtype=" + webtype);
        if (url != null) {
            // 有一些页面需要使用需要重力传感器
            // InLottery作为标记
            isInLottery = url.contains("NorredorLottery");

            mCurH5Url = url;
            // The WebView loads the address after HttpClient.serverUrl, while mCurH5Url keeps the
            // address from before that call.
            mWebview.loadUrl(HttpClient.serverUrl(url));
        }

        // The sensor objects are created only here; onResume and onPause null-check mSensorManager
        // for that reason.
        if(isInLottery){
            mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            mVibrator =(Vibrator)getSystemService(VIBRATOR_SERVICE);
            mLotterySensorEventLisner = new LotterySensorEventLisner();
        }
    }

    /**
     * Handles the page's requests for a full-screen custom view such as video. It hides the normal
     * content, shows the view in mVideo, forces landscape and sets full-screen. On hide, it
     * reverses each step and restores the orientation saved at show time.
     */
    @SuppressLint("NewApi")
    class ProgressChormeClient extends WebChromeClient {
        /**
         * Passed as the requested orientation by the two-argument overload. The three-argument
         * overload ignores that parameter and overwrites this field with the activity's current
         * requested orientation.
         */
        private int mOriginalOrientation = 1;
        private CustomViewCallback customViewCallback;

        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // if a view already exists then immediately terminate the new one
            onShowCustomView(view, this.mOriginalOrientation, callback);
            super.onShowCustomView(view, callback);
        }

        @SuppressLint("NewApi")
        @Override
        public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
            // Only one custom view at a time; an extra request has its callback told it is hidden
            // immediately.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            // Saved before landscape is forced, so onHideCustomView can restore it.
            mOriginalOrientation = getRequestedOrientation();
            mContent.setVisibility(View.GONE);
            mVideo.addView(customView);
            mVideo.setVisibility(View.VISIBLE);
            mVideo.bringToFront();
            mParent.invalidate();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        @SuppressLint("NewApi")
        @Override
        public void onHideCustomView() {
            mContent.setVisibility(View.VISIBLE);
            // When nothing is shown, only the content is made visible again.
            if (customView != null) {
                mVideo.removeView(customView);
                customView = null;
                mVideo.setVisibility(View.GONE);
                // Exceptions from the callback are swallowed, so orientation and window flags are
                // still restored afterwards.
                try {
                    customViewCallback.onCustomViewHidden();
                } catch (Exception e) {
                }
                setRequestedOrientation(mOriginalOrientation);
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clears only the full-screen bit and keeps the other window flags.
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            }
        }
    }

    /*
     * 内部类，找一个给定的浏览器显示web。如果没有指定 opens the chrome browser by
     * default, even if you specify it to use another one
     */
    public class ProgressClient extends WebViewClient {
        /**
         * 用浏览器直接打开(设置清单文件添加ACTION_VIEW,并且使用intent来打开)
         * 用webview打开(执行的是loadUrl(str))
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 需要自定义webviewclient，使用匿名内部类方式，否则加载webview会调用系统默认浏览器，而不是自身activity。
            view.loadUrl(url);
            // Records the WebView's address for the shake listener's check.
            mCurH5Url = mWebview.getUrl();
            return true;// 返回true则表示继续在当前view中打开
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs for every finished page, so it replaces the fixed titles set in initView.
            super.onPageFinished(view, url);
            // 标题设置
            mTitleText.setText(view.getTitle());
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // webview 由于证书或者其他原因访问出错后执行，默认webview是请求失败
            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            String message = "SSL Certificate error.";
            // Unrecognised primary errors keep the generic text. The load waits until the user
            // picks a button: "continue" calls proceed and "cancel" calls cancel.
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
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private class download implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                long contentLength) {
            // Only URLs ending exactly in ".apk" (case-sensitive) are handed to ACTION_VIEW; every
            // other download is ignored.
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean superFlag = false;
        switch (item.getItemId()) {
        // The home item goes to onBackPressed and reports the item as handled; every other item is
        // left to the superclass.
        case android.R.id.home:
            superFlag = true;
            onBackPressed();
            break;
        default:
            superFlag = super.onOptionsItemSelected(item);
            break;
        }

        return superFlag;
    }

    public class LotterySensorEventLisner implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // Reacts only while the current page address contains the "11T5" marker.
            if(mCurH5Url != null && mCurH5Url.contains("11T5")){
                float[] values = event.values;
                float x = values[0];
                float y = values[1];
                float z = values[2];
                // Readings include gravity and are compared per axis. A phone resting flat gives
                // about z 9.8 with x and y near 0, so nothing fires. A sideways jolt with x = -9
                // exceeds 8 and fires.
                if(( Math.abs(x) > 8 )||( Math.abs(y) > 18 )||( Math.abs(z) > 23 )){
                    // Vibrates for 200 ms. Each qualifying reading vibrates and posts its own
                    // message.
                    mVibrator.vibrate(200);
                    Message msg = new Message();
                    msg.what = SENSOR_SHAKE;
                    mHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Built with no looper argument, so it binds to the looper of the thread constructing the
     * activity. The shake listener reaches the WebView only through this handler.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case SENSOR_SHAKE:
                    // Runs this javascript: URL in the current page on each shake message.
                    String call = "javascript:c.Wobble()";
                    mWebview.loadUrl(call);
                    break;
            }
        }
    };
}
