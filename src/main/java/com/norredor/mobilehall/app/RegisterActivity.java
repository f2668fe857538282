/*
 * Registers a new account from the phone, password, confirmation, verification code and optional
 * referral number entered on the screen. onClick either requests a verification code, or validates
 * the form and posts one of two registration commands, chosen by whether TextUtil.isMobileNO
 * accepts the phone. onFinished restores the register button and shows the server's message. On
 * code "0" it also passes the password to updateMessageAC before opening MainActivity. The handler
 * counts time down on the send-code button, and registration is refused once that count has gone
 * below 0.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.TextUtil;
import com.norredor.mobilehall.widget.CodeView;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener{

	private EditText editPhone ;
	private EditText editPwd ;
	private EditText editRecommendNumber ;
	private EditText editConfirmPwd ;
	private CodeView editChckCode ;
	private Button btnRegister ;
	private LinearLayout mLayoutProgressBar ;

	/**
	 * Countdown value: the handler shows it and lowers it by one for each message with what 1, and
	 * the register branch of onClick checks that it is still at least 0.
	 */
	private int time = 160 ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_new);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling mTimer stops a running countdown from posting further ticks after the screen
		// is gone; the null check covers the case where no timer was created.
		if (mTimer != null){
			mTimer.cancel();
		}
	}

	/*注册界面控件*/
	private void initView(){
		editPhone = ((EditText) findViewById(R.id.register_account));
		editPwd = ((EditText) findViewById(R.id.register_pwd));
		editConfirmPwd = ((EditText) findViewById(R.id.register_pwd_again));
		editChckCode = (CodeView) findViewById(R.id.register_code);
		editRecommendNumber = ((EditText) findViewById(R.id.register_recommend));
		btnSendCode = (Button) findViewById(R.id.register_sms);
		btnRegister = ((Button) findViewById(R.id.register_confirm));
		mLayoutProgressBar = ((LinearLayout) findViewById(R.id.register_processbar));

		findViewById(R.id.register_back).setOnClickListener(this);
		btnSendCode.setOnClickListener(this);
		btnRegister.setOnClickListener(this);

		// Fills the account field in advance with the number TextUtil.getPhone returns for
		// mContext.
		editPhone.setText(TextUtil.getPhone(mContext)) ;
	}

	@Override
	public void onFinished(String result) {
		// The progress bar and button are restored before the reply is parsed, so every outcome,
		// including an empty or unparsable reply, lets the user try again.
		mLayoutProgressBar.setVisibility(View.GONE);
		btnRegister.setBackgroundColor(getResources().getColor(R.color.text_colorb));
		btnRegister.setClickable(true);
		if (TextUtils.isEmpty(result)) {
			AppUtil.showLongToast(RegisterActivity.this, getResources().getString(R.string.common_server_back_null));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
				// The server's msg text is shown as it is, on both success and failure.
				String msg = response.optString("msg");
				if(code == null) {
					AppUtil.showLongToast(RegisterActivity.this, getResources().getString(R.string.common_server_back_null));
				} else {
					if(code.equals("0")) {
						// Receives the trimmed password and "1". This runs only on success, before
						// moving to MainActivity and closing this screen.
						updateMessageAC(editPwd.getText().toString().trim(),"1");
						AppUtil.showLongToast(RegisterActivity.this, msg);
						Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						AppUtil.showLongToast(RegisterActivity.this, msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtil.showLongToast(RegisterActivity.this, getResources().getString(R.string.common_server_back_null));
			}

		}

	}

	@Override
	public void onClick(View v) {
		// Read on every click, including the back button, which ignores it.
		String strAccount = editPhone.getText().toString().trim();

		switch (v.getId()) {
			case R.id.register_back: {
				finish();
			}
			break;
			case R.id.register_sms: {
				// Only the exact input "018" is refused here. Any other account, whether or not
				// isMobileNO accepts it, requests a code with the "registervc" command.
				if ("018".equals(strAccount)){
					AppUtil.showLongToast(RegisterActivity.this, getResources().getString(R.string.common_input_no_018));
				} else if (!TextUtil.isMobileNO(strAccount)){
					//获取手机动态验证码
					sendVerifyCode(strAccount, "registervc" , "");
				} else {
					sendVerifyCode(strAccount, "registervc" , "");
				}
			}
			break;
			case R.id.register_confirm: {
				String pwd = editPwd.getText().toString().trim();
				String pwdConfirm = editConfirmPwd.getText().toString().trim();
				String chckCode = editChckCode.getVerificationCode() ;
				String ecommendNumber = editRecommendNumber.getText().toString().trim();
				// The checks run in this order, and the first failure shows its toast and returns:
				// account, password, confirmation, code, then whether the two passwords match. No
				// length or format check is made on the password here.
				if(TextUtils.isEmpty(strAccount)) {
					AppUtil.showLongToast(RegisterActivity.this,
							getResources().getString(R.string.common_input_number));
					return;
				}
				if(TextUtils.isEmpty(pwd)) {
					AppUtil.showLongToast(RegisterActivity.this, getResources().getString(R.string.common_input_new_password));
					return;
				}
				if(TextUtils.isEmpty(pwdConfirm)) {
					AppUtil.showLongToast(RegisterActivity.this, getResources().getString(R.string.common_input_new_password_again));
					return;
				}
				if(TextUtils.isEmpty(chckCode)) {
					AppUtil.showLongToast(RegisterActivity.this, getResources().getString(R.string.common_input_auth_code));
					return;
				}
				if(!pwd.equals(pwdConfirm)) {
					AppUtil.showLongToast(RegisterActivity.this, getResources().getString(R.string.common_pwd_differ));
					return;
				}

				// Registration is allowed while the countdown is at 0 or above. Once the handler
				// has taken it to -1, the user sees the expired-code toast instead.
				if(time >= 0) {
					mLayoutProgressBar.setVisibility(View.VISIBLE);
					// Blocking further clicks keeps a second request from being sent until
					// onFinished makes the button clickable again.
					btnRegister.setClickable(false);
					try {
						// A number that isMobileNO accepts is sent as both username and mobile
						// with the "mifiregister" command. Anything else goes as "register", with
						// the device MAC from NetUtil. The referral number is sent as
						// identifyingCode in the first body and as ecommendnumber in the second.
						if (TextUtil.isMobileNO(strAccount)) {
							JSONObject json = new JSONObject();
							json.put("cmd", "mifiregister");
							json.put("username", strAccount);
							json.put("mobile", strAccount);
							json.put("verifycode", chckCode);
							json.put("passwd", pwd);
							json.put("repeat_passwd", pwdConfirm);
							json.put("identifyingCode", ecommendNumber);
							new HttpAsyncTask("https://service.example/rqInvokeController", json, this, mActivity).execute();
						} else {
							JSONObject json = new JSONObject();
							json.put("cmd", "register");
							json.put("phone", strAccount);
							json.put("verifycode", chckCode);
							json.put("password", pwd);
							json.put("ecommendnumber", ecommendNumber);
							json.put("macAddress", NetUtil.getMac());
							new HttpAsyncTask("https://service.example/rqInvokeController", json, this, RegisterActivity.this).execute();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AppUtil.showLongToast(RegisterActivity.this, getResources().getString(R.string.common_auth_code_over_time));
				}

			}
			break;
			default:
				break;
		}
	}

	/**
	 * Uses post-decrement, so the button shows the value first and then time drops. Starting at
	 * 160, messages display 160 down to 0 and leave time at -1; the next message restores the "get
	 * code" label, makes the button clickable and stops mTimer.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					if (time >= 0) {
						btnSendCode.setText(time-- + "");
					} else {
						btnSendCode.setText(getResources().getString(R.string.common_get_auth_code));
						btnSendCode.setClickable(true);
						mTimer.purge();
						mTimer.cancel();
					}
				}
				break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
}
