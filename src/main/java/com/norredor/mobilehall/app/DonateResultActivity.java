/*
 * Shows the outcome of a donation together with the signed-in user's account details. initView
 * sets the result from the "NORMAL_KEY" and "pay_tip" extras and, when a user is stored, sends a
 * queryUser request with the stored phone and token. onFinished then fills the name, join date and
 * user type from the reply. Without a stored user, initView opens login instead of sending the
 * request, but still shows the result.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.widget.ImageRadioButton;

import org.json.JSONException;
import org.json.JSONObject;

public class DonateResultActivity extends BaseActivity implements HttpAsyncTask.HttpListener {
	private LinearLayout mLayoutProgressBar;

	private ImageRadioButton radioResult;
	private TextView txtNumber;
	private TextView txtAccount;
	private TextView txtUserType;
	private TextView txtJoinTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the buy-flux result layout, whose view ids the fields below bind to.
		setContentView(R.layout.activity_buy_flux_result);
		initView();
	}

	private void initView() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
		txtTetle.setText(getResources().getString(R.string.donate));

		txtAccount = (TextView) findViewById(R.id.txt_account);
		txtNumber = (TextView) findViewById(R.id.txt_number);
		txtUserType = (TextView) findViewById(R.id.txt_user_type);
		txtJoinTime = (TextView) findViewById(R.id.txt_join_time);
		radioResult = (ImageRadioButton) findViewById(R.id.radio_result);
		mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

		// The progress layout is not made visible here; onFinished only hides it.
		if (DatabaseManager.getInstance(this).checkUserExist()) {
			String mAccount = DatabaseManager.getInstance(this).getUserName();
			txtNumber.setText(mAccount);
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "queryUser");
				json.put("phone", mAccount);
				json.put("token", DatabaseManager.getInstance(this).getUserToken());
				new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(this, LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
			startActivity(intent);
		}

		// Boolean.valueOf is true only for "true" in any case, so other text such as "1" shows the
		// failure message; a missing extra shows a toast and leaves the result view as laid out.
		String intentResult = getIntent().getStringExtra("NORMAL_KEY");
		if (intentResult == null) {
			AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
		} else {
			Boolean mResult = Boolean.valueOf(intentResult);
			if (mResult) {
				radioResult.setChecked(true);
				String tip = getIntent().getStringExtra("pay_tip");
				radioResult.setText(tip);
			} else {
				radioResult.setChecked(false);
				radioResult.setText(getResources().getString(R.string.donate_fail));
			}
		}
	}

	/**
	 * Only a null result shows the empty-reply toast; an empty string fails JSON parsing and shows
	 * the fetch-failure toast instead.
	 */
	@Override
	public void onFinished(String result) {
		mLayoutProgressBar.setVisibility(View.GONE);
		if (result == null) {
			AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
				// optString returns "" for a missing key, so the length checks are what skip
				// absent fields and leave their views unchanged.
				if (code != null && code.equals("0")) {
					String CustName = response.optString("CustName");
					if (CustName != null && CustName.length() > 0) {
						txtAccount.setText(CustName);
					}
					String CompletedDate = response.optString("CompletedDate");
					if (CompletedDate != null && CompletedDate.length() > 0) {
						txtJoinTime.setText(CompletedDate);
					}
					String PaidFlag = response.optString("PaidFlag");
					if (PaidFlag != null && PaidFlag.length() > 0) {
						// PaidFlag 0 selects the prepayment text and 1 the postpaid text; any
						// other number shows a user-type error toast.
						if (Integer.valueOf(PaidFlag) == 0) {
							txtUserType.setText(getResources().getString(R.string.change_language_prepayment));
						} else if (Integer.valueOf(PaidFlag) == 1) {
							txtUserType.setText(getResources().getString(R.string.change_language_post_paid));
						} else {
							AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_user_type_fault));
						}
					}

				} else {
					AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
			}

		}
	}
}
