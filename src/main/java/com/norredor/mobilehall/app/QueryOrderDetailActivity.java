/*
 * Shows one order's time, number, counterparty, amounts and transaction type. The data comes
 * either from a parcelled OrderListItem in the intent or, when none is given, from the remote
 * service by order uuid. initView binds the views and picks the path. Both paths end in setDatas:
 * the parcelled one at once, the network one through onFinished. Amount strings are in hundredths
 * and are divided by 100 before display.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.OrderListItem;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.DateUtil;
import com.norredor.mobilehall.util.NetUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryOrderDetailActivity extends BaseActivity implements HttpAsyncTask.HttpListener{

    private TextView mExchangeTime,mOrderNumber,mReceiver,mMoney,mSaveMoney,mPreMoney;
    private TextView mHaibi,mHaibiMoney ;
    private String uuid ;
    private LinearLayout mPaymentSaveMoney ;
    private RelativeLayout mProgressBar ;
    private String mAccount ;
    private String mToken ;
    private TextView mTextView ;
    private Intent mIntent ;
    private OrderListItem orderListItem ;
    /**
     * Its layout text acts as a label prefix; setDatas appends the type name to whatever the view
     * already holds.
     */
    private TextView mType ;// 交易类型 充值 支付 转账等

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_order_detail);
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
        mTextView.setText(getResources().getString(R.string.payment_query_order_detail));
        mType = (TextView) findViewById(R.id.tv_cmd_type);
        mExchangeTime = (TextView) findViewById(R.id.tv_exchange_time);
        mOrderNumber = (TextView) findViewById(R.id.tv_order_number);
        mReceiver = (TextView) findViewById(R.id.tv_receiver);
        mMoney = (TextView) findViewById(R.id.tv_money);
        mSaveMoney = (TextView) findViewById(R.id.tv_save_money);
        mPreMoney = (TextView) findViewById(R.id.tv_pre_money);
        mHaibi = (TextView) findViewById(R.id.tv_haibi);
        mHaibiMoney = (TextView) findViewById(R.id.tv_haibi_money);
        mPaymentSaveMoney = (LinearLayout) findViewById(R.id.ll_payment_save_money_sum);

        // Both extras are read, but QueryOrderActivity sets only one of them, and a present
        // parcelled item takes priority over the uuid.
        mIntent = getIntent();
        orderListItem = mIntent.getParcelableExtra("orderListItem");
        uuid = mIntent.getStringExtra("uuid");

        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();
        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);

        // Parcelled items come from the mpay list, where money equals amount, so the saved-money
        // row would only show zero and is hidden.
        if(orderListItem != null){
            setDatas(orderListItem.getFinishtime(),orderListItem.getAmount(),
                    orderListItem.getMoney(),orderListItem.getBusinessname(),
                    orderListItem.getUuid(),orderListItem.getHaibi(),orderListItem.getCmd());
            mPaymentSaveMoney.setVisibility(View.GONE);
        }else {
            // Without a network only a toast is shown, and the views keep their layout defaults.
            if(NetUtil.checkNetStatus(this)){
                mProgressBar.setVisibility(View.VISIBLE);
                try {
                    JSONObject json = new JSONObject();
                    // The lookup needs the uuid from the list screen plus the stored phone and
                    // token for the request.
                    json.put("uuid",uuid);
                    json.put("cmd","gsconsumerbileorder");
                    json.put("phone",mAccount);
                    json.put("token",mToken);
                    new HttpAsyncTask("https://service.example/rqInvokeController",json,this,this).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                AppUtil.showLongToast(this,getResources().getString(R.string.common_check_net_yes_or_no));
            }
        }
    }

    @Override
    public void onFinished(String result) {
        if(TextUtils.isEmpty(result)){
            mProgressBar.setVisibility(View.GONE);
            AppUtil.showLongToast(this,getResources().getString(R.string.common_server_back_null));
        }else {
            try {
                JSONObject response = new JSONObject(result);
                // Only code "0" is success. Other codes and parse failures both end with the same
                // data-failure toast, and no field is filled.
                if(response.optString("code").equals("0")){
                    String finishtime = response.optString("finishtime");
                    String amount = response.optString("amount");
                    String money = response.optString("money");
                    String businessname = response.optString("businessname");
                    String uuid = response.optString("uuid");
                    // optString returns an empty string for any missing field, so absent values
                    // reach setDatas as empty strings rather than null.
                    String haibi = response.optString("haibi"); // 海币使用量
                    // The detail response carries no command, so an empty type is passed and
                    // setDatas hides the type line.
                    setDatas(finishtime,amount,money,businessname,uuid,haibi,"");
                    mProgressBar.setVisibility(View.GONE);
                }else {
                    mProgressBar.setVisibility(View.GONE);
                    AppUtil.showLongToast(this,getResources().getString(R.string.common_get_datas_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                AppUtil.showLongToast(this,getResources().getString(R.string.common_get_datas_fail));
            }
        }
    }

    private void setDatas(String finishtime,String amount, String money,String businessname, String uuid, String haibi,String type) {
        // Each line is a localized label followed by the value; the time is reformatted by
        // DateUtil.format, while the order number and counterparty are shown as they arrive.
        mExchangeTime.setText(getResources().getString(R.string.payment_exchange_time)+ DateUtil.format(finishtime));
        mOrderNumber.setText(getResources().getString(R.string.payment_order_number)+ uuid);
        mReceiver.setText(getResources().getString(R.string.payment_receiver)+ businessname);

        // 金额除以100后显示
        float amountFloat = Float.parseFloat(amount)/100;
        float moneyFloat = Float.parseFloat(money)/100;
        float haibiFloat = Float.parseFloat(haibi)/100 ;

        // The pattern always prints two decimals and at least one integer digit. For amount
        // "1250", money "1000" and haibi "200" the screen shows $12.50 total, $2.50 saved and
        // $10.50 after haibi, with 200 as the haibi count and $2.00 as its value.
        DecimalFormat df = new DecimalFormat("##0.00");
        String amountString = df.format(amountFloat);
        String saveMoneyString = df.format(amountFloat-moneyFloat);

        mMoney.setText("$"+amountString);
        mSaveMoney.setText("$"+ saveMoneyString);
        // The pre-money line is the total minus the haibi value, not minus money.
        mPreMoney.setText("$"+df.format(amountFloat-haibiFloat));
        // The haibi count is shown unscaled, unlike every other amount, which is divided by 100.
        mHaibi.setText( haibi);
        mHaibiMoney.setText("$"+df.format(haibiFloat));

        // Each known command appends its localized name to the type view's current text. Any other
        // value, including the empty string from the network path, hides the view instead.
        switch (type){
            case "top-up" : // 普通充值
                mType.setText(mType.getText()+mContext.getResources().getString(R.string.payment_type_top_up));
                break;
            case "top-uphaibi" : // 海币充值
                mType.setText(mType.getText()+mContext.getResources().getString(R.string.payment_type_top_uphaibi));
                break;
            case "pay" : // 支付
                mType.setText(mType.getText()+mContext.getResources().getString(R.string.payment_type_pay));
                break;
            case "transferin" : //转入
                mType.setText(mType.getText()+mContext.getResources().getString(R.string.payment_type_transfer_in));
                break;
            case "transferout" : // 转出
                mType.setText(mType.getText()+mContext.getResources().getString(R.string.payment_type_transfer_out));
                break;
            case "haibitransfer" : // 划账
                mType.setText(mType.getText()+mContext.getResources().getString(R.string.payment_type_haibitransfer));
                break;
            case "directpay" :
                mType.setText(mType.getText()+mContext.getResources().getString(R.string.payment_type_directpay));
                break;
            default :
                mType.setVisibility(View.GONE);
                break;
        }
    }
}
