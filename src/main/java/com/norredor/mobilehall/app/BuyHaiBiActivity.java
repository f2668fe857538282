/*
 * Lets the signed-in user buy haibi with their prepaid balance. initView shows the stored phone
 * number and user name, then request fetches the balance in cents and the haibi count. The amount
 * field is cut to two decimals and mirrored as a haibi count of amount × 100. onClick checks the
 * amount, password and balance, then opens a confirmation popup. Its confirm button calls
 * requestBuy, which forwards the server's result code to BuyHaibiResultActivity and finishes this
 * screen.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.widget.PopupWindowUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买海笔
 */
public class BuyHaiBiActivity extends BaseActivity implements
		View.OnClickListener, HttpAsyncTask.HttpListener {

	/**
	 * Root layout that the confirmation popup is anchored to.
	 */
	private LinearLayout mLayoutBuyHaibi;
	private Button mConfirm;
	private TextView mAccount;
	/**
	 * Phone number of the stored login; sent as "phone" in both requests.
	 */
	private String number;
	/**
	 * Session token; when empty, both requests open the login screen instead.
	 */
	private String token;
	private String username;
	private TextView mName;
	private TextView tvHaibiAmount;
	private TextView tvMoney;
	private EditText mEdtMoney;
	private EditText mEdtPassword;
	/**
	 * Trimmed amount in yuan, read in onClick and later parsed by popClick and requestBuy.
	 */
	private String money;
	private String password;
	private TextView txtMoneyUnit;
	private TextView tvHaibi;
	private String haibi;

	/**
	 * Popup views, looked up again each time a popup is shown.
	 */
	private Button confirm;
	private RelativeLayout mLayoutFirst;
	private ImageView cancle;
	private TextView tvTitle;
	private TextView tvSecond;
	private TextView tvThird;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy_haibi);
		initView();
	}

	private void initView() {
		mLayoutBuyHaibi = (LinearLayout) findViewById(R.id.layout_buy_haibi);
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyHaiBiActivity.this.finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		txtTitle.setText(this.getResources().getString(
				R.string.handlebusiness_buy_haibi));

		mConfirm = (Button) findViewById(R.id.btn_confirm);
		mConfirm.setOnClickListener(this);

		mAccount = (TextView) findViewById(R.id.tv_account);
		mName = (TextView) findViewById(R.id.tv_name);

		// The phone number, token and name come from the local database, so they reflect whoever
		// last logged in.
		number = DatabaseManager.getInstance(this).getUserName();
		token = DatabaseManager.getInstance(this).getUserToken();
		username = DatabaseManager.getInstance(this).getUserUserName();
		mAccount.setText(number);
		mName.setText(username);
		tvHaibiAmount = (TextView) findViewById(R.id.tv_haibi_balance);
		tvMoney = (TextView) findViewById(R.id.tv_pre_balance);

		mEdtMoney = (EditText) findViewById(R.id.edit_amount);
		mEdtPassword = (EditText) findViewById(R.id.edit_password);
		txtMoneyUnit = (TextView) findViewById(R.id.txt_money_unit);
		tvHaibi = (TextView) findViewById(R.id.tv_haibi);

		mEdtMoney.addTextChangedListener(new EditTextListener());
		request();
	}

	/**
	 * Fetches the prepaid balance and haibi count to fill tvMoney and tvHaibiAmount; with no token
	 * it opens the login screen and sends nothing.
	 */
	private void request() {
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent(BuyHaiBiActivity.this,
					LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 10);
			startActivity(intent);
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "directQueryBalance");
			json.put("phone", number);
			json.put("token", token);

			new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json,
					new HttpAsyncTask.HttpListener() {
						@Override
						public void onFinished(String result) {
							if (TextUtils.isEmpty(result)) {
								AppUtil.showLongToast(
										BuyHaiBiActivity.this,
										BuyHaiBiActivity.this.getResources()
												.getString(
														R.string.common_server_back_null));
							} else {
								try {
									JSONObject response = new JSONObject(result);
									// Only code "0" is read as success; any other code shows a
									// generic failure toast.
									if (response.optString("code").equals("0")) {
										String fee = response.optString("fee");
										String haibi = response
												.optString("haibi");

										// "fee" is in cents, e.g. "1250" / 100 gives 12.5 before
										// trimToStandard formats it; onClick later parses this
										// text as the balance in yuan.
										tvMoney.setText(StringUtil
												.trimToStandard(String
														.valueOf((Float.valueOf(fee)) / 100)));
										tvHaibiAmount.setText(haibi);
									} else {
										AppUtil.showLongToast(
												BuyHaiBiActivity.this,
												BuyHaiBiActivity.this
														.getResources()
														.getString(
																R.string.common_get_datas_fail));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}, BuyHaiBiActivity.this).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Left empty; each request passes its own anonymous listener instead.
	 */
	@Override
	public void onFinished(String result) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_confirm:
			money = mEdtMoney.getText().toString().trim();
			password = mEdtPassword.getText().toString().trim();

			// Checked in order: amount, then password, then whether the amount exceeds the balance
			// shown on screen. Only when all pass does the popup open.
			if (TextUtils.isEmpty(money)) {
				AppUtil.showLongToast(BuyHaiBiActivity.this, this
						.getResources().getString(
								R.string.buy_haibi_input_money));
			} else if (TextUtils.isEmpty(password)) {
				AppUtil.showLongToast(BuyHaiBiActivity.this, this
						.getResources().getString(
								R.string.buy_haibi_input_password));
			} else if (Float.valueOf(money) > Float.valueOf(tvMoney.getText()
					.toString())) {
				AppUtil.showLongToast(BuyHaiBiActivity.this, this
						.getResources().getString(
								R.string.payonline_ins_balance));
			} else {
				showPopupWindowView();
			}
			break;
		}
	}

	private void showPopupWindowView() {
		PopupWindowUtil.PopView popView = PopupWindowUtil.showPopupWindowButtom(this,
				R.layout.popupwindow, mLayoutBuyHaibi);
		popClick(popView.view, popView.popupwindow);
	}

	/**
	 * Reuses the shared popup layout for a purchase summary by hiding its first row and
	 * relabelling the other two.
	 */
	private void popClick(View view, final PopupWindow popupwindow) {
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.buy_haibi_detail);
		mLayoutFirst = (RelativeLayout) view.findViewById(R.id.layout_first);
		mLayoutFirst.setVisibility(View.GONE);
		confirm = (Button) view.findViewById(R.id.btn_confirm);
		cancle = (ImageView) view.findViewById(R.id.img_cancel);

		// 增加货币符合
		TextView tvDollar = (TextView) view.findViewById(R.id.tv_dollar);
		tvDollar.setVisibility(View.VISIBLE);

		tvSecond = (TextView) view.findViewById(R.id.tv_second);
		tvThird = (TextView) view.findViewById(R.id.tv_third);
		tvSecond.setText(R.string.buy_haibi_pay_money);
		tvThird.setText(R.string.buy_haibi_count);

		// popup views; the balance views of the screen stay untouched
		TextView tvPopMoney = (TextView) view.findViewById(R.id.tv_account_name);
		TextView tvPopHaibiAmount = (TextView) view.findViewById(R.id.tv_money);

		tvPopMoney.setText(money);
		// Shows the haibi count as cents: "12.5" becomes Math.round(1250.0) = 1250, the same value
		// requestBuy sends.
		float temp = Float.valueOf(money);
		int tempInt = Math.round(100 * temp);
		tvPopHaibiAmount.setText("" + tempInt);

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The request is started before the popup closes; the response arrives later on
				// the listener.
				requestBuy();
				PopupWindowUtil.closePop(popupwindow);
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PopupWindowUtil.closePop(popupwindow);
			}
		});
	}

	/**
	 * Sends the purchase with the amount converted to cents.
	 */
	public void requestBuy() {
		if (TextUtils.isEmpty(token)) {
			Intent intent = new Intent(BuyHaiBiActivity.this,
					LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 10);
			startActivity(intent);
		}
		try {
			// 转换金额 元转分
			float temp = Float.valueOf(money);
			int tempInt = Math.round(100 * temp);
			JSONObject json = new JSONObject();
			json.put("cmd", "buyHaibi");
			json.put("phone", number);
			json.put("passwd", password);
			// amount, money and haibi all carry the same cent value, e.g. 1250 for 12.5 yuan.
			json.put("amount", "" + tempInt);
			json.put("money", "" + tempInt);
			json.put("haibi", "" + tempInt);
			json.put("token", token);

			new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json,
					new HttpAsyncTask.HttpListener() {
						@Override
						public void onFinished(String result) {
							if (TextUtils.isEmpty(result)) {
								AppUtil.showLongToast(
										BuyHaiBiActivity.this,
										BuyHaiBiActivity.this.getResources()
												.getString(
														R.string.common_server_back_null));
							} else {
								try {
									JSONObject response = new JSONObject(result);
									// Any parseable response goes to the result screen with its
									// code, success or not; that screen chooses the message.
									String code = response.optString("code");
									Intent intent = new Intent(
											BuyHaiBiActivity.this,
											BuyHaibiResultActivity.class);
									intent.putExtra("message", code);
									startActivity(intent);
									// This screen is finished, so the result screen has to start a
									// new one to come back.
									finish();
								} catch (JSONException e) {
									e.printStackTrace();
									AppUtil.showLongToast(BuyHaiBiActivity.this, getResources().getString(R.string.common_get_datas_fail));
								}
							}
						}
					}, BuyHaiBiActivity.this).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keeps the amount field to at most two decimals and shows the matching haibi count as the
	 * user types.
	 */
	class EditTextListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence src, int start, int before,
				int count) {
			if (null != src && src.length() > 0) {
				txtMoneyUnit.setVisibility(View.VISIBLE);
				int dot = src.toString().indexOf(".");
				if (dot > 0) {
					// Digits after the dot are length - 1 - dot; "3.456" has dot 1 and 3 digits,
					// so it is cut to subSequence(0, 4) = "3.45". setText fires this listener
					// again with the shorter text, which then passes.
					if (src.length() - 1 - dot > 2) {
						mEdtMoney.setText(src.subSequence(0, dot + 3));
						mEdtMoney
								.setSelection(mEdtMoney.getText().length());
					}
				} else if (dot == 0) {
					if (src.length() - 1 - dot > 2) {
						mEdtMoney.setText(src.subSequence(0, dot + 3));
						mEdtMoney
								.setSelection(mEdtMoney.getText().length());
					}
				}
				// 实时显示 money需要buy多少haibi
				String money = mEdtMoney.getText().toString().trim();
				String total;
				// A leading "." is given a "0", so ".5" parses as 0.5 and shows 50.
				if (".".equals(money.substring(0, 1))) {
					total = "0" + money;
				} else {
					total = money;
				}
				float temp = Float.valueOf(total);
				// Rounds to the nearest cent rather than truncating a float product that may fall
				// just short of a whole number.
				int tempInt = Math.round(100 * temp);
				tvHaibi.setText("" + tempInt);
			} else {
				// An empty field hides the unit label and clears the count.
				txtMoneyUnit.setVisibility(View.GONE);
				// 实时显示 money需要buy多少haibi
				tvHaibi.setText("");
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}
}
