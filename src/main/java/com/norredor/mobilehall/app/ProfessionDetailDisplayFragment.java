/*
 * Shows one list of call, SMS or data-usage records in a pull-to-refresh list, or a no-data label
 * when the list is null or empty. A caller passes the full list to setCallData, setSMSData or
 * setFlowData, which keeps it, builds an adapter over only its first few items and enables pulling
 * from the end. Each pull then appends up to PAGING_COUNT more items from the kept list to that
 * adapter's data. Once nothing is left, the adapter is flagged and pulling is turned off.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.CallDetailAdatper;
import com.norredor.mobilehall.adapter.FlowDetailAdapter;
import com.norredor.mobilehall.adapter.SMSDetailAdapter;
import com.norredor.mobilehall.entity.CallDetail;
import com.norredor.mobilehall.entity.FlowDetail;
import com.norredor.mobilehall.entity.SMSDetail;

import java.util.ArrayList;

public class ProfessionDetailDisplayFragment extends Fragment {

	private TextView mNoData;
	private PullToRefreshListView mDisplay;
	private View mRoot;

	private CallDetailAdatper mCallAdapter;
	private SMSDetailAdapter mSMSAdapter;
	private FlowDetailAdapter mFlowAdapter;

	private ArrayList<CallDetail> callDetails;
	private ArrayList<SMSDetail> smsDetails;
	private ArrayList<FlowDetail> flowDetails;

	private TextView mNoMore;

	/**
	 * Number of items appended per pull, and the first page size for SMS records only.
	 */
	public static final int PAGING_COUNT = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_profession_detail_child,
				container, false);

		// Views must be looked up before the listener and mode are set on them, so this order
		// matters.
		findViewById();
		setListener();
		init();

		return mRoot;
	}

	private void findViewById() {
		mNoData = (TextView) mRoot
				.findViewById(R.id.profession_detail_child_no_data);
		mDisplay = (PullToRefreshListView) mRoot
				.findViewById(R.id.profession_detail_child_display);
	}

	private void setListener() {
		mDisplay.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page is appended after a fixed 1000 ms delay, posted to the list view,
				// rather than at once.
				mDisplay.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Call records are checked first, then SMS, then data usage; a kept list
						// paginates only while its adapter shows fewer items than it holds.
						if (callDetails != null
								&& mCallAdapter.getCount() < callDetails
										.size()) {
							// Clamps the new end index to the list size. For example, with 5 shown
							// and 12 held, 5 + 10 = 15 exceeds 12, so count becomes 12 and items 5
							// to 11 are appended.
							int count = mCallAdapter.getCount()
									+ PAGING_COUNT > callDetails.size() ? callDetails
									.size() : mCallAdapter.getCount()
									+ PAGING_COUNT;
							ArrayList<CallDetail> datas = mCallAdapter
									.getData();
							// The adapter's current size is the start index, so only items not yet
							// shown are copied.
							datas.addAll((ArrayList<CallDetail>) getSubList(
									callDetails, datas.size(), count));
							mCallAdapter.setData(datas);
							mDisplay.onRefreshComplete();

							mCallAdapter.notifyDataSetChanged();

						} else if (smsDetails != null
								&& mSMSAdapter.getCount() < smsDetails.size()) {
							int count = mSMSAdapter.getCount() + PAGING_COUNT > smsDetails
									.size() ? smsDetails.size() : mSMSAdapter
									.getCount() + PAGING_COUNT;
							ArrayList<SMSDetail> datas = mSMSAdapter.getData();
							datas.addAll((ArrayList<SMSDetail>) getSubList(
									smsDetails, datas.size(), count));
							mSMSAdapter.setData(datas);
							mDisplay.onRefreshComplete();
							mSMSAdapter.notifyDataSetChanged();
						} else if (flowDetails != null
								&& mFlowAdapter.getCount() < flowDetails.size()) {
							int count = mFlowAdapter.getCount() + PAGING_COUNT > flowDetails
									.size() ? flowDetails.size()
									: mFlowAdapter.getCount() + PAGING_COUNT;
							ArrayList<FlowDetail> datas = mFlowAdapter
									.getData();
							datas.addAll((ArrayList<FlowDetail>) getSubList(
									flowDetails, datas.size(), count));
							mFlowAdapter.setData(datas);
							mDisplay.onRefreshComplete();
							mFlowAdapter.notifyDataSetChanged();
						} else {
							// The refresh indicator is cleared before the adapter is marked as
							// having no more items.
							mDisplay.onRefreshComplete();
							if (callDetails != null) {
								mCallAdapter.setNoMore(true);
							} else if (smsDetails != null) {
								mSMSAdapter.setNoMore(true);
							} else if (flowDetails != null) {
								mFlowAdapter.setNoMore(true);
							}
							// Disabling pull stops further refreshes until a setter turns
							// PULL_FROM_END back on.
							mDisplay.setMode(PullToRefreshBase.Mode.DISABLED);
						}
					}
				}, 1000);
			}

		});
	}

	private void init() {
		// Pulling stays off until one of the data setters is called.
		mDisplay.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * 设置通话记录数据
	 * 
	 * @param callDetails
	 */
	public void setCallData(ArrayList<CallDetail> callDetails) {
		// The mode is switched on even when the list turns out to be null or empty.
		mDisplay.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.callDetails = callDetails;
		if (callDetails != null && callDetails.size() > 0) {
			// Call records start with at most 5 items; later pages add 10 each.
			if (callDetails.size() > 5) {
				ArrayList<CallDetail> datas = (ArrayList<CallDetail>) getSubList(
						callDetails, 0, 5);
				mCallAdapter = new CallDetailAdatper(getContext(), datas);
			} else {
				mCallAdapter = new CallDetailAdatper(getContext(), callDetails);
			}

			mDisplay.setAdapter(mCallAdapter);
			mCallAdapter.notifyDataSetChanged();
			mDisplay.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		} else {
			mNoData.setVisibility(View.VISIBLE);
			mDisplay.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置短信数据
	 * 
	 * @param smsDetails
	 */
	public void setSMSData(ArrayList<SMSDetail> smsDetails) {
		mDisplay.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		this.smsDetails = smsDetails;
		if (smsDetails != null && smsDetails.size() > 0) {
			// SMS records start with a full page of PAGING_COUNT items, unlike the other two
			// kinds.
			if (smsDetails.size() > PAGING_COUNT) {
				ArrayList<SMSDetail> datas = (ArrayList<SMSDetail>) getSubList(
						smsDetails, 0, PAGING_COUNT);
				mSMSAdapter = new SMSDetailAdapter(getContext(), datas);
			} else {
				mSMSAdapter = new SMSDetailAdapter(getContext(), smsDetails);
			}
			mDisplay.setAdapter(mSMSAdapter);
			mSMSAdapter.notifyDataSetChanged();
			mDisplay.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		} else {
			mNoData.setVisibility(View.VISIBLE);
			mDisplay.setVisibility(View.GONE);
		}
	}

	/**
	 * 流量记录
	 * 
	 * @param flowDetails
	 */
	public void setFlowData(ArrayList<FlowDetail> flowDetails) {
		mDisplay.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		this.flowDetails = flowDetails;

		if (flowDetails != null && flowDetails.size() > 0) {
			// Data-usage records also start with at most 5 items.
			if (flowDetails.size() > 5) {
				ArrayList<FlowDetail> datas = (ArrayList<FlowDetail>) getSubList(
						flowDetails, 0, 5);
				mFlowAdapter = new FlowDetailAdapter(getContext(), datas);
			} else {
				mFlowAdapter = new FlowDetailAdapter(getContext(), flowDetails);
			}

			mDisplay.setAdapter(mFlowAdapter);
			mFlowAdapter.notifyDataSetChanged();
			mDisplay.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		} else {

			mNoData.setVisibility(View.VISIBLE);
			mDisplay.setVisibility(View.GONE);
		}

	}

	/**
	 * Copies the items at from up to but not including to into a new list. There is no bounds
	 * check, so callers clamp to at the list size.
	 */
	private ArrayList<?> getSubList(ArrayList<?> array, int from, int to) {
		ArrayList<Object> subList = new ArrayList<>();
		for (int i = from; i < to; i++) {
			subList.add(array.get(i));
		}
		return subList;
	}

}
