/*
 * Shows a communication-services menu with an advert carousel. initView binds the toolbar and nine
 * menu rows to onClick, then requests adverts of type "1". The reply reaches onFinished, which
 * fills mAdverList, builds the dots and pager, and starts the Handler loop that moves the pager
 * every three seconds until onDestroy clears it. Most rows check for a stored user before opening
 * their screen and otherwise open the login screen. The night-package row runs a query whose
 * result decides how showNightMeal's dialog is shown, and confirming that dialog sends a second
 * request.
 */
package com.norredor.mobilehall.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.AdvertPagerAdapter;
import com.norredor.mobilehall.entity.Adver;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.CommonDialogView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all menu rows and as the listener for the advert request;
 * night-package requests use their own anonymous listeners, so their replies never reach the
 * advert parser.
 */
@SuppressWarnings("deprecation")
public class CommunicationServicesActivity extends BaseActivity implements
		View.OnClickListener, HttpAsyncTask.HttpListener{
	/**
	 * Menu rows bound in initView; each registers this activity as its click listener, and onClick
	 * tells them apart by view id.
	 */
	private RelativeLayout layoutNumberSelect;
	private RelativeLayout layoutHandleBusiness;
	private RelativeLayout layoutHandleWifi;
	private RelativeLayout layoutPersonalInformation;
	private RelativeLayout layoutNightMeal;
	private RelativeLayout layoutMyTariff;
	private RelativeLayout layoutSearchShop;
	private RelativeLayout layoutTariff;
	private RelativeLayout layoutMifi;
	/**
	 * Progress overlay shown while a night-package request is running and hidden first in each
	 * reply callback, whatever the outcome.
	 */
	private ViewGroup mLayoutProgressBar;
	
	private ViewPager mViewPager;
	private LinearLayout layout_dot;
	private AdvertPagerAdapter mAdapter;
	/**
	 * Adverts parsed from the server reply; the adapter, the dot count and the modulo in updateDot
	 * all read this one list, so its size must stay as it was when onFinished built the pager.
	 */
	private List<Adver> mAdverList = new ArrayList<Adver>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication_services);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Drops pending auto-scroll messages; the Handler re-posts itself each time, so without
		// this it would keep moving the ViewPager after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Must run after setContentView, because every lookup reads the inflated layout; the advert
	 * request starts last, so the pager and dot views are bound before its reply is handled.
	 */
	private void initView() {
		Toolbar mToolBar = (Toolbar) this.findViewById(R.id.tool_bar);		
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
		txtTetle.setText(this.getResources().getString(R.string.communication_services));
		
		layoutNumberSelect = (RelativeLayout) this.findViewById(R.id.layout_number_select);
		layoutHandleBusiness = (RelativeLayout) this.findViewById(R.id.layout_handle_business);
		layoutHandleWifi = (RelativeLayout) this.findViewById(R.id.layout_handle_wifi);
		layoutPersonalInformation = (RelativeLayout) this.findViewById(R.id.layout_personal_information);
		layoutNightMeal = (RelativeLayout) this.findViewById(R.id.layout_night_meal);
		layoutMyTariff = (RelativeLayout) this.findViewById(R.id.layout_my_tariff);
		layoutSearchShop = (RelativeLayout) this.findViewById(R.id.layout_search_seashop);
		layoutTariff = (RelativeLayout) this.findViewById(R.id.layout_tariff);
		layoutMifi = (RelativeLayout) this.findViewById(R.id.layout_mifi);
		mLayoutProgressBar = (ViewGroup) this.findViewById(R.id.layout_processbar);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		layout_dot = (LinearLayout) findViewById(R.id.layout_dot);
		
		layoutNumberSelect.setOnClickListener(this);
		layoutHandleBusiness.setOnClickListener(this);
		layoutHandleWifi.setOnClickListener(this);
		layoutPersonalInformation.setOnClickListener(this);
		layoutNightMeal.setOnClickListener(this);
		layoutMyTariff.setOnClickListener(this);
		layoutSearchShop.setOnClickListener(this);
		layoutTariff.setOnClickListener(this);
		layoutMifi.setOnClickListener(this);
		//下载广告信息
    	try {
    		// This screen sends adtype "1" where the convenient-services screen sends "2"; the
    		// reply comes back to this activity's onFinished.
    		JSONObject json = new JSONObject();
    		json.put("cmd", "advert1023");
    		json.put("adtype", "1");
    		new HttpAsyncTask("https://ss.mobile-service.example/rqInvokeController", json, this, this).execute();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}

	@Override
	public void onClick(View v) {
		// Rows that need an account check DatabaseManager for a stored user; without one they open
		// LoginActivityNew with a MAIN_TO_BUTTON_EXTRA value that differs per row.
		switch(v.getId()){
			case R.id.layout_number_select:
				Intent numberSelectIntent = new Intent(this, NumberSelectActivity.class);
				this.startActivity(numberSelectIntent);
				break;
			case R.id.layout_handle_business:
				if(DatabaseManager.getInstance(this).checkUserExist()){
					Intent handleBusinessIntent = new Intent(this, HandleBusinessActivity.class);
					this.startActivity(handleBusinessIntent);
				}else{
					Intent loginIntent = new Intent(this, LoginActivityNew.class);
					loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
					this.startActivity(loginIntent);
				}
				break;
			case R.id.layout_handle_wifi:
				if(DatabaseManager.getInstance(this).checkUserExist()){
					Intent wifiDetailIntent = new Intent(this, WifiDetailActivity.class);
					this.startActivity(wifiDetailIntent);
				}else{
					Intent loginIntent = new Intent(this, LoginActivityNew.class);
					loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 23);
					this.startActivity(loginIntent);
				}
				break;
			case R.id.layout_personal_information:
				if(DatabaseManager.getInstance(this).checkUserExist()){
					Intent informationIntent = new Intent(this, InformationActivity.class);
					this.startActivity(informationIntent);
				}else{
					Intent loginIntent = new Intent(this, LoginActivityNew.class);
					loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
					this.startActivity(loginIntent);
				}
				break;
			case R.id.layout_night_meal:
				// With a stored user, shows the overlay and queries the night package: code "0"
				// opens the dialog with true, any other code with false, and a null reply or
				// unparsable JSON gives a toast instead. Without a user, the login screen opens
				// with no extra.
				if(DatabaseManager.getInstance(mActivity).checkUserExist()){
					JSONObject request = new JSONObject();
					try {
						request.put("cmd", "queryUnlimitedNightPackage");
						request.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
						request.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mLayoutProgressBar.setVisibility(View.VISIBLE);
					// 创建HttpAsyncTask实例，执行任务
					new HttpAsyncTask("https://ss.mobile-service.example/rqInvokeController",
							request, new HttpAsyncTask.HttpListener() {
								@Override
								public void onFinished(String result) {
									mLayoutProgressBar.setVisibility(View.GONE);
									if (result == null) {
										AppUtil.showLongToast(mActivity,
												getResources().getString(
														R.string.common_server_back_null));
									}else{
										try {
											JSONObject json = new JSONObject(result);
											String code = json.getString("code");
											if("0".equals(code)){
												showNightMeal(true);
											}else{
												showNightMeal(false);
											}
									} catch (JSONException e) {
										e.printStackTrace();
										AppUtil.showLongToast(mActivity,
												getResources().getString(
														R.string.common_get_datas_fail));
									}}
								}
							}, mActivity).execute();
				} else{
					Intent intent = new Intent(mActivity, LoginActivityNew.class);
					startActivity(intent);
				}
				break;
			case R.id.layout_my_tariff:
				if(DatabaseManager.getInstance(this).checkUserExist()){
					Intent informationIntent = new Intent(this, MyTariffActivity.class);
					this.startActivity(informationIntent);
				}else{
					Intent loginIntent = new Intent(this, LoginActivityNew.class);
					loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 35);
					this.startActivity(loginIntent);
				}
				break;
			case R.id.layout_search_seashop:
				Intent query = new Intent(this, ProgressWebViewActivity.class);
				query.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE_QUERY.toString());
				startActivity(query);
				break;
			// Uses the same web view as the store search, but in tariff mode and only for a stored
			// user.
			case R.id.layout_tariff:
				if(DatabaseManager.getInstance(this).checkUserExist()){
					Intent store = new Intent(this, ProgressWebViewActivity.class);
					store.putExtra("webview_type", AppConstant.WEBTYPE.TARIFFY.toString());
					startActivity(store);
				}else{
					Intent loginIntent = new Intent(this, LoginActivityNew.class);
					loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 36);
					this.startActivity(loginIntent);
				}
				break;
			case R.id.layout_mifi:
				Intent intent = new Intent(mActivity, MifiActivity.class);
				this.startActivity(intent);
				break;
		}
	}
	
	@Override
	public void onFinished(String result) {
		try {
			if (TextUtils.isEmpty(result)) {
				AppUtil.showLongToast(
						this,
						this.getResources().getString(
								R.string.common_server_back_null));
				return;
			}
			JSONObject json = new JSONObject(result);
			String code = json.optString("code");
			if (!code.equals("0")) {
				AppUtil.showLongToast(
						this,
						this.getResources().getString(
								R.string.common_get_datas_fail));
				return;
			}
			JSONArray array = json.optJSONArray("list");
			if (array != null && array.length() > 0) {
				for (int i = 0; i < array.length(); i++) {
					Adver item = new Adver();
					JSONObject object = array.getJSONObject(i);
					String imageUrl = object.optString("image");
					String netUrl = object.optString("neturl");
					String title = object.optString("title");
					int page = object.optInt("page");
					item.setImageUrl(imageUrl);
					item.setNetUrl(netUrl);
					item.setTitle(title);
					item.setPage(page);
					mAdverList.add(item);
				}
				// Dots are created once here, one per advert, so the dot count equals the list
				// size that updateDot divides by.
				initDots(this, mAdverList);
				mAdapter = new AdvertPagerAdapter(this, mAdverList);
				mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						updateDot(mAdverList);
					}
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}
					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
				updateDot(mAdverList);
				mViewPager.setAdapter(mAdapter);
				// Starts far from position zero; updateDot maps any position back to a dot, e.g.
				// with 3 adverts position 2000 gives 2000 % 3 = 2, the third dot.
				mViewPager.setCurrentItem(2000);
				// A single advert gets no auto-scroll; the first message fires after 3000 ms, and
				// handleMessage keeps re-posting from then on.
				if (mAdverList.size() > 1) {
					mHandler.sendEmptyMessageDelayed(0, 3000);
				}
			} else {
				AppUtil.showLongToast(
						this,
						this.getResources().getString(
								R.string.common_get_datas_fail));
			}
		} catch (Exception e) {
			AppUtil.showLongToast(
					this,
					this.getResources().getString(
							R.string.common_get_datas_fail));
			return;
		}
	}
	
	/**
	 * Auto-scroll loop: each message moves the pager one page forward and schedules the next in
	 * 3000 ms, so once started it stops only when onDestroy removes pending messages. The message
	 * code is not checked.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	};
	
	/**
	 * Adds one 10 by 10 pixel dot per advert to layout_dot, with an 8 pixel left margin on every
	 * dot except the first; the selector background lets updateDot change a dot's look through its
	 * enabled state.
	 */
	private void initDots(Context context, List<Adver> mAdverList) {
		for (int i = 0; i < mAdverList.size(); i++) {
			View view = new View(context);
			LinearLayout.LayoutParams params = null;
			params = new LinearLayout.LayoutParams(10, 10);
			if (i != 0) {
				params.leftMargin = 8;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_advert_dot);
			layout_dot.addView(view);
		}
	}

	private void updateDot(List<Adver> mAdverList) {
		// Needs a non-empty list, since its size is the divisor; only the dot whose index equals
		// position modulo size is enabled, e.g. position 2001 with 3 adverts enables dot 0.
		int currentPage = mViewPager.getCurrentItem() % mAdverList.size();
		for (int i = 0; i < layout_dot.getChildCount(); i++) {
			layout_dot.getChildAt(i).setEnabled(i == currentPage);
		}
	}
	
	/**
	 * Shows the night-package dialog and passes the query flag through unchanged. Confirming shows
	 * the overlay and sends the set request with the stored phone and token. Code "0" gives the
	 * success toast, any other code shows the server's msg text, and a null reply gives the
	 * empty-reply toast.
	 */
	private void showNightMeal(boolean alrady){
		CommonDialogView.showNightMeal(mActivity, new CommonDialogView.DialogClickListener() {
			@Override
			public void doConfirm() {
				mLayoutProgressBar.setVisibility(View.VISIBLE);
				JSONObject request = new JSONObject();
				try {
					request.put("cmd", "setUnlimitedNightPackage");
					request.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
					request.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// 创建HttpAsyncTask实例，执行任务
				new HttpAsyncTask("https://ss.mobile-service.example/rqInvokeController",
						request, new HttpAsyncTask.HttpListener() {
							@Override
							public void onFinished(String result) {
								mLayoutProgressBar.setVisibility(View.GONE);
								if (result == null) {
									AppUtil.showLongToast(mActivity,
											getResources().getString(
													R.string.common_server_back_null));
								}else{
									try {
										JSONObject json = new JSONObject(result);
										String code = json.getString("code");
										if("0".equals(code)){
											AppUtil.showLongToast(mActivity,R.string.night_success);
										}else{
											AppUtil.showLongToast(mActivity,json.getString("msg"));
										}
								} catch (JSONException e) {
									e.printStackTrace();
								}}
							}
						}, mActivity).execute();
			}
		}, alrady);
	}
}
