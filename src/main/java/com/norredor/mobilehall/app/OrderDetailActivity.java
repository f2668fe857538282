/*
 * Shows an order fetched by a scanned code and pays it with a password. The code comes from the
 * launching Intent's "CAPTURE_CODE_PRODUCT" extra and is sent with the stored phone and token as a
 * "gsconsumerorder" request; the reply arrives in onFinished and fills the detail views. The
 * confirm button then sends "purchasingPayment", whose reply also reaches onFinished and is told
 * apart by a non-empty "trade_no". Both requests share the cached account, token, code and last
 * detail reply, so paying needs a detail reply first.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {
	
	private TextView txtTime, txtCode, txtReceiver;
	private TextView txtPrice, txtSave, txtMoney;
	private Button btnConfirm;
	private EditText editPwd;
	/**
	 * Read once from DatabaseManager in initView and reused by every later request;
	 * onActivityResult does not re-read them.
	 */
	private String mToken, mAccount;
	private LinearLayout mLayoutProgressBar;
	/**
	 * Raw JSON of the last detail reply; stays null until one arrives, which is what blocks the
	 * confirm button, and is forwarded to PayResultActivity as "PRODUCT_DETAIL_RESULT".
	 */
	private String mResult;
	/**
	 * Scanned code with newlines stripped; sent as "uuid" in both request types and shown in
	 * txtCode.
	 */
	private String mUuid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		initView();
	}

	/**
	 * Binds the views, then starts the detail request only when a user is stored and the scanned
	 * code is non-empty; otherwise it toasts and, when no user is stored, opens the login screen.
	 */
	private void initView() {
			
		// 初始化ToolBar
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
		txtTetle.setText(getResources().getString(R.string.orderdetail));
		
		txtTime = (TextView) findViewById(R.id.txt_company);
        txtCode = (TextView) findViewById(R.id.txt_code);
        txtReceiver = (TextView) findViewById(R.id.txt_platinum);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtSave = (TextView) findViewById(R.id.txt_save);
        txtMoney = (TextView) findViewById(R.id.txt_money);
        
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        editPwd = (EditText) findViewById(R.id.edit_pwd);
        
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        
        btnConfirm.setOnClickListener(this);
        
        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();
        
        if(DatabaseManager.getInstance(this).checkUserExist()){
        	
        	mUuid = getIntent().getStringExtra("CAPTURE_CODE_PRODUCT");
        	if(mUuid != null){
        		// Newlines are removed before the emptiness check, so a code made only of "\n"
        		// counts as empty and is rejected.
        		mUuid = mUuid.replace("\n", "");
        	}
			if(mUuid != null && mUuid.length() != 0){
				
		    	
		    	try {
		    		JSONObject json = new JSONObject();
		    		json.put("cmd", "gsconsumerorder");
				    json.put("uuid", mUuid);
				    json.put("phone", mAccount);
				    json.put("token", mToken);
				    // The activity is passed as the listener, so the reply is handled in
				    // onFinished on this instance.
				    HttpAsyncTask task = new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this);
				    task.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }else{
				// mUuid is appended here and may be null or empty.
				AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_get_user_order_fail) + mUuid);
			}
        	
        }else{
        	AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_get_user_number_fail));
	        Intent wifiIntent = new Intent(this, LoginActivityNew.class);
	        startActivity(wifiIntent);     	
        }
	}
	
	/**
	 * Any returned result, whatever its request or result code, re-reads the extra and repeats the
	 * detail request; the progress bar and disabled button set first are undone in onFinished.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mLayoutProgressBar.setVisibility(View.VISIBLE);
		
		btnConfirm.setBackgroundColor(this.getResources().getColor(R.color.text_colora));
		btnConfirm.setClickable(false);
		
		if(DatabaseManager.getInstance(this).checkUserExist()){
			
			mUuid = getIntent().getStringExtra("CAPTURE_CODE_PRODUCT");
        	if(mUuid != null){
        		mUuid = mUuid.replace("\n", "");
        	}
			if(mUuid != null && mUuid.length() != 0){
				
		    	try {
		    		JSONObject json = new JSONObject();
		    		json.put("cmd", "gsconsumerorder");
				    json.put("uuid", mUuid);
				    json.put("phone", mAccount);
				    json.put("token", mToken);
				    HttpAsyncTask task = new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this);
				    task.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
		    }else{
				AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_get_user_order_fail) + mUuid);
			}
        	
		}else{
			AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_get_user_number_fail));
	        Intent wifiIntent = new Intent(this, LoginActivityNew.class);
	        startActivity(wifiIntent);
		}
	}

	/**
	 * Handles replies from both requests: code "0" with a "trade_no" is a finished payment, code
	 * "0" without one is order detail, and any other code is an error.
	 */
	@Override
	public void onFinished(String result) {
		// Re-enables the button on every reply, including empty ones, ending the busy state set by
		// onClick or onActivityResult.
		mLayoutProgressBar.setVisibility(View.GONE);
		btnConfirm.setBackgroundColor(this.getResources().getColor(R.color.btn_pay));
		btnConfirm.setClickable(true);
		if(TextUtils.isEmpty(result)){
			AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
		}else{
			try {
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
		        if(code != null && code.equals("0")){
		            String tradeNo = response.optString("trade_no");
			        if(tradeNo != null && tradeNo.length() > 0){
				        String phone = response.optString("phone");
				        if(phone != null && phone.length() > 0){
					        // A payment is only forwarded when the returned phone equals the
					        // stored account.
					        if(!phone.equals(mAccount)){
						        AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_different_number) + code);
					        }else{
						    	Intent intent = new Intent(this,  PayResultActivity.class);
						    	intent.putExtra("pay_type", "pay_type_normal");
						    	intent.putExtra("PRODUCT_DETAIL_RESULT", mResult);
						    	// PayResultActivity gets both the earlier detail reply and this
						    	// payment reply.
						    	intent.putExtra("NORMAL_KEY", result);
						    	startActivity(intent);
					        }
				        }else{
					        AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_no_number_back) + code);
				        }
			        }else{
			        	// mResult is stored before the numbers are parsed, so it is kept even when
			        	// a missing amount field makes Float.valueOf throw; the three text views
			        	// set just below are filled before that point too.
			        	mResult = result;
			        	String amount = response.optString("amount");
		            	String money = response.optString("money");
		            	String createTime = response.optString("createtime");
		            	String businessName = response.optString("businessname");
		            	String fee = response.optString("fee");
		            	
		            	txtTime.setText(createTime);
		            	txtCode.setText(mUuid);
		            	txtReceiver.setText(businessName);
		            	
		            	// Server values are in hundredths; for example money "1250" and amount
		            	// "1500" give 12.5 and 15.0.
		            	float reMoney = Float.valueOf(money)/100;
		            	float reAmount = Float.valueOf(amount)/100;
		            	float reFee = Float.valueOf(fee)/100;
		            	txtPrice.setText(StringUtil.trimToStandard(reAmount + ""));
		            	DecimalFormat df = new DecimalFormat("##0.00");
		            	// Saving is amount minus money with two decimals, so the example above
		            	// shows "2.50".
		            	txtSave.setText(df.format(reAmount - reMoney));
		            	txtMoney.setText(StringUtil.trimToStandard(reFee + ""));
			        }
		        }else{
		        	String errorMsg = response.optString("msg");
		        	// Code "-9" gets its own message; other codes show "msg" when present, else
		        	// the code itself.
		        	if(code != null && code.equals("-9")){
		        		AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_paid_scan));
		        	} else {
		        		if(!TextUtils.isEmpty(errorMsg)){
		        			AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_exception_code) + errorMsg);
		        		} else {
		        			AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_exception_code) + code);
		        		}
		        	}
		        }
			} catch (JSONException e) {
				// Both catch blocks only log, so a bad reply leaves the views as they were, except
				// for fields already set.
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the confirm button is handled; any other id falls through without effect.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.btn_confirm:
			if(mResult == null){
				AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_no_get_the_true));
			}else{
				// With no token the user is sent to login instead of paying.
				if(!TextUtils.isEmpty(mToken)){
					
					mLayoutProgressBar.setVisibility(View.VISIBLE);
					
					btnConfirm.setBackgroundColor(this.getResources().getColor(R.color.text_colora));
					btnConfirm.setClickable(false);
					
					// The amount to pay is read back from the displayed price, not from mResult.
					CharSequence mP = txtPrice.getText();
					float mPr;
					Editable temp = editPwd.getText();
					if(mP != null && mP.length() > 0){
						if(temp != null && temp.length() > 0 && temp.toString().length() > 0) {
							try {
								// Converts the shown price back to hundredths; for example "12.5"
								// becomes 1250.0.
								mPr = Float.valueOf(mP + "")*100; 
								// After trimToStandard the text is split on the literal dot, and
								// only the part before it is sent as "money".
								String[] strs = StringUtil.trimToStandard(mPr + "").split("[.]");
								JSONObject json = new JSONObject();
								json.put("cmd", "purchasingPayment");
								json.put("uuid", mUuid);
								json.put("token", mToken);
								json.put("money", strs[0]);
								json.put("password", temp.toString());
								HttpAsyncTask task = new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this);
								task.execute();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// This branch and the empty-price branch below undo the busy state
							// themselves, since no request is sent and onFinished will not run.
							AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_no_password));
							mLayoutProgressBar.setVisibility(View.GONE);
							btnConfirm.setBackgroundColor(this.getResources().getColor(R.color.btn_pay));
							btnConfirm.setClickable(true);
						}
						
					}else{
						AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_no_money));
						mLayoutProgressBar.setVisibility(View.GONE);
						btnConfirm.setBackgroundColor(this.getResources().getColor(R.color.btn_pay));
						btnConfirm.setClickable(true);
					}
					
				}else{
					AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_no_token));
			        Intent wifiIntent = new Intent(this, LoginActivityNew.class);
			        startActivity(wifiIntent);
				}
			}
			break;
		}
	}
	
}
