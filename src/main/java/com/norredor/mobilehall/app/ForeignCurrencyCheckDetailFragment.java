/*
 * Displays one month of haibi history as two lists, credited entries and consumed entries, each
 * with its total. onCreateView creates empty backing lists and binds them to the two adapters.
 * setData is called by the owning activity with a raw JSON reply; it refills those same list
 * objects, notifies the adapters and resizes each ListView to fit all its rows. setData writes
 * into views and lists created in onCreateView, so that must run first.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.ForeignCurrencyInAdapter;
import com.norredor.mobilehall.adapter.ForeignCurrencyOutAdapter;
import com.norredor.mobilehall.entity.ForeignCurrencyInItem;
import com.norredor.mobilehall.entity.ForeignCurrencyOutItem;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForeignCurrencyCheckDetailFragment extends Fragment{


	private TextView txtSumFirst,txtSumSecond;
	
	private ListView listFirst,listSecond;
	
	private ForeignCurrencyInAdapter firstAdapter;
	
	private ForeignCurrencyOutAdapter secondAdapter;
	
	private List<ForeignCurrencyInItem> srcIn;
	
	private List<ForeignCurrencyOutItem> srcOut;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewRoot = inflater.inflate(R.layout.fragment_foreign_currency, container,false);
		
		txtSumFirst = (TextView) viewRoot.findViewById(R.id.txt_sum_first);
		txtSumSecond = (TextView) viewRoot.findViewById(R.id.txt_sum_second);
		listFirst = (ListView) viewRoot.findViewById(R.id.list_first);
		listSecond = (ListView) viewRoot.findViewById(R.id.list_second);
		
		srcIn = new ArrayList<ForeignCurrencyInItem>();
		srcOut = new ArrayList<ForeignCurrencyOutItem>();
		
		firstAdapter = new ForeignCurrencyInAdapter(getActivity(), srcIn);
		secondAdapter = new ForeignCurrencyOutAdapter(getActivity(), srcOut);
		
		listFirst.setAdapter(firstAdapter);
		listSecond.setAdapter(secondAdapter);
		
		return viewRoot;
	}

	/**
	 * 解析json字符串并设置到adapter和list中去
	 * @param result json字符串
	 */
	public void setData(String result){
		// An empty reply shows a toast and changes nothing.
		if (TextUtils.isEmpty(result)) {
			AppUtil.showLongToast(getActivity(), getResources().getString(R.string.common_server_back_null));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
				if(code!=null && code.equals("0")){
					String haibirecharge = response.optString("haibirecharge");
					String haibiconsume = response.optString("haibiconsume");
					if (haibirecharge!=null && haibirecharge.length()>0) {
						// Totals update only when present; an absent total keeps whatever the view
						// already showed.
						txtSumFirst.setText(StringUtil.trimToStandard(haibirecharge));
					}

					if (haibiconsume!=null && haibiconsume.length()>0) {
						txtSumSecond.setText(StringUtil.trimToStandard(haibiconsume));
					}
					
					JSONArray acctListArray = response.optJSONArray("haibi_acct_detail_list");
					JSONArray outListArray = response.optJSONArray("haibiconsumeList");
					// Clearing happens only inside this branch, so a reply whose list is missing
					// or empty keeps the previous rows in place.
					if (acctListArray!=null&&acctListArray.length()>0) {
						srcIn.clear();
						for (int i = 0; i < acctListArray.length(); i++) {
							JSONObject jsonObject = acctListArray.getJSONObject(i);
							ForeignCurrencyInItem inItem = new ForeignCurrencyInItem();
							// getString throws if a field is missing. That ends parsing: rows
							// added so far stay in the source list, and the adapters are
							// notified in the catch block.
							inItem.begindate = jsonObject.getString("begindate");
							inItem.enddate = jsonObject.getString("enddate");
							inItem.money = jsonObject.getString("money");
							inItem.rest = jsonObject.getString("rest");
							inItem.chargereason = jsonObject.getString("chargereason");
							srcIn.add(inItem);
						}
					}
					
					if (outListArray!=null&&outListArray.length()>0) {
						srcOut.clear();
						for (int i = 0; i < outListArray.length(); i++) {
							JSONObject jsonObject = outListArray.getJSONObject(i);
							ForeignCurrencyOutItem outItem = new ForeignCurrencyOutItem();
							outItem.transtime = jsonObject.getString("transtime");
							outItem.haibi = jsonObject.getString("haibi");
							outItem.reason = jsonObject.getString("reason");
							srcOut.add(outItem);
						}
					}
					
					// The adapters hold the same list objects created in onCreateView, so
					// notifying them is enough to show the new rows.
					firstAdapter.notifyDataSetChanged();
					
					secondAdapter.notifyDataSetChanged();	
					
					setFirstListHeight();

					setSecondListHeight();
				}else{
					// A code other than "0" shows the empty-reply message, not a failure message.
					AppUtil.showLongToast(getActivity(), getResources().getString(R.string.common_server_back_null));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				firstAdapter.notifyDataSetChanged();
				secondAdapter.notifyDataSetChanged();
				setFirstListHeight();
				setSecondListHeight();
			}
		}
	}


	/**
	 * Gives the list a fixed height that holds all rows, using the first row's measured height for
	 * each one: n rows of height h with divider d take h*n + d*(n-1). For example, 3 rows of 40 px
	 * with a 1 px divider give 122 px. measure(0, 0) passes UNSPECIFIED on both axes, so the row
	 * reports its natural size. Nothing changes when the adapter is empty.
	 */
	public void setFirstListHeight() {
		ListAdapter listAdapter = listFirst.getAdapter();
		if (listAdapter != null && listAdapter.getCount()>0) {
			View listItem = listAdapter.getView(0, null, listFirst);
			listItem.measure(0, 0);
			ViewGroup.LayoutParams params = listFirst.getLayoutParams();
			params.height = listItem.getMeasuredHeight()*srcIn.size() + (listFirst.getDividerHeight() * (srcIn.size() - 1));
			listFirst.setLayoutParams(params);
		}
	}

	/**
	 * Same sizing as setFirstListHeight, with the row count taken from srcOut.
	 */
	public void setSecondListHeight() {
		ListAdapter listAdapter = listSecond.getAdapter();
		if (listAdapter != null && listAdapter.getCount()>0) {
			View listItem = listAdapter.getView(0, null, listSecond);
			listItem.measure(0, 0);
			ViewGroup.LayoutParams params = listSecond.getLayoutParams();
			params.height = listItem.getMeasuredHeight()*srcOut.size() + (listSecond.getDividerHeight() * (srcOut.size() - 1));
			listSecond.setLayoutParams(params);
		}

	}
}
