/*
 * Shows a user's bill totals for a chosen period. The intent's "type" extra selects between two
 * server commands and two result layouts. Each radio button sets a begin and end time and posts a
 * JSON request with the stored account and token to a fixed endpoint. HttpAsyncTask returns the
 * raw response to onFinished, which treats code "0" as success, "1" as no data, and anything else
 * as failure. Account and token are read once in initView, before the first request, because
 * request reads those fields.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.OrderListItem;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.DateUtil;
import com.norredor.mobilehall.util.NetUtil;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryBillActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {
    private TextView mTextView;
    private RadioButton mWeek;
    private RadioButton mLastMonth;
    private RadioButton mBeforeLastMonth;
    private RadioButton mCurrentMonth;

    /**
     * Overwritten in initView by the "type" extra. If that extra is absent, type becomes null, and
     * the TYPE_MPAY checks then treat it as the vehicle case.
     */
    private String type = TYPE_VEHICLE;

    private RelativeLayout mProgressBar;// 加载
    private RelativeLayout mMessage;// 没有数据

    private TextView mSumMoney, mExchangeTimes, mSumSaveMoney;
    private LinearLayout mLLSaveMoney;// 节省的钱总数

    /**
     * Current query range, rewritten by each radio click before request is called.
     */
    private String begintime,endTime;
    private List<OrderListItem> list;
    private String mAccount;//查询的账号
    private String mToken;

    public static final String TYPE_VEHICLE = "type_vehicle"; //智能小车
    public static final String TYPE_MPAY = "type_mpay";  //话费充值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_bill);
        initView();
    }

    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTextView = (TextView) findViewById(R.id.tool_bar_title);
        mTextView.setText(getResources().getString(R.string.payment_query_bill));
        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
        mMessage = (RelativeLayout) findViewById(R.id.layout_message);
        mSumMoney = (TextView) findViewById(R.id.tv_money_sum);// 总额
        mExchangeTimes = (TextView) findViewById(R.id.tv_exchange_times);// 总换油次数
        mSumSaveMoney = (TextView) findViewById(R.id.tv_save_money_sum);// 总节省额
        mLLSaveMoney = (LinearLayout) findViewById(R.id.ll_save_money_sum);// 节省额
        mWeek = (RadioButton) findViewById(R.id.radio_week);// 本周
        mCurrentMonth = (RadioButton) findViewById(R.id.radio_current_month);// 本月
        mLastMonth = (RadioButton) findViewById(R.id.radio_last_month);// 上一个月
        mBeforeLastMonth = (RadioButton) findViewById(R.id.radio_before_last_month);// 上上个月
        mWeek.setOnClickListener(QueryBillActivity.this);
        mCurrentMonth.setOnClickListener(QueryBillActivity.this);
        mLastMonth.setOnClickListener(QueryBillActivity.this);
        mBeforeLastMonth.setOnClickListener(QueryBillActivity.this);
        // 获取所需要的值
        String language = LanguageUtil.getLanguage(QueryBillActivity.this);
        mLastMonth.setText(DateUtil.getLastMonth(language));
        mBeforeLastMonth.setText(DateUtil.getBeforeLastMonth(language));

        // Read once per activity; later requests reuse these values.
        mAccount = DatabaseManager.getInstance(QueryBillActivity.this).getUserName();
        mToken = DatabaseManager.getInstance(QueryBillActivity.this).getUserToken();
        type=getIntent().getStringExtra("type");
        // The first query covers week start to now, the same range the week button requests.
        endTime = DateUtil.getCurrentTime();
        begintime = DateUtil.getWeekStart();
        request(begintime,endTime);
    }


    // 当调用返回时，返回结果
    @Override
    public void onFinished(String result) {
        // Hidden first, whatever the response turns out to be.
        mProgressBar.setVisibility(View.GONE);
        // A null or empty response only shows a toast, and the figures on screen stay unchanged.
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(QueryBillActivity.this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                // optString turns a numeric code into text, so both 0 and "0" match.
                if (code.equals("0")) {
                    String count;
                    String feeCount ;
                    String reduce ;
                    float feeValue ;
                    float reduceValue;
                    DecimalFormat df;
                    if(TYPE_MPAY.equals(type)){
                        count = response.optString("count");
                        feeCount = response.optString("consume");
                        // Amounts arrive in hundredths. Example: consume "12345" gives 123.45 and
                        // shows "$ 123.45". With "##0.00", 7 gives 0.07 and shows "$ 0.07".
                        feeValue = Float.parseFloat(feeCount) / 100;
                        df = new DecimalFormat("##0.00");
                        mSumMoney.setText("$ " + df.format(feeValue));
                        mExchangeTimes.setText(getResources().getString(R.string.payment_exchange_times) + count);
                        // This type has no savings figure, so its row is hidden.
                        mLLSaveMoney.setVisibility(View.GONE);
                    }else{
                        count = response.optString("count");
                        feeCount = response.optString("feeCount");
                        // The vehicle type also reads reduce, which is scaled by 100 the same way
                        // for the savings total.
                        reduce = response.optString("reduce");
                        feeValue = Float.parseFloat(feeCount) / 100;
                        reduceValue = Float.parseFloat(reduce) / 100;
                        df = new DecimalFormat("##0.00");
                        mSumMoney.setText("$ " + df.format(feeValue));
                        mExchangeTimes.setText(getResources().getString(R.string.payment_exchange_times) + count);
                        mSumSaveMoney.setText("$ " + df.format(reduceValue));
                    }
                    mMessage.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);

                } else if (code.equals("1")) {// 没有数据
                    mProgressBar.setVisibility(View.GONE);
                    // Shows the no-data layout over the previous figures, which are not cleared.
                    mMessage.setVisibility(View.VISIBLE);
                } else {
                    // Any other code leaves both the figures and the message layout as they were.
                    AppUtil.showLongToast(QueryBillActivity.this, getResources().getString(R.string.common_get_datas_fail));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(QueryBillActivity.this, getResources().getString(R.string.common_get_datas_fail));
            }
        }
    }


    @Override
    public void onClick(View view) {
        // In each month case, the end offset passed to DateUtil is one above the begin offset (0
        // and -1, then -1 and -2).
        switch (view.getId()) {
            case R.id.radio_week:// 本周
                endTime = DateUtil.getCurrentTime();
                begintime = DateUtil.getWeekStart();
                request(begintime,endTime);
                break;
            case R.id.radio_current_month:// 本月
                endTime = DateUtil.getCurrentTime();
                begintime = DateUtil.getMonthFirstDay(0);
                request(begintime,endTime);
                break;
            case R.id.radio_last_month:// 上一个月
                endTime = DateUtil.getMonthLastDay(0);
                begintime = DateUtil.getMonthFirstDay(-1);
                request(begintime,endTime);
                break;
            case R.id.radio_before_last_month:// 上上个月
                endTime = DateUtil.getMonthLastDay(-1);
                begintime = DateUtil.getMonthFirstDay(-2);
                request(begintime,endTime);
                break;
            default:
                break;
        }
    }

    private void request(String begintime,String endTime) {
        // Without a network, only a toast is shown and no progress indicator appears.
        if (NetUtil.checkNetStatus(QueryBillActivity.this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            try {
                JSONObject json = new JSONObject();
                json.put("phone", mAccount);
                json.put("endtime",endTime);
                json.put("begintime",begintime);
                // Only the command name differs between the two types; every other field is the
                // same.
                if(TYPE_MPAY.equals(type)){
                    json.put("cmd", "queryMpayBillDetail");
                }else{
                    json.put("cmd", "consumercountbile");
                }
                json.put("token", mToken);
                // The activity is both context and listener, so the result arrives through
                // onFinished.
                new HttpAsyncTask("https://ss.carrier.example/rqInvokeController", json, QueryBillActivity.this, QueryBillActivity.this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            AppUtil.showLongToast(QueryBillActivity.this, getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }
}
