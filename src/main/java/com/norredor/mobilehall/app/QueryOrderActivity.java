/*
 * Loads the signed-in user's orders for the last three months from the remote service, shows them
 * in a list, and opens a detail screen when a row is tapped. initView reads the account name and
 * token from the local database and builds a JSON request whose cmd depends on the intent's "type"
 * extra. It then starts an HttpAsyncTask that reports back to onFinished. onFinished parses the
 * response into the shared list field, which backs both the adapter and the click listener. The
 * type field therefore decides the request command, the parsing branch and what is handed to the
 * detail screen.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.QueryOrderAdapter;
import com.norredor.mobilehall.entity.OrderListItem;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.DateUtil;
import com.norredor.mobilehall.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缴费单位订单 车辆费用记录
 */
public class QueryOrderActivity extends BaseActivity implements HttpAsyncTask.HttpListener{

    // Intent 的type
    public static final String TYPE_MPAY = "type_mpay" ;
    public static final String TYPE_VEHICLE = "type_vehicle" ;
    private TextView mTextView ;

    private ListView mListView ;
    private RelativeLayout mProgressBar ;
    private RelativeLayout mMessage ;
    private String mAccount ;
    private String mToken ;
    /**
     * The initial value is overwritten in initView by the intent extra, which may be null; every
     * check uses TYPE_MPAY.equals(type), so a null or unknown type takes the non-mpay path.
     */
    private String type = "type_mpay" ; // Intent 带过来的val
    /**
     * Built by onFinished on a successful response; list rows map to it by index, so the click
     * position indexes straight into it.
     */
    private List<OrderListItem> list ;
    private QueryOrderAdapter mAdapter ;
    private int beginYear ; // 起始时间年
    private int beginMonth ; // 起始时间月

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar) ;
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextView = (TextView) findViewById(R.id.tool_bar_title);
        mTextView.setText(getResources().getString(R.string.payment_query_order));

        mListView = (ListView) findViewById(R.id.listview);
        mListView.setOnItemClickListener(onItemClickListener);
        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
        mMessage = (RelativeLayout) findViewById(R.id.layout_message);
        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();
        type = getIntent().getStringExtra("type");
        // The query window runs from three months back up to now, both as DateUtil strings sent as
        // begintime and endtime.
        String endTime = DateUtil.getCurrentTime();
        String begintime = DateUtil.getLastThreeMonth();
        // Without a network the request is skipped and only a toast is shown, so the progress
        // overlay stays hidden and the list stays empty.
        if(NetUtil.checkNetStatus(this)){
            mProgressBar.setVisibility(View.VISIBLE);
            try {
                JSONObject json = new JSONObject() ;
                json.put("phone",mAccount);
                json.put("endtime",endTime);
                json.put("begintime",begintime);
                // The same endpoint serves both screens; only cmd selects between the mpay record
                // query and the consumer order list, and each has its own response shape in
                // onFinished.
                if(TYPE_MPAY.equals(type)){
                    json.put("cmd", "queryMpayOrderDetail");
                }else {
                    json.put("cmd", "consumergetorderlist");
                }
                json.put("token",mToken);
                // The activity is passed both as context and as HttpListener, so the reply arrives
                // in onFinished.
                new HttpAsyncTask("https://service.example/rqInvokeController",json,this,this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            AppUtil.showLongToast(this,getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    private void setAdapter() {
        mAdapter = new QueryOrderAdapter(this,list,type);
        mListView.setAdapter(mAdapter);
    }


    @Override
    public void onFinished(String result) {
        // An empty or null reply only hides the progress overlay and shows a toast, leaving any
        // earlier list in place.
        if(TextUtils.isEmpty(result)){
            mProgressBar.setVisibility(View.GONE);
            AppUtil.showLongToast(this,getResources().getString(R.string.common_server_back_null));
        }else {
            // A new list is made on every non-empty reply, so rows from an earlier response are
            // never mixed in.
            list = new ArrayList<>();
            try {
                JSONObject response = new JSONObject(result);
                // Only code "0" counts as success; any other code, or a missing one (optString
                // then returns an empty string), shows the message layout instead of the list.
                if (response.optString("code").equals("0")) {
                    // The stored user name is compared with each transfer's target to tell
                    // incoming from outgoing transfers.
                    String phone = DatabaseManager.getInstance(mActivity).getUserName();
                    JSONArray jsonArray;
                    if(TYPE_MPAY.equals(type)){
                        // In mpay records systemtrace becomes the order number and createtime the
                        // time, and targetcash fills both money and amount, so the saved amount
                        // for these rows would come out as zero; status and business code are left
                        // empty.
                        jsonArray = response.getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            OrderListItem orderListItem = new OrderListItem();
                            orderListItem.setUuid(jsonObject.getString("systemtrace"));
                            orderListItem.setFinishtime(jsonObject.getString("createtime"));
                            orderListItem.setStatus("");
                            orderListItem.setMoney(jsonObject.getString("targetcash"));
                            orderListItem.setPhone(jsonObject.getString("targetusername"));
                            orderListItem.setAmount(jsonObject.getString("targetcash"));
                            orderListItem.setHaibi(jsonObject.getString("targethaibi"));
                            orderListItem.setBusinesscode("");
                            // For a transfer whose targetusername equals the signed-in phone, the
                            // user received it: it becomes transferin and the sender's username is
                            // shown. Otherwise it becomes transferout and the target is shown as
                            // counterparty.
                            if("transfer".equals(jsonObject.optString("cmd"))){
                                if(phone.equals(jsonObject.getString("targetusername"))){
                                    orderListItem.setBusinessname(jsonObject.getString("username"));
                                    orderListItem.setCmd("transferin");// 转入
                                }else {
                                    orderListItem.setBusinessname(jsonObject.getString("targetusername"));
                                    orderListItem.setCmd("transferout");// 转出
                                }
                            }else {
                                orderListItem.setBusinessname(jsonObject.getString("username"));
                                orderListItem.setCmd(jsonObject.optString("cmd"));
                            }
                            // Runs after the branch above, so a directtransfer record keeps
                            // username as counterparty but always ends up labelled transferin.
                            if("directtransfer".equals(jsonObject.optString("cmd"))){ // directtransfer 也按转入显示
                                orderListItem.setCmd("transferin");
                            }
                            list.add(orderListItem);
                        }
                    }else {
                        // Consumer orders arrive under "orderlist" with field names that match
                        // OrderListItem one to one.
                        jsonArray = response.getJSONArray("orderlist");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            OrderListItem orderListItem = new OrderListItem();
                            orderListItem.setUuid(jsonObject.getString("uuid"));
                            orderListItem.setFinishtime(jsonObject.getString("finishtime"));
                            orderListItem.setStatus(jsonObject.getString("status"));
                            orderListItem.setMoney(jsonObject.getString("money"));
                            orderListItem.setPhone(jsonObject.getString("phone"));
                            orderListItem.setAmount(jsonObject.getString("amount"));
                            orderListItem.setBusinesscode(jsonObject.getString("businesscode"));
                            orderListItem.setBusinessname(jsonObject.getString("businessname"));
                            list.add(orderListItem);
                        }
                    }
                    // The adapter is rebuilt around the new list each time, and the message layout
                    // is hidden only here, on success.
                    setAdapter();
                    mMessage.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                    mMessage.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                // getString throws on any missing field, so one incomplete record discards the
                // whole batch and shows the message layout instead of a partial list.
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                mMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ListView 点击打开订单详情
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Mpay rows pass the whole parcelable item, so the detail screen needs no network
            // call. Other rows pass only the uuid, and the detail screen fetches that order
            // itself.
            if(TYPE_MPAY.equals(type)){
                OrderListItem item = list.get(position);
                Intent queryOrderDetailIntent = new Intent();
                queryOrderDetailIntent.putExtra("orderListItem",item);
                queryOrderDetailIntent.setClass(QueryOrderActivity.this,QueryOrderDetailActivity.class);
                startActivity(queryOrderDetailIntent);
            }else {
                String uuid = list.get(position).getUuid() ;
                Intent queryOrderDetailIntent = new Intent();
                queryOrderDetailIntent.putExtra("uuid",uuid);
                queryOrderDetailIntent.setClass(QueryOrderActivity.this,QueryOrderDetailActivity.class);
                startActivity(queryOrderDetailIntent);
            }
        }
    };
}
