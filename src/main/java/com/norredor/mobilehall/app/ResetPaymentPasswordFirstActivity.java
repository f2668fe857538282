/*
 * Verifies the logged-in user before a payment password reset by first asking the server which
 * check applies and then sending the user's answer for that check. On creation it reads the
 * account number and token from DatabaseManager and calls requestAnswer, whose inline listener
 * fills the read-only prompt field and sets the type and question fields from the reply. The Next
 * button validates the input and calls sendRequest, which posts the answer together with those
 * fields. The activity itself is the listener for that second call, so onFinished handles its
 * reply and opens ResetPaymentPasswordThirdActivity on code "0".
 */
package com.norredor.mobilehall.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能说明：重置支付密码第一步，验证原用户
 */
public class ResetPaymentPasswordFirstActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    private TextView mTitle;
    private EditText mName;
    /**
     * Holds the answer text that sendRequest sends under the "answer" key.
     */
    private EditText mIdCardNum;
    private LinearLayout mProgressBar;
    private Button mNext;
    private String name;
    private String idcardNumber;
    /**
     * Sent as ctype by sendRequest; set only by requestAnswer's listener, to "901" in the certtype
     * branch or "902" for a numbered question.
     */
    private String type;
    /**
     * Question number kept as a string, set together with type and the prompt text; sendRequest
     * converts it with Integer.valueOf.
     */
    private String question;
    /**
     * Read-only field showing the prompt; the Next handler checks that its text is non-empty
     * before sending.
     */
    private EditText mSelectType;
    private String number;
    private String token;
    private String idcardType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_payment_password_first);

        initView();
    }

    private void initView() {

        Toolbar bb = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(bb);

        // The toolbar's navigation button simply closes this step.
        bb.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        mTitle = (TextView) findViewById(R.id.tool_bar_title);
        mTitle.setText(getResources().getString(R.string.setting_change_pay_password));

        mNext = (Button) findViewById(R.id.btn_next);
        mName = (EditText) findViewById(R.id.edt_name);
        mIdCardNum = (EditText) findViewById(R.id.edt_idcard);
        mProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        // Shown from the start because requestAnswer's reply is pending; its listener hides it
        // again whether or not the reply is usable.
        mProgressBar.setVisibility(View.VISIBLE);

        // 获取当前登录帐号
        number = DatabaseManager.getInstance(ResetPaymentPasswordFirstActivity.this).getUserName();
        token = DatabaseManager.getInstance(ResetPaymentPasswordFirstActivity.this).getUserToken();
        // 安全问题显示框
        mSelectType = (EditText) findViewById(R.id.edt_idcard_type);
        // 设置安全问题编辑框不可编辑
        mSelectType.setFocusable(false);

        // Must come after number and token are read above, since both go into the request body.
        requestAnswer();

        mNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order: network first, then a prompt, then an answer;
                // sendRequest is called only when all three pass.
                if (!NetUtil.checkNetStatus(ResetPaymentPasswordFirstActivity.this)) {
                    AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.common_check_net_yes_or_no));

                } else {

                    idcardNumber = mIdCardNum.getText().toString().trim();
                    // The prompt text is set only together with type and question in
                    // requestAnswer's listener, and the field cannot take focus, so a non-empty
                    // prompt means both values are ready for sendRequest.
                    if (TextUtils.isEmpty(mSelectType.getText().toString().trim())) {
                        AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.open_predeposit_input_security_question));
                    } else {
                        if (TextUtils.isEmpty(mIdCardNum.getText().toString().trim())) {

                            AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.open_predeposit_input_answer));
                        } else {

                            sendRequest();
                        }
                    }
                }
            }
        });

    }

    /**
     * 请求得到安全问题
     */
    private void requestAnswer() {

        // A JSONException here can come only from the put calls; the listener catches its own
        // parse errors separately.
        try {
            JSONObject object = new JSONObject();
            // The wchecktype reply decides which prompt is shown and which type and question the
            // answer is later sent with.
            object.put("cmd", "wchecktype");
            object.put("phone", number);
            object.put("token", token);
            new HttpAsyncTask("https://ss.carrier.example/rqInvokeController", object, new HttpAsyncTask.HttpListener() {
                @Override
                public void onFinished(String result) {
                    // Hidden before any check, so the spinner started in initView goes away even
                    // when the reply is empty or fails.
                    mProgressBar.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(result)) {
                        AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.common_server_back_null));
                    } else {
                        try {

                            JSONObject jo = new JSONObject(result);
                            String code = jo.optString("code");
                            // optInt gives 0 when the key is missing or not numeric, which lands
                            // in the fallback branch below.
                            int question = jo.optInt("question");
                            int certtype = jo.optInt("certtype");

                            if ("0".equals(code)) {

                                // Values 1 to 13 pick a numbered security question with type
                                // "902"; any other value falls back on certtype. For example,
                                // {"code":"0","question":0,"certtype":2} shows the
                                // question_passport label and sets type "901" and question "2",
                                // while question 5 shows question_five and sets type "902" and
                                // question "5".
                                if (question <= 0 || question >= 14) {
                                    // If certtype is neither 1 nor 2, the prompt, type and
                                    // question stay unset, and the Next handler rejects the tap
                                    // because the prompt is empty.
                                    if (1 == certtype) {
                                        mSelectType.setText(getResources().getString(R.string.question_idcard));
                                        type = "901";
                                        ResetPaymentPasswordFirstActivity.this.question = "1";
                                    } else if (2 == certtype) {
                                        mSelectType.setText(getResources().getString(R.string.question_passport));
                                        type = "901";
                                        ResetPaymentPasswordFirstActivity.this.question = "2";
                                    }
                                } else {
                                    if (1 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_one));
                                        ResetPaymentPasswordFirstActivity.this.question = "1";
                                        type = "902";
                                    } else if (2 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_two));
                                        ResetPaymentPasswordFirstActivity.this.question = "2";
                                        type = "902";
                                    } else if (3 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_three));
                                        ResetPaymentPasswordFirstActivity.this.question = "3";
                                        type = "902";
                                    } else if (4 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_four));
                                        ResetPaymentPasswordFirstActivity.this.question = "4";
                                        type = "902";
                                    } else if (5 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_five));
                                        ResetPaymentPasswordFirstActivity.this.question = "5";
                                        type = "902";
                                    } else if (6 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_six));
                                        ResetPaymentPasswordFirstActivity.this.question = "6";
                                        type = "902";
                                    } else if (7 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_seven));
                                        ResetPaymentPasswordFirstActivity.this.question = "7";
                                        type = "902";
                                    } else if (8 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_eight));
                                        ResetPaymentPasswordFirstActivity.this.question = "8";
                                        type = "902";
                                    } else if (9 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_nine));
                                        ResetPaymentPasswordFirstActivity.this.question = "9";
                                        type = "902";
                                    } else if (10 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_ten));
                                        ResetPaymentPasswordFirstActivity.this.question = "10";
                                        type = "902";
                                    } else if (11 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_eleven));
                                        ResetPaymentPasswordFirstActivity.this.question = "11";
                                        type = "902";
                                    } else if (12 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_twelve));
                                        ResetPaymentPasswordFirstActivity.this.question = "12";
                                        type = "902";
                                    } else if (13 == question) {
                                        mSelectType.setText(getResources().getString(R.string.question_thirteen));
                                        ResetPaymentPasswordFirstActivity.this.question = "13";
                                        type = "902";
                                    }
                                }
                            } else {

                                // A non-zero code gets the same message as an empty reply.
                                AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.common_server_back_null));
                            }

                        } catch (JSONException e) {
                            // A malformed reply is only logged, and the prompt stays empty.
                            e.printStackTrace();
                        }
                    }

                }
            }, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口回调函数
     *
     * @param result
     */
    @Override
    public void onFinished(String result) {
        // Undoes what sendRequest did: hides the spinner and restores the button's colour and
        // clickability before the result is examined.
        mProgressBar.setVisibility(View.GONE);
        mNext.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        mNext.setClickable(true);

        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.common_server_back_null));

        } else {
            try {
                JSONObject jo = new JSONObject(result);

                String code = jo.optString("code");
                // Code "0" opens ResetPaymentPasswordThirdActivity without finishing this one;
                // codes "-1" to "-3" each have their own message, and any other code gets the
                // generic failure message.
                if (code.equals("0")) {
                    String question = jo.optString("question");
                    AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.reset_payment_password_checkout_succeed));
                    Intent intent;
                    intent = new Intent(ResetPaymentPasswordFirstActivity.this, ResetPaymentPasswordThirdActivity.class);
                    startActivity(intent);
                } else if (code.equals("-1")) {

                    AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.reset_payment_password_input_info_illegal));
                } else if (code.equals("-2")) {

                    AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.reset_payment_password_never_open));
                } else if (code.equals("-3")) {

                    AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.common_user_not_exist));
                } else {

                    AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.reset_payment_password_checkout_fail));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Unlike the question lookup, a parse failure here is also shown to the user.
                AppUtil.showLongToast(ResetPaymentPasswordFirstActivity.this, getResources().getString(R.string.common_server_back_null));
            }
        }
    }

    /**
     * Called only after the Next handler's checks pass. It greys out and disables the button so a
     * second tap cannot send a duplicate request until onFinished enables it again.
     */
    public void sendRequest() {
        mProgressBar.setVisibility(View.VISIBLE);
        mNext.setBackgroundColor(getResources().getColor(R.color.text_colora));
        mNext.setClickable(false);

        idcardNumber = mIdCardNum.getText().toString().trim();

        try {

            JSONObject object = new JSONObject();
            object.put("cmd", "vmsg");
            object.put("phone", number);
            object.put("token", token);
            object.put("ctype", type);
            // question holds a decimal string such as "5", which is sent as the JSON number 5.
            object.put("question", Integer.valueOf(question));
            object.put("answer", idcardNumber);
            // Passing this as the listener routes the reply to onFinished.
            new HttpAsyncTask("https://ss.carrier.example/rqInvokeController", object, this, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 点击空白地方，隐藏软键盘
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When a view has focus, the touch only hides the keyboard, and the result of
        // hideSoftInputFromWindow is returned instead of the event going to the superclass; with
        // no focus, the superclass handles the event.
        boolean result = true;
        if (getCurrentFocus() != null) {
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            result = mInputMethodManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }


}
