/*
 * Looks up the remaining flow of a number the user types in and shows it beside an animated
 * WaterWaveView. Pressing the confirm button with a non-empty number sends a mifiquery request
 * with that number plus the stored user name and token. onFinished reads balance and effDate from
 * receData and passes the balance, with M appended, to both the label and the wave view. The wave
 * starts in initView and stops in onDestroy.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.widget.WaterWaveView;

import org.json.JSONException;
import org.json.JSONObject;

public class MifiFlowActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {
    private WaterWaveView mWaterWaveView;
    private EditText mPhone;
    private ViewGroup mLayoutProgressBar;
    private TextView mBalance;
    private TextView mDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mifi_flow);
        initTitle();
        initView();
    }

    private void initView() {
        mWaterWaveView = (WaterWaveView) findViewById(R.id.flow_wave);
        mPhone = (EditText) findViewById(R.id.flow_phone);
        mLayoutProgressBar = (ViewGroup) findViewById(R.id.flow_processbar);
        mBalance = (TextView) findViewById(R.id.flow_balance);
        mDate = (TextView) findViewById(R.id.flow_date);
        findViewById(R.id.flow_confirm).setOnClickListener(this);
        // The wave starts at a fixed level of 0.8 before any reply arrives and keeps animating
        // until onDestroy.
        mWaterWaveView.setmWaterLevel(.8f);
        mWaterWaveView.startWave();
    }


    /**
     * 初始化标题
     */
    private void initTitle() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MifiFlowActivity.this.finish();
            }
        });

        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.mifi_infomation));
    }

    @Override
    protected void onDestroy() {
        // The wave is stopped and the field set to null before the superclass call. initFlow
        // checks for null before touching the view after this point.
        mWaterWaveView.stopWave();
        mWaterWaveView = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.flow_confirm:
                String phone = mPhone.getText().toString();
                // An empty number shows the hint toast and sends nothing, so the spinner is never
                // shown.
                if (TextUtils.isEmpty(phone)) {
                    AppUtil.showLongToast(mActivity,R.string.charge_flow_hint);
                    return;
                }
                try {
                    // The spinner is shown before the body is built, and onFinished hides it.
                    mLayoutProgressBar.setVisibility(View.VISIBLE);
                    JSONObject json = new JSONObject();
                    json.put("cmd", "mifiquery");
                    json.put("mobile", phone);
                    json.put("phone", DatabaseManager.getInstance(this).getUserName());
                    json.put("token", DatabaseManager.getInstance(this).getUserToken());
                    new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, this, mActivity).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinished(String result) {
        // The spinner is hidden first, so it is gone on every branch. getString throws when code
        // is missing; that JSONException, like any other here, is only printed.
        mLayoutProgressBar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.getString("code");
                if (code != null && code.equals("0")) {
                    JSONObject receData = json.optJSONObject("receData");
                    if (receData != null && receData.length() > 0) {
                        String balance = receData.optString("balance");
                        String effDate = receData.optString("effDate");
                        // A balance of "-0" is shown as 0M, and any other value gets M appended,
                        // so "512" becomes 512M. A missing or empty receData also shows 0M and
                        // leaves the date text unchanged.
                        if ("-0".equals(balance)) {
                            initFlow("0M");
                        } else {
                            initFlow(balance + "M");
                        }
                        mDate.setText(getResources().getString(R.string.mifi_infomation_time) + effDate);
                    }else {
                        initFlow("0M");
                    }
                } else {
                    // A non-zero code shows the server's msg when present; otherwise nothing on
                    // screen changes.
                    if (json.has("msg")) {
                        AppUtil.showLongToast(mActivity, json.getString("msg"));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void initFlow(String flow) {
        // The label is always updated, but the wave view only while it still exists.
        mBalance.setText(getString(R.string.mifi_infomation_remain) + flow);
        if (mWaterWaveView != null) {
            mWaterWaveView.setFlowNum(flow);
        }
    }
}
