/*
 * Shows three months of data-transfer detail, one FluxCheckDetailFragment per ViewPager page, with
 * three radio buttons as month tabs. With a stored user, onCreate sends a "queryDataInUser"
 * request with an empty month. Its anonymous listener expects exactly three monthList entries,
 * keeps their qmonth values in firstTime, secondTime and thirdTime, relabels the buttons, and
 * passes the reply to the first fragment. Tapping a button switches the page and requests that
 * month; those replies reach the activity's own onFinished. onFinished routes each reply to the
 * fragment whose month matches the reply's first list entry. Without a stored user, the login
 * screen is opened instead.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.ViewPagerAdapter;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FluxCheckDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, HttpAsyncTask.HttpListener {

	private TextView txtAccount;
	private RadioButton radioFirst;
	private RadioButton radioSecond;
	private RadioButton radioThird;
	private ViewPager mViewPager;
	private LinearLayout mLayoutProgressBar;

	/**
	 * Phone number of the stored user; it is sent with every month request.
	 */
	private String mAccount;

	private FluxCheckDetailFragment fragmentFirst;
	private FluxCheckDetailFragment fragmentSecond;
	private FluxCheckDetailFragment fragmentThird;

	/**
	 * Months in the server's qmonth form, indexed by page. They stay null until the first reply
	 * gives exactly three months, and onClick refuses to query until then.
	 */
	private String firstTime;
	private String secondTime;
	private String thirdTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_detail_flux);
		initView();
	}

	private void initView() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FluxCheckDetailActivity.this.finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		txtTitle.setText(getResources().getString(R.string.flux_account_detail));

		txtAccount = (TextView) findViewById(R.id.txt_account);
		radioFirst = (RadioButton) findViewById(R.id.radio_first);
		radioSecond = (RadioButton) findViewById(R.id.radio_second);
		radioThird = (RadioButton) findViewById(R.id.radio_third);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
		radioFirst.setOnClickListener(this);
		radioSecond.setOnClickListener(this);
		radioThird.setOnClickListener(this);

		ArrayList<Fragment> fList = new ArrayList<>();
		fragmentFirst = new FluxCheckDetailFragment();
		fragmentSecond = new FluxCheckDetailFragment();
		fragmentThird = new FluxCheckDetailFragment();
		fList.add(fragmentFirst);
		fList.add(fragmentSecond);
		fList.add(fragmentThird);

		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fList));
		// A limit of 3 covers all three pages, so fragments filled through setData keep their
		// views when the user pages away.
		mViewPager.setOffscreenPageLimit(3);

		if (DatabaseManager.getInstance(this).checkUserExist()) {
			mAccount = DatabaseManager.getInstance(this).getUserName();
			txtAccount.setText(mAccount);
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "queryDataInUser");
				json.put("phone", mAccount);
				json.put("token", DatabaseManager.getInstance(this).getUserToken());
				// The first request leaves the month empty; the monthList in its reply supplies
				// the three months that later requests name.
				json.put("month", "");
				HttpAsyncTask task = new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

					@Override
					public void onFinished(String result) {
						setProgressBarGone();
						// Only null is caught here; an empty or non-JSON reply makes the
						// JSONObject constructor throw, and the catch below just logs it.
						if (result == null) {
							AppUtil.showLongToast(FluxCheckDetailActivity.this, getResources().getString(R.string.common_server_back_null));
						} else {
							try {
								JSONObject response = new JSONObject(result);
								String code = response.optString("code");
								if (code != null && code.equals("0")) {
									JSONArray monthList = response.optJSONArray("monthList");
									// Any count other than three leaves the month fields null, so
									// every later tap only shows the no-month toast.
									if (monthList == null || monthList.length() != 3) {
										AppUtil.showLongToast(FluxCheckDetailActivity.this,
												getResources().getString(R.string.common_month_datas_fault));
									} else {
										firstTime = monthList.getJSONObject(0).optString("qmonth");
										secondTime = monthList.getJSONObject(1).optString("qmonth");
										thirdTime = monthList.getJSONObject(2).optString("qmonth");
										// qmonth is read as year then month and needs at least six
										// characters; "201703" becomes the label "03/2017".
										radioFirst.setText(firstTime.substring(4, 6) + "/" + firstTime.substring(0, 4));
										radioSecond.setText(secondTime.substring(4, 6) + "/" + secondTime.substring(0, 4));
										radioThird.setText(thirdTime.substring(4, 6) + "/" + thirdTime.substring(0, 4));
										// The initial reply is treated as the first month's
										// detail, so page 0 is filled without a second request.
										fragmentFirst.setData(result);
									}
								} else {
									AppUtil.showLongToast(FluxCheckDetailActivity.this,
											getResources().getString(R.string.common_get_datas_fail));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, this);
				task.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// The activity is not finished here, so it stays behind the login screen with its
			// pages empty.
			Intent i = new Intent(this, LoginActivityNew.class);
			i.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
			startActivity(i);
		}

	}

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
					JSONObject data = response.optJSONObject("data");
					JSONArray dataInList = data.optJSONArray("dataInList");
					JSONArray dataOutList = data.optJSONArray("dataOutList");
					// The reply's month comes from the first entry of dataInList or, if that list
					// is empty or absent, from the first entry of dataOutList.
					if (dataInList != null && dataInList.length() > 0) {
						JSONObject firstObj = dataInList.getJSONObject(0);
						String data_month = firstObj.optString("data_month");
						if (data_month == null || data_month.length() <= 0) {
							AppUtil.showLongToast(this, "无首项月数据");
						} else {
							// With secondTime "201702", a data_month of "201702" goes to the
							// second fragment; a month matching none of the three shows a fixed
							// toast and updates nothing.
							if (data_month.equals(firstTime)) {
								fragmentFirst.setData(result);
							} else if (data_month.equals(secondTime)) {
								fragmentSecond.setData(result);
							} else if (data_month.equals(thirdTime)) {
								fragmentThird.setData(result);
							} else {
								AppUtil.showLongToast(this, "月数据错误");
							}
						}
					} else if (dataOutList != null && dataOutList.length() > 0) {
						JSONObject firstObj = dataOutList.getJSONObject(0);
						String data_month = firstObj.optString("data_month");
						if (data_month == null || data_month.length() <= 0) {
							AppUtil.showLongToast(this, "无首项月数据");
						} else {
							if (data_month.equals(firstTime)) {
								fragmentFirst.setData(result);
							} else if (data_month.equals(secondTime)) {
								fragmentSecond.setData(result);
							} else if (data_month.equals(thirdTime)) {
								fragmentThird.setData(result);
							} else {
								AppUtil.showLongToast(this, "月数据错误");
							}
						}
					} else {
						// When both lists are empty, no fragment is updated, so the current page
						// keeps whatever it showed before.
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

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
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
		}
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View v) {
		// Blocks all three tabs until the first reply has supplied the months.
		if (firstTime == null || secondTime == null || thirdTime == null) {
			AppUtil.showLongToast(this, "无月份数据");
		} else {
			switch (v.getId()) {
			case R.id.radio_first:
				setProgressBarVisible();
				// The second argument false switches pages without the scroll animation.
				mViewPager.setCurrentItem(0, false);
				try {
					JSONObject json = new JSONObject();
					json.put("cmd", "queryDataInUser");
					json.put("phone", mAccount);
					json.put("token", DatabaseManager.getInstance(this).getUserToken());
					json.put("month", firstTime);
					// This activity is the listener here, so the reply goes to onFinished above
					// rather than to the anonymous listener from initView.
					HttpAsyncTask task = new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this);
					task.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.radio_second:
				setProgressBarVisible();
				mViewPager.setCurrentItem(1, false);
				try {
					JSONObject json = new JSONObject();
					json.put("cmd", "queryDataInUser");
					json.put("phone", mAccount);
					json.put("token", DatabaseManager.getInstance(this).getUserToken());
					json.put("month", secondTime);
					HttpAsyncTask task = new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this);
					task.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case R.id.radio_third:
				setProgressBarVisible();
				mViewPager.setCurrentItem(2, false);
				try {
					JSONObject json = new JSONObject();
					json.put("cmd", "queryDataInUser");
					json.put("phone", mAccount);
					json.put("token", DatabaseManager.getInstance(this).getUserToken());
					json.put("month", thirdTime);
					HttpAsyncTask task = new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this);
					task.execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Also used as the listener-side hide/show pair, so the overlay is hidden whichever request
	 * finishes.
	 */
	public void setProgressBarVisible() {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	public void setProgressBarGone() {
		mLayoutProgressBar.setVisibility(View.GONE);
	}
}
