/*
 * Shows the outcome of a direct-pay top-up. `onCreate` reads the JSON request that the launching
 * screen passed as the "req" extra and posts it at once to the service. `onFinished` maps the
 * reply code to a message and to a success or failure icon. Tapping the icon closes the screen,
 * and the return-home button opens MainActivity.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PayOnlineResultActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private static final String TAG = "PayOnlineResultActivity";
    /**
     * Same endpoint as the payment screen; the "cmd" inside the passed request selects the
     * operation.
     */
    private static final String HTTP_URL = "https://ss.payhall.example/rqInvokeController";
    private TextView mResultTipmsg;
    private ImageView mResultSrc;
    private TextView mTitleText;
    /**
     * Built from the intent extra and must be set before `charge()` runs.
     */
    private JSONObject req;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_online_result);
        Toolbar tb = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(tb);
        mResultTipmsg = (TextView) findViewById(R.id.text_payresult);
        mResultSrc = (ImageView) findViewById(R.id.payResultSrc);
        mTitleText = (TextView) findViewById(R.id.tool_bar_title);
        mTitleText.setText(R.string.payonline_recharge_result);
        findViewById(R.id.btn_returnhome).setOnClickListener(this);

        try {
            // If the extra is not valid JSON, the exception is caught and no request is sent, so
            // the screen shows no result message or icon.
            req = new JSONObject(getIntent().getExtras().getString("req"));
            charge();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The toolbar's home button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onFinished(String result) {
        Log.d(TAG, "Result:");
        Log.d(TAG, result);
        mResultSrc.setVisibility(View.VISIBLE);
        try {
            if (TextUtils.isEmpty(result)) {
                mResultTipmsg.setText(R.string.recharge_faild);
                setResultSrc(false);
            } else {
                JSONObject json = new JSONObject(result);
                String code = json.getString("code");
                if (code.equals("0")) {
                    mResultTipmsg.setText(R.string.recharge_sucess);
                    setResultSrc(true);
                } else if ("21".equals(code)) { //手机号不存在
                    mResultTipmsg.setText(R.string.rechargeserve_phone_no_exist);
                    setResultSrc(false);
                } else if ("13".equals(code)) {
                    mResultTipmsg.setText(R.string.rechargeserve_phone_auto_open);
                    setResultSrc(false);
                } else if ("11".equals(code)) {  //密码错误
                    mResultTipmsg.setText(R.string.buy_haibi_wrong_password);
                    setResultSrc(false);
                } else if ("-7".equals(code)) {
                    mResultTipmsg.setText(R.string.common_input_auth_code_fault);
                    setResultSrc(false);
                } else {
                    mResultTipmsg.setText(R.string.recharge_faild);
                    setResultSrc(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mResultTipmsg.setText(R.string.recharge_faild);
            setResultSrc(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_returnhome:
                // This screen is not finished, so it stays on the back stack under MainActivity.
                startActivity(new Intent(this, MainActivity.class));
                break;
            default:
                break;
        }
    }

    private void charge() {
        // The loading text stays until `onFinished` replaces it.
        mResultTipmsg.setText(R.string.recharge_loading);
        Log.d(TAG, "Posting to:" + HTTP_URL);
        Log.d(TAG, req.optString("cmd"));
        new HttpAsyncTask(HTTP_URL, req, this, this).execute();

    }

    /**
     * Picks the success or failure icon and makes a tap on it close this screen.
     */
    private void setResultSrc(boolean sucess) {
        mResultSrc.setVisibility(View.VISIBLE);
        if (sucess) {
            mResultSrc.setImageResource(R.mipmap.icon_change_succeed);
        } else {
            mResultSrc.setImageResource(R.mipmap.icon_change_fail);
        }
        mResultSrc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayOnlineResultActivity.this.finish();
            }
        });

    }

}
