/*
 * Shows one account's recharge history for three months in a three-page ViewPager, each page a
 * QueryRechargeRecordsFragment. On creation, if a user is stored, it sends queryRechargeList with
 * an empty month. That reply supplies the customer name, the plan code and a three-entry
 * monthList; the months label the radio buttons and are kept in firstTime, secondTime and
 * thirdTime, and the reply itself fills the first page. Each radio click then queries again with
 * that button's month, and onFinished sends the reply to the page whose month matches the first
 * record's "month". Radio clicks send nothing until all three months are known.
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
import com.norredor.mobilehall.util.DateUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryRechargeRecordsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
		View.OnClickListener, HttpAsyncTask.HttpListener
{
	private TextView mNumber;
	private TextView mName;
	private TextView mComboName;
	private TextView mTime;
	private RadioButton radioFirst;
	private RadioButton radioSecond;
	private RadioButton radioThird;
	private ViewPager mViewPager;
	/**
	 * Overlay shown while a request is running; both result handlers hide it first.
	 */
	private LinearLayout mLayoutProgressBar;

	/**
	 * The three pages in ViewPager order; index 0, 1 and 2 pair with firstTime, secondTime and
	 * thirdTime.
	 */
	private QueryRechargeRecordsFragment fragmentFirst;
	private QueryRechargeRecordsFragment fragmentSecond;
	private QueryRechargeRecordsFragment fragmentThird;

	/**
	 * Phone number of the stored user, sent as "phone" in every request; it stays null when no
	 * user exists.
	 */
	private String mAccount;
	/**
	 * Month labels from monthList. They stay null until a first reply succeeds with exactly three
	 * entries, and onClick checks them before it queries.
	 */
	private String firstTime;
	private String secondTime;
	private String thirdTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_recharge_records);
		initView();
	}

	private void initView()
	{
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		txtTitle.setText(this.getResources().getString(R.string.query_recharge_records));

		mNumber = (TextView) findViewById(R.id.tv_number);
		mName = (TextView) findViewById(R.id.tv_name);
		mComboName = (TextView) findViewById(R.id.tv_combo_name);
		mTime = (TextView) findViewById(R.id.tv_time);
		// Only the first ten characters of the current time are appended to the label.
		String stringTime = this.getResources().getString(R.string.query_recharge_records_operation_time);
		String curTime = DateUtil.getCurrentTime();
		stringTime = stringTime + curTime.substring(0, 10);
		mTime.setText(stringTime);

		radioFirst = (RadioButton) findViewById(R.id.radio_first);
		radioSecond = (RadioButton) findViewById(R.id.radio_second);
		radioThird = (RadioButton) findViewById(R.id.radio_third);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

		radioFirst.setOnClickListener(this);
		radioSecond.setOnClickListener(this);
		radioThird.setOnClickListener(this);

		// The adapter gets these fragments, and this activity keeps its own references so that
		// replies can be pushed into them with setData.
		ArrayList<Fragment> fList = new ArrayList<>();
		fragmentFirst = new QueryRechargeRecordsFragment();
		fragmentSecond = new QueryRechargeRecordsFragment();
		fragmentThird = new QueryRechargeRecordsFragment();
		fList.add(fragmentFirst);
		fList.add(fragmentSecond);
		fList.add(fragmentThird);

		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fList));
		// With three pages, a limit of 3 keeps every fragment retained rather than destroyed when
		// it is off screen.
		mViewPager.setOffscreenPageLimit(3);

		// Without a stored user, the login screen is started instead and no request is sent.
		if (DatabaseManager.getInstance(this).checkUserExist())
		{
			setProgressBarVisible();

			mAccount = DatabaseManager.getInstance(this).getUserName();
			mNumber.setText(mAccount);

			try
			{
				JSONObject json = new JSONObject();
				json.put("cmd", "queryRechargeList");
				json.put("phone", mAccount);
				json.put("token", DatabaseManager.getInstance(this).getUserToken());
				// The first request leaves month empty; its reply must carry monthList, which
				// supplies the months that later queries send.
				json.put("month", "");
				// This request uses its own anonymous listener instead of the activity's
				// onFinished, because the first reply also sets the header and the month labels;
				// replies to per-month queries from onClick go to onFinished.
				new HttpAsyncTask("https://portal.example/rqInvokeController", json, new HttpAsyncTask.HttpListener()
				{
					@Override
					public void onFinished(String result)
					{
						setProgressBarGone();

						if (result == null)
						{
							AppUtil.showLongToast(QueryRechargeRecordsActivity.this, QueryRechargeRecordsActivity.this.getResources().getString(R.string.common_server_back_null));
						}
						else
						{
							try
							{
								JSONObject response = new JSONObject(result);
								String code = response.optString("code");
								// optString returns "" for a missing key, so only a literal "0"
								// counts as success.
								if (code != null && code.equals("0"))
								{
									JSONObject data = response.optJSONObject("data");
									if (data != null)
									{
										String custName = data.optString("CustName");
										if (custName != null)
										{
											mName.setText(getResources().getString(R.string.common_user_name) + custName);
										}
									}
									else
									{
										AppUtil.showLongToast(QueryRechargeRecordsActivity.this, QueryRechargeRecordsActivity.this.getResources().getString(R.string.common_get_datas_error));
									}

									if (data != null)
									{
										String subsPlanCode = data.optString("subsPlanCode");
										if (subsPlanCode != null)
										{
											mComboName.setText(getResources().getString(R.string.query_recharge_records_combo_name) + subsPlanCode);
										}
									}
									else
									{
										AppUtil.showLongToast(QueryRechargeRecordsActivity.this, QueryRechargeRecordsActivity.this.getResources().getString(R.string.common_get_datas_error));
									}

									JSONArray monthList = response.optJSONArray("monthList");
									// Exactly three months are required, one per page. Any other
									// count leaves the months null, so later radio clicks only
									// show the no-month toast.
									if (monthList != null && monthList.length() == 3)
									{
										firstTime = monthList.getJSONObject(0).optString("qmonth");
										secondTime = monthList.getJSONObject(1).optString("qmonth");
										thirdTime = monthList.getJSONObject(2).optString("qmonth");

										radioFirst.setText(firstTime);
										radioSecond.setText(secondTime);
										radioThird.setText(thirdTime);

										// The whole reply goes to the first page, whose setData
										// reads data.rechargeList from it.
										fragmentFirst.setData(result);
									}
									else
									{
										AppUtil.showLongToast(QueryRechargeRecordsActivity.this, QueryRechargeRecordsActivity.this.getResources().getString(R.string.common_month_datas_fault));
									}
								}
								else
								{
									AppUtil.showLongToast(QueryRechargeRecordsActivity.this, QueryRechargeRecordsActivity.this.getResources().getString(R.string.common_get_datas_fail));
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}
					}
				}, this).execute();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			// This activity is not finished, so it stays beneath the login screen.
			Intent intent = new Intent(this, LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
			startActivity(intent);
		}
	}

	/**
	 * Handles replies to the per-month queries sent from onClick. The target page is chosen by the
	 * "month" of the first element of data.rechargeList, or of data.resultList when rechargeList
	 * is missing or empty. With months A, B and C and a first record whose month is B, for
	 * example, the reply goes to fragmentSecond. An empty or unmatched month, or two empty lists,
	 * shows the no-records toast.
	 */
	@Override
	public void onFinished(String result)
	{
		setProgressBarGone();

		if (result == null)
		{
			AppUtil.showLongToast(this, this.getResources().getString(R.string.common_server_back_null));
		}
		else
		{
			try
			{
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
				if (code != null && code.equals("0"))
				{
					JSONObject data = response.optJSONObject("data");
					// A missing data object leaves both lists null and falls through to the
					// no-records toast.
					JSONArray rechargeList = data != null ? data.optJSONArray("rechargeList") : null;
					JSONArray resultList = data != null ? data.optJSONArray("resultList") : null;
					if (rechargeList != null && rechargeList.length() > 0)
					{
						String data_month = rechargeList.getJSONObject(0).optString("month");
						if (data_month != null && data_month.length() > 0)
						{
							if (firstTime.equals(data_month))
							{
								fragmentFirst.setData(result);
							}
							else if (secondTime.equals(data_month))
							{
								fragmentSecond.setData(result);
							}
							else if (thirdTime.equals(data_month))
							{
								fragmentThird.setData(result);
							}
							else
							{
								AppUtil.showLongToast(this, this.getResources().getString(R.string.common_no_list_datas));
							}
						}
						else
						{
							AppUtil.showLongToast(this, this.getResources().getString(R.string.common_no_list_datas));
						}
					}
					else if (resultList != null && resultList.length() > 0)
					{
						String data_month = resultList.getJSONObject(0).optString("month");
						if (data_month != null && data_month.length() > 0)
						{
							if (data_month.equals(firstTime))
							{
								fragmentFirst.setData(result);
							}
							else if (data_month.equals(secondTime))
							{
								fragmentSecond.setData(result);
							}
							else if (data_month.equals(thirdTime))
							{
								fragmentThird.setData(result);
							}
							else
							{
								AppUtil.showLongToast(this, this.getResources().getString(R.string.common_no_list_datas));
							}
						}
						else
						{
							AppUtil.showLongToast(this, this.getResources().getString(R.string.common_no_list_datas));
						}
					}
					else
					{
						AppUtil.showLongToast(this, this.getResources().getString(R.string.common_no_list_datas));
					}
				}
				else
				{
					AppUtil.showLongToast(this, this.getResources().getString(R.string.common_get_datas_fail));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * The radio buttons follow the swipe. position is the leftmost visible page, so while swiping
	 * from page 0 toward page 1 the first button stays checked until page 1 fully covers the
	 * screen.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		switch (position)
		{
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
	public void onPageSelected(int position)
	{

	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	/**
	 * Each button switches the page without animation and queries its own month. The reply arrives
	 * in onFinished, which picks the page by month, not by which button was pressed.
	 */
	@Override
	public void onClick(View v)
	{
		// All three months are set only after the first reply succeeded.
		if (firstTime != null && secondTime != null && thirdTime != null)
		{
			switch (v.getId())
			{
				case R.id.radio_first:
					setProgressBarVisible();
					mViewPager.setCurrentItem(0, false);

					try
					{
						JSONObject json = new JSONObject();
						json.put("cmd", "queryRechargeList");
						json.put("phone", mAccount);
						json.put("token", DatabaseManager.getInstance(this).getUserToken());
						json.put("month", firstTime);
						new HttpAsyncTask("https://portal.example/rqInvokeController", json, this, this).execute();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;

				case R.id.radio_second:
					setProgressBarVisible();
					mViewPager.setCurrentItem(1, false);

					try
					{
						JSONObject json = new JSONObject();
						json.put("cmd", "queryRechargeList");
						json.put("phone", mAccount);
						json.put("token", DatabaseManager.getInstance(this).getUserToken());
						json.put("month", secondTime);
						new HttpAsyncTask("https://portal.example/rqInvokeController", json, this, this).execute();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;

				case R.id.radio_third:
					setProgressBarVisible();
					mViewPager.setCurrentItem(2, false);

					try
					{
						JSONObject json = new JSONObject();
						json.put("cmd", "queryRechargeList");
						json.put("phone", mAccount);
						json.put("token", DatabaseManager.getInstance(this).getUserToken());
						json.put("month", thirdTime);
						new HttpAsyncTask("https://portal.example/rqInvokeController", json, this, this).execute();
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
			}
		}
		else
		{
			AppUtil.showLongToast(this, this.getResources().getString(R.string.common_no_month_datas));
		}
	}

	public void setProgressBarVisible()
	{
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	public void setProgressBarGone()
	{
		mLayoutProgressBar.setVisibility(View.GONE);
	}
}
