/*
 * Shows the user's remaining data, the purchased amount and a list of data entries fetched from
 * the server, with buttons to donate or buy data. initView binds the views, attaches an adapter
 * over the initially empty mList and calls requestData. requestData either posts a
 * queryDataBalance request with the stored phone and token or, when no user is stored, opens
 * LoginActivityNew. onFinished fills the totals and rebuilds the list from resultData.
 * onActivityResult, reached when the donate screen returns, repeats the request so the figures are
 * refreshed.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.CheckMoneyAdapter;
import com.norredor.mobilehall.entity.DateFluxItem;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 剩余流量界面
 */
public class CheckMoneyActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    /**
     * Request code for the donate screen; onActivityResult checks neither this code nor the result
     * code and refreshes on any return.
     */
    private final int REQUEST_DONATE = 101;

    private TextView txtTotalFlux;
    private TextView txtBuyedFlux;
    private TextView txtLeftFlux;
    private TextView txtSumFlux;
    private Button btnDonate;
    private Button btnBuyFlux;
    private TextView txtAccount;

    private PullToRefreshListView mListView;

    /**
     * Backing list for the adapter; cleared and refilled on each successful reply.
     */
    private List<DateFluxItem> mList;

    private LinearLayout mLayoutProgressBar;

    private CheckMoneyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_money);
        initView();
    }

    /**
     * 加载界面布局和初始值
     */
    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.surplus_flux_detail));

        txtAccount = (TextView) findViewById(R.id.txt_account);
        txtBuyedFlux = (TextView) findViewById(R.id.txt_buyed_flux);
        txtTotalFlux = (TextView) findViewById(R.id.txt_total_flux);
        txtLeftFlux = (TextView) findViewById(R.id.txt_left_flux);
        txtSumFlux = (TextView) findViewById(R.id.txt_sum_flux);
        btnDonate = (Button) findViewById(R.id.btn_donate);
        btnBuyFlux = (Button) findViewById(R.id.btn_buy_flux);
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        btnDonate.setOnClickListener(this);
        btnBuyFlux.setOnClickListener(this);

        mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list_view);
        mList = new ArrayList<DateFluxItem>();
        mAdapter = new CheckMoneyAdapter(CheckMoneyActivity.this, mList);
        mListView.setAdapter(mAdapter);

        // 请求数据
        requestData();
    }

    /**
     * 发送请求数据流量
     */
    private void requestData () {
        // With no stored user, no request is sent and onFinished is not called, so the progress
        // layout keeps whatever visibility it already had.
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            // 获取手机号
            String mAccount = DatabaseManager.getInstance(this).getUserName();
            txtAccount.setText(mAccount);
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "queryDataBalance");

                json.put("phone", mAccount);
                json.put("token", DatabaseManager.getInstance(this).getUserToken());
                // The activity is passed as the HttpListener, so the reply is handled in
                // onFinished.
                new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(CheckMoneyActivity.this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onFinished(String result) {
        // The progress layout is hidden first, so every outcome below, success or error, leaves it
        // gone.
        mLayoutProgressBar.setVisibility(View.GONE);
        // Only null is caught here; an empty string goes on to new JSONObject, throws
        // JSONException and ends in the fetch-failure toast.
        if (result == null) {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");

                if ((code != null) && (code.equals("0"))) {
                    JSONObject coreString = response.optJSONObject("resultData");
                    // A resultData object with no keys counts as a failure, just like a missing
                    // one.
                    if ((coreString != null) && (coreString.length() >= 1)) {
                        String dataSum = coreString.optString("dataSum");
                        String dataRest = coreString.optString("dataRest");
                        String cash = coreString.optString("cash");
                        txtTotalFlux.setText(dataSum);
                        txtLeftFlux.setText(dataRest);

                        // cash is divided by 100 before display: for example, "1250" becomes
                        // 12.5f, String.valueOf gives "12.5", and that string goes through
                        // StringUtil.trimToStandard. A non-numeric cash throws
                        // NumberFormatException, which is caught and leaves txtBuyedFlux
                        // unchanged.
                        if (cash != null && cash.length() > 0) {
                            try {
                                txtBuyedFlux.setText(StringUtil.trimToStandard(String.valueOf((Float.valueOf(cash) / 100))));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }

                        // 解析流量明细列表
                        JSONArray array = coreString.optJSONArray("list");
                        //扩充数组前先清空老数据
                        mList.clear();
                        // Gson maps each element to a DateFluxItem from its JSON text, and a
                        // missing list leaves mList empty after the clear. If an element is not an
                        // object, getJSONObject throws JSONException, which skips the remaining
                        // steps and shows the failure toast.
                        for (int num = 0; array != null && num < array.length(); num ++){
                            JSONObject item = array.getJSONObject(num);
                            Gson mGson = new Gson();
                            DateFluxItem source = mGson.fromJson(item.toString(), DateFluxItem.class);
                            mList.add(source);
                        }

                        // The adapter is rebuilt over mList after the loop so the list view shows
                        // the refilled entries.
                        mAdapter = new CheckMoneyAdapter(CheckMoneyActivity.this, mList);
                        mListView.setAdapter(mAdapter);

                        // txtSumFlux receives dataRest, the same value shown in txtLeftFlux.
                        txtSumFlux.setText(dataRest);
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The progress layout is shown only when a user is stored. Otherwise requestData opens the
        // login screen and sends nothing, so onFinished would never hide it.
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
        }
        // 刷新数据
        requestData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_donate:
                // 捐赠流量
                Intent donateIntent = new Intent(CheckMoneyActivity.this, DonateActivity.class);
                // Started for a result so that returning from DonateActivity triggers
                // onActivityResult and a data refresh; the buy screen below is started without a
                // result and causes no refresh.
                startActivityForResult(donateIntent, REQUEST_DONATE);
                break;

            case R.id.btn_buy_flux:
                // 购买流量
                Intent buyFluxIntent = new Intent(CheckMoneyActivity.this, BuyFluxActivity.class);
                startActivity(buyFluxIntent);
                break;

            default:
                break;
        }
    }
}
