/*
 * Loads the signed-in user's coupon list from the server each time the fragment's view is built,
 * and shows it in a list or, when no coupons come back, in an empty-state view. initView inflates
 * the layout and keeps the list, the empty view and the progress overlay. It then calls
 * requestData at once, which posts the request with the stored phone and token and a use flag of
 * "1". An anonymous listener handles the reply: it flattens the grouped coupons into mList and
 * hands that to a new adapter. refreshView does nothing.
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
import com.norredor.mobilehall.adapter.UnUsedCouponAdapter;
import com.norredor.mobilehall.entity.Coupon;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnUsedCouponFragment extends BaseFragment {

    private ListView mListView;
    private UnUsedCouponAdapter mUnUsedCouponAdapter;
    private ViewGroup mProcess;
    private View mEmpty;
    /**
     * Replaced with a new list on every non-empty reply, so coupons never pile up across requests.
     */
    private ArrayList<Coupon> mList;

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_unused_coupon, container, false);
        // 初始化view
        mListView = (ListView) view.findViewById(R.id.listview);
        mEmpty = view.findViewById(R.id.unsed_display_empty);
        mProcess = (ViewGroup) view.findViewById(R.id.layout_progressBar);
        initData();
        return view;
    }

    private void initData() {
        requestData();
    }

    private void requestData() {
        // Offline, only a toast is shown; the progress overlay stays hidden and the list and empty
        // view keep their layout state.
        if (NetUtil.checkNetStatus(context)) {
            try {
                mProcess.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                json.put("cmd", "messagecenterlist");
                json.put("phone", DatabaseManager.getInstance(context).getUserName());
                json.put("token", DatabaseManager.getInstance(context).getUserToken());
                json.put("messagetype", "coupanlist");
                json.put("use", "1");
                new HttpAsyncTask("https://ss.mobile.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        // Hidden first so the overlay goes away on every reply, including empty or
                        // unparseable ones.
                        mProcess.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(result)) {
                            AppUtil.showLongToast(context, context.getResources().getString(R.string.common_server_back_null));
                        } else {
                            try {
                                mList = new ArrayList<Coupon>();
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                // The coupanlist object and its sort array are read before the
                                // code is checked. A reply lacking either one jumps to the catch,
                                // which only logs it and leaves the list and empty view untouched.
                                JSONObject arrayCoupon = response.getJSONObject("coupanlist");
                                JSONArray sortArray = arrayCoupon.getJSONArray("sort");
                                // With a non-zero code the loops are skipped, mList stays empty
                                // and the empty view is shown.
                                if ("0".equals(code)) {
                                    // sort gives the group keys in display order, and each key
                                    // names an array of coupon objects inside coupanlist. Each
                                    // sort entry must be a string. For sort ["a","b"] with two
                                    // coupons under a and one under b, mList ends up as a0, a1,
                                    // b0.
                                    for (int i = 0; i < sortArray.length(); i++) {
                                        JSONArray array1 = arrayCoupon.getJSONArray((String) sortArray.get(i));
                                        for (int j = 0; j < array1.length(); j++) {
                                            JSONObject item = array1.getJSONObject(j);
                                            Coupon coupon = new Coupon();
                                            coupon.setValid_date(item.getString("createtime"));
                                            coupon.setCoupan_url(item.getString("coupan_url"));
                                            coupon.setCreatetime(item.getString("createtime"));
                                            coupon.setId(item.getString("id"));
                                            mList.add(coupon);
                                        }
                                    }
                                }

                                // An empty list hides the ListView and shows the empty view;
                                // otherwise the reverse.
                                if (mList.size() == 0) {
                                    mEmpty.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                } else {
                                    mEmpty.setVisibility(View.GONE);
                                    mListView.setVisibility(View.VISIBLE);
                                }
                                // A fresh adapter is built around the new list on each reply
                                // instead of updating an existing one.
                                mUnUsedCouponAdapter = new UnUsedCouponAdapter(context, mList);
                                mListView.setAdapter(mUnUsedCouponAdapter);
                                mUnUsedCouponAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, context).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(context, context.getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    @Override
    public void refreshView() {

    }

}
