/*
 * Shows the signed-in user's name and number from DatabaseManager, plus rows that open other
 * screens, and fills the balance and haibi rows from a directQueryBalance request. The request is
 * sent when the view is built and again on each pull-down, with the progress bar shown until
 * onFinished handles the reply. onFinished stores haibiTotal and haibiExpiring, which the haibi
 * row later passes to HaibiActivity. Until a successful reply sets haibiExpiring, tapping that row
 * only shows an error toast. The flow, recharge and package rows are hidden when the stored user
 * name is empty or does not start with "018".
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NavigationHelper;
import com.norredor.mobilehall.widget.CommonPullToRefreshScrollView;
import com.norredor.mobilehall.widget.RowViewMine;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的
 */
public class MineFragment extends BaseFragment implements View.OnClickListener,
		HttpAsyncTask.HttpListener {
	private TextView mName, mPhone;
	private RowViewMine mBalance, mHaibi, mFlow, mRecharge, mPackage, mWifi;
	private ViewGroup mProcessbar;
	private CommonPullToRefreshScrollView mScrollParent;
	/**
	 * Set only from a successful reply; while it is null or empty, the haibi row refuses to open
	 * its detail screen.
	 */
	private String haibiExpiring;
	private String haibiTotal;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initData reads view, so inflation must come first, and the request starts only after
		// initData has found mProcessbar.
		view = inflater.inflate(R.layout.fragment_mine, container, false);
		initData();
		requestDate();
		return view;
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		mName = (TextView) view.findViewById(R.id.mine_name);
		mPhone = (TextView) view.findViewById(R.id.mine_phone);
		mBalance = (RowViewMine) view.findViewById(R.id.mine_balance);
		mHaibi = (RowViewMine) view.findViewById(R.id.mine_haibi);
		mFlow = (RowViewMine) view.findViewById(R.id.mine_flow);
		mRecharge = (RowViewMine) view.findViewById(R.id.mine_recharge);
		mPackage = (RowViewMine) view.findViewById(R.id.mine_package);
		mWifi = (RowViewMine) view.findViewById(R.id.mine_wifi);

		mBalance.setOnClickListener(this);
		mHaibi.setOnClickListener(this);
		mFlow.setOnClickListener(this);
		mRecharge.setOnClickListener(this);
		mPackage.setOnClickListener(this);
		mWifi.setOnClickListener(this);
		view.findViewById(R.id.mine_order).setOnClickListener(this);
		view.findViewById(R.id.mine_setting).setOnClickListener(this);
		view.findViewById(R.id.mine_haibi).setOnClickListener(this);
		mProcessbar = (ViewGroup) view.findViewById(R.id.mine_processbar);
		mScrollParent = (CommonPullToRefreshScrollView) view
				.findViewById(R.id.mine_scroll_parent);

		mName.setText(DatabaseManager.getInstance(getActivity())
				.getUserUserName());
		mPhone.setText(DatabaseManager.getInstance(getActivity()).getUserName());
		mScrollParent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mScrollParent.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>(){
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The pull indicator is closed at once rather than on reply, and the progress bar
				// shown by requestDate marks the wait instead.
				mScrollParent.onRefreshComplete();
				requestDate();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}
		});

		String userName = DatabaseManager.getInstance(getActivity()).getUserName();
		// For example, a stored name "0181234" keeps the rows, while "0191234" or an empty name
		// hides the three rows and their divider line.
		if(TextUtils.isEmpty(userName) || !userName.startsWith("018")){
			mFlow.setVisibility(View.GONE);
			mRecharge.setVisibility(View.GONE);
			mPackage.setVisibility(View.GONE);
			view.findViewById(R.id.mine_commu_line).setVisibility(View.GONE);
		}
	}

	@Override
	public void refreshView() {

	}

	/*
	 * 我的页面信息查询
	 */
	private void requestDate() {
		try {
			JSONObject req = new JSONObject();
			// Phone and token both come from the stored user. The task is started before the
			// progress bar is shown, and onFinished hides it again.
			req.put("phone",DatabaseManager.getInstance(getActivity())
					.getUserName());
			req.put("cmd", "directQueryBalance");
			req.put("token", DatabaseManager.getInstance(getActivity())
					.getUserToken());
			new HttpAsyncTask("https://api.example/rqInvokeController", req,
					MineFragment.this, getActivity())
					.execute();
			mProcessbar.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.mine_balance:
				NavigationHelper.getInstance();
				NavigationHelper.startPay();
				break;
			case R.id.mine_haibi:
				if (TextUtils.isEmpty(haibiExpiring)) {
					AppUtil.showLongToast(getActivity(),
							R.string.new_main_mine_error);
					return;
				}
				Intent haibiIntent = new Intent(getActivity(),
						HaibiActivity.class);
				haibiIntent.putExtra("haibi_total", haibiTotal);
				haibiIntent.putExtra("haibi_expiring", haibiExpiring);
				startActivity(haibiIntent);
				break;
			case R.id.mine_recharge:
				Intent rechargeIntent = new Intent(getActivity(),
						RechargeActivity.class);
				startActivity(rechargeIntent);
				break;
			case R.id.mine_flow:
				Intent intent = new Intent(getActivity(), FlowActivity.class);
				startActivity(intent);
				break;
		case R.id.mine_package:
				Intent packageIntent = new Intent(getActivity(), MyTariffActivity.class);
				startActivity(packageIntent);
				break;
		case R.id.mine_wifi:
				Intent wifiDetailIntent = new Intent(getActivity(), WifiDetailActivity.class);
				startActivity(wifiDetailIntent);
				break;
			case R.id.mine_order:
				Intent queryOrderIntent = new Intent(getActivity(), QueryOrderActivity.class);
				queryOrderIntent.putExtra("type","type_vehicle");
				startActivity(queryOrderIntent);
				break;
			case R.id.mine_setting:
				// Request code 2 lets a result handler tell this launch apart from others.
				startActivityForResult(
						new Intent(context, SettingActivity.class),
						2);
				break;
			default:
				break;
		}
	}

	@Override
	public void onFinished(String result) {
		mProcessbar.setVisibility(View.GONE);
		if (TextUtils.isEmpty(result)) {
			AppUtil.showLongToast(getActivity(), R.string.common_server_back_null);
		} else {
			JSONObject resultObj;
			try {
				resultObj = new JSONObject(result);
				String code = resultObj.optString("code");
				if ("0".equals(code)) {
					// A missing fee or haibi falls back to "0". The fee is divided by 100, so
					// "1250" gives 12.5, which is passed to trimToStandard and shown after a "$"
					// sign.
					String balance = resultObj.optString("fee",
							"0");
					haibiTotal = resultObj.optString("haibi",
							"0");
					// fee comes in cents
					mBalance.setValue("$"
							+ StringUtil.trimToStandard(String.valueOf(Float
							.valueOf(balance) / 100f)));
					mHaibi.setValue(haibiTotal);
					// getString throws if this key is missing. In that case the catch below runs
					// after balance and haibi are already shown, and haibiExpiring keeps its
					// earlier value.
					haibiExpiring = resultObj.getString("haibi_expiring_next_month");
				} else {
					AppUtil.showLongToast(getActivity(),
							resultObj.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
