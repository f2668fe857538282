/*
 * Loads the signed-in user's coupon list from the server and shows it in a list, or an empty-state
 * view when nothing comes back. initView inflates the layout, binds an adapter to the shared mList
 * and starts the request through initData and requestData. requestData checks the network, builds
 * a JSON command with the stored phone and token, and shows the progress bar. The asynchronous
 * callback hides the bar and empties mList. It then flattens the grouped coupon arrays into mList
 * and rebinds the adapter.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.UsedCouponAdapter;
import com.norredor.mobilehall.entity.Coupon;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UseCouponFragment extends BaseFragment {
	private ListView mListView;
	private ViewGroup mProcess;
	private UsedCouponAdapter mUsedCouponAdapter;
	private View mEmpty;
	/**
	 * Shared by the adapter and the response callback: it is cleared and refilled on every reply,
	 * so it only ever holds the latest result.
	 */
	private ArrayList<Coupon> mList = new ArrayList<Coupon>();

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_use_coupon, container, false);
		mListView = (ListView) view.findViewById(R.id.listview);
		mProcess = (ViewGroup) view.findViewById(R.id.layout_progressBar);
		mEmpty = view.findViewById(R.id.used_display_empty);
		// Binding to the still-empty list gives the ListView an adapter before any reply arrives.
		mUsedCouponAdapter = new UsedCouponAdapter(context, mList);
		mListView.setAdapter(mUsedCouponAdapter);
		initData();
		return view;
	}
	private void initData() {
		requestData();
	}
	private void requestData() {
		if (NetUtil.checkNetStatus(context)) {
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "messagecenterlist");
				json.put("phone", DatabaseManager.getInstance(context).getUserName());
				json.put("token", DatabaseManager.getInstance(context).getUserToken());
				json.put("messagetype", "coupanlist");
				json.put("use", "0");
				// The bar is shown only after the payload is built, so a JSONException while
				// building it never leaves the bar on screen.
				mProcess.setVisibility(View.VISIBLE);
				new HttpAsyncTask("https://api.example/rqInvokeController", json,new HttpAsyncTask.HttpListener() {
					@Override
					public void onFinished(String result) {
						mProcess.setVisibility(View.GONE);
						// A null or empty reply shows a toast and returns, leaving the previous
						// list and empty-view state untouched.
						if (TextUtils.isEmpty(result)) {
							AppUtil.showLongToast(context,context.getResources().getString(R.string.common_server_back_null));
							return;
						}else {
							try {
								JSONObject json = new JSONObject(result);
								//返回状态码
								String code = json.optString("code");
								// Clearing before reading "coupanlist" means a reply with no such
								// object throws after the clear, and the catch then shows the
								// empty view.
								mList.clear();
								JSONObject arrayCoupon = json.getJSONObject("coupanlist");
								JSONArray sortArray = arrayCoupon.getJSONArray("sort");
								// Any code other than "0" adds nothing, so the empty view is
								// shown.
								if ("0".equals(code)) {
									for (int i = 0; i < sortArray.length(); i++) {
										// Each entry of "sort" names a key of "coupanlist" that
										// holds an array, and groups are appended in that order.
										// For example, sort ["a","b"] reads coupanlist.a and then
										// coupanlist.b.
										JSONArray array = arrayCoupon.getJSONArray((String) sortArray.get(i));
										for (int j = 0; j < array.length(); j++) {
											// getString throws when a field is absent, which jumps
											// to the catch and shows the empty view.
											JSONObject jsonArray = array.getJSONObject(j);
											Coupon entity = new Coupon();
											entity.setValid_date(jsonArray.getString("createtime"));
											entity.setCoupan_url(jsonArray.getString("coupan_url"));
											entity.setCreatetime(jsonArray.getString("createtime"));
											entity.setId(jsonArray.getString("id"));
											entity.setName(jsonArray.getString("title"));
											entity.setUsetime(jsonArray.getString("use_time"));
									    	mList.add(entity);
								    	}
									}
								}
								if (mList.size() == 0) {
									mEmpty.setVisibility(View.VISIBLE);
									mListView.setVisibility(View.GONE);
								}else {
									mEmpty.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
								}
								// A fresh adapter over the same mList is set instead of notifying
								// the existing one.
								mUsedCouponAdapter = new UsedCouponAdapter(context, mList);
								mListView.setAdapter(mUsedCouponAdapter);
							} catch (JSONException e) {
								e.printStackTrace();
								mEmpty.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}
						}
					}
				},context).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			// With no network, only a toast is shown and no request is made.
			AppUtil.showLongToast(context, context.getResources().getString(R.string.common_check_net_yes_or_no));
		}
		
	}
	
	@Override
	public void refreshView() {
	}
}
