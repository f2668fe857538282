/*
 * Collects a user name, phone number, six-character password typed twice and a verification code,
 * checks them in turn and posts a mifiregister command as JSON through HttpAsyncTask, with this
 * activity as the listener. Tapping the get-code button sends the trimmed phone to sendVerifyCode,
 * and the Handler then counts that button's label down on each message whose what is 1. When time
 * drops below zero, the Handler restores the label and stops mTimer. The progress overlay shown at
 * submit is hidden again in onFinished, which closes the screen only when the reply's code is "0".
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MifiRegisterActivity extends BaseActivity implements
		View.OnClickListener, HttpAsyncTask.HttpListener {
	private EditText mPhone, mUsername, mPwd, mPwdAgain;
	private EditText mRandomCode;
	private ViewGroup mLayoutProgressBar;
	/**
	 * Runs on the thread that created the activity, so it can change the button text directly.
	 * Each message with what 1 shows the current time and then decrements it: with time 2, three
	 * messages show "2", "1" and "0", and the fourth restores the label.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (time >= 0) {
					// 更新BUTTON
					btnSendCode.setText(time-- + "");
				} else {
					btnSendCode.setText(getResources().getString(
							R.string.common_get_auth_code));
					// The button is made clickable again so a new code can be requested, and
					// cancelling the timer ends the countdown ticks.
					btnSendCode.setClickable(true);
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
		setContentView(R.layout.activity_mifi_register);
		initTitle();
		initView();
	}

	/*
	 * 初始化标题栏
	 */
	private void initTitle() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		txtTitle.setText(getResources().getString(R.string.mifi_register));
	}

	private void initView() {
		mLayoutProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
		mUsername = (EditText) findViewById(R.id.register_username);
		mPhone = (EditText) findViewById(R.id.register_phone);
		mPwd = (EditText) findViewById(R.id.register_pwd);
		mPwdAgain = (EditText) findViewById(R.id.register_again_pwd);
		mRandomCode = (EditText) findViewById(R.id.register_randomcode);
		btnSendCode = (Button) findViewById(R.id.register_get_randomcode);
		btnSendCode.setOnClickListener(this);
		findViewById(R.id.register_submit).setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mTimer may not exist if no code was ever requested, hence the null check; cancelling
		// here stops ticks once the screen is gone.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.register_get_randomcode:
			// Only the phone is needed to ask for a code; it is passed with the fixed type
			// "registervc" and an empty third argument.
			String phone = mPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				AppUtil.showLongToast(this, R.string.common_input_number);
				return;
			}
			sendVerifyCode(phone, "registervc", "");
			break;
		case R.id.register_submit:
			String username = mUsername.getText().toString().trim();
			String pwd = mPwd.getText().toString().trim();
			String pwdConfirm = mPwdAgain.getText().toString().trim();
			String randomCode = mRandomCode.getText().toString().trim();
			phone = mPhone.getText().toString().trim();

			// 输入检查
			if (TextUtils.isEmpty(username)) {
				AppUtil.showLongToast(this,R.string.mifi_register_username_hint);
				return;
			}
			if (TextUtils.isEmpty(phone)) {
				AppUtil.showLongToast(this, R.string.common_input_number);
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				AppUtil.showLongToast(this, R.string.common_input_password);
				return;
			}
			if (TextUtils.isEmpty(pwdConfirm)) {
				AppUtil.showLongToast(this, R.string.common_input_password_again);
				return;
			}
			// Both entries must be exactly six characters after trimming, so "12345" or "1234567"
			// is rejected here, before the code and match checks.
			if(pwd.length() != 6 || pwdConfirm.length() != 6){
				AppUtil.showLongToast(this, R.string.common_input_size);
				return;
			}

			if (TextUtils.isEmpty(randomCode)) {
				AppUtil.showLongToast(this, getResources().getString(
						R.string.common_input_auth_code));
				return;
			}
			if (!pwd.equals(pwdConfirm)) {
				AppUtil.showLongToast(this, getResources().getString(
						R.string.common_pwd_differ));
				return;
			}
			// The overlay stays visible until onFinished hides it when the reply arrives.
			mLayoutProgressBar.setVisibility(View.VISIBLE);
			JSONObject json = null;
			try {
				json = new JSONObject();
				json.put("cmd", "mifiregister");
				json.put("username", username);
				json.put("mobile", phone);
				// The same code is sent under both verifycode and identifyingCode, and the already
				// matched password under both passwd and repeat_passwd.
				json.put("verifycode", randomCode);// 验证码
				json.put("passwd", pwd);
				json.put("repeat_passwd", pwdConfirm);
				json.put("identifyingCode", randomCode);
				new HttpAsyncTask("https://api.example/rqInvokeController", json,
						MifiRegisterActivity.this, mActivity).execute();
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
		mLayoutProgressBar.setVisibility(View.GONE);
		if (TextUtils.isEmpty(result)) {
			AppUtil.showLongToast(this, R.string.common_server_back_null);
			return;
		}
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(result);
			String code = jsonObject.optString("code");
			if ("0".equals(code)) {
				AppUtil.showLongToast(this,
						R.string.common_user_register_succeed);
				finish();
			} else {
				if (jsonObject.has("msg")) {
					AppUtil.showLongToast(this, jsonObject.getString("msg"));
				} else {
					AppUtil.showLongToast(this,
							R.string.common_user_register_fail);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtil.showLongToast(this,
					R.string.common_user_register_fail);
		}
	}

}
