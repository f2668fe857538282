/*
 * Changes either the login password or the payment password of the user stored in DatabaseManager,
 * with the mode taken from the "reset_pass_type" intent extra. initView sets the title and input
 * rules for that mode and shows the stored user name, or opens LoginActivityNew when no user is
 * stored. onClick validates the old, new and confirmed passwords, disables the button, and sends
 * "reset" or "modifyPaymentPwd" with the stored token. onFinished re-enables the button and turns
 * the reply code into a toast, moving to MainActivity on success.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码或支付密码
 */
public class ResetPasswordActivity extends BaseActivity  implements View.OnClickListener, HttpAsyncTask.HttpListener{

    private TextView txtAccount ;
    private EditText editPwd ;
    private EditText editPwdConfirm ;
    private EditText editPwdOld ;
    private Button btnConfirm ;
    private LinearLayout mLayoutProgressBar ;
    /**
     * initView overwrites this default with the intent extra, so the extra decides the mode. If
     * the extra is absent the field becomes null, which matches neither mode string. Every
     * comparison puts the literal first, so a null value does not throw.
     */
    private String resetType = "reset_pass_type_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        initView();
    }

    private void initView() {
        // title bar
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resetType = getIntent().getStringExtra("reset_pass_type");
        TextView txtTetle = ((TextView) findViewById(R.id.tool_bar_title));
        txtAccount = ((TextView) findViewById(R.id.txt_account));
        editPwd = ((EditText) findViewById(R.id.edit_pwd));
        editPwdConfirm = ((EditText) findViewById(R.id.edit_pwd_confirm));
        editPwdOld = ((EditText) findViewById(R.id.edit_pwd_old));
        // Login mode uses masked numeric entry capped at 6 characters. Together with the
        // minimum-length check in onClick, a new login password must be exactly 6 characters long.
        if("reset_pass_type_login".equals(resetType)) {
            txtTetle.setText(getResources().getString(R.string.common_change_password));
            editPwd.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            editPwdConfirm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            editPwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            editPwdConfirm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        } else if("reset_pass_type_pay".equals(resetType)) {
            txtTetle.setText(getResources().getString(R.string.common_change_pay_password));
            editPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            editPwdConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        btnConfirm = ((Button) this.findViewById(R.id.btn_confirm));
        mLayoutProgressBar = ((LinearLayout) this.findViewById(R.id.layout_progressBar));

        btnConfirm.setOnClickListener(this);

        // The displayed name is later sent as the phone value, so it comes from the stored user.
        // When no user is stored, the login screen starts with MAIN_TO_BUTTON_EXTRA set to 5, and
        // this activity stays open beneath it.
        if (DatabaseManager.getInstance(this).checkUserExist()){
            String mAccount = DatabaseManager.getInstance(this).getUserName() ;
            txtAccount.setText(mAccount);
        } else {
            Intent intent = new Intent(ResetPasswordActivity.this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 5);
            startActivity(intent);
        }
    }

    @Override
    public void onFinished(String result) {
        mLayoutProgressBar.setVisibility(View.GONE);
        btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        btnConfirm.setClickable(true);
        // Only null is caught here. An empty string makes the JSONObject constructor throw, and
        // the catch turns that into the same "server returned nothing" toast.
        if(result == null) {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                // optString yields "" for a missing code, which falls through to the generic
                // failure toast.
                String code = response.optString("code");
                if(code == null) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
                } else if(code.equals("0")) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_change_password_succeed));
                    Intent intent = new Intent(ResetPasswordActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if(code.equals("-1")) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_wrong_old_password));
                } else {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_change_password_fail));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The account sent in either request is the text shown in txtAccount, which initView fills
        // from DatabaseManager.
        CharSequence strAccount = txtAccount.getText();
        switch (v.getId()) {
            case R.id.btn_confirm: {
                String pwd = editPwd.getText().toString().trim();
                String pwdConfirm = editPwdConfirm.getText().toString().trim();
                String pwdOld = editPwdOld.getText().toString().trim();
                // The empty checks run in order: old, new, then confirmation, each returning on
                // failure. The 6-character minimum applies to login mode only, and the match check
                // applies to both modes.
                if(TextUtils.isEmpty(pwdOld)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_input_old_password));
                    return;
                }
                if(TextUtils.isEmpty(pwd)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_input_new_password));
                    return;
                }
                if(TextUtils.isEmpty(pwdConfirm)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_input_new_password_again));
                    return;

                }
                //登陆密码重置
                if("reset_pass_type_login".equals(resetType)) {
                    if(pwd.length() < 6) {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_input_size));
                        return;
                    }
                    if(pwdConfirm.length() < 6) {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_input_size));
                        return;
                    }
                }

                if(!pwd.equals(pwdConfirm)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_pwd_differ));
                    return;
                }
                // The button is greyed with text_colora and made unclickable while the progress
                // bar shows, until onFinished restores text_colorb and clickability. This blocks
                // duplicate submissions.
                mLayoutProgressBar.setVisibility(View.VISIBLE);
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colora));
                btnConfirm.setClickable(false);
                if("reset_pass_type_login".equals(resetType)) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("cmd", "reset");
                        // The token is read from DatabaseManager on each submission rather than
                        // held in the activity.
                        String mToken = DatabaseManager.getInstance(ResetPasswordActivity.this).getUserToken();
                        json.put("token", mToken);
                        json.put("phone", strAccount);
                        json.put("repassword", pwd);
                        json.put("password", pwdOld);
                        json.put("macAddress", NetUtil.getMac());
                        // Called with the new password and "2" before the request goes out, so it
                        // runs whatever the server later answers.
                        updateMessageAC(pwd,"2");
                        new HttpAsyncTask("https://service.example/rqInvokeController", json, this, ResetPasswordActivity.this).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else if("reset_pass_type_pay".equals(resetType)) {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("cmd", "modifyPaymentPwd");
                        String mToken = DatabaseManager.getInstance(ResetPasswordActivity.this).getUserToken();
                        json.put("token", mToken);
                        json.put("phone", strAccount);
                        // The payment command uses the newpasswd and oldpasswd keys and sends no
                        // MAC address, unlike the login reset above.
                        json.put("newpasswd", pwd);
                        json.put("oldpasswd", pwdOld);
                        new HttpAsyncTask("https://service.example/rqInvokeController", json, this, ResetPasswordActivity.this).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
            default:
                break;
        }
    }
}
