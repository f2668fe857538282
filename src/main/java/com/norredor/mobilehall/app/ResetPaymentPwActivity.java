/*
 * Asks the server to reset the user's payment password for the account shown on screen. initView
 * fills the account field with the stored user name and wires the confirm button to submit, which
 * posts a paymentPwdReset request with the stored token and notice type "0". While the request
 * runs the progress bar is visible and the button is disabled. onFinished undoes both, maps the
 * response code to a toast, and closes the screen only on code "0".
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPaymentPwActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener{

	private static final String TAG = "ResetPaymentPwActivity";
	private Button mComit;
	private EditText mAccount;
	private ProgressBar mPb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_payment_pw);
		initView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the toolbar's home item is handled here, as a back press; other items go to the
		// superclass.
		boolean retVal = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}

	@Override
	public void onFinished(String result) {
		mPb.setVisibility(View.GONE);
		mComit.setEnabled(true);
		Log.d(TAG, result);

		// The failure text is the default, used for unknown codes and for a response that cannot
		// be parsed as JSON, so every path that reaches the toast calls shows one.
		String msg = getString(R.string.setting_change_pey_password_faild);
		JSONObject json = null;
		try {
			json = new JSONObject(result);
			String code = json.optString("code");
			switch (code) {
				case "0":// 成功
					msg = getResources().getString(R.string.resetpaymentpwd_succeed);
					AppUtil.showLongToast(getApplicationContext(), msg);
					finish();
					break;
				case "1":// 服务器异常
					msg = getResources().getString(R.string.resetpaymentpwd_system_error);
					AppUtil.showLongToast(getApplicationContext(), msg);
					break;
				case "2":// 手机号无效
					msg = getResources().getString(R.string.resetpaymentpwd_number_invalid);
					AppUtil.showLongToast(getApplicationContext(), msg);
					break;
				case "-1":// 短信通知异常
					msg = getResources().getString(R.string.resetpaymentpwd_send_message_fault);
					AppUtil.showLongToast(getApplicationContext(), msg);
					break;
				case "-2":// 邮件通知异常
					msg = getResources().getString(R.string.resetpaymentpwd_send_email_fault);
					AppUtil.showLongToast(getApplicationContext(), msg);
					break;
				case "-3":// 短信或邮件通知异常
					msg = getResources().getString(R.string.resetpaymentpwd_send_message_or_email_fault);
					AppUtil.showLongToast(getApplicationContext(), msg);
					break;
				default:
					AppUtil.showLongToast(getApplicationContext(), msg);
					break;
			}// end of switch
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtil.showLongToast(getApplicationContext(), msg);
		}
	}

	private void initView() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		Log.d(TAG, toolbar == null ? "null" : "not null");

		TextView title = (TextView) findViewById(R.id.tool_bar_title);
		title.setText(R.string.setting_change_pay_password);

		mAccount = (EditText) findViewById(R.id.edit_account);
		mComit = (Button) findViewById(R.id.btn_confirm);
		mPb = (ProgressBar) findViewById(R.id.progressBar);

		mComit.setOnClickListener(this);
		// The account is prefilled but stays editable; submit reads whatever the field holds when
		// confirm is pressed.
		mAccount.setText(DatabaseManager.getInstance(this).getUserName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_confirm:
				submit();
				break;
		}
	}

	private void submit() {
		String acc = mAccount.getText().toString();
		// An empty account returns silently, with no toast and no request.
		if (TextUtils.isEmpty(acc)) {
			return;
		}

		JSONObject json = null;
		try {
			// Progress and button are changed before the JSON is built so that the catch below can
			// undo them on a JSONException; otherwise onFinished undoes them.
			mPb.setVisibility(View.VISIBLE);
			mComit.setEnabled(false);
			json = new JSONObject();
			json.put("cmd", "paymentPwdReset");
			json.put("token", DatabaseManager.getInstance(this).getUserToken());
			json.put("phone", acc);
			json.put("noticetype", "0");

			Log.d(TAG, "Posting to:http://ss.mobilehall.example/rqInvokeController");

			HttpAsyncTask task = new HttpAsyncTask("https://ss.mobilehall.example/rqInvokeController", json, this, this);
			task.execute();
		} catch (JSONException e) {
			e.printStackTrace();
			mPb.setVisibility(View.GONE);
			mComit.setEnabled(true);
		}

	}
}
