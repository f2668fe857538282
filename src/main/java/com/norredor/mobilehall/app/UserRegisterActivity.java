/*
 * Lets a user who is already stored in the local database set a password for network registration.
 * The button click checks the two password fields and posts a JSON command, holding the stored
 * account name and token, through HttpAsyncTask. The task returns the server reply to onFinished,
 * which hides the progress panel and acts on the reply's code, opening WifiDetailActivity on
 * success. With no stored user, the click opens the login screen instead. initView must run before
 * any click or callback, since both use the views it binds.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is both the register button's click listener and the HttpListener that receives the
 * reply, so it drives the whole request cycle.
 */
public class UserRegisterActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private EditText editPwd;
    private EditText edtiPwdConfirm;
    private Button btnRegister;
    /**
     * Progress panel shown while a request is in flight; validation failures hide it again, and
     * onFinished hides it when the reply arrives.
     */
    private LinearLayout mLayoutProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        initView();
    }

    private void initView() {

        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        // The toolbar's navigation button closes this screen.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        //设置显示标题
        txtTetle.setText(getResources().getString(R.string.common_user_register));
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        editPwd = (EditText)findViewById(R.id.edit_pwd);
        edtiPwdConfirm = (EditText)findViewById(R.id.edit_pwd_confirm);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);

    }

    @Override
    public void onFinished(String result) {
        // Hidden first, so the panel clears whatever the reply holds.
        mLayoutProgressBar.setVisibility(View.GONE);
        if (result != null && result.length() > 0) {
            try {
                JSONObject resultJson = new JSONObject(result);
                // optString gives an empty string when "code" is absent, so such a reply matches
                // neither "0" nor "-1" and shows no message.
                String resultCode = resultJson.optString("code");
                if (resultCode != null) {
                    // On "0" the user moves on to WifiDetailActivity, and finish() keeps Back from
                    // returning to this form.
                    if (resultCode.equals("0")) {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_user_register_succeed));
                        Intent intent = new Intent(this, WifiDetailActivity.class);
                        startActivity(intent);
                        finish();
                    }
                    if (resultCode.equals("-1")){
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_user_register_fail));
                    }
                }
            } catch (JSONException e) {
                // An unparsable reply is logged and reported to the user as a failed registration.
                e.printStackTrace();
                AppUtil.showLongToast(this, getResources().getString(R.string.common_user_register_fail));
            }
        }else {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_register:
                // The account sent is the stored user's name, not anything typed on this screen.
                if (DatabaseManager.getInstance(this).checkUserExist()){
                    String mAccount = DatabaseManager.getInstance(this).getUserName();

                    // Shown before validation, so each failing branch below must set it back to
                    // GONE.
                    mLayoutProgressBar.setVisibility(View.VISIBLE);
                    String strPwd = editPwd.getText().toString();
                    String strPwdConfirm = edtiPwdConfirm.getText().toString();
                    // Both fields must be non-empty; for example "abc" with an empty confirmation
                    // takes the else branch and shows the empty-input message.
                    if (strPwd != null && strPwdConfirm != null && strPwd.length() != 0 && strPwdConfirm.length() != 0){
                        if (strPwd.equals(strPwdConfirm)==false) {
                            mLayoutProgressBar.setVisibility(View.GONE);
                            AppUtil.showLongToast(this, getResources().getString(R.string.common_different_password_input_again));
                        }else {
                            try {
                                JSONObject json = new JSONObject();
                                // "cmd" selects the server operation; the stored token goes with
                                // the phone and password.
                                json.put("cmd", "registerWifiInNet");
                                json.put("phone", mAccount);
                                json.put("password", strPwd);
                                json.put("token",DatabaseManager.getInstance(this).getUserToken());
                                // The request runs asynchronously with this activity as listener,
                                // so its reply text arrives in onFinished.
                                HttpAsyncTask assc = new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, this, this);
                                assc.execute();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {
                        mLayoutProgressBar.setVisibility(View.GONE);
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_input_information_is_null));
                    }
                }else {
                    Intent mIntent = new Intent(this, LoginActivityNew.class);
                    // The login screen opens with this extra, and this activity stays underneath
                    // it because it is not finished.
                    mIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 6);
                    startActivity(mIntent);
                }
                break;
            default:
                break;
        }
    }
}
