/*
 * Shows the signed-in user's order list for a date range ending now. While the screen is built, it
 * reads the stored phone and token. If the network check passes, it posts a consumergetorderlist
 * request through HttpAsyncTask with this activity as the listener. onFinished then parses the
 * reply into OrderListItem objects and binds them to the ListView through BillAdapter. The
 * progress overlay is shown before the request and hidden on each outcome that onFinished handles.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.BillAdapter;
import com.norredor.mobilehall.entity.OrderListItem;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.DateUtil;
import com.norredor.mobilehall.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    private int beginYear;
    private int beginMonth;

    private ListView mListView;
    private TextView mTextView;
    private List<OrderListItem> list;
    private BillAdapter mAdapter;
    private String mAccount;
    private String mToken;
    private RelativeLayout mProgressBar;

    OrderListItem orderListItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initView();
    }

    private void initView() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextView = (TextView) findViewById(R.id.tool_bar_title);
        mTextView.setText(getResources().getString(R.string.payment_bill));
        mListView = (ListView) findViewById(R.id.listview);
        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
        // Account and token come from the local database and are both sent in the request body
        // below.
        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();

        // The request covers the span from DateUtil.getLastThreeMonth() to the current time, both
        // passed as formatted strings under begintime and endtime.
        String endTime = DateUtil.getCurrentTime();
        String begintime = DateUtil.getLastThreeMonth();

        // Without a connection no request is sent, list stays null and no adapter is set, so the
        // ListView remains empty.
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);

            try {
                JSONObject json = new JSONObject();
                json.put("phone", mAccount);
                json.put("endtime", endTime);
                json.put("begintime", begintime);
                json.put("cmd", "consumergetorderlist");
                json.put("token", mToken);
                // The activity is passed both as context and as the HttpListener, so the reply
                // arrives in onFinished.
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, BillActivity.this,
                        BillActivity.this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            AppUtil.showLongToast(this,getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    /**
     * Creates a fresh adapter over the current list each time a successful reply is parsed,
     * replacing any earlier one.
     */
    private void setAdapter() {
        mAdapter = new BillAdapter(this, list);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onFinished(String result) {
        // A new list is made per reply, so entries are never merged with those of an earlier
        // response.
        list = new ArrayList<>();
        if (TextUtils.isEmpty(result)) {
            mProgressBar.setVisibility(View.GONE);
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            JSONObject response = null;
            try {
                response = new JSONObject(result);
                String code = response.optString("code");
                // The raw code value is shown to the user before it is checked.
                AppUtil.showLongToast(this, code);
                // Only code "0" counts as success; any other value, including the empty string
                // optString gives for a missing key, leads to the failure toast.
                if (code.equals("0")) {

                    // getJSONArray and getString throw when a key is missing, so one incomplete
                    // order sends control to the catch block; the adapter is then not replaced and
                    // the partly filled list is not bound.
                    JSONArray jsonArray = response.getJSONArray("orderlist");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        OrderListItem orderListItem = new OrderListItem();
                        orderListItem.setUuid(jsonObject.getString("uuid"));
                        orderListItem.setFinishtime(jsonObject.getString("finishtime"));
                        orderListItem.setStatus(jsonObject.getString("status"));
                        orderListItem.setMoney(jsonObject.getString("money"));
                        orderListItem.setPhone(jsonObject.getString("phone"));
                        orderListItem.setBusinesscode(jsonObject.getString("businesscode"));
                        orderListItem.setBusinessname(jsonObject.getString("businessname"));
                        list.add(orderListItem);
                    }
                    setAdapter();
                    mProgressBar.setVisibility(View.GONE);

                } else {
                    mProgressBar.setVisibility(View.GONE);
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
            }

        }
    }
}
