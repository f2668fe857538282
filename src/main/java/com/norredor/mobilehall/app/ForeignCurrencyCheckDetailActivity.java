/*
 * Shows a user's haibi account: the balance and the amount expiring come from the launching
 * intent, and three month pages each hold a ForeignCurrencyCheckDetailFragment in a ViewPager.
 * When DatabaseManager has a stored user, initView sends a queryHaibiDetail request whose reply
 * names the three months and fills the first page. Until that reply is parsed the month fields
 * stay null, and onClick refuses every click. Each month radio then queries its own month and
 * passes the reply to that page's fragment, and returning from another activity queries the
 * balance again. With no stored user, the login screen is started instead.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.ViewPagerAdapter;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForeignCurrencyCheckDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,HttpAsyncTask.HttpListener {

    private TextView txtLeftMoney, txtOvertime, txtAccount;

    private RadioButton radioFirst, radioSecond, radioThird;

    private ViewPager mViewPager;

    private LinearLayout mLayoutProgressBar;

    private Button btnDonate, btnBuyForeignCurrency;

    /**
     * Month keys from the first queryHaibiDetail reply, one for each page in order; they stay null
     * until a reply with exactly three entries is parsed, which is what onClick checks first.
     */
    private String firstTime, secondTime, thirdTime;

    /**
     * Stored user name, set only in initView's logged-in branch; every request sends it as the
     * phone field.
     */
    private String mAccount;

    /**
     * Page fragments in ViewPager order 0, 1, 2, kept as fields so each reply can be passed
     * straight to the right page.
     */
    private ForeignCurrencyCheckDetailFragment fragmentFirst, fragmentSecond, fragmentThird;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_detail_foreign_currency);

        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {

        Toolbar mToolBar = (Toolbar) this.findViewById(R.id.tool_bar);
        this.setSupportActionBar(mToolBar);
        // The navigation icon only finishes this activity, returning to whichever screen started
        // it.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForeignCurrencyCheckDetailActivity.this.finish();
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
        txtTitle.setText(getResources().getString(R.string.haibi_account_detail));

        txtAccount = (TextView) findViewById(R.id.txt_account);

        radioFirst = (RadioButton) findViewById(R.id.radio_first);
        radioSecond = (RadioButton) findViewById(R.id.radio_second);
        radioThird = (RadioButton) findViewById(R.id.radio_third);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        btnDonate = (Button) findViewById(R.id.btn_donate);
        btnBuyForeignCurrency = (Button) findViewById(R.id.btn_buy_foreign_currency);

        txtLeftMoney = (TextView) findViewById(R.id.txt_left_money);
        txtOvertime = (TextView) findViewById(R.id.txt_overtime);

        // All five clickable views share onClick, which picks the action by view id.
        radioFirst.setOnClickListener(this);
        radioSecond.setOnClickListener(this);
        radioThird.setOnClickListener(this);
        btnDonate.setOnClickListener(this);
        btnBuyForeignCurrency.setOnClickListener(this);


        // List order fixes each page index: 0 is the first month, 1 the second, 2 the third,
        // matching the radio buttons and the setCurrentItem calls in onClick.
        ArrayList<Fragment> fList = new ArrayList<>();
        fragmentFirst = new ForeignCurrencyCheckDetailFragment();
        fragmentSecond = new ForeignCurrencyCheckDetailFragment();
        fragmentThird = new ForeignCurrencyCheckDetailFragment();
        fList.add(fragmentFirst);
        fList.add(fragmentSecond);
        fList.add(fragmentThird);

        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fList));
        // With three pages, any page has at most two neighbours, so a limit of 3 keeps every page
        // fragment alive while swiping and data set on one page is not lost.
        mViewPager.setOffscreenPageLimit(3);

        //将上一个的intent传递过来的值进行取出设置
        String haibiLeft = getIntent().getStringExtra("NORMAL_KEY");
        // A null or empty extra leaves the layout's default text in place and only shows a toast;
        // the second extra below is handled the same way.
        if (haibiLeft != null && haibiLeft.length() > 0) {
            txtLeftMoney.setText(haibiLeft);
        } else {
            AppUtil.showLongToast(this, "intent海币余额为空");
        }

        String haibiOvertime = getIntent().getStringExtra("MAIN_TO_BUTTON_EXTRA");
        if (haibiOvertime != null && haibiOvertime.length() > 0) {
            txtOvertime.setText(haibiOvertime);
        } else {
            AppUtil.showLongToast(this, "intent本月到期海币总量为空");
        }

        // Every request needs the stored token; without a user nothing is queried and the month
        // fields stay null.
        if (DatabaseManager.getInstance(this).checkUserExist()){

            mAccount = DatabaseManager.getInstance(this).getUserName();
            txtAccount.setText(mAccount);

            //查询月份列表及当月明细
            try {
                // No month field is sent here; the reply is used both as the month list and as the
                // first page's detail data.
                JSONObject json = new JSONObject();
                json.put("cmd", "queryHaibiDetail");
                json.put("phone", mAccount);
                json.put("token", DatabaseManager.getInstance(this).getUserToken());
                new HttpAsyncTask("https://ss.carrier.example/rqInvokeController",json,new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {

                        // Hidden before any branch, so the spinner goes away on every outcome,
                        // including errors.
                        setProgressBarGone();

                        if (result == null) {
                            // A null reply shows the empty-reply toast, and the month fields stay
                            // null, so month clicks keep being refused.
                            AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this, getResources().getString(R.string.common_server_back_null));
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                if (code != null && code.equals("0")) {
                                    JSONArray monthList = response.optJSONArray("haibimonthList");
                                    // Exactly three entries are required; each one holds its month
                                    // under a different key (rightMonth, lastMonth, llastMonth),
                                    // read by position.
                                    if (monthList != null && monthList.length() == 3) {
                                        firstTime = monthList.getJSONObject(0).optString("rightMonth");
                                        secondTime = monthList.getJSONObject(1).optString("lastMonth");
                                        thirdTime = monthList.getJSONObject(2).optString("llastMonth");
                                        // Month strings are treated as YYYYMM: characters 4–5 give
                                        // the month and 0–3 the year, so YYYYMM is shown as
                                        // MM/YYYY.
                                        radioFirst.setText(firstTime.substring(4, 6) + "/" + firstTime.substring(0, 4));
                                        radioSecond.setText(secondTime.substring(4, 6) + "/" + secondTime.substring(0, 4));
                                        radioThird.setText(thirdTime.substring(4, 6) + "/" + thirdTime.substring(0, 4));

                                        // The whole reply string is passed on, and the fragment
                                        // parses it again itself.
                                        fragmentFirst.setData(result);
                                    } else {
                                        AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this, getResources().getString(R.string.common_month_datas_fault));
                                    }
                                } else {
                                    // Any code other than "0" shows the failure toast, including a
                                    // missing code, because optString then returns an empty
                                    // string.
                                    AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this, getResources().getString(R.string.common_get_datas_fail));
                                }
                            } catch (JSONException e) {
                                // Malformed JSON, or an entry in the month list that is not an
                                // object, also ends up here.
                                e.printStackTrace();
                                AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this, getResources().getString(R.string.common_get_datas_fail));
                            }
                        }
                    }
                },this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            //未登录状态跳转到登录界面
            Intent intent = new Intent(this,LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA",0);
            startActivity(intent);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLayoutProgressBar.setVisibility(View.VISIBLE);

        //重新查询海币余额并刷新显示
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "queryHaiBi");
                // mAccount is set only in initView's logged-in branch, so this request depends on
                // that branch having run in this instance.
                json.put("phone", mAccount);
                json.put("token", DatabaseManager.getInstance(this).getUserToken());
                new HttpAsyncTask("https://ss.carrier.example/rqInvokeController",json,new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        setProgressBarGone();

                        // A null reply returns silently and keeps the values already shown; unlike
                        // the first query, no toast appears.
                        if (result == null) {
                            return;
                        }
                        try {
                            JSONObject response = new JSONObject(result);
                            String code = response.optString("code");
                            if (code != null && code.equals("0")) {
                                JSONObject dataMap = response.optJSONObject("dataMap");
                                String haibi_expiring_next_month = dataMap.optString("haibi_expiring_next_month");
                                String haibi = dataMap.optString("haibi");
                                // Each field updates its view only when it is non-empty, so a
                                // partial reply leaves the other value unchanged.
                                if (haibi_expiring_next_month != null && haibi_expiring_next_month.length() > 0) {
                                    txtOvertime.setText(haibi_expiring_next_month);
                                }
                                if (haibi != null && haibi.length() > 0) {
                                    txtLeftMoney.setText(haibi);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            //未登录状态跳转到登录界面
            Intent intent = new Intent(this,LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA",0);
            startActivity(intent);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called again and again while dragging, with position as the leftmost visible page, so
        // the checked radio follows the swipe; positions outside 0–2 change nothing.
        switch (position) {
            case 0:
                radioFirst.setChecked(true);
                break;
            case 1:
                radioSecond.setChecked(true);
                break;
            case 2:
                radioThird.setChecked(true);
                break;
        }
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

        //三个月份数据未取得时提示
        if (firstTime == null || secondTime == null || thirdTime == null) {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_no_month_datas));
            return;
        }

        switch (v.getId()) {
            case R.id.radio_first:
                // Each month case has the same steps: show the spinner, jump to the page without
                // animation, then query that month and pass a reply with code "0" to that page's
                // fragment. The other two cases differ only in index, month and fragment.
                setProgressBarVisible();
                mViewPager.setCurrentItem(0, false);
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", "queryHaibiDetail");
                    json.put("phone", mAccount);
                    json.put("token", DatabaseManager.getInstance(this).getUserToken());
                    json.put("month", firstTime);
                    new HttpAsyncTask("https://ss.carrier.example/rqInvokeController",json,new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            setProgressBarGone();

                            // Unlike the first query, an empty string also counts as no reply
                            // here.
                            if (TextUtils.isEmpty(result)){
                                AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this,getResources().getString(R.string.common_server_back_null));
                            }else {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String code = json.optString("code");
                                    // optString returns an empty string when code is missing, so
                                    // such a reply fails this check and shows the failure toast.
                                    if (code.equals("0")){
                                        fragmentFirst.setData(result);
                                    }else {
                                        AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this,getResources().getString(R.string.common_get_datas_fail));
                                    }
                                } catch (JSONException e) {
                                    // A malformed reply is only logged; the spinner is already
                                    // hidden and the page keeps its old data.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },this).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.radio_second:
                setProgressBarVisible();
                mViewPager.setCurrentItem(1, false);
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", "queryHaibiDetail");
                    json.put("phone", mAccount);
                    json.put("token", DatabaseManager.getInstance(this).getUserToken());
                    json.put("month", secondTime);
                    new HttpAsyncTask("https://ss.carrier.example/rqInvokeController",json,new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            setProgressBarGone();

                            if (TextUtils.isEmpty(result)){
                                AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this,getResources().getString(R.string.common_server_back_null));
                            }else {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String code = json.optString("code");
                                    if (code.equals("0")){
                                        fragmentSecond.setData(result);
                                    }else {
                                        AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this,getResources().getString(R.string.common_get_datas_fail));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },this).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.radio_third:
                setProgressBarVisible();
                mViewPager.setCurrentItem(2, false);
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", "queryHaibiDetail");
                    json.put("phone", mAccount);
                    json.put("token", DatabaseManager.getInstance(this).getUserToken());
                    json.put("month", thirdTime);
                    new HttpAsyncTask("https://ss.carrier.example/rqInvokeController",json,new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            setProgressBarGone();

                            if (TextUtils.isEmpty(result)){
                                AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this,getResources().getString(R.string.common_server_back_null));
                            }else {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String code = json.optString("code");
                                    if (code.equals("0")){
                                        fragmentThird.setData(result);
                                    }else {
                                        AppUtil.showLongToast(ForeignCurrencyCheckDetailActivity.this,getResources().getString(R.string.common_get_datas_fail));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    },this).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_donate:
                // Donate and buy each open another screen and pass it no extras.
                Intent donateIntent = new Intent(this,DonateHaiBiActivity.class);
                startActivity(donateIntent);
                break;
            case R.id.btn_buy_foreign_currency:
                Intent buyForeignCurrencyIntent = new Intent(this,BuyHaiBiActivity.class);
                startActivity(buyForeignCurrencyIntent);
                break;
            default:break;
        }
    }

    @Override
    public void onFinished(String result) {

    }

    /**
     * Called before each month query; setProgressBarGone runs first in every reply callback.
     */
    public void setProgressBarVisible() {
        mLayoutProgressBar.setVisibility(View.VISIBLE);
    }

    public void setProgressBarGone() {
        mLayoutProgressBar.setVisibility(View.GONE);
    }
}
