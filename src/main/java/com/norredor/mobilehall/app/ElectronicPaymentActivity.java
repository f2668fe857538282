/*
 * Shows the electronic-payment screen. Each time the screen resumes, it asks the server for the
 * user's mpay account details and for an advert list, then fills the balance area and an
 * auto-scrolling advert carousel from the two replies. The account reply arrives in request()'s
 * own listener and sets the balance and recharge fields that the transfer tile later reads. The
 * advert reply arrives in this activity's onFinished, which rebuilds the advert list, the dots and
 * the pager adapter. A Handler message with what 0 drives the carousel; it starts after adverts
 * load and on resume, and is removed on pause. Tile taps open other screens, checking for a stored
 * user and, for the two scan tiles, a cached account-opened flag that may first be refreshed from
 * the server.
 */
package com.norredor.mobilehall.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.AdvertPagerAdapter;
import com.norredor.mobilehall.entity.Adver;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NavigationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tile and as the HTTP listener for the advert request only.
 * The other two requests pass anonymous listeners, so the onFinished below only ever receives the
 * advert reply.
 */
public class ElectronicPaymentActivity extends BaseActivity implements
        View.OnClickListener, HttpAsyncTask.HttpListener {

    /**
     * Entry for opening the mpay account. The account reply shows it for accounttype 2 and hides
     * it for accounttype 1.
     */
    private RelativeLayout layout_open_mpay;
    /**
     * Balance text and account-state text, both written only by the account reply in request().
     */
    private TextView tvMpayBalance, tvMpayState;
    /**
     * Balance container, made visible only when the account reply reports accounttype 1.
     */
    private LinearLayout layout_mpay_balance;
    /**
     * Loading indicator for the account request: shown when request() sends, and hidden as soon as
     * any reply arrives, empty or not.
     */
    private LinearLayout mProgressBar;

    /**
     * Advert carousel. Its adapter is replaced by a new one each time a non-empty advert list
     * arrives.
     */
    private ViewPager mViewPager;
    private AdvertPagerAdapter mAdapter;

    /**
     * Holds one dot view per advert; initDots rebuilds it and updateDot toggles it.
     */
    private LinearLayout layout_dot;
    /**
     * Raw recharge text from the last account reply, forwarded unchanged by the transfer tile. It
     * is null until a reply has been parsed.
     */
    private String recharge;
    /**
     * Balance in hundredths, as text, from the last account reply. The transfer tile refuses to
     * continue while it is null or empty.
     */
    private String balance;
    /**
     * Shared with the adapter and the dot helpers. It is cleared and refilled in place, so the
     * same list object is kept across reloads.
     */
    private List<Adver> mAdverList = new ArrayList<Adver>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up its views.
        setContentView(R.layout.activity_electronic_payment);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restart the carousel stopped in onPause; a fresh advert reply below resets it again.
        if (mAdverList.size() > 1) {
            // Removing first leaves exactly one pending tick, so repeated resumes never stack
            // several timers and speed up the scrolling.
            mHandler.removeMessages(0);
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
        // Refreshes balance and account state on every resume, so changes made on other screens
        // show up here.
        request();
        JSONObject json;
        try {
            json = new JSONObject();
            // Advert request. Its reply goes to this activity's onFinished because this is passed
            // as the listener.
            json.put("cmd", "advert1023");
            json.put("adtype", "5");
            new HttpAsyncTask("https://api.operator.example/rqInvokeController", json, this, this)
                    .execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the carousel while the screen is hidden. onResume restarts it only when there are
        // at least two adverts.
        mHandler.removeMessages(0);
    }

    /**
     * Looks up views and wires listeners. Every view field used by the network replies and the
     * Handler is assigned here, so the requests in onResume depend on onCreate having run this
     * first.
     */
    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        // The navigation arrow just closes this screen.
        mToolBar.setNavigationOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ElectronicPaymentActivity.this.finish();
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.electron_pay));

        // These nine tiles and the open-mpay entry all route to the onClick switch below.
        findViewById(R.id.layout_query_transaction_record).setOnClickListener(this);
        findViewById(R.id.layout_query_bill).setOnClickListener(this);
        findViewById(R.id.layout_add_refuel).setOnClickListener(this);
        findViewById(R.id.layout_transfer).setOnClickListener(this);
        findViewById(R.id.layout_buy_haibi).setOnClickListener(this);
        findViewById(R.id.layout_recharge_pay).setOnClickListener(this);
        findViewById(R.id.layout_vip_code).setOnClickListener(this);
        findViewById(R.id.layout_scan_pay).setOnClickListener(this);
        findViewById(R.id.layout_scan_gathering).setOnClickListener(this);

        layout_open_mpay = (RelativeLayout) findViewById(R.id.layout_open_mpay);
        layout_open_mpay.setOnClickListener(this);
        tvMpayBalance = (TextView) findViewById(R.id.tv_mpay_balance);
        tvMpayState = (TextView) findViewById(R.id.tv_mpay_state);
        layout_mpay_balance = (LinearLayout) findViewById(R.id.layout_mpay_balance);

        mProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        layout_dot = (LinearLayout) findViewById(R.id.layout_dot);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Each case either opens a screen directly, or first
        // checks for a stored user and, for the two scan tiles, the cached account flag.
        switch (v.getId()) {
            // 购买海币
            case R.id.layout_buy_haibi:
                NavigationHelper.getInstance().startBuyHaibi();
                break;
            // 会员码
            case R.id.layout_vip_code:
                // checkUserExist tells whether a user is stored. Without one, the login screen
                // opens with a numeric marker in MAIN_TO_BUTTON_EXTRA.
                if (DatabaseManager.getInstance(this).checkUserExist()) {
                    startActivity(new Intent(ElectronicPaymentActivity.this, MyQRCodeActivity.class));
                } else {
                    Intent intent = new Intent(ElectronicPaymentActivity.this, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 12);
                    startActivity(intent);
                }
                break;
            // 扫码支付
            case R.id.layout_scan_pay:
                if (DatabaseManager.getInstance(this).checkUserExist()) {
                    // getUserExist is a cached flag. The reply handlers below write -1 for
                    // accounttype 2 and 0 for accounttype 1. So -1 leads to the open-account
                    // prompt, 0 goes straight on, and any other value sends a fresh server query.
                    if ("-1".equals(DatabaseManager.getInstance(ElectronicPaymentActivity.this)
                            .getUserExist())) { // 未开户情况
                        // Offers to open the account. Declining still continues to the scanner
                        // when a user is stored.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ElectronicPaymentActivity.this);
                        builder.setMessage(getResources().getString(R.string.common_need_open_pre)).setTitle(getResources().getString(R.string.dialog_title))
                                .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(ElectronicPaymentActivity.this, OpenPreDepositUserActivity.class);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DatabaseManager.getInstance(ElectronicPaymentActivity.this).checkUserExist()) {
                                    startActivity(new Intent(ElectronicPaymentActivity.this, CaptureActivity.class));
                                } else {
                                    Intent intent = new Intent(ElectronicPaymentActivity.this, LoginActivityNew.class);
                                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                                    startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if ("0".equals(DatabaseManager.getInstance(this).getUserExist())) {
                        if (DatabaseManager.getInstance(ElectronicPaymentActivity.this).checkUserExist()) {
                            startActivity(new Intent(ElectronicPaymentActivity.this, CaptureActivity.class));
                        } else {
                            Intent intent = new Intent(ElectronicPaymentActivity.this, LoginActivityNew.class);
                            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                            startActivity(intent);
                        }
                    } else {
                        // 检测用户是否开户return whether user existed
                        try {
                            // Flag neither -1 nor 0: ask the server for the account state, cache
                            // the answer, then open the scanner.
                            JSONObject json = new JSONObject();
                            json.put("cmd", "queryEleUserInfo");
                            json.put("phone", DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserName());
                            json.put("token", DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserToken());
                            new HttpAsyncTask("https://api.operator.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                                @Override
                                public void onFinished(String result) {
                                    // An empty reply shows a toast and leaves the cached flag
                                    // unchanged, so the next tap queries again.
                                    if (TextUtils.isEmpty(result)) {
                                        AppUtil.showLongToast(ElectronicPaymentActivity.this, getResources().getString(R.string.common_server_back_null));
                                    } else {
                                        try {
                                            JSONObject response = new JSONObject(result);
                                            String code = response.optString("code");
                                            String accounttype = response.optString("accounttype");
                                            // Any code other than 0 is dropped without a toast or
                                            // navigation.
                                            if ("0".equals(code)) {// 0 查询
                                                if ("2".equals(accounttype)) {// 1开户 2未开户
                                                    // updateUserData rewrites the whole stored user. The
                                                    // other five fields are therefore read back first
                                                    // and passed unchanged, and only the last argument
                                                    // is replaced, here with -1.
                                                    String name = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserName();
                                                    String pwd = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserPwd();
                                                    String token = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserUserName();
                                                    DatabaseManager.getInstance(ElectronicPaymentActivity.this).updateUserData(name, pwd, token, subsId, userName, "-1");

                                                    // The scanner opens whether or not the account is
                                                    // open. Only the cached flag differs, so with -1
                                                    // stored the next tap shows the open-account prompt.
                                                    startActivity(new Intent(ElectronicPaymentActivity.this, CaptureActivity.class));
                                                } else if ("1".equals(accounttype)) {
                                                    String name = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserName();
                                                    String pwd = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserPwd();
                                                    String token = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserUserName();
                                                    // Same rewrite with 0, after which later taps skip
                                                    // both the prompt and the query.
                                                    DatabaseManager.getInstance(ElectronicPaymentActivity.this).updateUserData(name, pwd, token, subsId, userName, "0");

                                                    startActivity(new Intent(ElectronicPaymentActivity.this, CaptureActivity.class));
                                                } else {
                                                    // Any other accounttype shows a toast and leaves the
                                                    // flag untouched, so the next tap asks again.
                                                    AppUtil.showLongToast(ElectronicPaymentActivity.this, getResources().getString(R.string.common_server_back_null));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, ElectronicPaymentActivity.this).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // No stored user: send the user to log in first.
                    Intent wifiIntent = new Intent(ElectronicPaymentActivity.this, LoginActivityNew.class);
                    wifiIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                    startActivity(wifiIntent);
                }
                break;
            // 扫码收款
            case R.id.layout_scan_gathering:
                if (DatabaseManager.getInstance(this).checkUserExist()) {
                    // Same decision tree as scan-to-pay, but every branch that navigates ends at
                    // the member QR code screen instead of the scanner.
                    if ("-1".equals(DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserExist())) { // 未开户情况
                        AlertDialog.Builder builder = new AlertDialog.Builder(ElectronicPaymentActivity.this);
                        builder.setMessage(getResources().getString(R.string.common_need_open_pre))
                                .setTitle(getResources().getString(R.string.dialog_title))
                                .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(ElectronicPaymentActivity.this, OpenPreDepositUserActivity.class);
                                        startActivity(intent);
                                    }
                                }).setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (DatabaseManager.getInstance(ElectronicPaymentActivity.this).checkUserExist()) {
                                    startActivity(new Intent(ElectronicPaymentActivity.this, MyQRCodeActivity.class));
                                } else {
                                    Intent intent = new Intent(ElectronicPaymentActivity.this, LoginActivityNew.class);
                                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                                    startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else if ("0".equals(DatabaseManager.getInstance(this).getUserExist())) {
                        if (DatabaseManager.getInstance(ElectronicPaymentActivity.this).checkUserExist()) {
                            startActivity(new Intent(ElectronicPaymentActivity.this, MyQRCodeActivity.class));
                        } else {
                            Intent intent = new Intent(ElectronicPaymentActivity.this, LoginActivityNew.class);
                            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                            startActivity(intent);
                        }
                    } else {
                        // 检测用户是否开户return whether user existed
                        try {
                            // Flag neither -1 nor 0: query the account state before opening the QR
                            // screen.
                            JSONObject json = new JSONObject();
                            json.put("cmd", "queryEleUserInfo");
                            json.put("phone", DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserName());
                            json.put("token", DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserToken());
                            new HttpAsyncTask("https://api.operator.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                                @Override
                                public void onFinished(String result) {
                                    // An empty reply keeps the flag unchanged, so the next tap
                                    // queries again.
                                    if (TextUtils.isEmpty(result)) {
                                        AppUtil.showLongToast(ElectronicPaymentActivity.this, getResources().getString(R.string.common_server_back_null));
                                    } else {
                                        try {
                                            JSONObject response = new JSONObject(result);
                                            String code = response.optString("code");
                                            String accounttype = response.optString("accounttype");
                                            if ("0".equals(code)) {// 0 查询
                                                if ("2".equals(accounttype)) {// 1开户 2未开户
                                                    String name = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserName();
                                                    String pwd = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserPwd();
                                                    String token = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserUserName();
                                                    // Caching -1 makes the next tap show the
                                                    // open-account prompt instead of querying.
                                                    DatabaseManager.getInstance(ElectronicPaymentActivity.this).updateUserData(name, pwd, token, subsId, userName, "-1");

                                                    startActivity(new Intent(ElectronicPaymentActivity.this, MyQRCodeActivity.class));
                                                } else if ("1".equals(accounttype)) {
                                                    String name = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserName();
                                                    String pwd = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserPwd();
                                                    String token = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserUserName();
                                                    // Caching 0 lets later taps open the QR screen
                                                    // directly.
                                                    DatabaseManager.getInstance(ElectronicPaymentActivity.this).updateUserData(name, pwd, token, subsId, userName, "0");

                                                    startActivity(new Intent(ElectronicPaymentActivity.this, MyQRCodeActivity.class));
                                                } else {
                                                    AppUtil.showLongToast(ElectronicPaymentActivity.this, getResources().getString(R.string.common_server_back_null));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, ElectronicPaymentActivity.this).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Intent wifiIntent = new Intent(ElectronicPaymentActivity.this, LoginActivityNew.class);
                    wifiIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                    startActivity(wifiIntent);
                }
                break;
            // 开通mpay
            case R.id.layout_open_mpay:
                // Opening the account needs a stored user. The login marker here is 25, the same
                // one used by both scan tiles.
                if (DatabaseManager.getInstance(this).checkUserExist()) {
                    Intent intent = new Intent(ElectronicPaymentActivity.this, OpenPreDepositUserActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(ElectronicPaymentActivity.this, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                    startActivity(intent);
                }
                break;
            // 转让
            case R.id.layout_transfer:
                // balance is set only by an account reply, so until one has been parsed this tile
                // shows a failure toast and stays on this screen.
                if (TextUtils.isEmpty(balance)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                    break;
                }
                Intent payBuyIntent = new Intent(ElectronicPaymentActivity.this, PayBuyActivity.class);
                // balance is in hundredths: 1234 becomes 12.34 before StringUtil.trimToStandard is
                // applied and the result is passed as NORMAL_KEY.
                payBuyIntent.putExtra("NORMAL_KEY", StringUtil.trimToStandard(String.valueOf(Float.valueOf(balance) / 100)));
                // recharge goes out under MAIN_TO_BUTTON_EXTRA as a string, unlike the integer
                // markers sent to the login screen.
                payBuyIntent.putExtra("MAIN_TO_BUTTON_EXTRA", recharge);
                payBuyIntent.putExtra("title", getResources().getString(R.string.transfer));
                startActivity(payBuyIntent);
                break;
            // 汽车加油
            case R.id.layout_add_refuel:
                // Refuel opens the member QR code screen without any login check.
                Intent carRefuelIntent = new Intent(ElectronicPaymentActivity.this, MyQRCodeActivity.class);
                startActivity(carRefuelIntent);
                break;
            // 充值服务
            case R.id.layout_recharge_pay:
                // Recharge also opens directly, with no login check.
                Intent rechargeServeIntent = new Intent(ElectronicPaymentActivity.this, AddMoneyActivity.class);
                startActivity(rechargeServeIntent);
                break;

            case R.id.layout_query_transaction_record:// 交易记录
                // The record and bill tiles pass the same type extra, type_mpay, and make no login
                // check.
                Intent queryOrderIntent = new Intent(this, QueryOrderActivity.class);
                queryOrderIntent.putExtra("type", "type_mpay");
                startActivity(queryOrderIntent);
                break;
            case R.id.layout_query_bill:// 我的账单
                Intent queryBillIntent = new Intent(this, QueryBillActivity.class);
                queryBillIntent.putExtra("type", "type_mpay");
                startActivity(queryBillIntent);
                break;
        }
    }

    /**
     * Handles the advert reply. With code 0 and a non-empty list, it replaces the adverts, dots,
     * adapter and page listener wholesale. An empty reply, a non-zero code or an empty list each
     * shows a toast and keeps the previous carousel. Any exception is caught broadly and also ends
     * in a toast.
     */
    @Override
    public void onFinished(String result) {
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                // optString returns an empty string for a missing key, so a reply without a code
                // takes the failure branch instead of throwing.
                if (code.equals("0")) {
                    JSONArray array = response.optJSONArray("list");
                    if (array != null && array.length() > 0) {
                        // onResume reloads the adverts, so drop the previous ones
                        mAdverList.clear();
                        // Dots must be cleared along with the list. Otherwise initDots would
                        // append a second row whose dots no longer line up with the adverts.
                        layout_dot.removeAllViews();
                        for (int num = 0; num < array.length(); num++) {
                            Adver adver = new Adver();
                            JSONObject obj = array.getJSONObject(num);
                            // The opt getters turn missing keys into empty strings and a missing
                            // page into 0, so a sparse advert object still yields an entry.
                            String imageUrl = obj.optString("image");
                            String netUrl = obj.optString("neturl");
                            String title = obj.optString("title");
                            int page = obj.optInt("page");
                            adver.setImageUrl(imageUrl);
                            adver.setNetUrl(netUrl);
                            adver.setTitle(title);
                            adver.setPage(page);
                            mAdverList.add(adver);
                        }
                        // Builds one dot per advert before the pager gets its new adapter.
                        initDots(this, mAdverList);
                        mAdapter = new AdvertPagerAdapter(this, mAdverList);
                        // The page listener is set anew on each reload, and its only job is to
                        // refresh the dots.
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
                        updateDot(mAdverList);
                        mViewPager.setAdapter(mAdapter);
                        // updateDot reduces the pager item modulo the advert count. So with 3
                        // adverts, item 2000 lights dot 2000 % 3 = 2, and each later item lights
                        // the next dot, wrapping after the last.
                        mViewPager.setCurrentItem(2000);
                        // A single advert does not auto-scroll. Removing before sending keeps
                        // exactly one pending tick when the list reloads while a tick is already
                        // queued.
                        if (mAdverList.size() > 1) {
                            mHandler.removeMessages(0);
                            mHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                    }
                } else {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
            }
        }
    }

    /**
     * Adds one 10 by 10 pixel view per advert to layout_dot, with each view after the first spaced
     * 8 pixels from its left neighbour. The selector background draws each dot according to the
     * enabled state that updateDot sets.
     */
    private void initDots(Context context, List<Adver> mAdverList) {
        for (int i = 0; i < mAdverList.size(); i++) {
            View view = new View(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(10, 10);
            if (i != 0) {
                layoutParams.leftMargin = 8;
            }
            view.setLayoutParams(layoutParams);
            view.setBackgroundResource(R.drawable.selector_advert_dot);
            layout_dot.addView(view);
        }
    }

    private void updateDot(List<Adver> mAdverList) {
        // Needs a non-empty list, since the modulo divides by its size. Both callers run only
        // after adverts were added, because the list is cleared and the listener set only in the
        // non-empty branch.
        int currentPage = mViewPager.getCurrentItem() % mAdverList.size();
        for (int i = 0; i < layout_dot.getChildCount(); i++) {
            // Exactly one dot is enabled: with current item 7 and 3 dots, only dot 1 is, since 7 %
            // 3 = 1.
            layout_dot.getChildAt(i).setEnabled(i == currentPage);
        }
    }

    // Moves the advert pager one page on every 3 seconds
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any message advances the pager one item. Setting the item fires onPageSelected,
            // which moves the lit dot.
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            // Re-arms itself, so the chain keeps running until onPause or a reload removes what 0.
            mHandler.sendEmptyMessageDelayed(0, 3000);
        }
    };

    /**
     * Fetches the stored user's account details. The reply saves recharge and balance before
     * checking the code. It then shows either the open-account entry for accounttype 2 or the
     * balance for accounttype 1; other values leave the views as they were.
     */
    public void request() {
        try {
            // The indicator is shown before sending and hidden first thing in the reply, so it
            // disappears even when the reply is empty.
            mProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            json.put("cmd", "queryConsumerMpayDetail");
            json.put("phone", DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserName());
            json.put("token", DatabaseManager.getInstance(ElectronicPaymentActivity.this).getUserToken());
            new HttpAsyncTask("https://api.operator.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                @Override
                public void onFinished(String result) {
                    mProgressBar.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(result)) {
                        AppUtil.showLongToast(ElectronicPaymentActivity.this, getResources().getString(R.string.common_server_back_null));
                    } else {
                        try {
                            JSONObject response = new JSONObject(result);
                            String code = response.optString("code");
                            String accounttype = response.optString("accounttype");
                            // Both fields are stored whatever the code is. A failure reply without
                            // a balance therefore leaves balance empty, and the transfer tile then
                            // refuses to proceed.
                            recharge = response.optString("recharge");
                            balance = response.optString("balance");
                            if ("0".equals(code)) {// 0 查询
                                if ("2".equals(accounttype)) {// 1开户 2未开户
                                    tvMpayState.setText(getResources().getString(R.string.internationalcalls_close));
                                    layout_open_mpay.setVisibility(View.VISIBLE);
                                    layout_mpay_balance.setVisibility(View.GONE);
                                } else if ("1".equals(accounttype)) {
                                    tvMpayState.setText(getResources().getString(R.string.internationalcalls_open));
                                    layout_open_mpay.setVisibility(View.GONE);
                                    layout_mpay_balance.setVisibility(View.VISIBLE);
                                    // balance holds hundredths: 250 shows as $2.5, because the
                                    // float is printed without fixed decimals.
                                    tvMpayBalance.setText("$" + Float.valueOf(balance) / 100);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, ElectronicPaymentActivity.this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
