/*
 * Lets a signed-in user change the payment password, which needs the old password, the new one
 * typed twice and a verification code sent by the server. initView reads the stored account and
 * token, or opens the login screen and finishes when none is stored. The send-code button calls
 * sendAuthCode; on success it starts a one-second Timer that posts to handler, which counts time
 * down on the button and re-enables it once the count passes zero. The confirm button validates
 * the fields, and sendRequest posts them only while time is not negative. onFinished maps the
 * reply code to a toast and, on success, opens SettingActivity.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.norredor.mobilehall.util.NetUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePaymentPasswordActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private TextView txtAccount;
    private EditText editPwd;
    private EditText editPwdConfirm;
    private EditText editPwdOld;
    private EditText mAuthCode;
    private String pwd;
    private String pwdConfirm;
    private String pwdOld;
    private String strToken;
    private String strAccount;
    private Button mConfirm;
    private Button mGetAuthCode;
    private String authCode;
    private LinearLayout mLayoutProgressBar;

    /**
     * Seconds left on the verification code. It starts at 160, so confirm works before any code is
     * requested. Once a countdown drives it to -1, sendRequest refuses until a new code resets it
     * to 160.
     */
    private int time = 160;
    private Timer mTimer;
    /**
     * Built when the activity is constructed, so it is tied to the main thread. The timer thread
     * only sends messages here, which keeps every button change on the main thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick shows the current value, then decrements it. Ticks show 160, 159
                    // ... 0, leaving time at -1 after 161 ticks. The 162nd tick restores the
                    // button text and background, makes it clickable and stops the timer, about
                    // 161 seconds after the code was sent.
                    if (time >= 0) {
                        mGetAuthCode.setText(time-- + "");
                    } else {
                        mGetAuthCode.setText(getResources().getString(R.string.common_get_auth_code));
                        mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(
                                R.drawable.shape_login));
                        mGetAuthCode.setClickable(true);
                        mTimer.purge();
                        mTimer.cancel();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_payment_password);
        initView();
    }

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
        txtTetle.setText(getResources().getString(R.string.common_change_pay_password));
        txtAccount = (TextView) findViewById(R.id.txt_account);
        editPwd = (EditText) findViewById(R.id.edit_pwd);
        editPwdConfirm = (EditText) findViewById(R.id.edit_pwd_confirm);
        editPwdOld = (EditText) findViewById(R.id.edit_pwd_old);
        mConfirm = (Button) findViewById(R.id.btn_confirm);
        mAuthCode = (EditText) findViewById(R.id.edit_chck_code);
        mGetAuthCode = (Button) findViewById(R.id.btn_send_code);
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        //监听
        mConfirm.setOnClickListener(this);
        mGetAuthCode.setOnClickListener(this);
        // Without a stored user there is no account or token to send. The login screen is opened
        // with 5 under MAIN_TO_BUTTON_EXTRA, and this activity is finished.
        if(DatabaseManager.getInstance(this).checkUserExist()){
            strAccount = DatabaseManager.getInstance(this).getUserName();
            strToken = DatabaseManager.getInstance(this).getUserToken();
            txtAccount.setText(strAccount);
        }else{
            Intent intent = new Intent(UpdatePaymentPasswordActivity.this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA",5);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer exists only after a code has been sent, hence the null check. Cancelling keeps
        // further ticks from reaching the handler once the activity is gone.
        if(mTimer != null){
            mTimer.cancel();
        }
    }

    @Override
    public void onFinished(String result) {
        // The confirm button, disabled and greyed in sendRequest, is restored before the reply is
        // examined. Every outcome, an empty reply included, therefore lets the user try again.
        mLayoutProgressBar.setVisibility(View.GONE);
        mConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        mConfirm.setClickable(true);
        if(TextUtils.isEmpty(result)){
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        }else{
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                // Code "0" means the password changed: a toast, then SettingActivity is opened and
                // this screen finished. "-11" shows the wrong-old-password message and "-13" the
                // wrong-code message. Any other code or an unparseable reply shows the generic
                // failure message.
                if(code.equals("0")){
                    AppUtil.showLongToast(this, getResources().getString(R.string.updatepaymentpwd_succeed));
                    Intent intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);
                    finish();
                }else if(code.equals("-11")){
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_wrong_old_password));
                }else if(code.equals("-13")) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_input_auth_code_fault));
                }else{
                    AppUtil.showLongToast(this, getResources().getString(R.string.updatepaymentpwd_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(this, getResources().getString(R.string.updatepaymentpwd_fail));
            }
        }
    }

    //view点击监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // The network is checked before any field is read, so nothing is validated while
                // offline.
                if(!NetUtil.checkNetStatus(this)){
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
                    return;
                }
                //判断密码是否为空和两次输入是否一致
                pwd = editPwd.getText().toString().trim();
                pwdConfirm = editPwdConfirm.getText().toString().trim();
                pwdOld = editPwdOld.getText().toString().trim();
                authCode = mAuthCode.getText().toString().trim();
                // Checks run in the order old, new, confirmation, match, each stopping with a
                // toast at the first failure. The verification code is passed on as typed.
                if (TextUtils.isEmpty(pwdOld)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_input_old_password));
                    return;
                }
                if (TextUtils.isEmpty(pwd)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_input_new_password));
                    return;
                }
                if (TextUtils.isEmpty(pwdConfirm)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_input_new_password_again));
                    return;
                }
                if (!pwd.equals(pwdConfirm)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_pwd_differ));
                    return;
                }
                // sendRequest reads pwd, pwdOld and authCode from the fields set just above, so it
                // must come after this validation.
                sendRequest();
                break;
            case R.id.btn_send_code:
                if(!NetUtil.checkNetStatus(this)){
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
                    return;
                }
                sendAuthCode();
                break;
        }

    }


    //提交修改密码的请求
    public void sendRequest() {
        // time stays at 160 until a code is requested, and turns negative only after a countdown
        // has run out.
        if (time >= 0) {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
            mConfirm.setBackgroundColor(getResources().getColor(R.color.text_colora));
            mConfirm.setClickable(false);
            try {
                JSONObject json = new JSONObject();
                // The request carries the new and old passwords together with the verification
                // code and the stored phone and token.
                json.put("cmd", "wreset");
                json.put("token", strToken);
                json.put("phone", strAccount);
                json.put("newpassword", pwd);
                json.put("password", pwdOld);
                json.put("verifycode", authCode);
                new HttpAsyncTask("https://ss.mobile.example/rqInvokeController", json, this,
                        this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_auth_code_over_time));
        }
    }

    //发送验证码
    //{"cmd":"wresetvercode","token":"","phone":""}
    public void sendAuthCode() {
        // The button is disabled and greyed before the request so repeated taps cannot send
        // several requests; each failure branch below restores it.
        mGetAuthCode.setClickable(false);
        mGetAuthCode.setBackgroundColor(getResources().getColor(R.color.text_colora));
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "wresetvercode");
            json.put("phone", strAccount);
            json.put("token", strToken);
            new HttpAsyncTask("https://ss.mobile.example/rqInvokeController", json,
                    new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (TextUtils.isEmpty(result)) {
                                mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(
                                        R.drawable.shape_login));
                                mGetAuthCode.setClickable(true);
                                AppUtil.showLongToast(UpdatePaymentPasswordActivity.this, getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    JSONObject json = new JSONObject(result);
                                    String code = json.optString("code");
                                    if (code.equals("0")) {
                                        // Reset before the timer starts, so the countdown, and the
                                        // window in which sendRequest accepts the code, begins at
                                        // 160 again.
                                        time = 160;
                                        if (mTimer == null) {
                                            mTimer = new Timer(true);
                                        } else {
                                            mTimer.purge();
                                            mTimer.cancel();
                                            mTimer = null;
                                            mTimer = new Timer(true);
                                        }
                                        //TimerTask 就是一个描述 具体任务 的job类
                                        mTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                Message message = new Message();
                                                message.what = 1;
                                                handler.sendMessage(message);
                                            }
                                        }, 0, 1000);// 设定指定任务task在指定延迟delay后进行固定延迟peroid的执行，毫秒
                                        // Shows 160 at once; the first tick, fired immediately,
                                        // shows the same value before decrementing.
                                        mGetAuthCode.setText(time + "");
                                        mGetAuthCode.setClickable(false);

                                    } else if (code.equals("-1")) {
                                        mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(
                                                R.drawable.shape_login));
                                        mGetAuthCode.setClickable(true);
                                        AppUtil.showLongToast(UpdatePaymentPasswordActivity.this, getResources().getString(R.string.common_this_user_isexists));

                                    } else {
                                        mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(
                                                R.drawable.shape_login));
                                        mGetAuthCode.setClickable(true);
                                        AppUtil.showLongToast(UpdatePaymentPasswordActivity.this, getResources().getString(R.string.common_send_auth_code_more_than_limit));
                                    }
                                } catch (JSONException e) {
                                    // An unparseable reply re-enables the button but shows no
                                    // toast.
                                    e.printStackTrace();
                                    mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(
                                            R.drawable.shape_login));
                                    mGetAuthCode.setClickable(true);
                                }
                            }
                        }
                    }, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
