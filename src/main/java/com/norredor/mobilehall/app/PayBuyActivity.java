/*
 * Screen for sending an amount from the logged-in account to another phone number. The query
 * button and the confirm button both call request(), which looks up the target's name. The shared
 * tag field tells its callback either to show the name on screen (query) or to open a confirmation
 * popup (confirm, after the input and balance checks). Confirming the popup calls requestBuy(),
 * whose reply arrives in onFinished. That reply opens PayBuyResultActivity and closes this screen.
 * onActivityResult fetches fresh balance and recharge figures through a queryEpay request.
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
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.DateUtil;
import com.norredor.mobilehall.widget.PopupWindowUtil;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买嗨币界面
 */
@SuppressWarnings("deprecation")
public class PayBuyActivity extends BaseActivity implements View.OnClickListener,HttpAsyncTask.HttpListener {
	/** 验证码 */
	private EditText editChckCode;
	/** 查询按钮 */
	private Button btnQuery;
	/**
	 * Views of the confirmation popup, bound in popClick each time a popup is shown; they are
	 * unused until then.
	 */
	private Button confirm;
	private ImageView cancle;
	private TextView tvTitle;
	private TextView tvFirst;
	private TextView tvSecond;
	private TextView tvThird;
	private TextView account, accountName, money;
	/** 确认按钮 */
	private Button btnConfirm;
	/**
	 * txtLeftMoney holds the balance as text, and onClick parses it as a float for the balance
	 * check, so it must stay numeric.
	 */
	private TextView txtAccount, txtLeftMoney,txtAddMoney;
	/** 主动查询收款账号名 */
	private TextView mName;
	/** 主动查询的收款账号 */
	private EditText editTarget;
	/**
	 * Anchor layout passed to PopupWindowUtil when the confirmation popup is shown.
	 */
	private LinearLayout mLayoutPayBuy;
	/** 捐赠嗨币数 */
	private EditText editMoney;
	/**
	 * Progress overlay shown while the queryEpay request from onActivityResult runs and hidden
	 * again by the replies.
	 */
	private LinearLayout mLayoutProgressBar;
	/** 登陆密码 */
	private EditText editPwd;
	/** 单位 */
	private TextView txtMoneyUnit;
	/**
	 * Target name from the last queryEleUserInfo reply; it is reset to an empty string when the
	 * reply lacks it or fails, and popClick shows it.
	 */
	private String name;
	/**
	 * number is the phone sent to queryEleUserInfo; mAccount and token are read from the database
	 * in initView only when a user exists, otherwise they stay null.
	 */
	private String number,mAccount,token;
	/**
	 * toPhone, donationMoney and password are the trimmed inputs captured when confirm is pressed;
	 * popClick and requestBuy read these copies, not the live fields.
	 */
	private String toPhone;
	private String donationMoney;
	private String password;
	/**
	 * Chooses the branch in request()'s callback: true after confirm, false after query. The
	 * callback reads it when the reply arrives, so it reflects the button pressed last.
	 */
	private Boolean tag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_buy);
		initView();
	}

	private void initView() {
		mLayoutPayBuy = (LinearLayout) findViewById(R.id.layout_pay_buy);
		
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		// Toolbar title comes from the caller through the "title" extra.
		String title = getIntent().getStringExtra("title");
		txtTitle.setText(title);
		txtAccount = (TextView) findViewById(R.id.txt_account);
		txtLeftMoney = (TextView) findViewById(R.id.txt_left_money);
		txtAddMoney = (TextView) findViewById(R.id.txt_add_money);
		mName = (TextView) findViewById(R.id.tv_name);
		editTarget = (EditText) findViewById(R.id.edit_target);
		editMoney = (EditText) findViewById(R.id.edit_money);
		editPwd = (EditText) findViewById(R.id.edit_pwd);
		btnConfirm = (Button) findViewById(R.id.btn_confirm);
		btnQuery = (Button) findViewById(R.id.btn_query);
		mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
		txtMoneyUnit = (TextView) findViewById(R.id.txt_money_unit);
		
		btnConfirm.setOnClickListener(this);
		btnQuery.setOnClickListener(this);
		// Watches the amount field to cap decimals and toggle the unit label.
		editMoney.addTextChangedListener(new EditTextListener());
		// 获取用户登陆信息(账号，token)
		if (DatabaseManager.getInstance(this).checkUserExist()) {
			mAccount = DatabaseManager.getInstance(this).getUserName();
			token =DatabaseManager.getInstance(this).getUserToken();
			txtAccount.setText(mAccount);
		} else {
			// Without a stored user the login screen is started, but this screen stays open
			// underneath with mAccount and token still null.
			Intent intent = new Intent(this, LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
			startActivity(intent);
		}

		// 获取剩余账户 和充值金额
		String leftMoney = getIntent().getStringExtra("NORMAL_KEY");
		// The null check runs first so equals is never called on null.
		if (leftMoney != null && !leftMoney.equals("") && leftMoney.length() > 0) {
			txtLeftMoney.setText(leftMoney + "");
		}else {
			AppUtil.showLongToast(PayBuyActivity.this, "intent余额为空");
		}
		
		String recharge = getIntent().getStringExtra("MAIN_TO_BUTTON_EXTRA");
		if(recharge!=null && !recharge.equals("") && recharge.length() > 0){
			// The recharge extra is a number in hundredths: "1250" becomes 12.5 before
			// trimToStandard formats it. A non-numeric extra makes Float.valueOf throw
			// NumberFormatException.
			txtAddMoney.setText(StringUtil.trimToStandard(String.valueOf((Float.valueOf(recharge)/100))));
		}else {
			AppUtil.showLongToast(PayBuyActivity.this, "intent充值为空");
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for any request code and result, so every return from a started activity refreshes
		// the figures.
		mLayoutProgressBar.setVisibility(View.VISIBLE);
		// 重新查询账户余额
		if (DatabaseManager.getInstance(PayBuyActivity.this).checkUserExist()) {
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "queryEpay");
				json.put("phone", mAccount);
				json.put("token", DatabaseManager.getInstance(this).getUserToken());
				new HttpAsyncTask("https://ss.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
					@Override
					public void onFinished(String result) {
						mLayoutProgressBar.setVisibility(View.GONE);
						// A null reply only hides the spinner and keeps the old figures.
						if (result == null) {
							return;
						}
						try {
							JSONObject responseJson = new JSONObject(result);
							String code = responseJson.optString("code");
							if(code!=null && code.equals("0")){
								JSONObject dataMap = responseJson.optJSONObject("dataMap");
								// fee replaces the balance text as it is, while feeCharge is
								// divided by 100 like the recharge extra; an empty value leaves
								// its label unchanged.
								String fee = dataMap.optString("fee");
								String feeCharge = dataMap.optString("feeCharge");
								if(fee!=null && fee.length()>0){
									txtLeftMoney.setText(fee);
								}
								if(feeCharge!=null && feeCharge.length()>0){
									txtAddMoney.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(feeCharge)/100)));
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, PayBuyActivity.this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			// No stored user: the spinner is hidden at once and the login screen is started
			// instead of a query.
			mLayoutProgressBar.setVisibility(View.GONE);
			Intent intent = new Intent(PayBuyActivity.this, LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
			startActivity(intent);
		}
	}
	
	// 输入框限制输入位数
	class EditTextListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void onTextChanged(CharSequence src, int start, int before,int count) {
			// Keeps at most two digits after the first dot. For "12.345", dotIndex is 2 and
			// 6-1-2=3, so the text is cut to subSequence(0,5), giving "12.34", and the cursor
			// moves to the end. setText fires this method again, but the cut text passes.
			if(src != null && src.length()>0){
				txtMoneyUnit.setVisibility(View.VISIBLE);
				int dotIndex = src.toString().indexOf(".");
				if(dotIndex > 0){
					if(src.length()-1-dotIndex > 2){
						editMoney.setText(src.subSequence(0,dotIndex+3));
						editMoney.setSelection(editMoney.getText().length());
					}
				}else if(dotIndex == 0){
					if(src.length()-1-dotIndex > 2){
						editMoney.setText(src.subSequence(0, dotIndex+3));
						editMoney.setSelection(editMoney.getText().length());
					}
				}
			}else {
				// Empty field hides the unit label.
				txtMoneyUnit.setVisibility(View.GONE);
			}
		}
		@Override
		public void afterTextChanged(Editable s) {}
	}
	
	@Override
	public void onFinished(String result) {
		// Reply to purchasingDirectPayment from requestBuy; the confirm button is re-enabled
		// before the result is handled.
		mLayoutProgressBar.setVisibility(View.GONE);
		btnConfirm.setBackgroundColor(getResources().getColor(
				R.color.text_colorb));
		btnConfirm.setClickable(true);
		// A null reply only shows a toast, and the screen stays open.
		if (result == null) {
			AppUtil.showLongToast(PayBuyActivity.this, "数据返回为空");
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String code = json.optString("code");//是否成功的状态码
				
				Intent intent = new Intent(PayBuyActivity.this, PayBuyResultActivity.class);
				// Arguments 0, 1 and 2 for pay_buy_succeed are today's date, the target and the
				// amount, read from the fields as they are now.
				Object [] temp = new Object[] { DateUtil.getCurrentDay(),
						editTarget.getText().toString(),
						editMoney.getText().toString() };
				String str = MessageFormat.format(getResources().getString(R.string.pay_buy_succeed),temp);
				// On code "0" the result screen gets NORMAL_KEY "true". Otherwise it gets the code
				// under "message" and no NORMAL_KEY, which it reads as false.
				if(code.equals("0")){
					intent.putExtra("pay_tip", str);
					intent.putExtra("NORMAL_KEY",
							"true");
				}else{
					intent.putExtra("message", code);
					intent.putExtra("pay_tip", "false");
				}
				startActivity(intent);
				// The screen is closed on success and failure alike, so going back from the result
				// skips it.
				finish();
			} catch (JSONException e) {
				// A reply that is not JSON is only logged; no result screen opens.
				e.printStackTrace();
			}

		}
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			// The Editables are checked for null and emptiness before anything is parsed; the
			// trimmed strings are kept in fields for the popup and requestBuy.
			Editable tempAccount = editTarget.getText();
		    Editable tempMoney = editMoney.getText();
		    Editable tempPwd = editPwd.getText();
		    
		    toPhone = editTarget.getText().toString().trim();
			donationMoney= editMoney.getText().toString().trim();
			password = editPwd.getText().toString().trim();
			if (tempAccount == null || tempPwd == null || tempMoney ==null 
					||tempAccount.length() == 0 || tempPwd.length() == 0 || tempMoney.length() <= 0) {
				mLayoutProgressBar.setVisibility(View.GONE);
				btnConfirm.setBackgroundColor(getResources().getColor(
						R.color.text_colorb));
				btnConfirm.setClickable(true);
				AppUtil.showLongToast(PayBuyActivity.this, getResources().getString(R.string.common_input_information_is_null));
				break;
			}
			// Both texts are parsed as numbers; if either is not a number a toast is shown. The
			// balance label holds whatever the intent or the last queryEpay response gave.
			float inputMoney, leftMoney;
			try {
				inputMoney = Float.valueOf(tempMoney.toString());
				leftMoney = Float.valueOf(txtLeftMoney.getText().toString());
			} catch (NumberFormatException e) {
				AppUtil.showLongToast(PayBuyActivity.this, getResources().getString(R.string.buy_haibi_input_money));
				break;
			}
			// Only an amount above the parsed balance is rejected; an equal amount, such as 10
			// against "10.0", passes.
			if(inputMoney>leftMoney){
				AppUtil.showLongToast(PayBuyActivity.this, getResources().getString(R.string.payonline_ins_balance));
				mLayoutProgressBar.setVisibility(View.GONE);
				btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
				btnConfirm.setClickable(true);
				break;
			}
			// Marks the lookup as part of a purchase, so its reply opens the popup.
			tag = true;
			number = editTarget.getText().toString().trim();
			request();
			break;
		case R.id.btn_send_code:
            sendVerifyCode(DatabaseManager.getInstance(mContext).getUserName(), "payverify", "7");
			break;
		case R.id.btn_query:
			// Query path: only the name lookup runs, and its result fills mName.
			number = editTarget.getText().toString().trim();
			if (TextUtils.isEmpty(number)) {
				AppUtil.showLongToast(PayBuyActivity.this, getResources().getString(R.string.pay_buy_username_isnull));
				break;
			}
			tag = false;
			request();
			break;
		default:
			break;
		}
	}
	private void showPopupWindowView() {
		// Inflates R.layout.popupwindow through PopupWindowUtil, then wires its views in popClick.
		PopupWindowUtil.PopView popView = PopupWindowUtil.showPopupWindowButtom(PayBuyActivity.this, R.layout.popupwindow,
				mLayoutPayBuy);
		popClick(popView.view, popView.popupwindow);

	}
	/**
	 * pop点击
	 * @param view
	 * @param popupwindow
	 */
	private void popClick(final View view, final PopupWindow popupwindow) {
		// These ids are looked up in the popup view, so btn_confirm here is the popup's own
		// button, not the screen's.
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.pay_buy_detail);
		confirm = (Button) view.findViewById(R.id.btn_confirm);
		cancle = (ImageView) view.findViewById(R.id.img_cancel);
		tvFirst = (TextView) view.findViewById(R.id.tv_first);
		tvSecond = (TextView) view.findViewById(R.id.tv_second);
		tvThird = (TextView) view.findViewById(R.id.tv_third);
		tvFirst.setText(R.string.pay_buy_account);
		tvSecond.setText(R.string.pay_buy_account_name);
		tvThird.setText(R.string.pay_buy_head_money);
		account = (TextView) view.findViewById(R.id.tv_account);
		accountName = (TextView) view.findViewById(R.id.tv_account_name);
		money = (TextView) view.findViewById(R.id.tv_money);
		// Shows the amount, target and name captured by the last confirm and lookup.
		money.setText(donationMoney);
		if (TextUtils.isEmpty(name)) {
			accountName.setText("");
		} else {
			accountName.setText(name);
		}
		account.setText(toPhone);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The purchase request is sent before the popup closes, and its reply arrives in
				// this activity's onFinished.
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
	 * 根据帐号查询信息
	 */
	private void request() {
		try {
			// Looks up number with the token loaded in initView.
			JSONObject json = new JSONObject();
			json.put("cmd", "queryEleUserInfo");
			json.put("phone", number);
			json.put("token", token);
			new HttpAsyncTask("https://ss.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
				@Override
				public void onFinished(String result) {
					// An empty reply shows a toast, and no popup opens even on the confirm path.
					if(TextUtils.isEmpty(result)){
						AppUtil.showLongToast(PayBuyActivity.this, getResources().getString(R.string.common_server_back_null));
					}else{
						try {
							JSONObject json = new JSONObject(result);
							String code = json.optString("code");
							// On the confirm path the popup opens whether or not the lookup
							// succeeded; a failed lookup only leaves the name empty.
							if(tag){//购买
								if(code.equals("0")){
									name = json.optString("name");
									if(TextUtils.isEmpty(name)){
										name="";
									}
								}else{
									name="";
								}
								showPopupWindowView();
							}else{//查询
								// On the query path a success without a name still clears the
								// label and shows a no-real-name toast.
								if(code.equals("0")){
									name = json.optString("name");
									if(TextUtils.isEmpty(name)){
										name="";
										mName.setText("");
										AppUtil.showLongToast(PayBuyActivity.this, getResources().getString(R.string.pay_buy_no_real_name));
									}else{
										mName.setText(name);
									}
								}else{
									//clean status
									name="";
									mName.setText("");
									AppUtil.showLongToast(PayBuyActivity.this, getResources().getString(R.string.pay_buy_query_fail));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}, PayBuyActivity.this).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 购买海币
	 **/
	public void requestBuy(){
		// Converts the amount to hundredths, so "12.34" becomes 1234. The result is rounded to
		// the nearest hundredth.
		float temp = Float.valueOf(donationMoney.toString());
		int tempInt = Math.round(temp * 100);
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "purchasingDirectPayment");
			// The token is re-read from the database here instead of taken from the field.
			json.put("token", DatabaseManager.getInstance(this).getUserToken());
			json.put("paymethod","directPay");
			json.put("phone", mAccount);
			json.put("tophone", toPhone.toString());
			// Sent as the integer hundredths string, so "12.34" is sent as "1234".
			json.put("money", String.valueOf(tempInt));
			json.put("password", password.toString());
			json.put("verifycode", "");
			// This activity is the listener, so the reply goes to onFinished.
			new HttpAsyncTask("https://ss.example/rqInvokeController", json, PayBuyActivity.this, PayBuyActivity.this).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
