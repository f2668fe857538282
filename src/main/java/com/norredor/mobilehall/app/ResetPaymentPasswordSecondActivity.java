/*
 * Second reset step: shows the security question named by the intent extra "question" and posts
 * the user's answer to the server with the stored account number and token. initView maps the
 * extra to a label and wires the Next button, which checks the network and a non-empty answer
 * before calling sendRequest. sendRequest disables the button until onFinished, the listener for
 * that call, restores it. On code "0", onFinished opens ResetPaymentPasswordThirdActivity.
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
 * 功能说明：重置支付密码第二步，需要验证安全答案
 */
public class ResetPaymentPasswordSecondActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    private TextView mTitle;

    private TextView mQuestion;
    private EditText mAnswer;
    private LinearLayout mProgressBar;
    private Button mNext;
    private String number;
    /**
     * Numbered question from the launching intent, kept as a string so it can be matched to a
     * label and also converted with Integer.valueOf in sendRequest.
     */
    private String question;
    private String answer;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_payment_password_second);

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
        mAnswer = (EditText) findViewById(R.id.edt_answer);
        // Unlike the first step, the spinner is not shown on creation, because no request runs
        // until Next is tapped.
        mProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        // The account number and token come from the local database and are sent with every
        // answer.
        number = DatabaseManager.getInstance(ResetPaymentPasswordSecondActivity.this).getUserName();
        token = DatabaseManager.getInstance(ResetPaymentPasswordSecondActivity.this).getUserToken();

        Intent intent = getIntent();
        // Only "1" to "13" set a label; any other value, or a missing extra, leaves the question
        // view as the layout defines it.
        question = intent.getStringExtra("question");
        mQuestion = (TextView) findViewById(R.id.tv_question);
        if ("1".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_one));
        } else if ("2".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_two));
        } else if ("3".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_three));
        } else if ("4".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_four));
        } else if ("5".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_five));
        } else if ("6".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_six));
        } else if ("7".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_seven));
        } else if ("8".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_eight));
        } else if ("9".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_nine));
        } else if ("10".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_ten));
        } else if ("11".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_eleven));
        } else if ("12".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_twelve));
        } else if ("13".equals(question)) {

            mQuestion.setText(getResources().getString(R.string.question_thirteen));
        }


        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetUtil.checkNetStatus(ResetPaymentPasswordSecondActivity.this)) {
                    AppUtil.showLongToast(ResetPaymentPasswordSecondActivity.this, getResources().getString(R.string.common_check_net_yes_or_no));

                } else {
                    // An answer of only spaces counts as empty because it is trimmed first; the
                    // same trimmed text is what sendRequest sends.
                    if (TextUtils.isEmpty(mAnswer.getText().toString().trim())) {
                        AppUtil.showLongToast(ResetPaymentPasswordSecondActivity.this, getResources().getString(R.string.open_predeposit_input_answer));
                    } else {
                        sendRequest();
                    }


                }
            }
        });

    }


    /**
     * 接口回调函数
     *
     * @param result
     */
    @Override
    public void onFinished(String result) {
        // Restores the spinner and button state set in sendRequest, even when the reply is empty
        // or unreadable.
        mProgressBar.setVisibility(View.GONE);
        mNext.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        mNext.setClickable(true);

        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(ResetPaymentPasswordSecondActivity.this, getResources().getString(R.string.common_server_back_null));

        } else {
            try {
                JSONObject jo = new JSONObject(result);

                String code = jo.optString("code");
                // Code "0" opens ResetPaymentPasswordThirdActivity and keeps this step on the back
                // stack; "-1" shows the wrong-answer message, and any other code gets the generic
                // failure message.
                if (code.equals("0")) {
                    AppUtil.showLongToast(ResetPaymentPasswordSecondActivity.this, getResources().getString(R.string.reset_payment_password_checkout_succeed));
                    Intent intent;
                    intent = new Intent(ResetPaymentPasswordSecondActivity.this, ResetPaymentPasswordThirdActivity.class);
                    startActivity(intent);
                } else if (code.equals("-1")) {

                    AppUtil.showLongToast(ResetPaymentPasswordSecondActivity.this, getResources().getString(R.string.reset_payment_password_input_answer_error));
                } else {

                    AppUtil.showLongToast(ResetPaymentPasswordSecondActivity.this, getResources().getString(R.string.reset_payment_password_checkout_fail));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Here a parse failure shows the generic failure message rather than the
                // empty-reply message the first step uses.
                AppUtil.showLongToast(ResetPaymentPasswordSecondActivity.this, getResources().getString(R.string.reset_payment_password_checkout_fail));
            }
        }
    }

    /**
     * Disabling the button stops a repeated tap from sending a second request before onFinished
     * runs.
     */
    public void sendRequest() {
        mProgressBar.setVisibility(View.VISIBLE);
        mNext.setBackgroundColor(getResources().getColor(R.color.text_colora));
        mNext.setClickable(false);
        answer = mAnswer.getText().toString().trim();

        try {

            JSONObject object = new JSONObject();
            object.put("cmd", "question");
            object.put("answer", answer);
            // Sent as a JSON number, so an extra of "7" becomes 7.
            object.put("question", Integer.valueOf(question));
            object.put("phone", number);
            object.put("token", token);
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
        // With a focused view, the touch is consumed to hide the keyboard and that call's result
        // is returned; otherwise the superclass handles the event.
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
