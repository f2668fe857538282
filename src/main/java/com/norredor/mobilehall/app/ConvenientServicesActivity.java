/*
 * Shows a convenient-services menu with the same advert carousel as the communication-services
 * screen, requested with adtype "2". initView binds the toolbar, four menu rows and the pager
 * views, then starts the request. onFinished builds the pager and dots and starts the three-second
 * Handler loop, which onDestroy stops. onClick acts on the store-search and labor-phone rows, and
 * the labor-phone row needs a stored user.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.AdvertPagerAdapter;
import com.norredor.mobilehall.app.h5module.H5ContainerActivity;
import com.norredor.mobilehall.entity.Adver;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConvenientServicesActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener{
	
	private ViewPager mViewPager;
	private LinearLayout layout_dot;
	private AdvertPagerAdapter mAdapter;
	/**
	 * Shared by the adapter, dot creation and the modulo in updateDot; it is filled only in
	 * onFinished.
	 */
	private List<Adver> mAdverList = new ArrayList<Adver>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_convenient_services);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Removes queued scroll messages; the Handler re-posts itself, so without this it would
		// keep driving the pager after destruction.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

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
		txtTetle.setText(this.getResources().getString(R.string.convenient_services));
		
		// All four rows report to this activity's onClick, which tells them apart by view id.
		findViewById(R.id.layout_search_seashop).setOnClickListener(this);
		findViewById(R.id.layout_labor_phone).setOnClickListener(this);
		findViewById(R.id.layout_law_guide).setOnClickListener(this);
		findViewById(R.id.layout_translation).setOnClickListener(this);
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		
		layout_dot = (LinearLayout) findViewById(R.id.layout_dot);
		//下载广告信息
    	try {
        	JSONObject json = new JSONObject();
        	json.put("cmd", "advert1023"); 
        	json.put("adtype", "2"); 
    		// The reply comes back to onFinished on this activity.
    		new HttpAsyncTask("https://ss.mobile-service.example/rqInvokeController", json, this, this).execute();
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.layout_search_seashop:
				Intent query = new Intent(this, ProgressWebViewActivity.class);
				query.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE_QUERY.toString());
				startActivity(query);
				break;
			case R.id.layout_labor_phone:
				// With a stored user, opens the H5 container on the WorkerLine module; without
				// one, the login intent carries both a MAIN_TO_BUTTON_EXTRA value and the same
				// module name.
				if(DatabaseManager.getInstance(this).checkUserExist()){
					Intent laborPhoneIntent = new Intent(this, H5ContainerActivity.class);
					laborPhoneIntent.putExtra("module", "WorkerLine");
					startActivity(laborPhoneIntent);
				}else{
					Intent wifiIntent = new Intent(this, LoginActivityNew.class);
					wifiIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 31);
					wifiIntent.putExtra("module", "WorkerLine");
					this.startActivity(wifiIntent);
				}
				break;
			default:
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
				// Starts at position 2000; with 4 adverts, 2000 % 4 = 0, so the first dot is lit.
				mViewPager.setCurrentItem(2000);
				// Auto-scroll runs only when there are two or more adverts.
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
			return;
		}
	}
	
	/**
	 * Moves one page forward and re-queues itself every 3000 ms until onDestroy clears the queue.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			mHandler.sendEmptyMessageDelayed(0, 3000);
		}
	};
	
	/**
	 * One 10 by 10 pixel dot per advert, with every dot after the first shifted by an 8 pixel left
	 * margin.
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
		// The list must be non-empty; only the dot at position modulo size is enabled, and the
		// selector background shows that dot as current.
		int currentPage = mViewPager.getCurrentItem() % mAdverList.size();
		for (int i = 0; i < layout_dot.getChildCount(); i++) {
			layout_dot.getChildAt(i).setEnabled(i == currentPage);
		}
	}
}
