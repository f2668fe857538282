/*
 * Shows an account's balance and recharge amount together with three months of recharge and
 * consumption detail, one month per ViewPager page. When a user is stored, creation sends a query
 * with an empty month. Its reply supplies the recharge total and the three month strings that
 * label the radio buttons, and it fills the first page. Each radio click moves to its page and
 * queries that month. The activity, as HttpListener, hands that reply to the fragment whose month
 * matches the reply's first list date. firstTime, secondTime and thirdTime are shared state set
 * only by that first reply, and the month queries and the routing in onFinished rely on them. Any
 * activity result re-queries fee and feeCharge, and those overwrite the balance and recharge
 * values that btn_pay forwards.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.ViewPagerAdapter;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreCheckDetailActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, HttpAsyncTask.HttpListener {

	/**
	 * txtLeftMoney shows leftMoney, and txtAddMoney shows recharge converted from hundredths.
	 */
	private TextView txtAccount, txtLeftMoney, txtAddMoney;
	private RadioButton radioFirst, radioSecond, radioThird;
	private ViewPager mViewPager;
	private LinearLayout mLayoutProgressBar;
	private Button btnAddMoney, btnBuyForeignCurrency, btnPay;

	/**
	 * One fragment per page, in page order; onFinished fills the fragment whose month matches the
	 * reply.
	 */
	private PreCheckDetailFragment fragmentFirst, fragmentSecond, fragmentThird;
	/**
	 * The three month strings come from the first reply's monthList and are used both for radio
	 * labels and as the month parameter of later queries.
	 */
	private String mAccount, firstTime, secondTime, thirdTime, leftMoney, recharge;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_detail_pre);
		initView();
	}

	private void initView() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PreCheckDetailActivity.this.finish();
			}
		});

		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		txtTitle.setText(getResources().getString(R.string.pre_detail));

		txtAccount = (TextView) findViewById(R.id.txt_account);
		txtLeftMoney = (TextView) findViewById(R.id.txt_left_money);
		txtAddMoney = (TextView) findViewById(R.id.txt_add_money);
		radioFirst = (RadioButton) findViewById(R.id.radio_first);
		radioSecond = (RadioButton) findViewById(R.id.radio_second);
		radioThird = (RadioButton) findViewById(R.id.radio_third);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
		btnAddMoney = (Button) findViewById(R.id.btn_add_money);
		btnBuyForeignCurrency = (Button) findViewById(R.id.btn_buy_foreign_currency);
		btnPay = (Button) findViewById(R.id.btn_pay);

		radioFirst.setOnClickListener(this);
		radioSecond.setOnClickListener(this);
		radioThird.setOnClickListener(this);
		btnAddMoney.setOnClickListener(this);
		btnBuyForeignCurrency.setOnClickListener(this);
		btnPay.setOnClickListener(this);

		ArrayList<Fragment> fList = new ArrayList<Fragment>();
		fragmentFirst = new PreCheckDetailFragment();
		fragmentSecond = new PreCheckDetailFragment();
		fragmentThird = new PreCheckDetailFragment();
		fList.add(fragmentFirst);
		fList.add(fragmentSecond);
		fList.add(fragmentThird);

		mViewPager.setOnPageChangeListener(this);
		// The adapter receives the fragments in the same order as the radio buttons, so page 0, 1
		// and 2 pair with radioFirst, radioSecond and radioThird.
		mViewPager
				.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),
						fList));
		// With a limit of 3, all three pages stay retained, so each fragment keeps its views while
		// another page is shown, and setData can be called on any of them.
		mViewPager.setOffscreenPageLimit(3);

		// With no stored user, no query is sent and the month strings stay unset.
		if (DatabaseManager.getInstance(PreCheckDetailActivity.this)
				.checkUserExist()) {
			mAccount = DatabaseManager.getInstance(PreCheckDetailActivity.this).getUserName();
			txtAccount.setText(mAccount);

			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "queryrechargeconsumerdetail");
				json.put("phone", mAccount);
				json.put("token",DatabaseManager.getInstance(PreCheckDetailActivity.this).getUserToken());
				// An empty month asks for the default detail, and the reply also carries
				// monthList, which labels the pages.
				json.put("month", "");
				new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
					@Override
					public void onFinished(String result) {
						// The progress layout is hidden on every outcome, including a null reply.
						setProgressBarGone();
						if (result == null) {
							AppUtil.showLongToast(PreCheckDetailActivity.this,
									getResources().getString(R.string.common_server_back_null));
						} else {
							try {
								JSONObject response = new JSONObject(result);
								String code = response.optString("code");
								if (code != null && code.equals("0")) {
									// recharge keeps the raw string in hundredths, because btn_pay
									// forwards it unconverted.
									recharge = response.optString("recharge");
									if (recharge != null && recharge.length() > 0) {
										// Converted from hundredths before formatting, for example
										// "1250" becomes 12.5 and is then passed through
										// StringUtil.trimToStandard.
										txtAddMoney.setText(StringUtil.trimToStandard(
												String.valueOf(Float.valueOf(recharge)/100)));
									} else {
										AppUtil.showLongToast(
												PreCheckDetailActivity.this,
												getString(R.string.check_detail_buyed_error));
									}

									JSONArray monthList = response.optJSONArray("monthList");
									// Exactly three entries are required, and each index is read
									// with its own key: rightMonth at 0, lastMonth at 1,
									// llastMonth at 2.
									if (monthList != null && monthList.length() == 3) {
										firstTime = monthList.getJSONObject(0).optString("rightMonth");
										secondTime = monthList.getJSONObject(1).optString("lastMonth");
										thirdTime = monthList.getJSONObject(2).optString("llastMonth");

										// Each month string is read as year then month, so
										// "202403" is labelled "03/2024"; substring(4, 6) gives
										// "03" and substring(0, 4) gives "2024".
										radioFirst.setText(firstTime.substring(4, 6) + "/" + firstTime.substring(0, 4));
										radioSecond.setText(secondTime.substring(4, 6) + "/"
												+ secondTime.substring(0, 4));
										radioThird.setText(thirdTime.substring(4, 6) + "/"
												+ thirdTime.substring(0, 4));

										// The whole reply goes to the first page, so the first
										// page shows the empty-month detail before any radio is
										// clicked.
										fragmentFirst.setData(result);
									} else {
										AppUtil.showLongToast(PreCheckDetailActivity.this,
												getResources().getString(R.string.common_month_datas_fault));
									}
								} else {
									AppUtil.showLongToast(PreCheckDetailActivity.this,
											getResources().getString(R.string.common_get_datas_fail));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// The login screen opens over this activity, which stays open.
			Intent intent = new Intent(PreCheckDetailActivity.this, LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
			startActivity(intent);
		}

		// The caller passes the balance already formatted under NORMAL_KEY; it is shown as given
		// and stays in leftMoney for btn_pay.
		leftMoney = getIntent().getStringExtra("NORMAL_KEY");
		if (leftMoney != null && leftMoney.length() > 0) {
			txtLeftMoney.setText(leftMoney);
		}
	}

	/**
	 * Runs for any request and result code. It re-queries the balance with queryEpay while the
	 * progress layout is shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		mLayoutProgressBar.setVisibility(View.VISIBLE);

		if (DatabaseManager.getInstance(PreCheckDetailActivity.this).checkUserExist()) {
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "queryEpay");
				// mAccount was set in initView only when a user existed at creation.
				json.put("phone", mAccount);
				json.put("token", DatabaseManager.getInstance(PreCheckDetailActivity.this).getUserToken());
				new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
					@Override
					public void onFinished(String result) {
						setProgressBarGone();
						if (result == null) {
							AppUtil.showLongToast(PreCheckDetailActivity.this,
									getResources().getString(R.string.common_server_back_null));
							return;
						}
						try {
							JSONObject response = new JSONObject(result);
							String code = response.optString("code");
							// A non-"0" code ends here with no message, so the labels keep their
							// earlier values.
							if (code != null && code.equals("0")) {
								JSONObject dataMap = response.optJSONObject("dataMap");
								String fee = dataMap.optString("fee");
								String feeCharge = dataMap.optString("feeCharge");

								// An empty fee or feeCharge leaves its label and stored value
								// unchanged, for example "1250" becomes 12.5 for display.
								if (fee != null && fee.length() > 0) {
									// The labels and the values that btn_pay forwards are
									// refreshed together.
									leftMoney = StringUtil.trimToStandard(String.valueOf(Float.valueOf(fee)/100));
									txtLeftMoney.setText(leftMoney);
								}
								if (feeCharge != null && feeCharge.length() > 0) {
									recharge = feeCharge;
									txtAddMoney.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(feeCharge)/100)));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			setProgressBarGone();
			Intent intent = new Intent(this, LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
			startActivity(intent);
		}
	}

	/**
	 * Handles the replies to the three radio-click queries. The rechargeList is tried first, then
	 * the consumeList. The first six characters of the first entry's date are matched against the
	 * three month strings. For example, "20240315" gives "202403", which matches secondTime =
	 * "202403" and fills fragmentSecond. If neither list has entries, or no month matches, only a
	 * toast appears and every page keeps its earlier rows.
	 */
	@Override
	public void onFinished(String result) {
		setProgressBarGone();
		if (result == null) {
			AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
				if (code != null && code.equals("0")) {
					/*
					* 先检查充值数组是否有数据，
					* 无的话检查消费数组有无数据
					* 再根据数组数据中的日期对照参数，
					* 进行fragment填充
					* */
					JSONArray rechargeList = response.optJSONArray("rechargeList");
					JSONArray consumeList = response.optJSONArray("consumeList");
					if (rechargeList != null && rechargeList.length() > 0) {
						// Recharge entries carry their date under dateRecharge, and consume
						// entries carry it under transferTime.
						String transferTime = rechargeList.getJSONObject(0).optString("dateRecharge");
						if (transferTime != null && transferTime.length() > 0) {
							String data_month = transferTime.substring(0, 6);
							if (data_month.equals(firstTime)) {
								fragmentFirst.setData(result);
							} else if (data_month.equals(secondTime)) {
								fragmentSecond.setData(result);
							} else if (data_month.equals(thirdTime)) {
								fragmentThird.setData(result);
							} else {
								AppUtil.showLongToast(this,
										getResources().getString(R.string.common_no_list_datas));
							}
						} else {
							AppUtil.showLongToast(this, getResources().getString(R.string.common_no_list_datas));
						}
					} else if (consumeList != null && consumeList.length() > 0) {
						// This branch is reached only when rechargeList is missing or empty.
						String transferTime = consumeList.getJSONObject(0).optString("transferTime");
						if (transferTime != null && transferTime.length() > 0) {
							String data_month = transferTime.substring(0, 6);
							if (data_month.equals(firstTime)) {
								fragmentFirst.setData(result);
							} else if (data_month.equals(secondTime)) {
								fragmentSecond.setData(result);
							} else if (data_month.equals(thirdTime)) {
								fragmentThird.setData(result);
							} else {
								AppUtil.showLongToast(this,
										getResources().getString(R.string.common_no_list_datas));
							}
						} else {
							AppUtil.showLongToast(this, getResources().getString(R.string.common_no_list_datas));
						}
					} else {
						AppUtil.showLongToast(this, getResources().getString(R.string.common_no_list_datas));
					}
				} else {
					AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks the radio button for the page being scrolled, so swiping keeps the radio group in
	 * step. Swiping sends no query, and only radio clicks fetch data.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		switch (position) {
		case 0:
			radioFirst.setChecked(true);
			break;
		case 1:
			radioSecond.setChecked(true);
			break;
		case 2:
			radioThird.setChecked(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * Left empty; the radio button is updated in onPageScrolled instead.
	 */
	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_first:
			setProgressBarVisible();
			// Jumps without animation and then queries that month; the reply arrives in onFinished
			// because this activity is passed as the listener.
			mViewPager.setCurrentItem(0, false);
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "queryrechargeconsumerdetail");
				json.put("phone", mAccount);
				json.put("token", DatabaseManager.getInstance(PreCheckDetailActivity.this).getUserToken());
				json.put("month", firstTime);
				// The reply lands in this activity's onFinished, which chooses the fragment to
				// fill by the reply's date.
				new HttpAsyncTask("https://api.example/rqInvokeController", json, this, this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.radio_second:
			setProgressBarVisible();
			mViewPager.setCurrentItem(1, false);
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "queryrechargeconsumerdetail");
				json.put("phone", mAccount);
				json.put("token", DatabaseManager.getInstance(PreCheckDetailActivity.this).getUserToken());
				json.put("month", secondTime);
				new HttpAsyncTask("https://api.example/rqInvokeController", json, this, this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.radio_third:
			setProgressBarVisible();
			mViewPager.setCurrentItem(2, false);
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "queryrechargeconsumerdetail");
				json.put("phone", mAccount);
				json.put("token", DatabaseManager.getInstance(PreCheckDetailActivity.this).getUserToken());
				json.put("month", thirdTime);
				new HttpAsyncTask("https://api.example/rqInvokeController", json, this, this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_buy_foreign_currency:
			Intent buyForeignCurrencyIntent = new Intent(
					PreCheckDetailActivity.this, BuyHaiBiActivity.class);
			startActivity(buyForeignCurrencyIntent);
			break;
		case R.id.btn_add_money:
			// Opened as a plain activity; any refresh comes from onActivityResult.
			Intent payOnlineIntent = new Intent(PreCheckDetailActivity.this, PayOnlineActivity.class);
			startActivity(payOnlineIntent);
			break;
		case R.id.btn_pay:
			Intent payBuyIntent = new Intent(PreCheckDetailActivity.this, PayBuyActivity.class);
			// Both values are forwarded as held: leftMoney as shown in its label and
			// recharge as the raw string in hundredths.
			payBuyIntent.putExtra("NORMAL_KEY", leftMoney);
			payBuyIntent.putExtra("MAIN_TO_BUTTON_EXTRA", recharge);
			payBuyIntent.putExtra("title", getResources().getString(R.string.pay_buy_title));
			startActivity(payBuyIntent);
			// This screen closes once the payment screen starts.
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 设置进度条显示
	 */
	public void setProgressBarVisible() {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置进度条隐藏
	 */
	public void setProgressBarGone() {
		mLayoutProgressBar.setVisibility(View.GONE);
	}

}
