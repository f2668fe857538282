/*
 * Shows system and coupon messages in one expandable list. onCreate reads the last-read message
 * and coupon ids from the key-value store, sends a messagecenterlist request, and binds a
 * MessageAdapter to the two lists held in fields. When the reply has code "0", both groups are
 * parsed into temporary lists. The first id of each non-empty group is saved as both the last-read
 * and the newest id. The items are then appended to the adapter's lists and the adapter is
 * notified.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.MessageAdapter;
import com.norredor.mobilehall.entity.CouponMessage;
import com.norredor.mobilehall.entity.Message;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements HttpAsyncTask.HttpListener {
    private ExpandableListView mExpand;
    private MessageAdapter mAdapter;
    /**
     * The adapter holds these same list instances, so onFinished fills them with addAll instead of
     * replacing them.
     */
    private ArrayList<CouponMessage> couponMessages = new ArrayList<>();
    private ArrayList<Message> messages = new ArrayList<>();
    /**
     * Last-read ids stored by an earlier visit. They stay 0 when the stored value is missing or
     * not a number.
     */
    private int lastId = 0;
    private int lastCouponId = 0;
    private ViewGroup mProgressBar;
    private ExpandableListView mCouponExpand;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
    }

    private void initView() {
        initTitle();
        try {
            // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text.
            // The exception is ignored, so lastId keeps 0.
            lastId = Integer.parseInt(DatabaseManager.getInstance(mContext).getValue("last_read_message_id"));
        } catch (NumberFormatException e) {
        }
        try {
            lastCouponId = Integer.parseInt(DatabaseManager.getInstance(mContext).getValue("last_read_message_coupon_id"));
        } catch (NumberFormatException e) {
        }
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
        requestData();
        mExpand = (ExpandableListView) findViewById(R.id.message_expand);
        // The adapter gets the ids read above. This visit's reply later overwrites the stored
        // values with the newest ids, but the adapter keeps these.
        mAdapter = new MessageAdapter(mContext, messages, couponMessages, lastId, lastCouponId);
        mExpand.setAdapter(mAdapter);
        mExpand.setGroupIndicator(null);
    }

    /**
     * Asks for all message types starting at id 0 with a page size of 8, sending the stored user
     * name and token. A JSONException while building the body is only printed, and the spinner
     * stays visible.
     */
    private void requestData() {
        mProgressBar.setVisibility(View.VISIBLE);
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "messagecenterlist");
            json.put("id", 0);
            json.put("messagetype", "all");
            json.put("pagesize", 8);
            json.put("phone", DatabaseManager.getInstance(this).getUserName());
            json.put("token", DatabaseManager.getInstance(this).getUserToken());
            new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, MessageActivity.this, MessageActivity.this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initTitle() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageActivity.this.finish();
            }
        });

        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.message_title));
    }

    @Override
    public void onFinished(String result) {
        mProgressBar.setVisibility(View.GONE);
        // Only null counts as no reply. An empty string fails in the JSONObject constructor and
        // shows the message error toast.
        if (result == null) {
            AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject object = new JSONObject(result);
                String code = object.optString("code");
                if (code != null && code.equals("0")) {
                    // Parsing goes into temporary lists. A missing field makes getString or
                    // getJSONArray throw, which discards the whole reply and leaves the displayed
                    // lists unchanged.
                    ArrayList<Message> tempMessages = new ArrayList<>();
                    ArrayList<CouponMessage> tempCouponMessages = new ArrayList<>();
                    JSONArray array = object.getJSONArray("systemlist");
                    JSONObject arrayCoupon = object.getJSONObject("coupanlist");
                    // sort lists the keys of the coupon groups inside coupanlist, in display
                    // order. For example, sort ["a","b"] adds every item of coupanlist.a, then
                    // every item of coupanlist.b, into one flat list.
                    JSONArray sortArray = arrayCoupon.getJSONArray("sort");
                    if (sortArray.length() > 0) {
                        for (int i = 0; i < sortArray.length(); i++) {
                            JSONArray array1 = arrayCoupon.getJSONArray((String) sortArray.get(i));
                            for (int j = 0; j < array1.length(); j++) {
                                JSONObject item1 = array1.getJSONObject(j);
                                CouponMessage message = new CouponMessage();
                                message.setId(item1.getString("id"));
                                message.setCreatetime(item1.getString("createtime"));
                                message.setCoupan_name(item1.getString("coupan_name"));
                                message.setTitle(item1.getString("title"));
                                message.setCoupan_url(item1.getString("coupan_url"));
                                message.setBusiness_info(item1.getString("business_info"));
                                message.setBusiness_type(item1.getString("business_type"));
                                tempCouponMessages.add(message);
                            }
                        }
                    }
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Message message = new Message();
                        message.setId(item.getString("id"));
                        message.setContent(item.getString("content"));
                        message.setTitle(item.getString("title"));
                        message.setCell(item.getString("cell"));
                        // url is optional and becomes an empty string when absent; every other
                        // field here is required.
                        message.setUrl(item.optString("url"));
                        message.setCreatetime(item.getString("createtime"));
                        tempMessages.add(message);
                    }
                    // When both lists are empty, nothing is stored and the adapter is not
                    // notified. The first item of each list is taken as the newest and saved under
                    // both the last-read and the newest key.
                    if (tempMessages.size() > 0 || tempCouponMessages.size() > 0) {
                        if (tempMessages.size() > 0) {
                            DatabaseManager.getInstance(mContext).setKeyValueData("last_read_message_id", tempMessages.get(0).getId());
                            DatabaseManager.getInstance(mContext).setKeyValueData("newest_message_id", tempMessages.get(0).getId());
                        }
                        if (tempCouponMessages.size() > 0) {
                            DatabaseManager.getInstance(mContext).setKeyValueData("last_read_message_coupon_id", tempCouponMessages.get(0).getId());
                            DatabaseManager.getInstance(mContext).setKeyValueData("newest_message_coupon_id", tempCouponMessages.get(0).getId());
                        }
                        messages.addAll(tempMessages);
                        couponMessages.addAll(tempCouponMessages);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    AppUtil.showLongToast(mActivity, getResources().getString(R.string.message_error));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(mActivity, getResources().getString(R.string.message_error));
            }
        }
    }
}
