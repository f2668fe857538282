/*
 * Sends one plan-order request to the server as soon as the screen is created, then shows either a
 * success or a failure message. onCreate runs three steps in a fixed order. initView binds the
 * views and reads the stored account and token. setDefaultButton reads the order details from the
 * launching intent into fields. sendMsgToServer builds the request from both sets of fields, so
 * changing the order would send nulls. The reply arrives in onFinished, which swaps the title and
 * toggles the two result texts and the progress overlay.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套餐订购、流量套餐结果
 */
public class TariffSubscriptionResultActivity extends BaseActivity implements HttpAsyncTask.HttpListener {
	private String mAccount, mToken;
	private TextView mSucceed, mFail;
	private Button mToComboActivity;
	private RelativeLayout mProgressBar ;
	private Intent mIntent;
	/**
	 * voice, msg and state come from the launching intent, and result is the plans string built
	 * from them.
	 */
	private String voice;
	private String msg;
	private String state;
	private String result;
	private TextView txtTetle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traiff_subscription_result);
		initView();
		setDefaultButton();
		sendMsgToServer();
	}

	private void initView() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		// Both the toolbar navigation and the button below open MainActivity rather than finishing
		// this screen.
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(TariffSubscriptionResultActivity.this, MainActivity.class);
				startActivity(mainIntent);
			}
		});
		txtTetle = (TextView)findViewById(R.id.tool_bar_title);
		txtTetle.setText(getResources().getString(R.string.tariffsubscription_result));
		mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
		mSucceed = (TextView) findViewById(R.id.tv_succeed);
		mFail = (TextView) findViewById(R.id.tv_fail);
		mToComboActivity = (Button) findViewById(R.id.btn_to_comboactivity);

		//监听
		mToComboActivity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mainIntent = new Intent(TariffSubscriptionResultActivity.this, MainActivity.class);
				startActivity(mainIntent);
			}
		});
		//account、token
		mAccount = DatabaseManager.getInstance(this).getUserName();
		mToken = DatabaseManager.getInstance(this).getUserToken();
	}


	private void setDefaultButton() {
		mIntent = getIntent();
		msg = mIntent.getStringExtra("MESSAGE");
		voice = mIntent.getStringExtra("VOICE");
		state = mIntent.getStringExtra("STATE");
		// Joins a fixed prefix, the VOICE extra and the MESSAGE extra with commas. For VOICE "a"
		// and MESSAGE "b" this gives "NORREDOR_INCREASING_AMOUNT,a,b", and a missing extra appears
		// as the text "null".
		result = "NORREDOR_INCREASING_AMOUNT," + voice + "," + msg ;
	}

	/**
	 * The parameter hides the field of the same name, so result here is the server reply, not the
	 * plans string. An empty reply only hides the progress overlay and shows a toast, leaving both
	 * result texts as the layout set them.
	 */
	@Override
	public void onFinished(String result) {
		if (TextUtils.isEmpty(result)) {
			mProgressBar.setVisibility(View.GONE);
			AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String code = json.optString("code");
				// Only code "0" counts as success. Any other code shows the failure state,
				// including a missing one, which optString turns into an empty string.
				if("0".equals(code)){
					txtTetle.setText(getResources().getString(R.string.tariffsubscription_result_succeed));
					mSucceed.setVisibility(View.VISIBLE);
					mFail.setVisibility(View.GONE);
					mProgressBar.setVisibility(View.GONE);
				}else {
					txtTetle.setText(getResources().getString(R.string.tariffsubscription_result_fail));
					mSucceed.setVisibility(View.GONE);
					mFail.setVisibility(View.VISIBLE);
					mProgressBar.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is shown the same way as a failure code.
				e.printStackTrace();
				txtTetle.setText(getResources().getString(R.string.tariffsubscription_result_fail));
				mSucceed.setVisibility(View.GONE);
				mFail.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * 发送订购请求
	 */
	private void sendMsgToServer() {
		// Without a network the request is never sent and the progress overlay is not shown, so
		// only the toast appears.
		if(NetUtil.checkNetStatus(this)){
			//发送消息
			try {
				mProgressBar.setVisibility(View.VISIBLE);
				JSONObject json = new JSONObject();
				json.put("plans", result);
				// immediate carries the STATE extra unchanged, and phone and token are the values
				// read in initView.
				json.put("immediate", state);
				json.put("phone", mAccount);
				json.put("token", mToken);
				json.put("cmd", "setPriceUsage");
				new HttpAsyncTask("https://ss.mobile.example/rqInvokeController", json, this, this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else {
			AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
		}
	}
}
