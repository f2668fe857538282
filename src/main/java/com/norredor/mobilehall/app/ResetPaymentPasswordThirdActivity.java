/*
 * Resets the user's payment password in two server round trips: one button asks the server to send
 * a verification code to the stored phone number, and the other sends that code together with a
 * new password typed twice. The phone number and token are read from DatabaseManager when the view
 * is built and are reused by both requests. A successful code request starts a one-second Timer
 * whose ticks go through handler, which counts the shared time field down on the send button.
 * sendRequest refuses to submit once time has dropped below zero, and a successful reset opens
 * MainActivity and closes this screen.
 */
package com.norredor.mobilehall.app;

import android.content.Context;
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
 * The activity itself is the listener only for the reset request; the code request in sendAuthCode
 * uses its own anonymous listener, so the two responses are handled separately.
 */
public class ResetPaymentPasswordThirdActivity extends BaseActivity implements	HttpAsyncTask.HttpListener {

	private Button mConfirm;
	private Button mGetAuthCode;
	private TextView mNumber;
	private TextView mTitle;
	private EditText mPassword;
	private EditText mAuthCode;
	private EditText mPasswordAgain;
	private String token;
	private String password;
	private String passwordAgain;
	private String phoneNum;
	private String authCode;
	private LinearLayout mProgressBar;
	private Timer mTimer;
	/**
	 * Seconds left on the current verification code, shared by sendRequest, the success branch of
	 * sendAuthCode and handler. It starts at 160, so a reset can be submitted before any code has
	 * been requested; after a countdown runs out it stays at -1.
	 */
	private int time = 160;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_payment_password_third);
		initView();
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		mTitle = (TextView) findViewById(R.id.tool_bar_title);
		mTitle.setText(getResources().getString(R.string.setting_change_pay_password));

		mConfirm = (Button) findViewById(R.id.btn_confirm);
		mNumber = (TextView) findViewById(R.id.tv_number);
		mPassword = (EditText) findViewById(R.id.edit_pwd);
		mPasswordAgain = (EditText) findViewById(R.id.edit_confirm_pwd);
		mProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

		mAuthCode = (EditText) findViewById(R.id.edit_chck_code);
		// The phone number and token are read once here and reused by both requests; the number is
		// only displayed, never taken from user input.
		phoneNum = DatabaseManager.getInstance(this).getUserName();
		mNumber.setText(phoneNum);
		token = DatabaseManager.getInstance(this).getUserToken();
		mGetAuthCode = (Button) findViewById(R.id.btn_send_code);
		mGetAuthCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetUtil.checkNetStatus(ResetPaymentPasswordThirdActivity.this)) {
					AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this,
							getResources().getString(R.string.common_check_net_yes_or_no));
				} else {
					sendAuthCode();
				}
			}
		});
		mConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!NetUtil.checkNetStatus(ResetPaymentPasswordThirdActivity.this)) {
					AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this,
							getResources().getString(R.string.common_check_net_yes_or_no));
				} else {
					// Values are trimmed and stored in fields because sendRequest reads them from
					// there. Checks run in order (empty password, empty repeat, mismatch), and the
					// first failure shows its toast and stops; the auth code is not checked here
					// and is sent even if empty.
					authCode = mAuthCode.getText().toString().trim();
					password = mPassword.getText().toString().trim();
					passwordAgain = mPasswordAgain.getText().toString().trim();
					if (TextUtils.isEmpty(password)) {
						AppUtil.showLongToast(
								ResetPaymentPasswordThirdActivity.this,
								getResources().getString(R.string.common_input_new_password));
						return;
					} else if (TextUtils.isEmpty(passwordAgain)) {
						AppUtil.showLongToast(
								ResetPaymentPasswordThirdActivity.this,
								getResources().getString(R.string.common_input_new_password_again));
						return;
					} else if (!password.equals(passwordAgain)) {
						AppUtil.showLongToast(
								ResetPaymentPasswordThirdActivity.this,
								getResources().getString(R.string.common_different_password_input_again));
						return;
					}

					sendRequest();

				}
			}
		});
	}

	public void sendRequest() {
		if (time >= 0) {// 如果验证码没有过期的话进行请求，否则吐司
			// Progress is shown and confirm is greyed and made unclickable until onFinished
			// restores them, which blocks a second submit while one is in flight.
			mProgressBar.setVisibility(View.VISIBLE);
			mConfirm.setBackgroundColor(getResources().getColor(R.color.text_colora));
			mConfirm.setClickable(false);
			JSONObject json;
			try {
				json = new JSONObject();
				json.put("cmd", "wresetpassword");
				json.put("token", token);
				json.put("phone", phoneNum);
				json.put("password", password);
				json.put("verifycode", authCode);
				// This activity is passed as the listener, so the response arrives in onFinished
				// below.
				HttpAsyncTask task = new HttpAsyncTask("https://ss.mobilehall.example/rqInvokeController", json, this, this);
				task.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this, getResources()
					.getString(R.string.common_auth_code_over_time));
		}
	}

	public void sendAuthCode() {
		// The send button is disabled before the request; any failing response re-enables it,
		// while on success it stays disabled until the countdown ends.
		mGetAuthCode.setClickable(false);
		mGetAuthCode.setBackgroundColor(getResources().getColor(R.color.text_colora));
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("cmd", "wresetvcode");
			json.put("phone", phoneNum);
			json.put("token", token);
			HttpAsyncTask task = new HttpAsyncTask("https://ss.mobilehall.example/rqInvokeController", json,
					new HttpAsyncTask.HttpListener() {

						@Override
						public void onFinished(String result) {
							// An empty response restores the button's normal drawable and
							// clickability so the user can try again.
							if (TextUtils.isEmpty(result)) {
								mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
								mGetAuthCode.setClickable(true);
								AppUtil.showLongToast(
										ResetPaymentPasswordThirdActivity.this,
										getResources().getString(R.string.common_server_back_null));
							} else {
								try {
									JSONObject object = new JSONObject(result);
									String code = object.optString("code");
									// Code "0" means the code was sent: time goes back to 160 and
									// any earlier timer is cancelled and replaced, so repeated
									// requests never leave two timers ticking the same field.
									if (code.equals("0")) {
										//每次点击成功请求后，恢复time时间。
										time = 160;
										if (mTimer == null) {
											mTimer = new Timer(true);
										} else {
											mTimer.purge();
											mTimer.cancel();
											mTimer = null;
											mTimer = new Timer(true);
										}
										// The task fires at once and then every 1000 ms; it only
										// posts message 1, so the button text is changed inside
										// handler rather than from the timer's own thread.
										mTimer.schedule(new TimerTask() {
											@Override
											public void run() {
												Message message = new Message();
												message.what = 1;
												handler.sendMessage(message);
											}
										}, 0, 1000);
										// Shows the starting value right away; the first tick
										// shows 160 again and decrements, so the display runs from
										// 160 down to 0 before the button is restored.
										mGetAuthCode.setText(time + "");
										mGetAuthCode.setClickable(false);

									} else if (code.equals("-1")) {
										// For code "-1" and for any other non-zero code the button
										// is re-enabled; only the toast text differs.
										mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
										mGetAuthCode.setClickable(true);
										AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this,
												getResources().getString(R.string.common_this_user_isexists));

									} else {
										mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
										mGetAuthCode.setClickable(true);
										AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this,
												getResources().getString(R.string.common_send_auth_code_more_than_limit));
									}
								} catch (JSONException e) {
									// A body that is not valid JSON is handled like an empty
									// response.
									e.printStackTrace();
									mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
									mGetAuthCode.setClickable(true);
									AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this,
											getResources().getString(R.string.common_server_back_null));
								}
							}
						}
					}, this);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onFinished(String result) {
		// Confirm and progress are reset first, so the user can retry whatever the outcome. Code
		// "0" goes to MainActivity and finishes this screen, "-4" means the verification code was
		// wrong, and other codes show a generic failure; a body that fails to parse only prints a
		// stack trace, with no toast.
		mProgressBar.setVisibility(View.GONE);
		mConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
		mConfirm.setClickable(true);
		if (TextUtils.isEmpty(result)) {
			AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this,
					getResources().getString(R.string.common_server_back_null));
		} else {
			try {
				JSONObject object = new JSONObject(result);
				String code = object.optString("code");
				if (code.equals("0")) {
					AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this,
							getResources().getString(R.string.reset_payment_password_succeed));
					Intent intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();

				} else if (code.equals("-4")) {
					AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this,
							getResources().getString(R.string.common_input_auth_code_fault));

				} else {
					AppUtil.showLongToast(ResetPaymentPasswordThirdActivity.this,
							getResources().getString(R.string.reset_payment_password_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 每秒更新一次倒计时，结束后恢复获取验证码按钮
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Post-decrement shows the current value and then lowers it: with time at 2 the
				// ticks show 2, 1, 0; time is then -1, and the next tick restores the label,
				// drawable and clickability and stops the timer.
				if (time >= 0) {
					mGetAuthCode.setText(time-- + "");
				} else {
					mGetAuthCode.setText(getResources().getString(R.string.common_get_auth_code));
					mGetAuthCode.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_login));
					mGetAuthCode.setClickable(true);
					// The timer is cancelled but mTimer stays non-null, so the next successful
					// sendAuthCode takes its else branch and replaces it.
					mTimer.purge();
					mTimer.cancel();
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onDestroy() {
		// Cancelling the timer and dropping any queued message 1 keeps ticks from touching views
		// after the activity is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity while a view has focus hides the soft keyboard and
		// returns that call's result instead of the default handling.
		if (getCurrentFocus() != null) {
			InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			return mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}
}
