/*
 * Builds and runs the app's home screen. It inflates the layout, connects the tiles and menu items
 * to activities, and fills several advert areas: a paging banner, a looping gallery and two
 * single-image slots. Each area is loaded by a JSON request that posts a "cmd" to the same
 * controller URL. Replies arrive through HttpAsyncTask.HttpListener callbacks; only the paging
 * banner's reply reaches this fragment's own onFinished. Red-dot counts on the service tiles are
 * rebuilt from push records in DatabaseManager on each resume and on a "cell" broadcast. The
 * receivers registered while the view is built, and the banner's Handler loop, are both torn down
 * in onDestroyView.
 */
package com.norredor.mobilehall.app;

import android.Manifest;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.database.Module;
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
import com.norredor.mobilehall.util.TextUtil;
import com.norredor.mobilehall.util.UpdateUtil;
import com.norredor.mobilehall.widget.BadgeView;
import com.norredor.mobilehall.widget.EcoGallery;
import com.norredor.mobilehall.widget.EcoGalleryAdapterView;
import com.norredor.mobilehall.widget.FitImageView;
import com.norredor.mobilehall.widget.PopupWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every fixed view wired in initView and for the popup menu
 * opener. It is also the HttpListener for the banner request only; every other request supplies
 * its own anonymous listener.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private TextView txtCheckConnection;
    private TextView tvAwardsRecreation;
    private ImageView mSettings;
    private ImageView mMessages;
    /**
     * First of the two single-image advert slots. Its visibility follows the stored "acrossbanner"
     * module status, and requestPictureOne supplies its image and tap target; the second slot does
     * the same with "waterbanner" and requestPictureTwo.
     */
    private FitImageView mFitImageViewOne;
    private FitImageView mFitImageViewTwo;

    private ImageView mAppStore;
    private ImageView mAppAnn;
    private RelativeLayout mRlcontent;
    private EcoGallery mVpcontent;
    /**
     * Both receivers are created and registered in initRegister and unregistered in onDestroyView.
     * Every view creation must therefore reach initRegister, or the unregister calls would get a
     * receiver that was never registered.
     */
    private PushReceiver pushReceiver;
    private UpdateReceiver updateReceiver;

    /**
     * Tile labels that the badges built in initPadge attach to. Each label is matched in
     * updateTipsState with one push cell key, for example this one with "communication".
     */
    private TextView tvCommunicationServices;
    private TextView tvConvenientServices;
    private TextView tvTelemedicine;
    private TextView tvRefuelDiscount;
    private TextView tvElectronicMarket;
    private TextView tvElectronPay;
    private TextView tvMerchantLeague;
    private TextView tvVideoNavigation;

    /**
     * Each badge is null until the first updateTipsState, which calls initPadge to create it;
     * after that the same badge object is reused and only its text and visibility change.
     */
    private BadgeView badgeNumber;
    private BadgeView badgeRecharge;
    private BadgeView badgeInfomation;
    private BadgeView badgeBusiness;
    private BadgeView badgeMarket;
    private BadgeView badegPay;
    private BadgeView badgeLeague;
    private BadgeView badgeRecreation;
    private BadgeView badgeAuction;

    /**
     * This field is static, so it is shared by every instance of the fragment. The
     * storage-permission request and push setup in initView therefore run only on the first view
     * creation while the class stays loaded, not on later recreations.
     */
    public static boolean isFirst = true;

    /**
     * Night-package banner. checkNight shows or hides it from a server reply, and the img_close
     * button hides it again.
     */
    private ViewGroup layoutNight;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout goes into the inherited view field. The private initView() and every request
        // callback later look up child views through this field, so it must be set before either
        // runs.
        view = inflater.inflate(R.layout.fragment_main, container, false);
        // The flag is cleared before the work it guards, so a second call during the same process
        // skips the permission request and push initialisation.
        if (isFirst) {
            isFirst = false;
            requestExternalPermission();
            initPush();
        }

        // Only reads the database and may start a request; it touches no views, so it can run
        // before the layout is wired.
        requestExist();
        initView();

        // The notification check runs only from API 19 up. The prompt appears only when
        // notifications are off and some activity can handle the app-notification-settings action.
        if (Build.VERSION.SDK_INT >= 19) {
            boolean isAble = AppUtil.isNotificationEnabled(context);
            if (isIntentExisting(context,"android.settings.APP_NOTIFICATION_SETTINGS") && !isAble){
                try {
                    // Any exception raised while showing the dialog is caught and dropped, so view
                    // creation still finishes and returns the layout.
                    CommonDialogView.show(getActivity(), getString(R.string.common_need_open), new CommonDialogView.DialogClickListener() {
                        @Override
                        public void doConfirm() {
                            Intent intent = new Intent();
                            // The package-name extra tells the system settings screen which app's
                            // notification switches to open; the action string is set on the same
                            // intent before launch.
                            intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                            startActivity(intent);
                        }
                    }, false, false, "", "");

                } catch (Exception e) {
                }
            }
        }

        // Registration happens on every view creation and is undone in onDestroyView, which keeps
        // one registration per live view.
        initRegister();
        // checkNight runs last, after layoutNight has been looked up in the private initView(),
        // because its callback changes that layout's visibility.
        checkNight();
        return view;
    }



    /**
     * Returns true when the package manager finds at least one activity that handles the action
     * with MATCH_DEFAULT_ONLY, and false when the list is empty. Only activities that accept the
     * default category count.
     */
    public boolean isIntentExisting(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo.size() > 0) {
            return true;
        }
        return false;
    }
    /**
     * 注册广播
     */
    private void initRegister() {
        // Only broadcasts whose action is exactly "cell" or "update" reach these receivers. The
        // filters are registered on context, the same object that onDestroyView unregisters from.
        pushReceiver = new PushReceiver();
        updateReceiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter("cell");
        context.registerReceiver(pushReceiver, intentFilter);

        IntentFilter updateFilter = new IntentFilter("update");
        context.registerReceiver(updateReceiver, updateFilter);
    }

    /**
     * 初始化页面数据
     */
    private void initView() {
        // The view lookups come first because the requests started further down answer
        // asynchronously, and their callbacks write to mFitImageViewOne, mFitImageViewTwo,
        // mViewPager, layout_dot and the night layout. initMessage likewise needs mMessages to be
        // assigned.
        mFitImageViewOne = (FitImageView) view.findViewById(R.id.challenge);
        mFitImageViewTwo = (FitImageView) view.findViewById(R.id.water_festival);
        view.findViewById(R.id.layout_communication_services).setOnClickListener(this);
        view.findViewById(R.id.layout_convenient_services).setOnClickListener(this);
        view.findViewById(R.id.layout_telemedicine).setOnClickListener(this);
        view.findViewById(R.id.layout_refuel_discount).setOnClickListener(this);
        view.findViewById(R.id.layout_electronic_shop).setOnClickListener(this);
        view.findViewById(R.id.layout_electron_pay).setOnClickListener(this);
        view.findViewById(R.id.layout_member_discount).setOnClickListener(this);
        view.findViewById(R.id.layout_awardsrecreation).setOnClickListener(this);
        view.findViewById(R.id.layout_video_navigation).setOnClickListener(this);
        view.findViewById(R.id.layout_search_seashop).setOnClickListener(this);
        view.findViewById(R.id.layout_labor_phone).setOnClickListener(this);
        view.findViewById(R.id.tv_collection).setOnClickListener(this);
        view.findViewById(R.id.tv_qrcode).setOnClickListener(this);
        view.findViewById(R.id.tv_recharge).setOnClickListener(this);
        view.findViewById(R.id.tv_share).setOnClickListener(this);

        // mSettings is also the anchor view for the popup in showPopupWindowView, so it has to be
        // found before the menu can open.
        mSettings = (ImageView) view.findViewById(R.id.main_settings);
        mMessages = (ImageView) view.findViewById(R.id.main_messages);
        mSettings.setOnClickListener(this);
        mMessages.setOnClickListener(this);

        txtCheckConnection = (TextView) view.findViewById(R.id.txt_check_connection);
        layoutNight = (ViewGroup) view.findViewById(R.id.layout_check_night);

        tvCommunicationServices = (TextView) view.findViewById(R.id.tv_communication_services);
        tvConvenientServices = (TextView) view.findViewById(R.id.tv_convenient_services);
        tvTelemedicine = (TextView) view.findViewById(R.id.tv_telemedicine);
        tvRefuelDiscount = (TextView) view.findViewById(R.id.tv_refuel_discount);
        tvElectronicMarket = (TextView) view.findViewById(R.id.tv_electronic_market);
        tvElectronPay = (TextView) view.findViewById(R.id.tv_electron_pay);
        tvMerchantLeague = (TextView) view.findViewById(R.id.tv_merchant_league);
        tvAwardsRecreation = (TextView) view.findViewById(R.id.tv_awards_recreation);
        tvVideoNavigation = (TextView) view.findViewById(R.id.tv_video_navigation);

        view.findViewById(R.id.img_close).setOnClickListener(this);

         // mViewPager and layout_dot must be assigned before requestBanner is sent. Its reply in
         // onFinished positions the pager and adds dots to this layout.
         mViewPager = (ViewPager) view.findViewById(R.id.viewpager);//图标广告
        layout_dot = (LinearLayout) view.findViewById(R.id.layout_dot);
        if ("http://203.0.113.10:8080/rqInvokeController".equals("https://service.example/rqInvokeController")) {
            txtCheckConnection.setVisibility(View.VISIBLE);
        } else {
            txtCheckConnection.setVisibility(View.GONE);
        }
        // The disport, module-status and banner requests are sent one after another, but each
        // answers on its own schedule. No callback may assume another area is already filled.
        requestDisport();//单排广告

        requestIsVisible();//判断模块是否显示

        //判断是否有新的消息
        initMessage();

        // 广告数据接口请求
        requestBanner();

        mAppStore = (ImageView) view.findViewById(R.id.appStore);
        mAppStore.setOnClickListener(this);
        mAppAnn = (ImageView) view.findViewById(R.id.appAnn);
        mAppAnn.setOnClickListener(this);
        // Picks the store and bulletin images by language code. "zh" and "en" each get their own
        // pair, and "km" reuses the English store image with its own bulletin image. Any other
        // code leaves the images the layout declares.
        String language = LanguageUtil.getLanguage(context);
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
     * Compares the newest and last-read message ids, and separately the newest and last-read
     * coupon ids. If either newest id is higher, for example newest 12 against last read 10, the
     * message icon switches to the pressed image. Nothing here switches it back; only a tap on the
     * icon in onClick restores the normal image. PushReceiver calls this again on each "cell"
     * broadcast.
     */
    private void initMessage() {
        // A missing or unreadable id counts as 0.
        int newId = parseMessageId("newest_message_id");
        int lastId = parseMessageId("last_read_message_id");
        int newCouponId = parseMessageId("newest_message_coupon_id");
        int lastCouponId = parseMessageId("last_read_message_coupon_id");
        if (newId > lastId || newCouponId > lastCouponId) {
            mMessages.setImageResource(R.mipmap.icon_messages_press);

        }
    }

    /**
     * Parses the stored string for the key as a decimal int, so "12" gives 12. Only
     * NumberFormatException is caught here.
     */
    private int parseMessageId(String key) {
        try {
            return Integer.parseInt(DatabaseManager.getInstance(context).getValue(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 是否请求过模块数据来标记模块是否显示
     */
    private void requestIsVisible() {
        // Decides whether the two single-image slots appear. When online, it asks the server with
        // "modelstatus" and saves every returned module row. For "acrossbanner" and "waterbanner"
        // it then shows the slot and loads its picture, or hides it. When offline, or when the
        // server code is not "0", each slot is set from the rows already stored.
        final List<Module> moduleList = new ArrayList<Module>();
        final DatabaseManager manager = DatabaseManager.getInstance(context);
        // The offline branch is at the end of this method; there both slots fall back to the
        // stored module status.
        if (NetUtil.checkNetStatus(context)) {
            JSONObject json;
            try {
                json = new JSONObject();
                json.put("cmd", "modelstatus");
                new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject response = new JSONObject(result);
                                // A "0" code means success. Any other code falls to the else
                                // branch below, which uses stored data; an empty or null result
                                // does nothing at all, leaving both slots as the layout set them.
                                if (response.optString("code").equals("0")) {
                                    JSONArray jsonArray = response.getJSONArray("list");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        String module = jsonObject.optString("code");
                                        String name = jsonObject.optString("name");
                                        String status = jsonObject.optString("status");
                                        try {
                                            // The row is saved before the checks below, which read
                                            // it back through getModuleData. A failed save is only
                                            // logged, and the loop goes on to the next entry.
                                            manager.setModuleData(module, name, status);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if ("acrossbanner".equals(module)) {
                                            // A slot is shown only when three things hold: the
                                            // first stored row for this module has the same code,
                                            // the server status is "0", and the stored status
                                            // equals it. With status "1" from the server the slot
                                            // is hidden, and no picture request is made.
                                            if (module.equals(manager.getModuleData(module).get(0).getModule()) && status.equals("0") && manager.getModuleData(module).get(0).getStatus().equals(status)) {
                                                setViewOneVisiable(moduleList, manager);
                                                requestPictureOne();
                                            } else {
                                                mFitImageViewOne.setVisibility(View.GONE);
                                            }
                                        } else if ("waterbanner".equals(module)) {
                                            if (module.equals(manager.getModuleData(module).get(0).getModule()) && status.equals("0") && manager.getModuleData(module).get(0).getStatus().equals(status)) {
                                                setViewTwoVisiable(moduleList, manager);
                                                requestPictureTwo();
                                            } else {
                                                mFitImageViewTwo.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    // When the server answers with a non-zero code, both slots are
                                    // driven by whatever module rows were saved earlier.
                                    setViewOneVisiable(moduleList, manager);
                                    setViewTwoVisiable(moduleList, manager);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, context).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            setViewOneVisiable(moduleList, manager);
            setViewTwoVisiable(moduleList, manager);
        }

    }

    /**
     * 加载第一组
     */
    private void requestPictureOne() {
        // Loads the picture and tap target for the first slot with "acrossadvert" and adtype "0".
        // Every list item is drawn into the same view and replaces the click listener, so with
        // several items the last one's image and link remain.
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("cmd", "acrossadvert");
            json.put("adtype", "0");
            new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

                @Override
                public void onFinished(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.optString("code").equals("0")) {
                                JSONArray jsonArray = response.getJSONArray("list");
                                // A list of three items loads three images into mFitImageViewOne
                                // in turn; only the third item's title and neturl stay bound to
                                // the click listener.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String uuid = jsonObject.optString("uuid");
                                    final String title = jsonObject.optString("title");
                                    String image = jsonObject.optString("image");
                                    String page = jsonObject.optString("page");
                                    final String neturl = jsonObject.optString("neturl");
                                    ImageLoader.getInstance().displayImage(image, mFitImageViewOne);
                                    mFitImageViewOne.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            boolean isNeedLogin = false;
                                            // A link counts as needing login when it contains any
                                            // of the {userName}, {userID}, {token} or {language}
                                            // placeholders. An empty link never needs login.
                                            if (!TextUtils.isEmpty(neturl) && (neturl.contains("{userName}") || neturl.contains("{userID}") || neturl.contains("{token}") || neturl.contains("{language}"))) {
                                                isNeedLogin = true;
                                            }
                                            // Without a logged-in user, a placeholder link goes to
                                            // the login screen with code 30 plus the link, title
                                            // and advert web type. The login screen gets
                                            // everything it needs to open the page afterwards.
                                            if (isNeedLogin && !DatabaseManager.getInstance(context).checkUserExist()) {
                                                Intent intent = new Intent(context, LoginActivityNew.class);
                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 30);
                                                intent.putExtra("netUrl", neturl);
                                                intent.putExtra("title", title);
                                                intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(intent);
                                            } else {
                                                // Links without placeholders, or any link while a
                                                // user is logged in, open directly in the web view
                                                // activity with the advert web type.
                                                Intent progressWebViewIntent = new Intent(context, ProgressWebViewActivity.class);

                                                progressWebViewIntent.putExtra("netUrl", neturl);
                                                progressWebViewIntent.putExtra("title", title);
                                                progressWebViewIntent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(progressWebViewIntent);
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
            }, context).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载第二组模块
     */
    private void requestPictureTwo() {
        // Same flow as requestPictureOne, but it asks for adtype "1" and fills mFitImageViewTwo.
        // The last list item's image and link are the ones left on the view.
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("cmd", "acrossadvert");
            json.put("adtype", "1");
            new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

                @Override
                public void onFinished(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.optString("code").equals("0")) {
                                JSONArray jsonArray = response.getJSONArray("list");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String uuid = jsonObject.optString("uuid");
                                    final String title = jsonObject.optString("title");
                                    String image = jsonObject.optString("image");
                                    String page = jsonObject.optString("page");
                                    final String neturl = jsonObject.optString("neturl");
                                    ImageLoader.getInstance().displayImage(image, mFitImageViewTwo);
                                    mFitImageViewTwo.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            boolean isNeedLogin = false;
                                            if (!TextUtils.isEmpty(neturl) && (neturl.contains("{userName}") || neturl.contains("{userID}") || neturl.contains("{token}") || neturl.contains("{language}"))) {
                                                isNeedLogin = true;
                                            }
                                            if (isNeedLogin && !DatabaseManager.getInstance(context).checkUserExist()) {
                                                Intent intent = new Intent(context, LoginActivityNew.class);
                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 30);
                                                intent.putExtra("netUrl", neturl);
                                                intent.putExtra("title", title);
                                                intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(intent);
                                            } else {
                                                Intent progressWebViewIntent = new Intent(context, ProgressWebViewActivity.class);

                                                progressWebViewIntent.putExtra("netUrl", neturl);
                                                progressWebViewIntent.putExtra("title", title);
                                                progressWebViewIntent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(progressWebViewIntent);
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
            }, context).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置第一组模块的显示和隐藏
     *
     * @param moduleList
     */
    public void setViewOneVisiable(List<Module> moduleList, DatabaseManager databaseManager) {
        // Shows the first slot only when exactly one stored "acrossbanner" row exists and its
        // status is "0". No rows, several rows or any other status hide it. The moduleList
        // argument is not read.
        final List<Module> data = databaseManager.getModuleData("acrossbanner");
        if (1 == data.size()) {
            final String mm = data.get(0).getStatus();
            if ("0".equals(mm)) {
                mFitImageViewOne.setVisibility(View.VISIBLE);
            } else {
                mFitImageViewOne.setVisibility(View.GONE);
            }
        } else {
            mFitImageViewOne.setVisibility(View.GONE);
        }
    }

    /**
     * 重置第二组模块的显示和隐藏
     *
     * @param moduleList
     */
    public void setViewTwoVisiable(List<Module> moduleList, DatabaseManager databaseManager) {
        // Same rule for "waterbanner" and the second slot: exactly one stored row with status "0"
        // shows it, anything else hides it.
        final List<Module> data = databaseManager.getModuleData("waterbanner");
        if (1 == data.size()) {
            final String mm = data.get(0).getStatus();
            if ("0".equals(mm)) {
                mFitImageViewTwo.setVisibility(View.VISIBLE);
            } else {
                mFitImageViewTwo.setVisibility(View.GONE);
            }
        } else {
            mFitImageViewTwo.setVisibility(View.GONE);
        }
    }

    /**
     * 广告图片数据请求(广告数据界面下方是个滚动广告)
     */
    private void requestBanner() {
        // Asks for the paging banner with "advert1023" and adtype "0".
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("cmd", "advert1023");
            json.put("adtype", "0");

            // Passes this fragment as the listener, so the reply is handled by the fragment's own
            // onFinished further down and not by an anonymous callback.
            new HttpAsyncTask("https://service.example/rqInvokeController", json, this, context).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 中排模块的广告位（跑马灯的）
     */
    private void requestDisport() {
        // Fills the looping gallery with "disportadvert" items and sets up its click handling. The
        // gallery and its container are looked up only here, inside the callback, after the list
        // is rebuilt.
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("cmd", "disportadvert");
            new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

                @Override
                public void onFinished(String result) {
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            JSONObject response = new JSONObject(result);
                            if (response.optString("code").equals("0")) {
                                JSONArray array = response.optJSONArray("list");
                                // The old list is cleared before refilling. A successful reply
                                // with an empty or missing list leaves the gallery with an empty
                                // adapter and no starting selection.
                                mDisportAdvert.clear();
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        DisportAdvert disportAdvert = new DisportAdvert();
                                        JSONObject obj1 = array.getJSONObject(i);
                                        String imageUrl = obj1.optString("image");
                                        String netUrl = obj1.optString("neturl");
                                        String title = obj1.optString("title");
                                        int page = obj1.optInt("page");
                                        disportAdvert.setImageUrl(imageUrl);
                                        disportAdvert.setNetUrl(netUrl);
                                        disportAdvert.setTitle(title);
                                        disportAdvert.setPage(page);
                                        mDisportAdvert.add(disportAdvert);
                                    }
                                }
                                // mVpcontent and mRlcontent are assigned only once a successful
                                // reply arrives, so they stay null until then.
                                mVpcontent = (EcoGallery) view.findViewById(R.id.vp_content);
                                mRlcontent = (RelativeLayout) view.findViewById(R.id.layout_content);
                                mVpcontent.setOnItemClickListener(new EcoGalleryAdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
                                        // The gallery reports ever-growing positions, so the item
                                        // index is taken modulo the list size. With 4 adverts,
                                        // position 1073741822 maps to index 2.
                                        int disportPosition = position % mDisportAdvert.size();
                                        String url = mDisportAdvert.get(disportPosition).getNetUrl();
                                        final String title = mDisportAdvert.get(disportPosition).getTitle();
                                        // Items at index 0 and 2 open video through
                                        // NavigationHelper with the item's title, and their link
                                        // is not used. Every other index follows the same
                                        // login-or-web-view rule as the single-image slots.
                                        if (disportPosition == 0 || disportPosition == 2) {
                                            NavigationHelper.getInstance().startVideo(title);
                                        } else {
                                            boolean isNeedLogin = false;
                                            if (!TextUtils.isEmpty(url) && (url.contains("{userName}") || url.contains("{userID}") || url.contains("{token}") || url.contains("{language}"))) {
                                                isNeedLogin = true;
                                            }
                                            if (isNeedLogin && !DatabaseManager.getInstance(context).checkUserExist()) {
                                                Intent intent = new Intent(context, LoginActivityNew.class);
                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 30);
                                                intent.putExtra("netUrl", url);
                                                intent.putExtra("title", title);
                                                intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(intent);
                                            } else {
                                                Intent progressWebViewIntent = new Intent(context, ProgressWebViewActivity.class);

                                                progressWebViewIntent.putExtra("netUrl", url);
                                                progressWebViewIntent.putExtra("title", title);
                                                progressWebViewIntent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                                startActivity(progressWebViewIntent);
                                            }
                                        }
                                    }
                                });
                                // The adapter gets the same list object that the click handler
                                // indexes, so both see the same items in the same order.
                                mVpcontent.setAdapter(new HomeContentAdapter(context, mDisportAdvert));
                                if (!mDisportAdvert.isEmpty()) {
                                    // Starts near the middle of the int range, on a position that
                                    // maps to item 0. With 3 items, 1073741823 % 3 is 0, so the
                                    // selection is 1073741823. With 4 items the remainder is 3, so
                                    // it is 1073741820.
                                    int num = (Integer.MAX_VALUE / 2) % mDisportAdvert.size();
                                    mVpcontent.setSelection((Integer.MAX_VALUE / 2) - num);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, context).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化推送数据
     */
    private void initPush() {
        // Starts push only once write-storage permission is settled. On API 23 and up without the
        // permission, it requests it with code 2, and push starts in onRequestPermissionsResult
        // instead. Below API 23, or with the permission already granted, push starts at once.
        PackageManager pkgManager = context.getPackageManager();
        boolean sdCardWritePermission = false; // 读写 sd card 权限非常重要

        if (Build.VERSION.SDK_INT >= 23) {
            sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        // sdCardWritePermission stays false below API 23, which is why the API check is repeated
        // here: older systems go straight to the else branch.
        if (Build.VERSION.SDK_INT >= 23 && !sdCardWritePermission) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        } else {
            // Push is started with the application context, and PushUtil.setTag is called right
            // after it.
            PushManager.getInstance().initialize(context.getApplicationContext());
            PushUtil.setTag(context);
        }

    }

    /**
     * 显示隐藏红点积分的
     */
    @Override
    public void onResume() {
        // Badges are recounted on every resume, so returning from a tile's screen reflects the
        // updateCell done by clearTips when the tile was tapped.
        super.onResume();
        updateTipsState();
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receivers registered in initRegister for this view; both fields were set
        // when the view was built.
        context.unregisterReceiver(pushReceiver);
        context.unregisterReceiver(updateReceiver);
        // Removing every pending message stops the banner's self-rescheduling loop, which would
        // otherwise keep touching mViewPager after the view is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Current banner items; cleared and refilled by each successful banner reply and read by
     * updateDot through its argument.
     */
    private List<Adver> mAdverList = new ArrayList<>();
    /**
     * Current gallery items; shared by the gallery adapter and the gallery click handler.
     */
    private List<DisportAdvert> mDisportAdvert = new ArrayList<>();

    private ViewPager mViewPager;
    private AdvertPagerAdapter mAdapter;
    private LinearLayout layout_dot;//轮播广告圆点

    // 每 3 秒自动翻到下一页广告
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each message moves the pager one page on and posts the next message 3000 ms later,
            // so the loop runs until onDestroyView removes the pending message. It starts only
            // from onFinished, and only when there is more than one banner item.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };

    @Override
    public void onFinished(String result) {
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(context, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                if (response.optString("code").equals("0")) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        // Cleared only once a non-empty list has arrived, so a failed reply keeps
                        // the earlier banner items.
                        mAdverList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            Adver adver = new Adver();
                            JSONObject obj1 = array.getJSONObject(i);
                            String imageUrl = obj1.optString("image");
                            String netUrl = obj1.optString("neturl");
                            String title = obj1.optString("title");
                            int page = obj1.optInt("page");
                            adver.setImageUrl(imageUrl);
                            adver.setNetUrl(netUrl);
                            adver.setTitle(title);
                            adver.setPage(page);
                            mAdverList.add(adver);
                        }
                        // One dot is added per item; updateDot marks the current one by enabling
                        // it.
                        initDots(context, mAdverList);
                        mAdapter = new AdvertPagerAdapter(context, mAdverList);
                        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int i, float v, int i1) {
                            }

                            @Override
                            public void onPageSelected(int i) {
                                // On each page change, the dot whose index equals the current item
                                // modulo the list size is enabled and the others are disabled.
                                updateDot(mAdverList);
                            }

                            @Override
                            public void onPageScrollStateChanged(int i) {
                            }
                        });
                        // Starts near the middle of the int range so paging can run a long way in
                        // both directions. With 4 items, 1073741823 % 4 is 3, giving item
                        // 1073741820, which maps to item 0.
                        int centreValue = Integer.MAX_VALUE / 2;
                        int value = centreValue % mAdverList.size();
                        mViewPager.setCurrentItem(centreValue - value);
                        updateDot(mAdverList);
                        mViewPager.setAdapter(mAdapter);
                        // A single banner item never schedules the auto-advance loop; two or more
                        // do.
                        if (mAdverList.size() > 1) {
                            mHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                    } else {
                        AppUtil.showLongToast(context, getResources().getString(R.string.common_get_datas_fail));
                    }
                } else {
                    AppUtil.showLongToast(context, getResources().getString(R.string.common_get_datas_fail));
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppUtil.showLongToast(context, context.getString(R.string.common_get_datas_fail));
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Routes taps on the fixed home-screen views. Service tiles start their screen and then
        // clear that tile's push cell through clearTips. Login-guarded entries open
        // LoginActivityNew with their own MAIN_TO_BUTTON_EXTRA code instead when no user exists.
        switch (v.getId()) {
            case R.id.layout_search_seashop:
                Intent query = new Intent(context, ProgressWebViewActivity.class);
                query.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE_QUERY.toString());
                startActivity(query);
                break;
            // With a logged-in user this opens the H5 container on the "WorkerLine" module.
            // Otherwise login gets code 31 plus the same module name.
            case R.id.layout_labor_phone:
                if (DatabaseManager.getInstance(context).checkUserExist()) {
                    Intent laborPhoneIntent = new Intent(context, H5ContainerActivity.class);
                    laborPhoneIntent.putExtra("module", "WorkerLine");
                    startActivity(laborPhoneIntent);
                } else {
                    Intent wifiIntent = new Intent(context, LoginActivityNew.class);
                    wifiIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 31);
                    wifiIntent.putExtra("module", "WorkerLine");
                    startActivity(wifiIntent);
                }
                break;
            case R.id.main_settings:
                showPopupWindowView();
                break;
            case R.id.main_messages:
                // The icon is reset to normal before the login check, so the new-message mark goes
                // away on any tap, logged in or not.
                mMessages.setImageResource(R.mipmap.icon_messages_normal);
                if (DatabaseManager.getInstance(context).checkUserExist()) {
                    Intent intent = new Intent(context, SystemMessageActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 33);
                    startActivity(intent);
                }
                break;
            case R.id.tv_share:
                Intent shareIntent = new Intent(context, ShareActivity.class);
                startActivity(shareIntent);
                break;
            case R.id.tv_collection:
                NavigationHelper.getInstance().startCollection();
                break;
            // Uses the same login check and code 12 as the VIP-code item in the popup menu.
            case R.id.tv_qrcode:
                if (DatabaseManager.getInstance(context).checkUserExist()) {
                    context.startActivity(new Intent(context, MyQRCodeActivity.class));
                } else {
                    Intent intent = new Intent(context, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 12);
                    context.startActivity(intent);
                }
                break;
            case R.id.tv_recharge:
                Intent rechargeServeIntent = new Intent(context, AddMoneyActivity.class);
                startActivity(rechargeServeIntent);
                break;
            case R.id.appStore:
                Intent store = new Intent(context, ProgressWebViewActivity.class);
                store.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE.toString());
                startActivity(store);
                break;
            case R.id.appAnn:
                Intent ann = new Intent(context, ProgressWebViewActivity.class);
                ann.putExtra("webview_type", AppConstant.WEBTYPE.APP_ANN.toString());
                startActivity(ann);
                break;
            case R.id.layout_communication_services:
                Intent communicationServicesIntent = new Intent(context, CommunicationServicesActivity.class);
                startActivity(communicationServicesIntent);
                clearTips("communication");
                break;
            case R.id.layout_convenient_services:
                Intent convenientServicesIntent = new Intent(context, ConvenientServicesActivity.class);
                startActivity(convenientServicesIntent);
                clearTips("convenience");
                break;
            case R.id.layout_telemedicine:
                SeaDocStarter.getInstance(getActivity()).start();
                clearTips("medicine");
                break;
            case R.id.layout_refuel_discount:
                // The tile's push cell is cleared right after navigation starts. The badge itself
                // only changes at the next updateTipsState, for example on resume.
                NavigationHelper.getInstance();
                NavigationHelper.startDiscount();
                clearTips("minpay");
                break;
            case R.id.layout_electronic_shop:
                NavigationHelper.getInstance();
                NavigationHelper.startShop();
                clearTips("wall");
                break;
            case R.id.layout_electron_pay:
                NavigationHelper.startPay();
                clearTips("epay");
                break;
            case R.id.layout_member_discount:
                Intent intentRecommend = new Intent(context, ActivityRecommendHome.class);
                startActivity(intentRecommend);
                clearTips("discount");
                break;
            case R.id.layout_awardsrecreation:
                Intent gameIntent = new Intent(context, GameActivity.class);
                startActivity(gameIntent);
                clearTips("game");
                break;
            case R.id.layout_video_navigation:
                NavigationHelper.getInstance().startVideo();
                clearTips("video");
                break;
            case R.id.img_close:
                // Closes the night-package banner for the rest of this view; checkNight runs again
                // only when the view is recreated.
                layoutNight.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 更新数据库
     */
    private void clearTips(String cell) {
        // Passes the tile's cell key to the database. The key must match the one updateTipsState
        // counts for that tile, for example "wall" for the electronic shop.
        DatabaseManager.getInstance(context).updateCell(cell);
    }

    /**
     * 更新红点显示状态
     */
    private void updateTipsState() {
        // Counts the stored push records per cell key and shows each tile's badge with its count,
        // or hides it when the key has no records. For example, three "wall" records and one
        // "epay" record show "3" on the market badge and "1" on the pay badge, and hide the rest.
        List<PushBean> pushBeanList = DatabaseManager.getInstance(context).finAllCell();

        Map<String, Integer> mapPush = new HashMap<String, Integer>();
        // The first record for a key stores 1, and each further record adds 1 to it.
        for (PushBean pushBean : pushBeanList) {
            if (!mapPush.containsKey(pushBean.getCell())) {
                mapPush.put(pushBean.getCell(), 1);
            } else {
                Integer value = mapPush.get(pushBean.getCell());
                mapPush.put(pushBean.getCell(), value + 1);
            }
        }
        // The badges must exist before the show and hide calls below; initPadge creates only the
        // ones that are still null.
        initPadge();
        if (mapPush.containsKey("communication")) {
            badgeNumber.setText(mapPush.get("communication").toString());
            badgeNumber.show();
        } else {
            badgeNumber.hide();
        }

        if (mapPush.containsKey("convenience")) {
            badgeRecharge.setText(mapPush.get("convenience").toString());
            badgeRecharge.show();
        } else {
            badgeRecharge.hide();
        }
        if (mapPush.containsKey("medicine")) {
            badgeInfomation.setText(mapPush.get("medicine").toString());
            badgeInfomation.show();
        } else {
            badgeInfomation.hide();
        }
        if (mapPush.containsKey("minpay")) {
            badgeBusiness.setText(mapPush.get("minpay").toString());
            badgeBusiness.show();
        } else {
            badgeBusiness.hide();
        }
        if (mapPush.containsKey("wall")) {
            badgeMarket.setText(mapPush.get("wall").toString());
            badgeMarket.show();
        } else {
            badgeMarket.hide();
        }
        if (mapPush.containsKey("epay")) {
            badegPay.setText(mapPush.get("epay").toString());
            badegPay.show();
        } else {
            badegPay.hide();
        }
        if (mapPush.containsKey("discount")) {
            badgeLeague.setText(mapPush.get("discount").toString());
            badgeLeague.show();
        } else {
            badgeLeague.hide();
        }
        if (mapPush.containsKey("game")) {
            badgeRecreation.setText(mapPush.get("game").toString());
            badgeRecreation.show();
        } else {
            badgeRecreation.hide();
        }
        if (mapPush.containsKey("video")) {
            badgeAuction.setText(mapPush.get("video").toString());
            badgeAuction.show();
        } else {
            badgeAuction.hide();
        }
    }


    /**
     * 初始化红点
     */
    private void initPadge() {
        // Each badge is built once against its tile label and then kept, so repeated calls do not
        // stack new badges on the same label.
        if (badgeNumber == null) {
            badgeNumber = new BadgeView(context, tvCommunicationServices);
        }
        if (badgeRecharge == null) {
            badgeRecharge = new BadgeView(context, tvConvenientServices);
        }
        if (badgeInfomation == null) {
            badgeInfomation = new BadgeView(context, tvTelemedicine);
        }
        if (badgeBusiness == null) {
            badgeBusiness = new BadgeView(context, tvRefuelDiscount);
        }
        if (badgeMarket == null) {
            badgeMarket = new BadgeView(context, tvElectronicMarket);
        }
        if (badegPay == null) {
            badegPay = new BadgeView(context, tvElectronPay);
        }
        if (badgeLeague == null) {
            badgeLeague = new BadgeView(context, tvMerchantLeague);
        }
        if (badgeRecreation == null) {
            badgeRecreation = new BadgeView(context, tvAwardsRecreation);
        }
        if (badgeAuction == null) {
            badgeAuction = new BadgeView(context, tvVideoNavigation);
        }
    }

    /**
     * On a "cell" broadcast, recounts the tile badges and re-checks the message ids for the
     * message icon.
     */
    private class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateTipsState();
            initMessage();
        }
    }

    /**
     * On an "update" broadcast, goes through the storage-permission path again, which ends in an
     * update check once permission is granted.
     */
    private class UpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            requestExternalPermission();
        }
    }


    /**
     * 获取读写权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 2 comes from initPush, and both branches start push and set the tag, so push starts
        // whether or not permission was granted. Code 0 comes from requestExternalPermission and
        // runs the update check without looking at the grant results.
        if (requestCode == 2) {
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {//用户同意,我需要在这里写自己需要做的事
                PushManager.getInstance().initialize(context);
                PushUtil.setTag(context);
            } else {
                // 没有权限
                PushManager.getInstance().initialize(context);
                PushUtil.setTag(context);
            }
        } else if (requestCode == 0) {
            UpdateUtil.newCheckUpdate(false);
        }
    }

    /**
     * 请求存储权限，已有权限时检查更新
     */
    private void requestExternalPermission() {
        //判断系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up without write-storage permission, it requests it with code 0 and
            // the update check waits for the result callback. With the permission, or below API
            // 23, the check runs at once.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            } else {
                UpdateUtil.newCheckUpdate(false);
            }
        } else {
            UpdateUtil.newCheckUpdate(false);
        }
    }

    /**
     * Popup menu rows, looked up again in popClick each time the menu is shown, because each show
     * inflates a new menu view.
     */
    private RelativeLayout mLayoutVipCode, mLayoutAccount, mLayoutScanPay, mLayoutScanGathering, mLayoutSetting, mLayoutShare;
    private TextView tvLoginState;

    private void showPopupWindowView() {
        // Converts 75 dp to pixels for the current screen density and passes it with mSettings as
        // the anchor to the popup helper.
        int px = DensityUtil.dip2px(context, 75.0f);
        PopupWindowUtil.PopView popView = PopupWindowUtil.showPopupWindowAnyWhere(context, R.layout.menu_more, mSettings, px);
        popClick(popView.view, popView.popupwindow);
    }

    /**
     * popmenu点击事件
     */
    private void popClick(View view, final PopupWindow popupwindow) {
        // The account row's label is chosen once, when the menu opens: log-out text for a stored
        // user and log-in text otherwise.
        String login;
        if (DatabaseManager.getInstance(context).checkUserExist()) {
            login = context.getString(R.string.setting_log_out);
        } else {
            login = context.getString(R.string.setting_login);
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
                startActivity(new Intent(context, ShareActivity.class));
                PopupWindowUtil.closePop(popupwindow);
            }
        });

        mLayoutAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login state is checked again at tap time. A logged-in user goes to user
                // management; otherwise login opens with code 11. The popup is closed after either
                // choice.
                if (DatabaseManager.getInstance(context).checkUserExist()) {
                    context.startActivity(new Intent(context, UserManagerActivity.class));
                } else {
                    Intent intent = new Intent(context, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 11);
                    context.startActivity(intent);
                }
                PopupWindowUtil.closePop(popupwindow);
            }
        });
        mLayoutVipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatabaseManager.getInstance(context).checkUserExist()) {
                    context.startActivity(new Intent(context, MyQRCodeActivity.class));
                } else {
                    Intent intent = new Intent(context, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 12);
                    context.startActivity(intent);
                }
                PopupWindowUtil.closePop(popupwindow);
            }
        });
        mLayoutScanPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.getInstance().startScanPay();
                PopupWindowUtil.closePop(popupwindow);
            }
        });
        mLayoutScanGathering.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.getInstance().startGathering();
                PopupWindowUtil.closePop(popupwindow);
            }
        });

        mLayoutSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, SettingActivity.class));
                PopupWindowUtil.closePop(popupwindow);

            }
        });
    }

    /**
     * 请求身份
     */
    private void requestExist() {
        // Runs only for a stored user whose getUserExist value is neither "-1" nor "0". The server
        // then reports an account type for the stored phone and token.
        if (DatabaseManager.getInstance(context).checkUserExist()) {
            if (!"-1".equals(DatabaseManager.getInstance(context).getUserExist()) && !"0".equals(DatabaseManager.getInstance(context).getUserExist())) {
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("cmd", "queryEleUserInfo");
                    json.put("phone", DatabaseManager.getInstance(context).getUserName());
                    json.put("token", DatabaseManager.getInstance(context).getUserToken());
                    new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                try {
                                    JSONObject response = new JSONObject(result);
                                    String code = response.optString("code");
                                    String accounttype = response.optString("accounttype");
                                    if ("0".equals(code)) {
                                        // Account type "2" rewrites the user record with "-1" as
                                        // the last argument, and type "1" with "0". The other five
                                        // fields are read back and passed unchanged, and any other
                                        // type leaves the record alone.
                                        if ("2".equals(accounttype)) {
                                            String name = DatabaseManager.getInstance(context).getUserName();
                                            String pwd = DatabaseManager.getInstance(context).getUserPwd();
                                            String token = DatabaseManager.getInstance(context).getUserToken();
                                            String subsId = DatabaseManager.getInstance(context).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(context).getUserUserName();
                                            DatabaseManager.getInstance(context).updateUserData(name, pwd, token, subsId, userName, "-1");
                                        } else if ("1".equals(accounttype)) {
                                            String name = DatabaseManager.getInstance(context).getUserName();
                                            String pwd = DatabaseManager.getInstance(context).getUserPwd();
                                            String token = DatabaseManager.getInstance(context).getUserToken();
                                            String subsId = DatabaseManager.getInstance(context).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(context).getUserUserName();
                                            DatabaseManager.getInstance(context).updateUserData(name, pwd, token, subsId, userName, "0");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }, context).execute();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 轮播图下进行广点的添加
     *
     * @param context
     * @param mAdverList
     */
    private void initDots(Context context, List<Adver> mAdverList) {
        // Adds one 10×10 pixel dot per banner item, using the advert-dot selector as background.
        // Every dot after the first gets an 8 pixel left margin, so 3 items lay out as dot, gap,
        // dot, gap, dot.
        for (int i = 0; i < mAdverList.size(); i++) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            if (i != 0) {
                params.leftMargin = 8;
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_advert_dot);
            layout_dot.addView(view);
        }
    }

    /**
     * 更改广告底部点点的显示状态
     *
     * @param mAdverList
     */
    private void updateDot(List<Adver> mAdverList) {
        // The current page modulo the item count gives the dot to enable. Item 1073741821 with 4
        // adverts enables dot 1.
        int currentPage = mViewPager.getCurrentItem() % mAdverList.size();
        for (int i = 0; i < layout_dot.getChildCount(); i++) {
            layout_dot.getChildAt(i).setEnabled(i == currentPage);
        }
    }

    /**
     * 判断当前是否是夜间套餐可用时间，并请求后台判断是否有夜间套餐使用权
     */
    public void checkNight() {
        // Asks the server only when TextUtil reports that the current time is inside the 23:00 to
        // 9:00 scope; outside it the night banner keeps its layout default.
        if (TextUtil.isCurrentInTimeScope(23, 00, 9, 00)) {
            JSONObject request = new JSONObject();
            try {
                request.put("cmd", "queryUnlimitedNightPackage");
                request.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                request.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The request is sent even when one of the puts above failed; in that case the JSON
            // simply lacks that field.
            new HttpAsyncTask("https://service.example/rqInvokeController", request, new HttpAsyncTask.HttpListener() {
                @Override
                public void onFinished(String result) {
                    try {
                        // Code "0" shows the night banner and any other code hides it. A null or
                        // unparsable result, or a missing code, throws and is caught, leaving the
                        // banner as it was.
                        JSONObject json = new JSONObject(result);
                        if ("0".equals(json.getString("code"))){
                            layoutNight.setVisibility(View.VISIBLE);
                        }else{
                            layoutNight.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            },getActivity()).execute();
        }
    }
}
