/*
 * Runs a home screen that fetches several server lists, keeps badge counts and the message icon in
 * step with local database rows, and sends taps either to feature screens or to a login screen
 * first. onCreate builds the views and fires HTTP requests. Their callbacks fill an auto-scrolling
 * advert pager, a looping gallery and two poster images. It also registers two broadcast
 * receivers, and onDestroy must unregister them. Every request posts a JSON command to one
 * endpoint and treats a response code of "0" as success. Badge counts are rebuilt from stored push
 * rows on each resume and each "cell" broadcast, and the language captured at pause decides on
 * resume whether the screen restarts.
 */
package com.norredor.mobilehall.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.database.PushBean;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.LanguageUtil;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.AdvertPagerAdapter;
import com.norredor.mobilehall.adapter.HomeContentAdapter;
import com.norredor.mobilehall.app.h5module.H5ContainerActivity;
import com.norredor.mobilehall.app.plugin.SeaDocStarter;
import com.norredor.mobilehall.app.recommend.activity.ActivityRecommendHome;
import com.norredor.mobilehall.entity.Adver;
import com.norredor.mobilehall.entity.DisportAdvert;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.CommonDialogView;
import com.norredor.mobilehall.util.DensityUtil;
import com.norredor.mobilehall.util.NavigationHelper;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.PushUtil;
import com.norredor.mobilehall.util.UpdateUtil;
import com.norredor.mobilehall.widget.BadgeView;
import com.norredor.mobilehall.widget.EcoGallery;
import com.norredor.mobilehall.widget.EcoGalleryAdapterView;
import com.norredor.mobilehall.widget.FitImageView;
import com.norredor.mobilehall.widget.PopupWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every tile and button wired in initView. It also serves as the
 * HTTP listener for the carousel advert request only, whose reply arrives in onFinished below;
 * every other request here passes its own anonymous listener.
 */
