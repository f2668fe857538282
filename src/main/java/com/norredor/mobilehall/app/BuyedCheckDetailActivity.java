/*
 * Shows an account's paid-balance detail: a header with the account, recharge count, total
 * recharge and remaining balance, above a three-page ViewPager with one BuyedCheckDetailFragment
 * per month. On creation, if a user is stored locally, one queryInAndOut request with an empty
 * month fills the header, labels the three month buttons from monthList and feeds page one;
 * otherwise the login screen is started. The month strings saved from that reply gate every later
 * request. Tapping a month button switches the pager and requests that month, and onFinished hands
 * the reply to whichever page's month matches it. Pager scrolling keeps the checked button in step
 * with the visible page.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.ViewPagerAdapter;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyedCheckDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, HttpAsyncTask.HttpListener {

    private TextView txtAccount;
    private TextView txtCount;
    private TextView txtTotalAmount;
    private TextView txtLeftMoney;

    private RadioButton radioFirst;
    private RadioButton radioSecond;
    private RadioButton radioThird;
    private ViewPager mViewPager;

    /**
     * The three pages, kept as fields so replies can be delivered to a page directly rather than
     * through the adapter.
     */
    private BuyedCheckDetailFragment fragmentFirst;
    private BuyedCheckDetailFragment fragmentSecond;
    private BuyedCheckDetailFragment fragmentThird;

    /**
     * Logged-in user name read from the local database; sent as "phone" in every request.
     */
    private String mAccount;
    /**
     * Month keys from monthList, in page order 0, 1, 2. They stay null until the first reply
     * returns exactly three months, and onClick sends no request while any of them is null.
     */
    private String firstTime;
    private String secondTime;
    private String thirdTime;

    /**
     * Overlay shown while a month request is in flight and hidden when any reply, including a null
     * one, arrives.
     */
    private LinearLayout mLayoutProgressBar;

    @Override
    protected void onCreate(Bundle savedInstancestate) {
        super.onCreate(savedInstancestate);
        setContentView(R.layout.activity_check_detail_buyed);
        initView();
    }

    /**
     * Wires views and pages, starts the first data request and fills the balance from the intent;
     * it runs once, from onCreate.
     */
    private void initView() {

        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        // Toolbar back arrow closes this screen.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
        txtTitle.setText(getResources().getString(R.string.buyedcheck_account_paid_detail));

        txtAccount = (TextView) findViewById(R.id.txt_account);
        txtCount = (TextView) findViewById(R.id.txt_count);
        txtTotalAmount = (TextView) findViewById(R.id.txt_total_amount);
        txtLeftMoney = (TextView) findViewById(R.id.txt_left_money);

        radioFirst = (RadioButton) findViewById(R.id.radio_first);
        radioSecond = (RadioButton) findViewById(R.id.radio_second);
        radioThird = (RadioButton) findViewById(R.id.radio_third);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);

        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        radioFirst.setOnClickListener(this);
        radioSecond.setOnClickListener(this);
        radioThird.setOnClickListener(this);

        // List order fixes page indices: fragmentFirst is page 0, matching radioFirst and
        // firstTime, and so on for the second and third.
        ArrayList<Fragment> fList = new ArrayList<Fragment>();
        fragmentFirst = new BuyedCheckDetailFragment();
        fragmentSecond = new BuyedCheckDetailFragment();
        fragmentThird = new BuyedCheckDetailFragment();
        fList.add(fragmentFirst);
        fList.add(fragmentSecond);
        fList.add(fragmentThird);

        mViewPager.setOnPageChangeListener(this);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fList));
        // The offscreen limit counts pages on each side, so all three fragments are retained and
        // keep their views while another page is shown, which lets setData fill any page.
        mViewPager.setOffscreenPageLimit(3);

        if(DatabaseManager.getInstance(this).checkUserExist()) {
            mAccount = DatabaseManager.getInstance(this).getUserName();
            txtAccount.setText(mAccount);

            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "queryInAndOut");
                json.put("phone", mAccount);
                json.put("token", DatabaseManager.getInstance(this).getUserToken());
                // An empty month asks for the default query; its reply supplies the monthList used
                // to label the buttons.
                json.put("month", "");
                // This anonymous listener handles only the first reply; replies to month-button
                // requests go to the activity's own onFinished.
                new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener(){

                    @Override
                    public void onFinished(String result) {
                        setProgressBarGone();
                        if(result == null) {
                            AppUtil.showLongToast(BuyedCheckDetailActivity.this, getResources().getString(R.string.common_server_back_null));
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                if(code != null && code.equals("0")) {
                                    JSONObject data = response.optJSONObject("data");
                                    if(data != null) {
                                        String rechargeTime = data.optString("rechargeTime");
                                        if(rechargeTime != null) {
                                            txtCount.setText(rechargeTime);
                                        }
                                    } else {
                                        AppUtil.showLongToast(BuyedCheckDetailActivity.this, "data数据返回错误");
                                    }
                                    if(data != null) {

                                        String recharge = data.optString("recharge");
                                        if(recharge != null && recharge.length() > 0) {
                                            // The amount arrives in cents: "1250" becomes 12.5
                                            // before trimToStandard formats it.
                                            txtTotalAmount.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(recharge) / 100f)));
                                        }
                                    } else {
                                        AppUtil.showLongToast(BuyedCheckDetailActivity.this, "data数据返回错误");
                                    }
                                    JSONArray monthList = response.optJSONArray("monthList");
                                    // Exactly three months are required; any other count leaves
                                    // the month fields null, so every later button tap only shows
                                    // a toast.
                                    if(monthList != null && monthList.length() == 3) {
                                        firstTime = monthList.getJSONObject(0).optString("qmonth");
                                        secondTime = monthList.getJSONObject(1).optString("qmonth");
                                        thirdTime = monthList.getJSONObject(2).optString("qmonth");
                                        // qmonth is read as a four-digit year followed by a
                                        // two-digit month and shown as month/year.
                                        radioFirst.setText(firstTime.substring(4,6) + "/" + firstTime.substring(0,4));
                                        radioSecond.setText(secondTime.substring(4,6) + "/" + secondTime.substring(0,4));
                                        radioThird.setText(thirdTime.substring(4,6) + "/" + thirdTime.substring(0,4));
                                        // The whole reply goes to page one, which reads the totals
                                        // and both lists from its data section.
                                        fragmentFirst.setData(result);
                                    } else {
                                        AppUtil.showLongToast(BuyedCheckDetailActivity.this, "月份数据返回错误");
                                    }
                                } else {
                                    AppUtil.showLongToast(BuyedCheckDetailActivity.this, "数据获取失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppUtil.showLongToast(BuyedCheckDetailActivity.this, getResources().getString(R.string.common_get_datas_fail));
                            }
                        }
                    }
                }, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Extra value 0 is passed to the login screen; this activity is not finished and still
            // reads its intent below.
            Intent intent = new Intent(this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
            startActivity(intent);
        }

        // The remaining balance comes from the caller's extra, independently of the network
        // request.
        Intent intent = getIntent();
        String leftMoney = intent.getStringExtra("NORMAL_KEY");
        if(leftMoney != null && leftMoney.length() > 0) {
            txtLeftMoney.setText(leftMoney);
        } else {
            AppUtil.showLongToast(this, "intent余额为空");
        }

    }

    /**
     * Handles replies to month-button requests and routes each to the page whose stored month
     * matches, not necessarily the page that was tapped.
     */
    @Override
    public void onFinished(String result) {
        setProgressBarGone();
        if(result == null) {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                if(code != null && code.equals("0")) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray rechargeList = data != null ? data.optJSONArray("rechargeList") : null;
                    JSONArray resultList = data != null ? data.optJSONArray("resultList") : null;
                    // The "month" of the first deposit row identifies the reply. When there are no
                    // deposits, the first expense row is used instead. If neither list has rows,
                    // only a toast is shown and no page is updated.
                    if(rechargeList != null && rechargeList.length() > 0) {
                        String data_month = rechargeList.getJSONObject(0).optString("month");
                        if(data_month != null && data_month.length() > 0) {
                            // The month fields are non-null here, because onClick only sends
                            // requests after all three are set.
                            if(firstTime.equals(data_month)) {
                                fragmentFirst.setData(result);
                            } else {
                                if(secondTime.equals(data_month)) {
                                    fragmentSecond.setData(result);
                                } else if(thirdTime.equals(data_month)) {
                                    fragmentThird.setData(result);
                                } else {
                                    AppUtil.showLongToast(this, getResources().getString(R.string.common_no_list_datas));
                                }
                            }
                        } else {
                            AppUtil.showLongToast(this, getResources().getString(R.string.common_no_list_datas));
                        }
                    } else if(resultList != null && resultList.length() > 0) {
                        String data_month = resultList.getJSONObject(0).optString("month");
                        if(data_month != null && data_month.length() > 0) {
                            if(data_month.equals(firstTime)) {
                                fragmentFirst.setData(result);
                            } else {
                                if(data_month.equals(secondTime)) {
                                    fragmentSecond.setData(result);
                                } else if(data_month.equals(thirdTime)) {
                                    fragmentThird.setData(result);
                                } else {
                                    AppUtil.showLongToast(this, getResources().getString(R.string.common_no_list_datas));
                                }
                            }
                        } else {
                            AppUtil.showLongToast(this, getResources().getString(R.string.common_no_list_datas));
                        }
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_no_list_datas));
                    }
                } else {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
            }
        }
    }

    /**
     * i is the index of the leftmost visible page, so while the user drags from page 1 toward page
     * 2, radioSecond stays checked until page 2 fully takes over.
     */
    @Override
    public void onPageScrolled(int i, float v, int i2) {
        switch(i) {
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
    public void onPageSelected(int i) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Each month button selects its page without animation and requests that month's detail; the
     * reply reaches onFinished because this activity is passed as the listener.
     */
    @Override
    public void onClick(View view) {
        if(firstTime != null && secondTime != null && thirdTime != null) {
            switch (view.getId()) {
                case R.id.radio_first:
                    setProgressBarVisible();
                    // Switching pages also triggers onPageScrolled, which checks the matching
                    // button.
                    mViewPager.setCurrentItem(0, false);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("cmd", "queryInAndOut");
                        json.put("phone", mAccount);
                        json.put("token", DatabaseManager.getInstance(this).getUserToken());
                        json.put("month", firstTime);
                        new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.radio_second:
                    setProgressBarVisible();
                    mViewPager.setCurrentItem(1, false);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("cmd", "queryInAndOut");
                        json.put("phone", mAccount);
                        json.put("token", DatabaseManager.getInstance(this).getUserToken());
                        json.put("month", secondTime);
                        new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.radio_third:
                    setProgressBarVisible();
                    mViewPager.setCurrentItem(2, false);
                    try {
                        JSONObject json = new JSONObject();
                        json.put("cmd", "queryInAndOut");
                        json.put("phone", mAccount);
                        json.put("token", DatabaseManager.getInstance(this).getUserToken());
                        json.put("month", thirdTime);
                        new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            AppUtil.showLongToast(this, "无月份数据");
        }
    }

    /**
     * The two methods below show and hide the loading overlay around a month request.
     */
    public void setProgressBarVisible(){
        mLayoutProgressBar.setVisibility(View.VISIBLE);
    }
    public void setProgressBarGone(){
        mLayoutProgressBar.setVisibility(View.GONE);
    }

}
