/*
 * Shows the details of a scanned payment code and then submits the payment. On creation it reads
 * the stored user name and token, takes the scanned code from the intent extra, and posts a
 * "searchpayqrcode" request whose reply arrives in onFinished, which fills in the amount, account,
 * name and balance. Pressing confirm checks that a password was typed and that the amount view is
 * filled. requestComfirm then posts "submitpayqrcode" with the amount turned back into cents,
 * handles the reply in its own listener, and opens ScanPayResultActivity on success. With no
 * stored user it opens the login screen and sends no lookup.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * The activity listens for clicks and for the lookup reply; the submit request gets a separate
 * anonymous listener, so its reply never reaches onFinished here.
 */
public class PayConfirmActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {
    private Button btnConfirm;
    private TextView tvName, tvMoney, tvAccount, tvMpayBalance;
    /**
     * uuid is the scanned code with line breaks stripped. It is set in initView and reused as
     * qcode in the submit request. account and token come from DatabaseManager.
     */
    private String uuid, account, token;
    /**
     * Progress overlay, shown while a request is pending and hidden when its reply arrives.
     */
    private LinearLayout mLayoutProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_confirm);
        initView();
    }
    private EditText mPassword, editChckCode;
    private String password, name;

    private void initView() {
        final Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.scan_pay_confirm));
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvAccount = (TextView) findViewById(R.id.tv_account);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvMpayBalance = (TextView) findViewById(R.id.tv_mpay_balance);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        mPassword = (EditText) findViewById(R.id.edt_input_password);
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        btnConfirm.setOnClickListener(this);
        // The lookup needs the stored phone and token, so it only runs when a user exists in the
        // local database.
        if(DatabaseManager.getInstance(PayConfirmActivity.this).checkUserExist()) {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
            account = DatabaseManager.getInstance(PayConfirmActivity.this).getUserName();
            token = DatabaseManager.getInstance(PayConfirmActivity.this).getUserToken();
            // Line breaks are removed so that the qcode sent to the server is a single line.
            uuid = getIntent().getStringExtra("CAPTURE_CODE_PRODUCT").replace("\n", "");
            if (!TextUtils.isEmpty(uuid)) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", "searchpayqrcode");
                    json.put("qcode", uuid);
                    json.put("phone", account);
                    json.put("token", token);
                    // The reply to this lookup is delivered to this activity's onFinished, because
                    // the activity implements HttpListener.
                    HttpAsyncTask checkTask = new HttpAsyncTask("https://api.example/rqInvokeController", json, this, this);
                    checkTask.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // uuid is empty on this branch, so nothing useful is appended to the message.
                AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.orderdetail_get_user_order_fail) + uuid);
            }
        }else {
            AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.orderdetail_get_user_number_fail));
            Intent wifiIntent = new Intent(PayConfirmActivity.this, LoginActivityNew.class);
            startActivity(wifiIntent);
        }
    }

    @Override
    public void onFinished(String result) {
        // The progress overlay is hidden and the confirm button is restyled and made clickable
        // whatever the reply turns out to be.
        mLayoutProgressBar.setVisibility(View.GONE);
        btnConfirm.setBackgroundColor(getResources().getColor(R.color.btn_pay));
        btnConfirm.setClickable(true);
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                String amount = response.optString("amount");
                String qcode = response.optString("qcode");
                String custname = response.optString("custname");
                String paytype = response.optString("paytype");
                String account = response.optString("account");
                String mpayBalance = response.optString("balance");
                // Code "0" fills the views. Code "-7" only shows a message and keeps the screen
                // open. Any other code closes the activity.
                if (code.equals("0")) {
                    tvMoney.setVisibility(View.VISIBLE);
                    // The amount arrives in cents. For example, "1250" moved two places left gives
                    // "12.50". A filled tvMoney is what onClick requires before it submits.
                    tvMoney.setText(new BigDecimal(amount).movePointLeft(2).toPlainString());
                    tvAccount.setText(FileUtil.addPrivacy(account, 3, 3));
                    tvName.setText(custname);
                    // The balance is also in cents but uses float division. For example, "5000"
                    // becomes 50.0 and is shown as "$50.0".
                    tvMpayBalance.setText("$" + Float.valueOf(mpayBalance) / 100);
                } else if("-7".equals(code)){
                    AppUtil.showLongToast(PayConfirmActivity.this,getResources().getString(R.string.common_input_auth_code_fault));
                }else {
                    AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.car_refuel_order_fail));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.car_refuel_order_fail));
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                //判断是否输入密码
                if (TextUtils.isEmpty(mPassword.getText().toString().trim())) {
                    AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.scan_pay_input_password));
                } else if (TextUtils.isEmpty(tvMoney.getText().toString().trim())) {
                    AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.common_input_auth_code_fault));
                } else {
                    requestComfirm();
                }
                break;
            case R.id.btn_send_code:
                sendVerifyCode(DatabaseManager.getInstance(mContext).getUserName(), "payverify", "8");
                break;
        }

    }

    private void requestComfirm() {
        mLayoutProgressBar.setVisibility(View.VISIBLE);

        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "submitpayqrcode");
            json.put("phone", DatabaseManager.getInstance(PayConfirmActivity.this).getUserName());
            json.put("token", DatabaseManager.getInstance(PayConfirmActivity.this).getUserToken());
            String tempInt = tvMoney.getText().toString().trim();
            // Reverses the display conversion. For example, "12.50" moved two places right gives
            // 1250, setScale(1) makes it 1250.0, and "1250.0" is sent.
            json.put("amount", new BigDecimal(tempInt).movePointRight(2).setScale(1).toPlainString());
            json.put("verifycode", "");
            json.put("qcode", uuid);
            json.put("passwd", mPassword.getText().toString().trim());
            // This request uses an inline listener, so the success and error handling for
            // submitting stays separate from the lookup handling in onFinished.
            HttpAsyncTask checkTask = new HttpAsyncTask("https://api.example/rqInvokeController", json,
                    new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            // Only the overlay is hidden here. The confirm button is left as it
                            // was.
                            mLayoutProgressBar.setVisibility(View.GONE);
                            if (TextUtils.isEmpty(result)) {
                                AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    JSONObject response = new JSONObject(result);
                                    String code = response.optString("code");
                                    String msg = response.optString("msg");
                                    // Amount and balance are cents. Float division turns "1250"
                                    // into "12.5" for the result screen. finish() removes this
                                    // screen once the result screen has started.
                                    if (code.equals("0")) {
                                        String custname = response.optString("custname");
                                        String phone = response.optString("phone");
                                        String amount = response.optString("amount");
                                        String qcode = response.optString("qcode");
                                        String paymethod = response.optString("paymethod");
                                        String subtime = response.optString("subtime");
                                        String mpayBalance = response.optString("balance");
                                        //跳到ScanPayResultActivity
                                        Intent intent = new Intent(PayConfirmActivity.this, ScanPayResultActivity.class);
                                        intent.putExtra("custname", custname);
                                        intent.putExtra("phone", phone);
                                        intent.putExtra("amount", Float.valueOf(amount) / 100 + "");
                                        intent.putExtra("qcode", qcode);
                                        intent.putExtra("paymethod", paymethod);
                                        intent.putExtra("subtime", subtime);
                                        intent.putExtra("mpayBalance", Float.valueOf(mpayBalance) / 100 + "");
                                        startActivity(intent);
                                        finish();
                                    } else if ("11".equals(code)) {//密码错误
                                        AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.buy_haibi_wrong_password));
                                    } else if ("-7".equals(code)) {
                                        AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.common_input_auth_code_fault));
                                    }else if ("500".equals(code)) {//余额不足
                                        AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.payonline_ins_balance));
                                    } else {
                                        AppUtil.showLongToast(PayConfirmActivity.this, getResources().getString(R.string.scan_gathering_fail));
                                    }
                                } catch (JSONException e) {
                                    // A malformed submit reply is only logged, and no message is
                                    // shown.
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, this);
            checkTask.execute();
        } catch (JSONException e) {
            // If building the request JSON fails, the request is never executed.
            e.printStackTrace();
        }
    }
}
