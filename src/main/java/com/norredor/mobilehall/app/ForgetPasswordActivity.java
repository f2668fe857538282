/*
 * Resets an account's password with an SMS verification code. initView binds the inputs and fills
 * the account field from the launching intent. onClick either asks for a code through
 * sendVerifyCode, or checks the form and posts a "checkverify" JSON command through HttpAsyncTask.
 * It locks the confirm button and shows the progress layout while the request runs. onFinished
 * undoes that lock and turns the server's "code" into a toast. On success it also stores the new
 * credentials and moves to LoginActivityNew.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.widget.CodeView;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener,HttpAsyncTask.HttpListener
{
    private EditText editAccount;
    private EditText editPwd;
    private EditText editPwdConfirm;
    /**
     * Custom input whose getVerificationCode() supplies the SMS code that is sent with the reset
     * request.
     */
    private CodeView editChckCode;
    private Button btnConfirm;

    /**
     * Progress overlay: made visible just before the request is sent and hidden again at the top
     * of onFinished.
     */
    private LinearLayout mLayoutProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initView();
    }

    private void initView()
    {
        editAccount = (EditText)findViewById(R.id.forget_account);
        editPwd = (EditText)findViewById(R.id.forget_pwd);
        editPwdConfirm = (EditText)findViewById(R.id.forget_pwd_again);
        editChckCode = (CodeView)findViewById(R.id.forget_code);
        // The send-code button goes through onClick to sendVerifyCode with whatever account is
        // typed; no form checks run on that path.
        btnSendCode = (Button)findViewById(R.id.forget_sms);
        btnConfirm = (Button)findViewById(R.id.forget_confirm);
        findViewById(R.id.forget_back).setOnClickListener(this);

        mLayoutProgressBar = (LinearLayout)findViewById(R.id.forget_processbar);

        btnSendCode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // The caller passes the account under "strAccount", so the user does not retype it; with
        // no extra the field stays empty.
        editAccount.setText(getIntent().getStringExtra("strAccount"));
    }

    /**
     * Receives the HttpAsyncTask reply for the checkverify request. A null result means no server
     * response; otherwise the JSON "code" picks the outcome.
     */
    @Override
    public void onFinished(String result)
    {
        // The UI is restored before the reply is examined, so every outcome, including a failure,
        // leaves the confirm button usable again for a retry.
        mLayoutProgressBar.setVisibility(View.GONE);
        btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        btnConfirm.setClickable(true);

        if (result == null)
        {
            AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_server_back_null));
        }
        else
        {
            try
            {
                JSONObject jb = new JSONObject(result);
                // optString gives "" for a missing key, so a reply without "code" falls through to
                // the generic failure toast instead of throwing.
                String code = jb.optString("code");
                if (code.equals("0"))
                {
                    // The trimmed account and new password are handed on with the flag "3", the
                    // same trimmed values that were validated and sent.
                    updateMessageAC(editAccount.getText().toString().trim(),editPwd.getText().toString().trim(),"3");
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_change_password_succeed));

                    Intent loginNew = new Intent(this, LoginActivityNew.class);
                    startActivity(loginNew);
                    // Finishing removes the reset screen, so Back from the login screen does not
                    // return to a completed form.
                    finish();
                }
                else if (code.equals("-3"))
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_send_auth_code_more_than_limit));
                }
                else if (code.equals("-4"))
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_input_auth_code_fault));
                }
                else
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_change_password_fail));
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_change_password_fail));
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        // The account is read without trim, unlike the passwords, so a value of spaces passes the
        // empty check and is sent unchanged.
        String strAccount = editAccount.getText().toString();

        switch (v.getId())
        {
            case R.id.forget_back:
                finish();
                break;
            case R.id.forget_sms:
                sendVerifyCode(strAccount,"verifycode", "");
                break;
            case R.id.forget_confirm:
                String pwd = editPwd.getText().toString().trim();
                String pwdConfirm = editPwdConfirm.getText().toString().trim();
                String chckCode = editChckCode.getVerificationCode();

                // The checks run in a fixed order and stop at the first failure with its own
                // toast. For example, with both passwords set to "abc12" the length rule fires
                // before the mismatch rule is reached.
                if (TextUtils.isEmpty(strAccount))
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_input_number));
                    return;
                }

                if (TextUtils.isEmpty(pwd))
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_input_new_password));
                    return;
                }

                if (TextUtils.isEmpty(pwdConfirm))
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_input_new_password_again));
                    return;
                }

                // Minimum of 6 characters, counted after trim: "abc12" (5) is rejected and
                // "abc123" passes. The confirm field is checked the same way below.
                if(pwd.length() < 6)
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_input_size));
                    return;
                }
                
                if(pwdConfirm.length() < 6)
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_input_size));
                    return;
                }
                
                if (TextUtils.isEmpty(chckCode))
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_input_auth_code));
                    return;
                }

                // Both values were trimmed first, so "secret1 " and "secret1" count as equal.
                if (!pwd.equals(pwdConfirm))
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_pwd_differ));
                    return;
                }

                //验证码倒计时
                if (time < 0)
                {
                    AppUtil.showLongToast(ForgetPasswordActivity.this,getResources().getString(R.string.common_auth_code_over_time));
                    return;
                }

                // Greying and disabling the button stops double submits until onFinished restores
                // it.
                mLayoutProgressBar.setVisibility(View.VISIBLE);
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colora));
                btnConfirm.setClickable(false);

                try
                {
                    // The payload carries the account as "phone", the code and the plain new
                    // password. The server's reply comes back to onFinished.
                    JSONObject jb = new JSONObject();
                    jb.put("cmd","checkverify");
                    jb.put("phone",strAccount);
                    jb.put("verifycode", chckCode);
                    jb.put("password", pwd);

                    new HttpAsyncTask("https://ss.operator.example/rqInvokeController", jb, this, this).execute();
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }
}
