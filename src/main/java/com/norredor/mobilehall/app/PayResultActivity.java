/*
 * Shows the outcome of a payment from JSON strings passed in the launching Intent. The
 * "PRODUCT_DETAIL_RESULT" extra holds the order response and the "NORMAL_KEY" extra holds the
 * polling response. initView reads them in two passes: the first fills the transaction time, and
 * the second fills the receiver, amounts, savings and order number. The "pay_type" extra decides
 * which response each value is read from. A checkbox serves as the success marker, and both the
 * confirm button and the back key close the screen.
 */
package com.norredor.mobilehall.app;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView txtTime;
    private TextView txtCode;
    private TextView txtReceiver;
    private TextView txtPrice;
    private TextView txtSaved;
    private TextView txtHaibi;
    private TextView txtActual;
    private TextView txtDiscountTitle;
    private TextView txtDiscount;
    private Button btnConfirm;
    /**
     * Checked when order data arrived, and unchecked again if the second parsing pass throws a
     * JSONException.
     */
    private CheckBox chckBoxImag;
    /**
     * The default is replaced in initView by the "pay_type" extra, and both parsing passes compare
     * that value against "pay_type_normal" and "pay_type_car".
     */
    private String payType = "pay_type_normal";
    private ViewGroup mLayoutDiscount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        initView();
    }

    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        // The toolbar's navigation button only closes this screen.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.payresult));
        //提交结果
        chckBoxImag = (CheckBox) findViewById(R.id.chck_is_success);
        //交易时间
        txtTime = (TextView) findViewById(R.id.txt_company);
        //订单编号
        txtCode = (TextView) findViewById(R.id.txt_code);
        //收到哪家加油站的支付
        txtReceiver = (TextView) findViewById(R.id.txt_platinum);
        //付款金额
        txtPrice = (TextView) findViewById(R.id.txt_price);
        //节省的金额
        txtSaved = (TextView) findViewById(R.id.txt_saved);
        txtHaibi = (TextView) findViewById(R.id.txt_haibi);
        txtActual = (TextView) findViewById(R.id.actual_price);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        txtDiscountTitle = (TextView) findViewById(R.id.tv_discount_title);
        txtDiscount = (TextView) findViewById(R.id.tv_discount);
        mLayoutDiscount = (ViewGroup) findViewById(R.id.layout_discount);
        btnConfirm.setOnClickListener(this);

        //解析返回的下单数据
        String result = getIntent().getStringExtra("PRODUCT_DETAIL_RESULT");
        // The value read here picks the JSON source in both passes below, so it must be known
        // before either pass runs.
        payType = getIntent().getStringExtra("pay_type");
        //判断是否支付成功
        if (!TextUtils.isEmpty(result)) {
            chckBoxImag.setChecked(true);
        } else {
            chckBoxImag.setChecked(false);
        }

        // Polling data that is empty skips the whole time pass and shows a toast, even for normal
        // payments, whose time is read from the order data instead.
        String finishResult = getIntent().getStringExtra("NORMAL_KEY");
        if (!TextUtils.isEmpty(finishResult)) {
            try {
                JSONObject response;
                // 普通支付从下单数据中读取，其他从轮询数据中读取
                if (payType.equals("pay_type_normal")) {
                    // A null order response becomes "", which JSONObject rejects with a
                    // JSONException; the catch below then leaves the time blank.
                    response = new JSONObject(result != null ? result : "");
                } else {
                    response = new JSONObject(finishResult);
                }

                String code = response.optString("code");
                // optString returns "" for a missing key, so a response without "code" takes the
                // error branch.
                if (code != null && code.equals("0")) {
                    //处理返回数据
                    String finishtime = response.optString("finishtime"); //订单完成时间
                    if (!TextUtils.isEmpty(finishtime)) {
                        txtTime.setText(finishtime);

                    }
                } else {
                    String errorMsg = response.optString("msg");
                    if (!TextUtils.isEmpty(errorMsg)) {
                        AppUtil.showLongToast(this, getResources().getString(
                                R.string.orderdetail_exception_code) + errorMsg);
                    } else {
                        // With no "msg" in the response, the toast shows the raw code instead,
                        // which may be "".
                        AppUtil.showLongToast(this, getResources().getString(
                                R.string.orderdetail_exception_code) + code);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(this, "交易时间intent数据为空");
        }

        try {
            // 处理下单返回的数据
            if (payType.equals("pay_type_normal") && !TextUtils.isEmpty(result)) {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                if (code != null && code.equals("0")) {
                    //处理返回数据
                    String money = response.optString("money"); //支付金额（已打折后的金额），单位为分
                    String businessName = response.optString("businessname");//加油站名称
                    String uuid = response.optString("uuid"); // 商户订单号

                    //收款方
                    txtReceiver.setText(businessName);
                    //支付金额
                    float reMoney = Float.valueOf(money) / 100;
                    //省了
                    String amount = response.optString("amount"); //充值金额，以分为单位
                    // The saving is the charged amount minus the discounted money, both in cents:
                    // amount 10000 and money 9500 give a price of "100.0" and a saving of 100.0 -
                    // 95.0 = 5.00.
                    if (!TextUtils.isEmpty(amount)) {
                        float reAmount = Float.valueOf(amount) / 100;
                        txtPrice.setText(reAmount + "");

                        // The pattern always prints two decimals and at least one integer digit.
                        DecimalFormat df = new DecimalFormat("##0.00");

                        String tips = getResources().getText(R.string.payresult_saved_money).toString();
                        String show = tips + "$" + df.format(reAmount - reMoney);

                        SpannableStringBuilder builder = new SpannableStringBuilder(show);
                        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
                        // The label part [0, tips.length()) is drawn black, and the "$" plus
                        // amount after it gets the app bar colour.
                        builder.setSpan(blackSpan, 0, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(
                                R.color.app_bar));
                        builder.setSpan(blueSpan, tips.length(), show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        txtSaved.setText(builder);
                    } else {
                        // Without an amount no saving can be computed, so the line is hidden
                        // instead of showing a partial value.
                        txtSaved.setVisibility(View.GONE);
                    }
                    //订单编号
                    txtCode.setText(uuid);
                } else {
                    AppUtil.showLongToast(this, "返回数据异常，异常码为：" + code);
                }
            } else if (payType.equals("pay_type_car")) {
                // Car payments take the fee, trade number and haibi from the polling data, but the
                // station name, discount and savings from the order data, so both strings must
                // hold valid JSON.
                JSONObject finishResponse = new JSONObject(finishResult);
                JSONObject response = new JSONObject(result);
                String code = finishResponse.optString("code");
                if (code != null && code.equals("0")) {
                    String money = finishResponse.optString("total_fee"); //支付金额，单位为分
                    String businessName = response.optString("company");//加油站名称
                    String tradeNo = finishResponse.optString("trade_no"); // 商户订单号
                    String haibi = finishResponse.optString("haibi"); // 海币

                    // The haibi value is shown as received, while the calculation below divides it
                    // by 100 like the cent amounts.
                    txtHaibi.setText(haibi);
                    txtReceiver.setText(businessName);
                    //支付金额
                    float reMoney = Float.valueOf(money) / 100; //单位为元
                    txtPrice.setText(reMoney + "");
                    DecimalFormat df1 = new DecimalFormat("#0.00");
                    // The actual amount is the fee minus haibi: total_fee 20000 and haibi 500 give
                    // 200.0 - 5.0 = 195.00.
                    float actualMoney = reMoney - Float.valueOf(haibi) / 100;
                    txtActual.setText(df1.format(actualMoney) + "");
                    String backmoney = response.optString("backmoney");//节省金额，单位为分

                    String activity = response.optString("activity_discount");
                    // The discount row is made visible only when "activity_discount" is present;
                    // its value is in cents, so 300 shows as 3.00.
                    if (!TextUtils.isEmpty(activity)) {
                        mLayoutDiscount.setVisibility(View.VISIBLE);
                        String title = response.optString("activity_title");
                        // 标题中的「!」替换为「:」
                        title = title.replace("!", ":");
                        txtDiscountTitle.setText(title);
                        DecimalFormat df = new DecimalFormat("#0.00");
                        txtDiscount.setText(df.format(Float.parseFloat(response.optString("activity_discount")) / 100) + "");
                    }
                    //节省
                    if (!TextUtils.isEmpty(backmoney)) {
                        // Unlike the normal branch, the saving here is taken directly from
                        // "backmoney" rather than computed as a difference.
                        float reAmount = Float.valueOf(backmoney) / 100;

                        DecimalFormat df = new DecimalFormat("#0.00");

                        String tips = getResources().getText(R.string.payresult_saved_money).toString();
                        String show = tips + "$" + df.format(reAmount);

                        SpannableStringBuilder builder = new SpannableStringBuilder(show);
                        ForegroundColorSpan blackSpan = new ForegroundColorSpan(Color.BLACK);
                        builder.setSpan(blackSpan, 0, tips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan blueSpan = new ForegroundColorSpan(getResources().getColor(
                                R.color.app_bar));
                        builder.setSpan(blueSpan, tips.length(), show.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        txtSaved.setText(builder);
                    } else {
                        txtSaved.setVisibility(View.GONE);
                    }
                    //订单编号
                    txtCode.setText(tradeNo);
                } else {
                    AppUtil.showLongToast(this, "返回数据异常，异常码为：" + code);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure in this pass overrides the success mark set earlier and shows a
            // generic failure toast.
            chckBoxImag.setChecked(false);
            AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen and returns false without passing the event to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
