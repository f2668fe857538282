/*
 * Shows the stored user's balance figures on the recharge screen. onCreate sends a rechargeAccount
 * request with the stored phone and token. onFinished fills six text views from the reply's
 * dataMap, formatting each amount with StringUtil.getFormatValue. The buy button hands off to
 * NavigationHelper.startPayOnline.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NavigationHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值总界面
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener
{
	private TextView mUserType;
	private TextView mBalance;
	private TextView mOverdraft;
	private TextView mLastCost;
	private TextView mCurrentCost;
	private TextView mCurrentPay;

	private ViewGroup mLayoutProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		initView();
		initCommonTitle(R.string.recharge_title);

		request();
	}

	/**
	 * The progress overlay is shown only after the request has been built and started; a
	 * JSONException while building skips both.
	 */
	private void request()
	{
		try
		{
			JSONObject json = new JSONObject();
			json.put("cmd", "rechargeAccount");
			json.put("phone", DatabaseManager.getInstance(this).getUserName());
			json.put("token", DatabaseManager.getInstance(this).getUserToken());
			new HttpAsyncTask("https://portal.example/rqInvokeController", json, this, this).execute();

			mLayoutProgressBar.setVisibility(View.VISIBLE);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void initView()
	{
		findViewById(R.id.recharge_buy).setOnClickListener(this);

		mLayoutProgressBar = (ViewGroup) findViewById(R.id.recharge_processbar);
		mUserType = (TextView) findViewById(R.id.recharge_user_type);
		mBalance = (TextView) findViewById(R.id.recharge_balance);
		mOverdraft = (TextView) findViewById(R.id.recharge_overdraft);
		mLastCost = (TextView) findViewById(R.id.recharge_last_cost);
		mCurrentCost = (TextView) findViewById(R.id.recharge_current_cost);
		mCurrentPay = (TextView) findViewById(R.id.recharge_current_pay);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.recharge_buy:
				NavigationHelper.getInstance().startPayOnline();
				break;
		}
	}

	@Override
	public void onFinished(String result)
	{
		mLayoutProgressBar.setVisibility(View.GONE);

		// TextUtils.isEmpty treats both null and "" as no reply.
		if (TextUtils.isEmpty(result))
			AppUtil.showLongToast(mActivity, R.string.common_server_back_null);
		else
		{
			try
			{
				JSONObject response = new JSONObject(result);
				if ("0".equals(response.optString("code")))
				{
					// getJSONObject and getString throw on a missing key, and the exception is
					// caught below. Fields set before the missing key keep their new values, and
					// the rest keep their old text.
					JSONObject dataMap = response.getJSONObject("dataMap");

					// userType "0" shows balance and "1" shows remainPay, each under its own
					// label. Any other value leaves both views unchanged, but the later fields are
					// still filled.
					if ("0".equals(dataMap.getString("userType")))
					{
						mUserType.setText(getResources().getString(R.string.personalinformation_account_balance_title));
						mBalance.setText(StringUtil.getFormatValue(dataMap.getString("balance")));
					}
					else if ("1".equals(dataMap.getString("userType")))
					{
						mUserType.setText(getResources().getString(R.string.personalinformation_userable_money_title));
						mBalance.setText(StringUtil.getFormatValue(dataMap.getString("remainPay")));
					}

					mOverdraft.setText(StringUtil.getFormatValue(dataMap.getString("creditLimit")));
					mLastCost.setText(StringUtil.getFormatValue(dataMap.getString("prevPay")));
					mCurrentCost.setText(StringUtil.getFormatValue(dataMap.getString("pay")));
					mCurrentPay.setText(StringUtil.getFormatValue(dataMap.getString("recharge")));
				}
				else
				{
					// On failure the server's msg text is shown as it is; a missing msg throws,
					// and the exception is only logged.
					AppUtil.showLongToast(mActivity, response.getString("msg"));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
