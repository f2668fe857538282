/*
 * Shows one month of account detail as two lists, deposits from rechargeList and expenses from
 * resultList, each with column headers and a total. The owning activity passes the raw
 * queryInAndOut reply to setData, which parses both totals from cents, rebuilds both backing lists
 * with Gson and resizes each ListView to fit all its rows. onCreateView must have run before
 * setData, since setData writes to the views, lists and adapters created there.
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
import com.norredor.mobilehall.adapter.BuyedInCheckDetailAdapter;
import com.norredor.mobilehall.adapter.BuyedOutCheckDetailAdapter;
import com.norredor.mobilehall.entity.BuyedInCheckDetailItem;
import com.norredor.mobilehall.entity.BuyedOutCheckDetailItem;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyedCheckDetailFragment extends Fragment {

    /**
     * Backing lists shared with the adapters; setData changes them in place and then notifies the
     * adapters, so these list objects must not be replaced.
     */
    private List<BuyedInCheckDetailItem> srcIn;
    private List<BuyedOutCheckDetailItem> srcOut;
    private BuyedInCheckDetailAdapter firstAdapter;
    private BuyedOutCheckDetailAdapter secondAdapter;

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

    /**
     * Both tables get the same month, amount and business-type column headers; only the titles
     * differ.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.fragment_check_detail, container, false);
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
        txtTitleFirst.setText(getResources().getString(R.string.buyedcheck_deposit));
        txtTitleSecond.setText(getResources().getString(R.string.buyedcheck_expend));
        txtFF.setText(getResources().getString(R.string.buyedcheck_month));
        txtSF.setText(getResources().getString(R.string.buyedcheck_month));
        txtFS.setText(getResources().getString(R.string.buyedcheck_money));
        txtSS.setText(getResources().getString(R.string.buyedcheck_money));
        txtFT.setText(getResources().getString(R.string.buyedcheck_business_type));
        txtST.setText(getResources().getString(R.string.buyedcheck_business_type));

        srcIn = new ArrayList<BuyedInCheckDetailItem>();
        srcOut = new ArrayList<BuyedOutCheckDetailItem>();
        firstAdapter = new BuyedInCheckDetailAdapter(getActivity(), srcIn);
        secondAdapter = new BuyedOutCheckDetailAdapter(getActivity(), srcOut);
        listFirst.setAdapter(firstAdapter);
        listSecond.setAdapter(secondAdapter);

        return viewRoot;
    }

    /**
     * A reply whose code is not "0" leaves the page unchanged without any message.
     */
    public void setData(String result) {
        if(result == null) {
            AppUtil.showLongToast(getActivity(), getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                if(code != null && code.equals("0")) {
                    JSONObject data = response.optJSONObject("data");
                    JSONArray rechargeList = data.optJSONArray("rechargeList");
                    JSONArray resultList = data.optJSONArray("resultList");
                    String recharge = data.optString("recharge");
                    String charge = data.optString("charge");
                    // optString yields "" for a missing key, so an absent total keeps the previous
                    // text. The value is in cents: "300" becomes 3.0 before formatting.
                    if(!recharge.isEmpty()) {
                        txtSumFirst.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(recharge) / 100f)));
                    }
                    if(!charge.isEmpty()) {
                        txtSumSecond.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(charge) / 100f)));
                    }

                    // The list is cleared before refilling, so a second reply for the same page
                    // replaces its rows instead of adding to them.
                    srcIn.clear();
                    if(rechargeList != null && rechargeList.length() > 0) {
                        for (int n = 0; n < rechargeList.length(); n++) {
                            // The catch is per item: one unreadable entry is skipped and the rest
                            // are still added.
                            try {
                                JSONObject item = rechargeList.getJSONObject(n);
                                Gson mGson = new Gson();
                                srcIn.add(mGson.fromJson(item.toString(), BuyedInCheckDetailItem.class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    srcOut.clear();
                    if(resultList != null && resultList.length() > 0) {
                        for (int n = 0; n < resultList.length(); n++) {
                            try {
                                JSONObject item = resultList.getJSONObject(n);
                                Gson mGson = new Gson();
                                srcOut.add(mGson.fromJson(item.toString(), BuyedOutCheckDetailItem.class));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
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
     * Sizes the deposit list so that every row shows without the list scrolling. measure(0, 0)
     * measures the first row with an unspecified size. Height is rowHeight × n plus divider × (n −
     * 1); for example, 4 rows of 50px with 1px dividers give 203. Every row is assumed to be as
     * tall as the first, and an empty list returns without resizing.
     */
    public void setFirstListHeight(){
        ListAdapter listAdapter = listFirst.getAdapter();
        if (listAdapter == null || listAdapter.getCount() <= 0){
            return;
        }
        View listItem = listAdapter.getView(0,null, listFirst);
        listItem.measure(0, 0);
        ViewGroup.LayoutParams params = listFirst.getLayoutParams();
        params.height = listItem.getMeasuredHeight() * srcIn.size()
                + listFirst.getDividerHeight() * (srcIn.size() - 1);
        listFirst.setLayoutParams(params);
    }

    /**
     * Same sizing rule as setFirstListHeight, applied to the expense list and srcOut.
     */
    public void setSecondListHeight(){
        ListAdapter listAdapter = listSecond.getAdapter();
        if (listAdapter == null || listAdapter.getCount() <= 0){
            return;
        }
        View listItem = listAdapter.getView(0,null, listSecond);
        listItem.measure(0, 0);
        ViewGroup.LayoutParams params = listSecond.getLayoutParams();
        params.height = listItem.getMeasuredHeight() * srcOut.size()
                + listSecond.getDividerHeight() * (srcOut.size() - 1);
        listSecond.setLayoutParams(params);
    }
}
