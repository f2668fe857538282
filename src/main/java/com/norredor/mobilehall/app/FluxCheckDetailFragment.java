/*
 * Shows one month's detail as two lists, received and given, each with column headers and a total.
 * onCreateView inflates the views, writes fixed header texts, and binds one adapter to each of the
 * srcIn and srcOut lists. setData later refills those same lists from a server reply, notifies the
 * adapters, and resizes each ListView to the height of all its rows. setData writes to views set
 * in onCreateView, so it relies on that having run first.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.FluxCheckDetailAdapter;
import com.norredor.mobilehall.entity.FluxCheckDetailItem;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FluxCheckDetailFragment extends Fragment {

	private TextView txtTitleFirst;
	private TextView txtTitleSecond;
	private TextView txtFF;
	private TextView txtFS;
	private TextView txtFT;
	private TextView txtSF;
	private TextView txtSS;
	private TextView txtST;
	private TextView txtSumFirst;
	private TextView txtSumSecond;
	private ListView listFirst;
	private ListView listSecond;

	private FluxCheckDetailAdapter firstAdapter;
	private FluxCheckDetailAdapter secondAdapter;

	/**
	 * Backing rows for the received and given lists. setData clears and refills these same objects
	 * instead of replacing them, so the adapters built on them see new rows after
	 * notifyDataSetChanged.
	 */
	private List<FluxCheckDetailItem> srcIn;
	private List<FluxCheckDetailItem> srcOut;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.fragment_flux_check_detail, container, false);

		txtTitleFirst = (TextView) viewRoot.findViewById(R.id.txt_title_first);
		txtTitleSecond = (TextView) viewRoot.findViewById(R.id.txt_title_second);
		txtFF = (TextView) viewRoot.findViewById(R.id.txt_ff);
		txtFS = (TextView) viewRoot.findViewById(R.id.txt_fs);
		txtFT = (TextView) viewRoot.findViewById(R.id.txt_ft);
		txtSF = (TextView) viewRoot.findViewById(R.id.txt_sf);
		txtSS = (TextView) viewRoot.findViewById(R.id.txt_ss);
		txtST = (TextView) viewRoot.findViewById(R.id.txt_st);
		txtSumFirst = (TextView) viewRoot.findViewById(R.id.txt_sum_first);
		txtSumSecond = (TextView) viewRoot.findViewById(R.id.txt_sum_second);

		listFirst = (ListView) viewRoot.findViewById(R.id.list_first);
		listSecond = (ListView) viewRoot.findViewById(R.id.list_second);

		txtTitleFirst.setText(getResources().getString(R.string.flux_account_detail_receive_flux));
		txtTitleSecond.setText(getResources().getString(R.string.flux_account_detail_flux_given));

		txtFF.setText(getResources().getString(R.string.flux_account_detail_date));
		txtSF.setText(getResources().getString(R.string.flux_account_detail_date));

		txtFS.setText(getResources().getString(R.string.flux_account_detail_size));
		txtSS.setText(getResources().getString(R.string.flux_account_detail_size));

		txtFT.setText(getResources().getString(R.string.flux_account_detail_remark));
		txtST.setText(getResources().getString(R.string.flux_account_detail_remark));

		srcIn = new ArrayList<>();
		srcOut = new ArrayList<>();
		firstAdapter = new FluxCheckDetailAdapter(getActivity(), srcIn);
		secondAdapter = new FluxCheckDetailAdapter(getActivity(), srcOut);
		listFirst.setAdapter(firstAdapter);
		listSecond.setAdapter(secondAdapter);
		return viewRoot;
	}

	/**
	 * A reply whose code is not "0" changes nothing and shows nothing.
	 */
	public void setData(String result) {
		if (result == null) {
			AppUtil.showLongToast(getActivity(), getResources().getString(R.string.common_server_back_null));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
				if (code != null && code.equals("0")) {
					JSONObject data = response.optJSONObject("data");
					JSONArray dataInList = data.optJSONArray("dataInList");
					JSONArray dataOutList = data.optJSONArray("dataOutList");
					String sumIn = data.optString("sumIn");
					String sumOut = data.optString("sumOut");
					// The totals are written before the lists are checked, so they update even
					// when both lists are empty.
					txtSumFirst.setText(StringUtil.trimToStandard(sumIn));
					txtSumSecond.setText(StringUtil.trimToStandard(sumOut));
					// A list is replaced only when the new array has entries; an empty or absent
					// array leaves the previous month's rows in place.
					if (dataInList != null && dataInList.length() > 0) {
						srcIn.clear();
						for (int n = 0; n < dataInList.length(); n++) {
							try {
								// An entry that is not a JSON object throws here and is skipped;
								// the rest are still converted.
								JSONObject item = dataInList.getJSONObject(n);
								Gson mGson = new Gson();
								// Gson maps the item's JSON text onto FluxCheckDetailItem fields.
								srcIn.add(mGson.fromJson(item.toString(), FluxCheckDetailItem.class));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					if (dataOutList != null && dataOutList.length() > 0) {
						srcOut.clear();
						for (int n = 0; n < dataOutList.length(); n++) {
							try {
								JSONObject item = dataOutList.getJSONObject(n);
								Gson mGson = new Gson();
								srcOut.add(mGson.fromJson(item.toString(), FluxCheckDetailItem.class));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					firstAdapter.notifyDataSetChanged();
					secondAdapter.notifyDataSetChanged();
					// The heights are set after notifying the adapters, so they count the rows
					// just loaded.
					setFirstListHeight();
					setSecondListHeight();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sizes the list to show every row without scrolling itself. It measures row 0 unconstrained
	 * and assumes all rows share its height. For 3 rows of 60px with 2px dividers, the height is
	 * 60*3 + 2*2 = 184. With no rows, the height is left unchanged.
	 */
	public void setFirstListHeight() {
		ListAdapter listAdapter = listFirst.getAdapter();
		if (listAdapter != null && listAdapter.getCount() > 0) {
			View listItem = listAdapter.getView(0, null, listFirst);
			listItem.measure(0, 0);
			ViewGroup.LayoutParams params = listFirst.getLayoutParams();
			params.height = listItem.getMeasuredHeight() * srcIn.size() + listFirst.getDividerHeight() * (srcIn.size() - 1);
			listFirst.setLayoutParams(params);
		}
	}

	/**
	 * Same sizing as setFirstListHeight, applied to the given list and srcOut.
	 */
	public void setSecondListHeight() {
		ListAdapter listAdapter = listSecond.getAdapter();
		if (listAdapter != null && listAdapter.getCount() > 0) {
			View listItem = listAdapter.getView(0, null, listSecond);
			listItem.measure(0, 0);
			ViewGroup.LayoutParams params = listSecond.getLayoutParams();
			params.height = listItem.getMeasuredHeight() * srcOut.size() + listSecond.getDividerHeight() * (srcOut.size() - 1);
			listSecond.setLayoutParams(params);
		}
	}

}
