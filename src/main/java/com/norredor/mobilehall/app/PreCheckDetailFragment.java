/*
 * Shows one month of recharge and consumption detail as two lists, each with its total.
 * onCreateView creates the views, the two source lists and their adapters. setData later parses a
 * server reply, rebuilds both source lists with Gson, notifies the adapters and then resizes each
 * ListView to its row count. setData writes to views, so it needs onCreateView to have run first;
 * the activity keeps all three pages retained for this reason.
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
import com.norredor.mobilehall.adapter.PreInCheckDetailAdapter;
import com.norredor.mobilehall.adapter.PreOutCheckDetailAdapter;
import com.norredor.mobilehall.entity.PreInCheckDetailItem;
import com.norredor.mobilehall.entity.PreOutCheckDetailItem;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreCheckDetailFragment extends Fragment {

	private TextView txtTitleFirst, txtTitleSecond, txtFF, txtFS, txtFT, txtSF,
			txtSS, txtST, txtSumFirst, txtSumSecond;
	private ListView listFirst, listSecond;

	private PreInCheckDetailAdapter firstAdapter;
	private PreOutCheckDetailAdapter secondAdapter;

	/**
	 * Backing lists owned by the adapters; setData clears and refills them in place rather than
	 * replacing them, so the adapters keep seeing the same lists.
	 */
	private List<PreInCheckDetailItem> srcIn;
	private List<PreOutCheckDetailItem> srcOut;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.fragment_check_detail,
				container, false);

		txtTitleFirst = (TextView) viewRoot.findViewById(R.id.txt_title_first);
		txtTitleSecond = (TextView) viewRoot
				.findViewById(R.id.txt_title_second);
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

		txtTitleFirst.setText(getResources().getString(
				R.string.pre_detail_deposit));
		txtTitleSecond.setText(getResources().getString(
				R.string.pre_detail_expend));

		txtFF.setText(getResources().getString(R.string.pre_detail_date));
		txtSF.setText(getResources().getString(R.string.pre_detail_date));
		txtFS.setText(getResources().getString(R.string.pre_detail_money));
		txtSS.setText(getResources().getString(R.string.pre_detail_money));
		txtFT.setText(getResources().getString(R.string.pre_detail_project));
		txtST.setText(getResources().getString(R.string.pre_detail_project));

		srcIn = new ArrayList<PreInCheckDetailItem>();
		srcOut = new ArrayList<PreOutCheckDetailItem>();

		firstAdapter = new PreInCheckDetailAdapter(getActivity(), srcIn);
		secondAdapter = new PreOutCheckDetailAdapter(getActivity(), srcOut);

		listFirst.setAdapter(firstAdapter);
		listSecond.setAdapter(secondAdapter);

		return viewRoot;
	}

	/**
	 * Handles a reply and changes nothing when its code is not "0", and no message is shown in
	 * that case. A JSON parse failure is printed and also leaves the page unchanged.
	 */
	public void setData(String result) {
		if (result == null) {
			AppUtil.showLongToast(
					getActivity(),
					getResources().getString(R.string.common_server_back_null));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
				if (code != null && code.equals("0")) {
					JSONArray rechargeList = response.optJSONArray("rechargeList");
					JSONArray consumeList = response.optJSONArray("consumeList");

					String recharge = response.optString("recharge", "0");
					String consume = response.optString("consume", "0");

					// Both totals are counts of hundredths, for example "350" becomes 3.5.
					// A missing key is read as "0".
					txtSumFirst.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(recharge)/100)));
					txtSumSecond.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(consume)/100)));

					// Rows are cleared for every reply, so a missing or empty list shows no rows.
					srcIn.clear();
					if (rechargeList != null && rechargeList.length() > 0) {
						// An entry that is not a JSON object is skipped after printing its trace,
						// and the remaining entries still load.
						for (int n = 0; n < rechargeList.length(); n++) {
							try {
								JSONObject item = rechargeList.getJSONObject(n);
								// Each entry is re-serialized and mapped by Gson onto the item
								// class by field name.
								Gson mGson = new Gson();
								srcIn.add(mGson.fromJson(item.toString(),
										PreInCheckDetailItem.class));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					srcOut.clear();
					if (consumeList != null && consumeList.length() > 0) {
						for (int n = 0; n < consumeList.length(); n++) {
							try {
								JSONObject item = consumeList.getJSONObject(n);
								Gson mGson = new Gson();
								srcOut.add(mGson.fromJson(item.toString(),
										PreOutCheckDetailItem.class));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// Adapters are notified only after both lists are rebuilt, before the heights
					// are computed from the new sizes.
					firstAdapter.notifyDataSetChanged();
					secondAdapter.notifyDataSetChanged();

					setFirstListHeight();
					setSecondListHeight();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sizes the list to show every row. The first row is measured with unspecified specs, and its
	 * height is multiplied by the row count, with one divider between each pair of rows. For
	 * example, 4 rows of 60 px with 2 px dividers give 240 + 6 = 246. Every row is taken to be as
	 * tall as the first. With no rows the method returns early and leaves the earlier height in
	 * place.
	 */
	public void setFirstListHeight() {
		ListAdapter listAdapter = listFirst.getAdapter();
		if (listAdapter == null || listAdapter.getCount() <= 0)
			return;
		View listItem = listAdapter.getView(0, null, listFirst);
		listItem.measure(0, 0);
		ViewGroup.LayoutParams params = listFirst.getLayoutParams();
		params.height = listItem.getMeasuredHeight() * (srcIn.size())
				+ listFirst.getDividerHeight() * (srcIn.size() - 1);
		listFirst.setLayoutParams(params);
	}

	/**
	 * Same sizing as setFirstListHeight, applied to the consumption list and srcOut.
	 */
	public void setSecondListHeight() {
		ListAdapter listAdapter = listSecond.getAdapter();
		if (listAdapter == null || listAdapter.getCount() <= 0)
			return;
		View listItem = listAdapter.getView(0, null, listSecond);
		listItem.measure(0, 0);
		ViewGroup.LayoutParams params = listSecond.getLayoutParams();
		params.height = listItem.getMeasuredHeight() * (srcOut.size())
				+ listSecond.getDividerHeight() * (srcOut.size() - 1);
		listSecond.setLayoutParams(params);
	}

}
