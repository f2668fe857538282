/*
 * Collects the new pre-deposit password and the SMS verification code for the phone number passed
 * in from the previous screen. The send-code button posts a "wvercode" request with its own
 * listener. On success that listener starts a one-second Timer whose ticks are posted to the
 * main-thread handler, which counts the shared time field down from 160 and re-enables the button
 * once it passes zero. The confirm button checks the two password fields and forwards them, with
 * the code and the extras read in getData, to OpenPreDepositVerifyActivity. sendRequest posts a
 * "wregister" request from the same fields, and onFinished handles its reply; onDestroy cancels
 * the timer.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

/**
 * 开通预存 设置密码
 */
public class OpenPreDepositPwdActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    /**
     * These four fields come from the intent extras in getData and are forwarded unchanged to the
     * next screen.
     */
    private String phoneNum;
    private String name;
    private String question;
    private String answer;

    private TextView mTitle;
    private Button mGetAuthCode;
    private EditText mAuthCode;
    private EditText mPassword;
    private EditText mPasswordAgain;
    private Button mConfirm;
    private LinearLayout mProgressBar;

    /**
     * Seconds left on the countdown, shared by the handler, sendAuthCode and sendRequest; reset to
     * 160 after each successful send and lowered by one per tick.
     */
    private int time = 160;
    private Timer mTimer;
    /**
     * Read from DatabaseManager in initView and sent with the register request.
     */
    private String token;
    private String password;
    private String idcardType;
    private String idcardNumber;
    private String authCode;
    private String passwordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_predeposit_pwd);

        // initView calls getData before wiring the buttons, so their handlers see the received
        // extras.
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // 接收来自上一个页面的数据
        getData();

        // 实例化 Toolbar
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        // Toolbar 支持
        setSupportActionBar(toolBar);
        // 设置返回按键监听
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OpenPreDepositPwdActivity.this.finish();
            }
        });

        // 设置标题
        mTitle = (TextView) findViewById(R.id.tool_bar_title);
        mTitle.setText(getResources().getString(R.string.open_predeposit));
        mPassword = (EditText) findViewById(R.id.edt_new_password);
        mPasswordAgain = (EditText) findViewById(R.id.edt_new_pwd_again);
        mAuthCode = (EditText) findViewById(R.id.edit_chck_code);
        mProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        mGetAuthCode = (Button) findViewById(R.id.btn_send_code);
        mGetAuthCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The network is checked on every tap; without it no request is sent and the
                // button state is not touched.
                if (!NetUtil.checkNetStatus(OpenPreDepositPwdActivity.this)) {
                    AppUtil.showLongToast(OpenPreDepositPwdActivity.this, getResources().getString(R.string.common_check_net_yes_or_no));
                } else {
                    sendAuthCode();
                }
            }
        });
        // 获取登录返回的token
        token = DatabaseManager.getInstance(this).getUserToken();
        mConfirm = (Button) findViewById(R.id.btn_confirm);
        mConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetUtil.checkNetStatus(OpenPreDepositPwdActivity.this)) {
                    AppUtil.showLongToast(OpenPreDepositPwdActivity.this, getResources().getString(R.string.common_check_net_yes_or_no));
                } else {
                    authCode = mAuthCode.getText().toString().trim();
                    password = mPassword.getText().toString().trim();
                    passwordAgain = mPasswordAgain.getText().toString().trim();
                    // Checks run in order (empty password, empty repeat, mismatch), and only the
                    // first failing one shows its toast.
                    if (TextUtils.isEmpty(password)) {
                        AppUtil.showLongToast(OpenPreDepositPwdActivity.this, getResources().getString(R.string.common_input_new_password));
                    } else if(TextUtils.isEmpty(passwordAgain)){
                        AppUtil.showLongToast(OpenPreDepositPwdActivity.this, getResources().getString(R.string.common_input_new_password_again));
                    }else if (!password.equals(passwordAgain)){
                        AppUtil.showLongToast(OpenPreDepositPwdActivity.this, getResources().getString(R.string.common_different_password_input_again));
                    } else {
                        // The password and code are taken from the fields at tap time and travel
                        // to the next screen as extras.
                        Intent intent = new Intent(OpenPreDepositPwdActivity.this, OpenPreDepositVerifyActivity.class);
                        intent.putExtra("phoneNum", phoneNum);
                        intent.putExtra("name", name);
                        intent.putExtra("question", question);
                        intent.putExtra("answer", answer);
                        intent.putExtra("password", password);
                        intent.putExtra("authCode", authCode);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mTimer stays null until a code has been sent successfully; cancelling stops ticks from
        // being posted to the handler after the screen is gone.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void onFinished(String result) {
        // Undoes the grey colour and disabled state that sendRequest put on the confirm button,
        // whatever the reply.
        mProgressBar.setVisibility(View.GONE);
        mConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        mConfirm.setClickable(true);
        if (result == null){
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        }else{
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                if (code == null){
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
                }else if (code.equals("0")){
                    AppUtil.showLongToast(this, getResources().getString(R.string.open_predeposit_succeed));
                    String name = DatabaseManager.getInstance(this).getUserName();
                    String pwd = DatabaseManager.getInstance(this).getUserPwd();
                    String token = DatabaseManager.getInstance(this).getUserToken();
                    String subsId = DatabaseManager.getInstance(this).getUserSubsId();
                    String userName = DatabaseManager.getInstance(this).getUserUserName();
                    DatabaseManager.getInstance(this).updateUserData(name, pwd, token, subsId, userName, "0");

                    DatabaseManager.getInstance(this).getUserExist();
                    DatabaseManager.getInstance(this).getUserId();

                    Intent intent = new Intent(this, OpenPreDepositVerifyActivity.class);
                    startActivity(intent);
                    // finish removes this screen, so going back from the verify screen skips it.
                    finish();
                }else if (code.equals("-4")){
                    // Code "-4" gets the wrong-code toast; every other non-zero code gets the
                    // generic failure toast.
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_input_auth_code_fault));
                }else {
                    AppUtil.showLongToast(this, getResources().getString(R.string.open_predeposit_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 开通预存
     */
    public void sendRequest() {
        // Once the countdown has dropped below 0, the over-time toast is shown instead of sending.
        if (time >= 0) {
            mProgressBar.setVisibility(View.VISIBLE);
            mConfirm.setBackgroundColor(getResources().getColor(R.color.text_colora));
            // The button stays grey and unclickable until onFinished restores it.
            mConfirm.setClickable(false);
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "wregister");
                json.put("token", token);
                json.put("phone", phoneNum);
                json.put("verifycode", authCode);
                json.put("password", password);
                json.put("custname", name);
                json.put("certtype", Integer.parseInt(idcardType));
                json.put("certnum", idcardNumber);
                // question is sent as an integer, so its extra must hold a decimal number string
                // for parseInt.
                json.put("question", Integer.parseInt(question));
                json.put("answer", answer);
                new HttpAsyncTask("https://mobilehall.example/rqInvokeController", json, this, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_auth_code_over_time));
        }
    }

    /**
     * 发送验证码
     */
    public void sendAuthCode() {
        // The button is disabled before the request so it cannot be sent twice; every failure
        // branch below restores its drawable and clickability.
        mGetAuthCode.setClickable(false);
        mGetAuthCode.setBackgroundColor(getResources().getColor(R.color.text_colora));
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "wvercode");
            json.put("phone", phoneNum);
            // A separate listener keeps this reply apart from the activity's onFinished, which
            // handles the register reply.
            new HttpAsyncTask("https://mobilehall.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

                @Override
                public void onFinished(String result) {
                    if (TextUtils.isEmpty(result)) {
                        mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
                        mGetAuthCode.setClickable(true);
                        AppUtil.showLongToast(OpenPreDepositPwdActivity.this, getResources().getString(R.string.common_server_back_null));
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("code");
                            if (code.equals("0")) {
                                time = 160;
                                // Any earlier timer is cancelled and replaced, so only one task
                                // posts ticks; two running timers would lower time twice per
                                // second.
                                if (mTimer == null) {
                                    mTimer = new Timer(true);
                                } else {
                                    mTimer.purge();
                                    mTimer.cancel();
                                    mTimer = null;
                                    mTimer = new Timer(true);
                                }
                                // Delay 0 and period 1000 ms give a first tick right away and then
                                // one each second; the task runs on the timer thread, so it only
                                // posts a message.
                                mTimer.schedule(new TimerTask() {

                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = 1;
                                        handler.sendMessage(message);
                                    }
                                }, 0, 1000);
                                // Shows 160 at once, and the button stays unclickable until the
                                // handler ends the countdown.
                                mGetAuthCode.setText(time + "");
                                mGetAuthCode.setClickable(false);
                            } else if(code.equals("-1")){
                                mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
                                mGetAuthCode.setClickable(true);
                                AppUtil.showLongToast(OpenPreDepositPwdActivity.this, getResources().getString(R.string.common_this_user_isexists));
                            }else {
                                mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
                                mGetAuthCode.setClickable(true);
                                AppUtil.showLongToast(OpenPreDepositPwdActivity.this, getResources().getString(R.string.common_send_auth_code_more_than_limit));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
                            mGetAuthCode.setClickable(true);
                            AppUtil.showLongToast(OpenPreDepositPwdActivity.this, getResources().getString(R.string.common_server_back_null));
                        }
                    }
                }
            }, this).execute();

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Runs on the main thread, so it may change the button. Ticks show 160 down to 0, which is 161
     * ticks; the next tick sees time at -1 and restores the button.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (time >= 0) {
                        // The value is shown before it is decreased; the break inside the if skips
                        // the reset below while time is still 0 or more.
                        mGetAuthCode.setText("" + time--);
                        break;
                    }
                    mGetAuthCode.setText(getResources().getString(R.string.common_get_auth_code));
                    mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
                    mGetAuthCode.setClickable(true);
                    // The timer is cancelled but the field keeps it, so the next successful send
                    // goes through the replace branch in sendAuthCode.
                    mTimer.purge();
                    mTimer.cancel();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 获取从前一个页面传过来的数据
     */
    public void getData() {
        // getStringExtra returns null for any extra the previous screen did not put in.
        phoneNum = getIntent().getStringExtra("phoneNum");
        name = getIntent().getStringExtra("name");
        question = getIntent().getStringExtra("question");
        answer = getIntent().getStringExtra("answer");
    }

    /**
     * 点击空白处隐藏软键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean hideSoftInputFromWindow;
        // An activity only gets touches that no view consumed, such as taps on empty space; if a
        // view has focus the keyboard is hidden, and the return value tells whether it was
        // showing.
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            hideSoftInputFromWindow = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } else {
            hideSoftInputFromWindow = super.onTouchEvent(event);
        }
        return hideSoftInputFromWindow;
    }

}
