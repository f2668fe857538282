/*
 * Shows one month's recharge records in a list whose height is stretched to fit all rows. The
 * owning activity passes a raw JSON reply to setData. setData turns each element of
 * data.rechargeList into a QueryRechargeRecordsItem with Gson, refreshes the adapter over the
 * shared srcIn list and then resizes the list view.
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
import com.google.gson.JsonSyntaxException;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.QueryRechargeRecordsAdapter;
import com.norredor.mobilehall.entity.QueryRechargeRecordsItem;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryRechargeRecordsFragment extends Fragment
{
	private TextView txtFF;
	private TextView txtFS;
	private TextView txtFT;
	private ListView listFirst;
	private QueryRechargeRecordsAdapter firstAdapter;

	/**
	 * Backing list shared with firstAdapter. It is cleared and refilled in place, never replaced,
	 * so the adapter keeps seeing the same object.
	 */
	private List<QueryRechargeRecordsItem> srcIn;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View viewRoot = inflater.inflate(R.layout.fragment_query_recharge_records, container, false);

		txtFF = (TextView) viewRoot.findViewById(R.id.txt_ff);
		txtFS = (TextView) viewRoot.findViewById(R.id.txt_fs);
		txtFT = (TextView) viewRoot.findViewById(R.id.txt_ft);
		listFirst = (ListView) viewRoot.findViewById(R.id.list_first);
		txtFF.setText(this.getResources().getString(R.string.query_recharge_records_date));
		txtFS.setText(this.getResources().getString(R.string.query_recharge_records_way));
		txtFT.setText(this.getResources().getString(R.string.query_recharge_records_money));

		srcIn = new ArrayList<>();
		firstAdapter = new QueryRechargeRecordsAdapter(getActivity(), srcIn);
		listFirst.setAdapter(firstAdapter);

		return viewRoot;
	}

	public void setData(String result)
	{
		if (result == null)
		{
			AppUtil.showLongToast(getActivity(), this.getResources().getString(R.string.common_server_back_null));
		}
		else
		{
			try
			{
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
				if (code != null && code.equals("0"))
				{
					JSONArray rechargeList = response.optJSONObject("data").optJSONArray("rechargeList");
					// When rechargeList is missing or empty, the old rows are not cleared, so the
					// page keeps what it showed before and only refreshes.
					if (rechargeList != null && rechargeList.length() > 0)
					{
						srcIn.clear();

						for (int n = 0; n < rechargeList.length(); n++)
						{
							// An element that fails to parse is skipped, and the remaining
							// elements are still added.
							try
							{
								JSONObject item = rechargeList.getJSONObject(n);
								Gson mGson = new Gson();
								srcIn.add(mGson.fromJson(item.toString(), QueryRechargeRecordsItem.class));
							}
							catch (JSONException | JsonSyntaxException e)
							{
								e.printStackTrace();
							}
						}
					}
					firstAdapter.notifyDataSetChanged();
					setFirstListHeight();
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

		}
	}

	/**
	 * Sets the list height to the first row's height times the row count, plus one divider between
	 * each pair of rows. For example, 3 rows of 60 px with 2 px dividers give 60 × 3 + 2 × 2 = 184
	 * px. Every row is taken to be as tall as the first.
	 */
	public void setFirstListHeight()
	{
		ListAdapter listAdapter = listFirst.getAdapter();
		if (listAdapter != null && listAdapter.getCount() > 0)
		{
			View listItem = listAdapter.getView(0, null, listFirst);
			// A spec of 0 means UNSPECIFIED in both directions, so the row reports its natural
			// height.
			listItem.measure(0, 0);
			ViewGroup.LayoutParams params = listFirst.getLayoutParams();
			params.height = listItem.getMeasuredHeight() * srcIn.size() + listFirst.getDividerHeight() * (srcIn.size() - 1);
			listFirst.setLayoutParams(params);
		}
	}
}
