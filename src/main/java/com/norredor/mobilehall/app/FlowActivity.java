/*
 * Shows the signed-in user's data balance and offers buy and donate screens. onCreate binds the
 * views, sets the title, then sends a "flowAccount" request with the stored phone and token
 * through HttpAsyncTask. The progress overlay is shown once the request starts and hidden in
 * onFinished. onFinished either fills the balance, expiring amount and expiry date, or shows a
 * toast.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

	private ViewGroup mLayoutProgressBar;
	private TextView mTotal;
	private TextView mExpireFlux;
	private TextView mExpireDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_flow);
		// initView must run before request(), which makes the progress overlay visible and would
		// fail on a null field otherwise.
		initView();
		initCommonTitle(R.string.flow_title);
		request();
	}

	private void request() {
		JSONObject json;
		try {
			json = new JSONObject();
			json.put("cmd", "flowAccount");
			json.put("phone", DatabaseManager.getInstance(this).getUserName());
			json.put("token", DatabaseManager.getInstance(this).getUserToken());
			// This activity implements HttpListener, so the reply arrives in onFinished below.
			new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this).execute();
			// The overlay is shown only after the request is built and started; if building the
			// JSON throws, it stays hidden.
			mLayoutProgressBar.setVisibility(View.VISIBLE);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		findViewById(R.id.flow_buy).setOnClickListener(this);
		findViewById(R.id.flow_donate).setOnClickListener(this);
		mLayoutProgressBar = (ViewGroup) findViewById(R.id.flow_processbar);
		mTotal = (TextView) findViewById(R.id.flow_balance);
		mExpireFlux = (TextView) findViewById(R.id.flow_expire_flux);
		mExpireDate = (TextView) findViewById(R.id.flow_expire_date);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.flow_buy:
			intent = new Intent(mActivity, BuyFluxActivity.class);
			startActivity(intent);
			break;
		case R.id.flow_donate:
			intent = new Intent(mActivity, DonateActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onFinished(String result) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// A null or empty reply gets the generic server-returned-nothing toast.
		if (TextUtils.isEmpty(result)) {
			AppUtil.showLongToast(mActivity, R.string.common_server_back_null);
		} else {
			try {
				JSONObject response = new JSONObject(result);
				// optString yields "" when "code" is absent, so a reply without a code takes the
				// error branch.
				if("0".equals(response.optString("code"))) {
					JSONObject dataMap = response.getJSONObject("dataMap");
					JSONObject receData = dataMap.getJSONObject("receData");
					mExpireDate.setText(receData.getString("effDate"));
					// The amounts get an "M" suffix, so a balance of "120" shows as "120M".
					mExpireFlux.setText(receData.getString("balance") + "M");
					mTotal.setText(dataMap.getString("remainData") + "M");
				} else {
					// If "msg" is also missing, getString throws and the catch below shows the
					// generic toast instead.
					AppUtil.showLongToast(mActivity, response.getString("msg"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtil.showLongToast(mActivity, R.string.common_server_back_null);
			}
		}
	}
}