public class OldMainActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    /**
     * Two poster images whose visibility follows the "acrossbanner" and "waterbanner" module rows.
     * Their picture and click target come from requestPictureOne and requestPictureTwo.
     */
    private FitImageView mFitImageViewOne;
    private FitImageView mFitImageViewTwo;
    /**
     * The tile labels double as anchors for the badge views that initPadge creates, so they must
     * be looked up before the first updateTipsState call.
     */
    private TextView txtCheckConnection, tvCommunicationServices, tvConvenientServices, tvTelemedicine, tvRefuelDiscount, tvElectronicMarket, tvElectronPay, tvMerchantLeague, tvAwardsRecreation, tvVideoNavigation;
    /**
     * Each badge below is created lazily by initPadge and tied in updateTipsState to one push cell
     * key, for example badgeNumber to "communication" and badgeAuction to "video".
     */
    private BadgeView badgeNumber;//数字角标
    private BadgeView badgeRecharge;//加值服务角标
    private BadgeView badgeInfomation;//信息服务角标
    private BadgeView badgeBusiness;//行业应用角标
    private BadgeView badgeMarket;//电子货架角标
    private BadgeView badegPay;//电子支付角标
    private BadgeView badgeLeague;//会员城市角标
    private BadgeView badgeRecreation;//娱乐游艺角标
    private BadgeView badgeAuction;//视讯导航角标
    /**
     * These two views are looked up only inside the disport callback, so they stay null until a
     * successful "disportadvert" reply arrives.
     */
    private EcoGallery mVpcontent;
    private RelativeLayout mRlcontent;
    /**
     * Each successful "disportadvert" reply appends to this list, and the gallery adapter and
     * click handler both index into it.
     */
    private List<DisportAdvert> mDisportAdvert = new ArrayList<>();
    /**
     * Static, so it outlives this activity instance. Only the first instance created in the
     * process requests the storage permission and starts push. Restarts through onNewIntent or
     * updateLanguage skip both steps.
     */
    public static boolean isFirst = true;
    /**
     * Both receivers are created and registered in initRegister and unregistered in onDestroy.
     * Removing either half of that pair would leave a receiver leaked or unregister one that was
     * never registered.
     */
    private PushReceiver pushReceiver;
    private UpdateReceiver updateReceiver;

    /**
     * The popup menu rows are looked up again from the freshly inflated popup view on every
     * popClick call, so these fields always point at the latest popup.
     */
    private RelativeLayout mLayoutAccount, mLayoutVipCode, mLayoutShare, mLayoutScanPay, mLayoutScanGathering, mLayoutSetting, mLayoutUpdate, mLayoutLogin;
    private TextView tvLoginState;
    private ImageView mAppStore;
    private ImageView mAppAnn;
    private ImageView mSettings, mMessages;

    /**
     * 轮播图及轮播点
     */
    private ViewPager mViewPager;
    private LinearLayout layout_dot;
    /**
     * Filled only by onFinished. The pager adapter, the dot count and the page-to-dot mapping in
     * updateDot all depend on its size.
     */
    private List<Adver> mAdverList = new ArrayList<>();
    private AdvertPagerAdapter mAdapter;
    private boolean isCover = true;
    /**
     * Drives the advert carousel. Each message moves the pager one page forward and posts the next
     * message 3000 ms later, so once onFinished sends the first message the loop keeps running
     * until onDestroy removes the pending messages.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };
    /**
     * The language seen at the last onPause. It stays empty until the first pause, and
     * updateLanguage does nothing while it is empty.
     */
    private String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The flag is cleared before the calls. Any later instance in the same process skips the
        // permission prompt, the update check it leads to, and push setup.
        if (isFirst) {
            isFirst = false;
            requestExternalPermission();
            initPush();
        }
        // The account check only reads stored user data, so it can run before any view exists.
        requestExist();
        initView();

        //check whether the app may show notifications
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean isAble = AppUtil.isNotificationEnabled(this);
            if (isIntentExisting(this, "android.settings.APP_NOTIFICATION_SETTINGS") && !isAble) {
                try {
                    CommonDialogView.show(this, getString(R.string.common_need_open),
                            new CommonDialogView.DialogClickListener() {
                                @Override
                                public void doConfirm() {
                                    Intent intent = new Intent();
                                    // The settings screen reads this extra to know which package's
                                    // notification settings to show.
                                    intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                                    startActivity(intent);
                                }
                            }, false, false, "", "");
                } catch (Exception e) {}
            }
        }
        // The receivers are registered after initView. A "cell" broadcast runs updateTipsState and
        // initMessage, and both need the label views and the message icon found there.
        initRegister();
    }

    /**
     * check whether the intent is fired
     */
    public boolean isIntentExisting(Context context, String action) {
        // Resolves the action against installed activities that accept the default category. It
        // returns true when at least one activity matches, and false on an empty match list.
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }

    private void initRegister() {
        pushReceiver = new PushReceiver();
        updateReceiver = new UpdateReceiver();
        // The push side of the app signals new badge data with a "cell" broadcast. An "update"
        // broadcast makes this screen re-run the permission step that leads to an update check.
        IntentFilter intentFilter = new IntentFilter("cell");
        registerReceiver(pushReceiver, intentFilter);

        IntentFilter updateFilter = new IntentFilter("update");
        registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An incoming intent with no action makes this instance finish and start a fresh copy of
        // itself. The fresh copy runs onCreate again, but the static isFirst flag keeps permission
        // and push setup from repeating.
        if (intent.getAction() == null) {
            finish();
            Intent i = new Intent(OldMainActivity.this, OldMainActivity.class);
            startActivity(i);
        }
    }

    private void initView() {
        // The two poster image views are found here so the module and poster callbacks can toggle
        // and fill them later.
        mFitImageViewOne = (FitImageView) findViewById(R.id.challenge);
        mFitImageViewTwo = (FitImageView) findViewById(R.id.water_festival);

        findViewById(R.id.layout_communication_services).setOnClickListener(this);
        findViewById(R.id.layout_convenient_services).setOnClickListener(this);
        findViewById(R.id.layout_telemedicine).setOnClickListener(this);
        findViewById(R.id.layout_refuel_discount).setOnClickListener(this);
        findViewById(R.id.layout_electronic_shop).setOnClickListener(this);
        findViewById(R.id.layout_electron_pay).setOnClickListener(this);
        findViewById(R.id.layout_member_discount).setOnClickListener(this);
        findViewById(R.id.layout_awardsrecreation).setOnClickListener(this);
        findViewById(R.id.layout_video_navigation).setOnClickListener(this);
        findViewById(R.id.layout_search_seashop).setOnClickListener(this);
        findViewById(R.id.layout_labor_phone).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_collection).setOnClickListener(this);
        findViewById(R.id.tv_qrcode).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);

        // The settings icon opens the popup menu, and the messages icon doubles as the unread
        // indicator set by initMessage.
        mSettings = (ImageView) findViewById(R.id.main_settings);
        mMessages = (ImageView) findViewById(R.id.main_messages);
        mSettings.setOnClickListener(this);
        mMessages.setOnClickListener(this);

        txtCheckConnection = (TextView) findViewById(R.id.txt_check_connection);
        tvCommunicationServices = (TextView) findViewById(R.id.tv_communication_services);
        tvConvenientServices = (TextView) findViewById(R.id.tv_convenient_services);
        tvTelemedicine = (TextView) findViewById(R.id.tv_telemedicine);
        tvRefuelDiscount = (TextView) findViewById(R.id.tv_refuel_discount);
        tvElectronicMarket = (TextView) findViewById(R.id.tv_electronic_market);
        tvElectronPay = (TextView) findViewById(R.id.tv_electron_pay);
        tvMerchantLeague = (TextView) findViewById(R.id.tv_merchant_league);
        tvAwardsRecreation = (TextView) findViewById(R.id.tv_awards_recreation);
        tvVideoNavigation = (TextView) findViewById(R.id.tv_video_navigation);

        // The dot container gets one child per advert in initDots, and updateDot enables exactly
        // one of them.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        layout_dot = (LinearLayout) findViewById(R.id.layout_dot);

        // 检测连接按钮开关
        if ("http://203.0.113.10:8080/rqInvokeController".equals("https://ss.hall.example/rqInvokeController")) {
            txtCheckConnection.setVisibility(View.VISIBLE);
        } else {
            txtCheckConnection.setVisibility(View.GONE);
        }

        // These two requests and the carousel request below each post a different command to the
        // same endpoint. Each one updates its own part of the screen in its own callback.
        requestDisport();
        requestIsVisible();

        // Sets the unread highlight from stored ids. PushReceiver calls this again whenever a
        // "cell" broadcast arrives.
        initMessage();

        // 获取轮播图数据
        try {
            // Carousel adverts are asked for with command "advert1023" and adtype "0". The
            // activity itself is passed as listener, so the reply is handled in onFinished.
            JSONObject json = new JSONObject();
            json.put("cmd", "advert1023");
            json.put("adtype", "0");
            HttpAsyncTask advertTask = new HttpAsyncTask("https://ss.hall.example/rqInvokeController", json, this, this);
            advertTask.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }


        //app应用商店图片
        mAppStore = (ImageView) findViewById(R.id.appStore);
        mAppStore.setOnClickListener(this);
        mAppAnn = (ImageView) findViewById(R.id.appAnn);
        mAppAnn.setOnClickListener(this);
        // Only "zh", "en" and "km" swap the store and bulletin images. Any other language keeps
        // whatever images the layout declares, and "km" shares the English store image but uses
        // its own bulletin image.
        String language = LanguageUtil.getLanguage(this);
        if (language.equals("zh")) {
            mAppStore.setImageResource(R.mipmap.store_bg);
            mAppAnn.setImageResource(R.mipmap.ann_bg);
        } else if (language.equals("en")) {
            mAppStore.setImageResource(R.mipmap.en_store_bg);
            mAppAnn.setImageResource(R.mipmap.en_bulletin_bg);
        } else if (language.equals("km")) {
            mAppStore.setImageResource(R.mipmap.en_store_bg);
            mAppAnn.setImageResource(R.mipmap.km_bulletin_bg);
        }

        updateMessageAC("", "5");

    }

    /**
     * Highlights the messages icon when either stream has something unread. For example, a newest
     * id of 12 against a last read id of 10 sets the pressed icon, while 10 against 10 in both
     * streams leaves the icon unchanged. The icon is only switched on here; the messages click
     * handler switches it back to normal.
     */
    private void initMessage() {
        // A missing or unreadable id counts as 0.
        int newId = parseMessageId("newest_message_id");
        int lastId = parseMessageId("last_read_message_id");
        int newCouponId = parseMessageId("newest_message_coupon_id");
        int lastCouponId = parseMessageId("last_read_message_coupon_id");

        // Either the general message stream or the coupon stream is enough to flag unread
        // messages. Equal or smaller newest ids in both streams mean nothing is unread.
        if (newId > lastId || newCouponId > lastCouponId) {
            mMessages.setImageResource(R.mipmap.icon_messages_press);
        }
    }

    /**
     * Reads one stored value through DatabaseManager and parses it as an int. The
     * NumberFormatException fallback also covers a null value, since Integer.parseInt throws that
     * exception for null.
     */
    private int parseMessageId(String key) {
        try {
            return Integer.parseInt(DatabaseManager.getInstance(mContext).getValue(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 请求模块配置
     */
    private void requestIsVisible() {
        List<com.evnotro.common.database.Module> moduleList = new ArrayList<>();
        final DatabaseManager manager = DatabaseManager.getInstance(this);
        // Without a network connection no request is made, and both banners follow whatever module
        // rows are already stored.
        if (NetUtil.checkNetStatus(this)) {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "modelstatus");
                HttpAsyncTask task = new HttpAsyncTask("https://ss.hall.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject response = new JSONObject(result);
                                // Only a code of "0" processes the list. Any other code falls to
                                // the stored-config branch below, and an empty reply leaves both
                                // banners as they were.
                                if (response.optString("code").equals("0")) {
                                    JSONArray jsonArray = response.getJSONArray("list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String module = jsonObject.optString("code");
                                        String name = jsonObject.optString("name");
                                        String status = jsonObject.optString("status");
                                        try {
                                            // Each module row is written to the database before it
                                            // is checked, so the read-back below sees the value
                                            // just received. A failed write is printed, and the
                                            // loop moves on to the next module.
                                            manager.setModuleData(module, name, status);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Only the "acrossbanner" and "waterbanner" codes affect
                                        // this screen. Other module codes are stored but change
                                        // nothing here.
                                        if ("acrossbanner".equals(module)) {
                                            // The banner is shown only when the server status is
                                            // "0" and the first stored row for this module matches
                                            // both its code and that status. setViewOneVisiable
                                            // then checks again that exactly one stored row exists
                                            // before making the image visible. Only after that is
                                            // the poster fetched.
                                            if (module.equals(manager.getModuleData(module).get(0).getModule()) && status.equals("0") && manager.getModuleData(module).get(0).getStatus().equals(status)) {
                                                setViewOneVisiable(moduleList, manager);
                                                // 获取挑战赛赛事海报数据
                                                requestPictureOne();
                                            } else {
                                                // Any other status, or a stored row that does not
                                                // match, hides the banner and skips the poster
                                                // request.
                                                mFitImageViewOne.setVisibility(View.GONE);
                                            }
                                        } else if ("waterbanner".equals(module)) {
                                            // Same rule as the "acrossbanner" branch, applied to
                                            // the second image and the second poster request.
                                            if (module.equals(manager.getModuleData(module).get(0).getModule()) && status.equals("0") && manager.getModuleData(module).get(0).getStatus().equals(status)) {
                                                setViewTwoVisiable(moduleList, manager);
                                                // 获取泼水节海报数据
                                                requestPictureTwo();
                                            } else {
                                                mFitImageViewTwo.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    //界面全部为默认显示
                                    setViewOneVisiable(moduleList, manager);
                                    // With a non-zero code the banners follow the stored rows,
                                    // which may still hold the values from an earlier successful
                                    // reply.
                                    setViewTwoVisiable(moduleList, manager);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, this);
                task.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //界面全部为默认显示
            setViewOneVisiable(moduleList, manager);
            setViewTwoVisiable(moduleList, manager);

        }

    }

    /**
     * 请求赛事海报
     */
    private void requestPictureOne() {
        // Fetches the poster for the first image with command "acrossadvert" and adtype "0";
        // requestPictureTwo sends adtype "1".
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "acrossadvert");
            json.put("adtype", "0");
            HttpAsyncTask task = new HttpAsyncTask("https://ss.hall.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                @Override
                public void onFinished(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject response = new JSONObject(result);
                            // A code other than "0" or a JSON error leaves the image without a new
                            // picture or click handler. It stays visible if requestIsVisible
                            // showed it.
                            if (response.optString("code").equals("0")) {
                                JSONArray jsonArray = response.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    jsonObject.optString("uuid");
                                    final String title = jsonObject.optString("title");
                                    String image = jsonObject.optString("image");
                                    jsonObject.optString("page");
                                    final String neturl = jsonObject.optString("neturl");

                                    // Every list item loads into the same image view and replaces
                                    // its click listener. With several items, the last one in the
                                    // list decides both the picture and the link.
                                    ImageLoader.getInstance().displayImage(image, mFitImageViewOne);
                                    mFitImageViewOne.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            boolean isNeedLogin = false;
                                            // A link containing any of the {userName}, {userID},
                                            // {token} or {language} placeholders counts as one
                                            // that needs a signed-in user. An empty link never
                                            // does.
                                            if (!TextUtils.isEmpty(neturl) && (neturl.contains("{userName}") || neturl.contains("{userID}") || neturl.contains("{token}") || neturl.contains("{language}"))) {
                                                isNeedLogin = true;
                                            }
                                            // Without a stored user the login screen is opened
                                            // instead. It receives the link, the title, the advert
                                            // web view type and the value 30 under
                                            // MAIN_TO_BUTTON_EXTRA. Otherwise the link opens
                                            // directly in the web view.
                                            if (isNeedLogin && !DatabaseManager.getInstance(OldMainActivity.this).checkUserExist()) {
                                                Intent intent = new Intent(OldMainActivity.this, LoginActivityNew.class);
                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 30);
                                                intent.putExtra("netUrl", neturl);
                                                intent.putExtra("title", title);
                                                intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(intent);

                                            } else {
                                                Intent intent = new Intent(OldMainActivity.this, ProgressWebViewActivity.class);
                                                intent.putExtra("netUrl", neturl);
                                                intent.putExtra("title", title);
                                                intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, OldMainActivity.this);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求泼水节海报
     */
    private void requestPictureTwo() {
        // Same flow as requestPictureOne, but with adtype "1", and it fills the second image.
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "acrossadvert");
            json.put("adtype", "1");
            HttpAsyncTask task = new HttpAsyncTask("https://ss.hall.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                @Override
                public void onFinished(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.optString("code").equals("0")) {
                                JSONArray jsonArray = response.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    jsonObject.optString("uuid");
                                    final String title = jsonObject.optString("title");
                                    String image = jsonObject.optString("image");
                                    jsonObject.optString("page");
                                    final String neturl = jsonObject.optString("neturl");

                                    // As with the first poster, the last list item wins the
                                    // picture and the click target.
                                    ImageLoader.getInstance().displayImage(image, mFitImageViewTwo);
                                    mFitImageViewTwo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            boolean isNeedLogin = false;
                                            // Placeholder links require login here too, using the
                                            // same four markers.
                                            if (!TextUtils.isEmpty(neturl) && (neturl.contains("{userName}") || neturl.contains("{userID}") || neturl.contains("{token}") || neturl.contains("{language}"))) {
                                                isNeedLogin = true;
                                            }
                                            if (isNeedLogin && !DatabaseManager.getInstance(OldMainActivity.this).checkUserExist()) {
                                                Intent intent = new Intent(OldMainActivity.this, LoginActivityNew.class);
                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 30);
                                                intent.putExtra("netUrl", neturl);
                                                intent.putExtra("title", title);
                                                intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(intent);
                                            } else {
                                                Intent intent = new Intent(OldMainActivity.this, ProgressWebViewActivity.class);
                                                intent.putExtra("netUrl", neturl);
                                                intent.putExtra("title", title);
                                                intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(intent);
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, OldMainActivity.this);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 挑战赛设置可见
     */
    public void setViewOneVisiable(List<com.evnotro.common.database.Module> moduleList, DatabaseManager manager) {
        // The first banner is shown only when exactly one stored "acrossbanner" row exists and its
        // status is "0". Zero rows, several rows or any other status hide it. The moduleList
        // argument is not read.
        List<com.evnotro.common.database.Module> moduleData = manager.getModuleData("acrossbanner");
        if (1 == moduleData.size()) {
            String status = moduleData.get(0).getStatus();
            if ("0".equals(status)) {
                mFitImageViewOne.setVisibility(View.VISIBLE);
            } else {
                mFitImageViewOne.setVisibility(View.GONE);
            }
        } else {
            mFitImageViewOne.setVisibility(View.GONE);
        }
    }

    /**
     * 泼水节设置可见
     */
    public void setViewTwoVisiable(List<com.evnotro.common.database.Module> moduleList, DatabaseManager manager) {
        // Same rule for the "waterbanner" row and the second image: exactly one row with status
        // "0" shows it, and anything else hides it.
        List<com.evnotro.common.database.Module> moduleData = manager.getModuleData("waterbanner");
        if (1 == moduleData.size()) {
            String status = moduleData.get(0).getStatus();
            if ("0".equals(status)) {
                mFitImageViewTwo.setVisibility(View.VISIBLE);
            } else {
                mFitImageViewTwo.setVisibility(View.GONE);
            }
        } else {
            mFitImageViewTwo.setVisibility(View.GONE);
        }
    }

    /**
     * 获取开门红数据
     */
    private void requestDisport() {
        // Loads the entries for the looping gallery with command "disportadvert". Each entry's
        // image, link, title and page go into a DisportAdvert.
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "disportadvert");
            HttpAsyncTask task = new HttpAsyncTask("https://ss.hall.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                @Override
                public void onFinished(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.optString("code").equals("0")) {

                                JSONArray array = response.optJSONArray("list");
                                // A missing or empty list adds nothing. A "0" reply still goes on
                                // to find the gallery and attach an adapter, so the gallery can
                                // end up bound to an empty list.
                                if (null != array) {
                                    if (array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            DisportAdvert disportAdvert = new DisportAdvert();
                                            JSONObject obj = array.getJSONObject(i);
                                            String imageUrl = obj.optString("image");
                                            String netUrl = obj.optString("neturl");
                                            String title = obj.optString("title");
                                            int page = obj.optInt("page");
                                            disportAdvert.setImageUrl(imageUrl);
                                            disportAdvert.setNetUrl(netUrl);
                                            disportAdvert.setTitle(title);
                                            disportAdvert.setPage(page);
                                            mDisportAdvert.add(disportAdvert);
                                        }
                                    }
                                }
                                // The gallery views are looked up from the activity here rather
                                // than in initView, so they are only set once a successful reply
                                // has arrived.
                                mVpcontent = (EcoGallery) OldMainActivity.this.findViewById(R.id.vp_content);
                                mRlcontent = (RelativeLayout) OldMainActivity.this.findViewById(R.id.layout_content);

                                mVpcontent.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                                        // The gallery positions run far past the list length, so
                                        // the tapped position is reduced modulo the list size. For
                                        // example, position 7 with 3 entries maps to entry 1.
                                        int disportPosition = position % mDisportAdvert.size();
                                        String url = mDisportAdvert.get(disportPosition).getNetUrl();
                                        String title = mDisportAdvert.get(disportPosition).getTitle();
                                        boolean isNeedLogin = false;
                                        // The same four placeholders as the posters mark a link
                                        // that needs a signed-in user.
                                        if (!TextUtils.isEmpty(url) && (url.contains("{userName}") || url.contains("{userID}") || url.contains("{token}") || url.contains("{language}"))) {
                                            isNeedLogin = true;
                                        }
                                        // This path opens LoginActivity, while the poster and tile
                                        // handlers open LoginActivityNew. The same link, title,
                                        // web view type and value 30 are passed.
                                        if (isNeedLogin && !DatabaseManager.getInstance(OldMainActivity.this).checkUserExist()) {
                                            Intent intent = new Intent(OldMainActivity.this, LoginActivity.class);
                                            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 30);
                                            intent.putExtra("netUrl", url);
                                            intent.putExtra("title", title);
                                            intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(OldMainActivity.this, ProgressWebViewActivity.class);
                                            intent.putExtra("netUrl", url);
                                            intent.putExtra("title", title);
                                            intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                            startActivity(intent);
                                        }
                                    }
                                });
                                // The adapter and the click handler share mDisportAdvert, so an
                                // entry's position in that list decides both what is drawn and
                                // what a tap opens.
                                mVpcontent.setAdapter(new HomeContentAdapter(OldMainActivity.this, mDisportAdvert));
                                // Skipping an empty list avoids the modulo by zero in the next
                                // lines.
                                if (!mDisportAdvert.isEmpty()) {
                                    // 从中间位置开始，实现无限循环滑动
                                    int centreValue = Integer.MAX_VALUE / 2;
                                    // The starting position is rounded down to a multiple of the
                                    // list size, so the gallery opens on the first entry. With 4
                                    // entries, 1073741823 % 4 is 3, giving a start of 1073741820,
                                    // and 1073741820 % 4 is 0.
                                    int value = centreValue % mDisportAdvert.size();
                                    mVpcontent.setSelection(centreValue - value);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, this);
            task.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化推送消息
     */
    private void initPush() {
        // Push is set up only after the storage permission is settled. The permission is checked
        // through PackageManager for this package.
        PackageManager packageManager = getPackageManager();
        boolean hasWriteExternalPermission = packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", getPackageName()) == PackageManager.PERMISSION_GRANTED;

        // On API 23 and above without the permission, request code 2 is used, and push setup moves
        // to onRequestPermissionsResult. Otherwise push starts right away and PushUtil sets its
        // tag.
        if (Build.VERSION.SDK_INT >= 23 && (!hasWriteExternalPermission)) {
            String[] permission = {"android.permission.WRITE_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(OldMainActivity.this, permission, 2);
        } else {
            PushManager.getInstance().initialize(this.getApplicationContext());
            PushUtil.setTag(this);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Badges are recounted on every resume, so a tile cleared in a sub-screen loses its badge
        // on return. Then the language check may restart the screen.
        updateTipsState();
        updateLanguage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering both receivers matches the two registrations in initRegister.
        unregisterReceiver(pushReceiver);
        unregisterReceiver(updateReceiver);
        // Dropping every pending message stops the 3000 ms carousel loop after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFinished(String result) {
        // An empty reply shows the "server returned nothing" toast and leaves the pager empty.
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                // A non-zero code, a missing list, an empty list and any exception while parsing
                // all end in the same data-fetch-failed toast.
                if (response.optString("code").equals("0")) {
                    JSONArray array = response.optJSONArray("list");
                    if (null != array) {
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                Adver adver = new Adver();
                                JSONObject obj = array.getJSONObject(i);
                                String imageUrl = obj.optString("image");
                                String netUrl = obj.optString("neturl");
                                String title = obj.optString("title");
                                int page = obj.optInt("page");
                                adver.setImageUrl(imageUrl);
                                adver.setNetUrl(netUrl);
                                adver.setTitle(title);
                                adver.setPage(page);
                                // Each advert keeps its image, link, title and page number for the
                                // pager adapter.
                                mAdverList.add(adver);
                            }
                            // Dots are added one per advert before the adapter is made, so
                            // updateDot has a dot for every possible index.
                            initDots(this, mAdverList);
                            mAdapter = new AdvertPagerAdapter(this, mAdverList);
                            // Every page change, whether from a swipe or from the handler, re-runs
                            // updateDot to move the enabled dot.
                            mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    updateDot(mAdverList);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {
                                }
                            });
                            // 从中间位置开始，实现无限循环轮播
                            int centreValue = Integer.MAX_VALUE / 2;
                            // The start page is rounded down to a multiple of the list size, so
                            // the carousel opens on the first advert. With 3 adverts, 1073741823 %
                            // 3 is 0 and the start is 1073741823 itself. With 4 adverts it is
                            // 1073741820.
                            int value = centreValue % mAdverList.size();
                            mViewPager.setCurrentItem(centreValue - value);
                            // updateDot reads the pager's current item and reduces it modulo the
                            // advert count to pick the dot.
                            updateDot(mAdverList);
                            mViewPager.setAdapter(mAdapter);
                            // A single advert gets no timer. With two or more, the first message
                            // starts the self-reposting loop in mHandler.
                            if (mAdverList.size() > 1) {
                                mHandler.sendEmptyMessageDelayed(0, 3000);
                            }
                        } else {
                            AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                        }
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                    }
                } else {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                }
            } catch (Exception e) {
                // Catching Exception rather than only JSONException also covers runtime failures
                // while the pager is being set up.
                AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Each case maps one view id to its destination. The tiles further down also clear their
        // badge key after starting navigation.
        switch (v.getId()) {

            case R.id.layout_search_seashop: //查寻海商

                Intent query = new Intent(this, ProgressWebViewActivity.class);
                query.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE_QUERY.toString());
                startActivity(query);

                break;

            case R.id.layout_labor_phone:
                // The "WorkerLine" module opens in the H5 container for a signed-in user.
                // Otherwise the login screen gets that module name and the value 31 under
                // MAIN_TO_BUTTON_EXTRA.
                if (DatabaseManager.getInstance(this).checkUserExist()) {

                    Intent laborPhoneIntent = new Intent(this, H5ContainerActivity.class);
                    laborPhoneIntent.putExtra("module", "WorkerLine");
                    startActivity(laborPhoneIntent);


                } else {
                    Intent wifiIntent = new Intent(this, LoginActivityNew.class);
                    wifiIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 31);
                    wifiIntent.putExtra("module", "WorkerLine");
                    startActivity(wifiIntent);
                }
                break;

            case R.id.main_settings:
                showPopupWindowView();
                break;
            case R.id.main_messages:
                // Tapping the icon always resets it to the normal image, which undoes the unread
                // highlight set by initMessage, whether or not a user is signed in.
                mMessages.setImageResource(R.mipmap.icon_messages_normal);
                if (DatabaseManager.getInstance(this).checkUserExist()) {
                    Intent intent = new Intent(mActivity, SystemMessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, LoginActivityNew.class);
                    // Without a stored user the login screen gets 33 under MAIN_TO_BUTTON_EXTRA
                    // instead of the message list opening.
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 33);
                    startActivity(intent);
                }
                break;
            case R.id.tv_share:
                Intent shareIntent = new Intent(mActivity, ShareActivity.class);
                startActivity(shareIntent);
                break;
            case R.id.tv_collection:
                NavigationHelper.getInstance().startCollection();
                break;
            case R.id.tv_qrcode:
                if (DatabaseManager.getInstance(this).checkUserExist()) {
                    // The QR code screen needs a signed-in user. The popup's code row uses the
                    // same check and the same value 12.
                    startActivity(new Intent(this, MyQRCodeActivity.class));
                } else {
                    Intent intent = new Intent(this, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 12);
                    startActivity(intent);
                }
                break;
            case R.id.tv_recharge:
                Intent rechargeServeIntent = new Intent(this, AddMoneyActivity.class);
                startActivity(rechargeServeIntent);
                break;
            case R.id.appStore:
                Intent store = new Intent(this, ProgressWebViewActivity.class);
                store.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE.toString());
                startActivity(store);
                break;
            case R.id.appAnn:
                Intent ann = new Intent(this, ProgressWebViewActivity.class);
                ann.putExtra("webview_type", AppConstant.WEBTYPE.APP_ANN.toString());
                startActivity(ann);
                break;
            case R.id.layout_communication_services://通信服务
                Intent communicationServicesIntent = new Intent(this, CommunicationServicesActivity.class);
                startActivity(communicationServicesIntent);
                // Each tile's clear key matches the key updateTipsState counts for that tile's
                // badge. For example, "communication" drives badgeNumber, so tile, key and badge
                // must change together.
                clearTips("communication");
                break;
            case R.id.layout_convenient_services://加值服务
                Intent convenientServicesIntent = new Intent(this, ConvenientServicesActivity.class);
                startActivity(convenientServicesIntent);
                clearTips("convenience");
                break;
            case R.id.layout_telemedicine://seadoc
                // This tile starts SeaDoc through its starter rather than an intent and clears the
                // "medicine" key.
                SeaDocStarter.getInstance(mActivity).start();
                clearTips("medicine");
                break;
            case R.id.layout_refuel_discount://行业应用
                // startDiscount, startShop and startPay are called statically on NavigationHelper,
                // while the collection, video and scan entries go through getInstance().
                NavigationHelper.startDiscount();
                clearTips("minpay");
                break;
            case R.id.layout_electronic_shop://电子货架
                NavigationHelper.startShop();
                clearTips("wall");
                break;
            case R.id.layout_electron_pay://电子支付
                NavigationHelper.startPay();
                clearTips("epay");
                break;

            case R.id.layout_member_discount://会员城市
                Intent intentRecommend = new Intent(this, ActivityRecommendHome.class);
                startActivity(intentRecommend);

                clearTips("discount");
                break;
            case R.id.layout_awardsrecreation://娱乐游艺
                Intent gameIntent = new Intent(this, GameActivity.class);
                startActivity(gameIntent);

                clearTips("game");
                break;
            case R.id.layout_video_navigation://视讯导航
                NavigationHelper.getInstance().startVideo();
                clearTips("video");
                break;

            default:
                break;
        }
    }

    /**
     * Hands the tile's cell key to DatabaseManager.updateCell. The badge counts come from the rows
     * that finAllCell returns on the next updateTipsState.
     */
    private void clearTips(String s) {
        DatabaseManager.getInstance(this).updateCell(s);
    }

    /**
     * Counts stored push rows per cell key and shows each count on its badge. For example, three
     * rows with cell "wall" and one with "game" show "3" on badgeMarket and "1" on
     * badgeRecreation, and hide every other badge. An empty row list hides all nine badges.
     */
    private void updateTipsState() {
        List<PushBean> pushBeanList = DatabaseManager.getInstance(this).finAllCell();
        HashMap<String, Integer> maps = new HashMap<>();
        for (PushBean pushBean : pushBeanList) {
            // The first row for a key starts its count at 1, and each later row adds one.
            if (!maps.containsKey(pushBean.getCell())) {
                maps.put(pushBean.getCell(), 1);
            } else {
                Integer value = maps.get(pushBean.getCell());
                maps.put(pushBean.getCell(), value + 1);
            }
        }
        // Badge views must exist before they are shown or hidden. Since initPadge creates each one
        // only once, repeated refreshes reuse the same views.
        initPadge();
        //设置Badge
        if (maps.containsKey("communication")) {
            badgeNumber.setText(maps.get("communication").toString());
            badgeNumber.show();
        } else {
            badgeNumber.hide();
        }
        if (maps.containsKey("convenience")) {
            badgeRecharge.setText(maps.get("convenience").toString());
            badgeRecharge.show();
        } else {
            badgeRecharge.hide();
        }
        if (maps.containsKey("medicine")) {
            badgeInfomation.setText(maps.get("medicine").toString());
            badgeInfomation.show();
        } else {
            badgeInfomation.hide();
        }
        if (maps.containsKey("minpay")) {
            badgeBusiness.setText(maps.get("minpay").toString());
            badgeBusiness.show();
        } else {
            badgeBusiness.hide();
        }
        if (maps.containsKey("wall")) {
            badgeMarket.setText(maps.get("wall").toString());
            badgeMarket.show();
        } else {
            badgeMarket.hide();
        }
        if (maps.containsKey("epay")) {
            badegPay.setText(maps.get("epay").toString());
            badegPay.show();
        } else {
            badegPay.hide();
        }
        if (maps.containsKey("discount")) {
            badgeLeague.setText(maps.get("discount").toString());
            badgeLeague.show();
        } else {
            badgeLeague.hide();
        }
        if (maps.containsKey("game")) {
            badgeRecreation.setText(maps.get("game").toString());
            badgeRecreation.show();
        } else {
            badgeRecreation.hide();
        }
        if (maps.containsKey("video")) {
            badgeAuction.setText(maps.get("video").toString());
            badgeAuction.show();
        } else {
            badgeAuction.hide();
        }
    }

    /**
     * Creates each badge only while its field is null and attaches it to the matching tile label.
     * The labels must already have been found by initView, or the badge gets a null target.
     */
    private void initPadge() {
        if (badgeNumber == null) {
            badgeNumber = new BadgeView(this, tvCommunicationServices);
        }

        if (badgeRecharge == null) {
            badgeRecharge = new BadgeView(this, tvConvenientServices);
        }

        if (badgeInfomation == null) {
            badgeInfomation = new BadgeView(this, tvTelemedicine);
        }

        if (badgeBusiness == null) {
            badgeBusiness = new BadgeView(this, tvRefuelDiscount);
        }
        if (badgeMarket == null) {
            badgeMarket = new BadgeView(this, tvElectronicMarket);
        }
        if (badegPay == null) {
            badegPay = new BadgeView(this, tvElectronPay);
        }
        if (badgeLeague == null) {
            badgeLeague = new BadgeView(this, tvMerchantLeague);
        }
        if (badgeRecreation == null) {
            badgeRecreation = new BadgeView(this, tvAwardsRecreation);
        }
        if (badgeAuction == null) {
            badgeAuction = new BadgeView(this, tvVideoNavigation);
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 comes from initPush, code 0 from requestExternalPermission. Code 1 is
        // also accepted for the update check.
        if (requestCode == 2) {
            // Both branches run the same two calls, so push is set up whatever the user answers to
            // the permission prompt.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PushManager.getInstance().initialize(this.getApplicationContext());
                PushUtil.setTag(this);
            } else {
                PushManager.getInstance().initialize(this.getApplicationContext());
                PushUtil.setTag(this);
            }
        } else if (requestCode == 0 || requestCode == 1) {
            // Once the storage prompt from requestExternalPermission is answered, the update check
            // runs whether or not the permission was granted.
            UpdateUtil.newCheckUpdate(false);
        }
    }

    /**
     * The update check always happens exactly once per call: right away when the permission is
     * held or the API level is below 23, or after the prompt with request code 0 otherwise.
     * UpdateReceiver re-runs this whole method on each "update" broadcast.
     */
    private void requestExternalPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测是否有写的权限
            int hasWriteContactsPermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {"android.permission.WRITE_EXTERNAL_STORAGE"};
                ActivityCompat.requestPermissions(OldMainActivity.this, permissions, 0);
            } else {
                UpdateUtil.newCheckUpdate(false);
            }
        } else {
            UpdateUtil.newCheckUpdate(false);
        }
    }

    private void showPopupWindowView() {
        // The popup offset is 75 dp converted to pixels, so it scales with screen density.
        int px = DensityUtil.dip2px(this, 75);
        PopupWindowUtil.PopView popView = PopupWindowUtil.showPopupWindowAnyWhere(this, R.layout.menu_more, mSettings, px);
        // The row handlers are bound to this popup instance so each row can close it after acting.
        popClick(popView.view, popView.popupwindow);
    }

    private void popClick(View view, final PopupWindow popupwindow) {

        // The label reads "log out" when a user is stored and "log in" otherwise. It is set each
        // time the popup is built.
        String login;
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            login = getApplication().getString(R.string.setting_log_out);
        } else {
            login = getApplication().getString(R.string.setting_login);
        }
        mLayoutAccount = (RelativeLayout) view.findViewById(R.id.layout_account);
        mLayoutVipCode = (RelativeLayout) view.findViewById(R.id.layout_vip_code);
        mLayoutScanPay = (RelativeLayout) view.findViewById(R.id.layout_scan_pay);
        mLayoutScanGathering = (RelativeLayout) view.findViewById(R.id.layout_scan_gathering);
        mLayoutSetting = (RelativeLayout) view.findViewById(R.id.layout_setting);

        mLayoutShare = (RelativeLayout) view.findViewById(R.id.layout_share);


        tvLoginState = (TextView) view.findViewById(R.id.tv_login_state);
        tvLoginState.setText(login);

        mLayoutShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OldMainActivity.this, ShareActivity.class));
                PopupWindowUtil.closePop(popupwindow);
            }
        });

        //帐号管理
        mLayoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Account management opens for a stored user; otherwise login is opened with 11
                // under MAIN_TO_BUTTON_EXTRA.
                if (DatabaseManager.getInstance(OldMainActivity.this).checkUserExist()) {
                    startActivity(new Intent(OldMainActivity.this, UserManagerActivity.class));
                } else {
                    Intent intent = new Intent(OldMainActivity.this, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 11);
                    startActivity(intent);
                }
                // Each row closes the popup after starting its action.
                PopupWindowUtil.closePop(popupwindow);
            }
        });

        //乐码
        mLayoutVipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatabaseManager.getInstance(OldMainActivity.this).checkUserExist()) {
                    startActivity(new Intent(OldMainActivity.this, MyQRCodeActivity.class));
                } else {
                    Intent intent = new Intent(OldMainActivity.this, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 12);
                    startActivity(intent);
                }
                PopupWindowUtil.closePop(popupwindow);
            }
        });

        //扫一扫
        mLayoutScanPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.getInstance().startScanPay();
                PopupWindowUtil.closePop(popupwindow);
            }
        });

        //扫一扫收款
        mLayoutScanGathering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.getInstance().startGathering();
                PopupWindowUtil.closePop(popupwindow);
            }
        });

        //设置
        mLayoutSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OldMainActivity.this, SettingActivity.class));
                PopupWindowUtil.closePop(popupwindow);
            }
        });
    }


    /**
     * 监测账号是否存在
     */
    private void requestExist() {
        // The account check runs only for a stored user whose stored exist flag is neither "-1"
        // nor "0".
        if (DatabaseManager.getInstance(this).checkUserExist() && !"-1".equals(DatabaseManager.getInstance(this).getUserExist()) && !"0".equals(DatabaseManager.getInstance(this).getUserExist())) {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "queryEleUserInfo");
                json.put("phone", DatabaseManager.getInstance(this).getUserName());
                json.put("token", DatabaseManager.getInstance(this).getUserToken());

                HttpAsyncTask task = new HttpAsyncTask("https://ss.hall.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                String accounttype = response.optString("accounttype");

                                // Only a "0" code with accounttype "2" or "1" changes anything.
                                // Any other code or account type leaves the stored user untouched.
                                if ("0".equals(code)) {
                                    if ("2".equals(accounttype)) {
                                        // The stored user is rewritten with its own current name,
                                        // password, token, subscriber id and user name, changing
                                        // only the last argument to "-1".
                                        String name = DatabaseManager.getInstance(OldMainActivity.this).getUserName();
                                        String pwd = DatabaseManager.getInstance(OldMainActivity.this).getUserPwd();
                                        String token = DatabaseManager.getInstance(OldMainActivity.this).getUserToken();
                                        String subsId = DatabaseManager.getInstance(OldMainActivity.this).getUserSubsId();
                                        String userName = DatabaseManager.getInstance(OldMainActivity.this).getUserUserName();
                                        DatabaseManager.getInstance(OldMainActivity.this).updateUserData(name, pwd, token, subsId, userName, "-1");

                                    } else if ("1".equals(accounttype)) {
                                        // For accounttype "1" the same fields are written back
                                        // with "0" as the last argument.
                                        String name = DatabaseManager.getInstance(OldMainActivity.this).getUserName();
                                        String pwd = DatabaseManager.getInstance(OldMainActivity.this).getUserPwd();
                                        String token = DatabaseManager.getInstance(OldMainActivity.this).getUserToken();
                                        String subsId = DatabaseManager.getInstance(OldMainActivity.this).getUserSubsId();
                                        String userName = DatabaseManager.getInstance(OldMainActivity.this).getUserUserName();
                                        DatabaseManager.getInstance(OldMainActivity.this).updateUserData(name, pwd, token, subsId, userName, "0");
                                    }

                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, this);
                task.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 初始化轮播点
     */
    private void initDots(Context context, List<Adver> mAdverList) {
        // Adds one 10 by 10 pixel dot per advert to the dot container. Every dot after the first
        // gets an 8 pixel left margin, so 3 adverts give three dots with two 8 pixel gaps.
        for (int i = 0; i < mAdverList.size(); i++) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            if (i != 0)
                params.leftMargin = 8;
            view.setLayoutParams(params);
            // The drawable is a selector, so the enabled state set in updateDot changes how a dot
            // looks.
            view.setBackgroundResource(R.drawable.selector_advert_dot);
            layout_dot.addView(view);
        }
    }

    /**
     * 更新轮播点
     */
    private void updateDot(List<Adver> mAdverList) {
        // Maps the pager's large page index back to an advert index. For example, with 3 adverts,
        // page 1073741825 gives 2, so only the third dot is enabled.
        int currentPage = mViewPager.getCurrentItem() % mAdverList.size();
        for (int i = 0; i < layout_dot.getChildCount(); i++) {
            layout_dot.getChildAt(i).setEnabled(i == currentPage);
        }
    }

    /**
     * 切换语言
     */
    private void updateLanguage() {
        // Nothing happens before the first onPause has stored a language. After that, a different
        // current language starts a fresh copy of this screen and finishes this one, so all views
        // and text are rebuilt.
        if (!TextUtils.isEmpty(this.language)) {
            if (!language.equals(LanguageUtil.getLanguage(this))) {
                Intent intent = new Intent(mActivity, OldMainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Reacts to the "update" action registered in initRegister by running the permission step
     * again, and that step ends in an update check.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestExternalPermission();
        }

    }

    /**
     * Reacts to the "cell" action by recounting badges and re-checking unread message ids. It only
     * ever turns the messages icon on.
     */
    private class PushReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTipsState();

            initMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The language is captured at pause so that the next onResume can tell whether it changed
        // while another screen was in front.
        this.language = LanguageUtil.getLanguage(this);
    }
}
