/*
 * Lets the signed-in user top up a phone number. The amount comes from the preset buttons or a
 * typed value, and it is mirrored into a payment label and into the PaymentOnlineView. The pay
 * type chosen in that view decides the route `charge()` takes: type 0 hands a prepared JSON
 * request to PayOnlineResultActivity, type 1 opens WinPayActivity, type 2 creates an Alipay order
 * and type 3 creates a UnionPay order whose outcome returns through `onActivityResult`. On every
 * resume the balance is fetched from the shared endpoint and shown in the same view. Two text
 * watchers form a chain: edits to the amount field rewrite the payment label, and that rewrite
 * recomputes the discount label.
 */
package com.norredor.mobilehall.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AliUtil.AliPayUtil;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.Log;
import com.norredor.mobilehall.widget.DialogFactory;
import com.norredor.mobilehall.widget.PaymentOnlineView;
import com.unionpay.UPPayAssistEx;

import java.text.DecimalFormat;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, as the listener for the balance request and as the pay-way
 * listener of the PaymentOnlineView.
 */
public class PayOnlineActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener,
        PaymentOnlineView.PayWayListener {

    private static final String TAG = "PayOnlineActivity";
    /**
     * Every request in this class goes to this one endpoint, and the "cmd" field of the JSON body
     * selects the operation.
     */
    private static final String HTTP_URL = "https://ss.payhall.example/rqInvokeController";

    /**
     * Upper bound for a typed amount; the amount watcher replaces larger values with it, so typing
     * 1500 leaves 1000.
     */
    private static int MAX_VALUE = 1000;
    /**
     * Rate applied to the payment label to get the discount shown, so an amount of 50 shows 1.5.
     */
    private static final double DISCOUNT_PERCENT = 0.03;
    /**
     * Passed as the mode argument to `verify` when a UnionPay result carries signature data.
     */
    private final String mMode = "00";

    private Button confirm;
    private Button one;
    private Button two;
    private Button five;
    private Button ten;
    private Button twenty;
    private Button fifty;
    private EditText price;
    private EditText number;
    private TextView payMoney;
    private TextView payDiscountTips;
    private TextView payDiscount;
    private TextView payWay;
    /**
     * Static, so every instance shares it; `initView` sets it to true each time an instance is
     * created.
     */
    public static Boolean isFirst = false;
    private LinearLayout mProgressBar;
    private PaymentOnlineView mOnlineView;
    private TextView mMoneyTipmsg;

    private EditText editChckCode;

    /**
     * Holds the "fee" value from the balance reply, which is passed to the payment view as the
     * user's balance.
     */
    private int rechargeMoney;
    /**
     * Holds the "haibi" value from the same balance reply.
     */
    private int haibiBalance;

    private DialogFactory mDialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_online);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the phone and balance shown are read again after returning from
        // other screens such as AddMoneyActivity.
        mOnlineView.setUserPhone(DatabaseManager.getInstance(this).getUserName());//用户手机
        // The balance query runs only when a stored user exists.
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            getBalanceMoney();
        }
    }

    private void initView() {
        isFirst = true;
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView text = (TextView) findViewById(R.id.tool_bar_title);
        text.setText(getResources().getString(R.string.handlebusiness_pay_online));

        mDialogFactory = new DialogFactory();
        one = (Button) findViewById(R.id.btn_one);
        two = (Button) findViewById(R.id.btn_two);
        five = (Button) findViewById(R.id.btn_five);
        ten = (Button) findViewById(R.id.btn_ten);
        twenty = (Button) findViewById(R.id.btn_twenty);
        fifty = (Button) findViewById(R.id.btn_fifty);
        confirm = (Button) findViewById(R.id.btn_confirm);
        payMoney = (TextView) findViewById(R.id.tv_pay_money);
        payDiscountTips = (TextView) findViewById(R.id.tv_pay_discount_tips);
        payDiscount = (TextView) findViewById(R.id.tv_pay_discount);
        payWay = (TextView) findViewById(R.id.txt_pay_way);
        payWay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线
        price = (EditText) findViewById(R.id.edit_price);
        number = (EditText) findViewById(R.id.edit_number);
        mProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        // Attached before the initial `price.setText("1")` below, so the default amount goes
        // through the same normalisation as typed input.
        price.addTextChangedListener(textWatcher);
        mOnlineView = (PaymentOnlineView) findViewById(R.id.layout3);
        mMoneyTipmsg = (TextView) findViewById(R.id.moneyTipmsg);

        one.setOnClickListener(this);
        two.setOnClickListener(this);
        five.setOnClickListener(this);
        ten.setOnClickListener(this);
        twenty.setOnClickListener(this);
        fifty.setOnClickListener(this);
        confirm.setOnClickListener(this);
        payWay.setOnClickListener(this);
        mOnlineView.setPayWayListener(this);
        // Attached before the initial amount is set, so the first "$ 1" written by the amount
        // watcher already yields a discount of "$ 0.03".
        payMoney.addTextChangedListener(payWathcer);
        // The recipient number defaults to the signed-in user's name and can be edited.
        number.setText(DatabaseManager.getInstance(this).getUserName());
        // Fires textWatcher, which writes "$ 1" to payMoney and 1 to the payment view; the next
        // line sets that value again directly.
        price.setText("1");
        mOnlineView.setRechargeMoney(1);
    }
    @Override
    public void onClick(View view) {
        // Each preset button follows the same steps, and only the amount differs.
        int defaultMoney;
        switch (view.getId()) {
            case R.id.txt_pay_way:
                Intent addMoneyIntent = new Intent(this, AddMoneyActivity.class);
                startActivity(addMoneyIntent);
                break;
            case R.id.btn_confirm:
                charge();
                break;
            case R.id.btn_one:
                // Clearing first fires textWatcher's empty branch, which blanks payMoney and sets
                // the recharge money to 0. The preset then overwrites both, so doing these steps
                // the other way round would wipe out the preset.
                price.getText().clear();
                defaultMoney = 1;
                payMoney.setText("$ " + defaultMoney);
                mOnlineView.setRechargeMoney(defaultMoney);
                mOnlineView.setChecked();
                break;
            case R.id.btn_two:
                price.getText().clear();
                defaultMoney = 2;
                payMoney.setText("$ " + defaultMoney);
                mOnlineView.setRechargeMoney(defaultMoney);
                mOnlineView.setChecked();
                break;
            case R.id.btn_five:
                price.getText().clear();
                defaultMoney = 5;
                payMoney.setText("$ " + defaultMoney);
                mOnlineView.setRechargeMoney(defaultMoney);
                mOnlineView.setChecked();
                break;
            case R.id.btn_ten:
                price.getText().clear();
                defaultMoney = 10;
                payMoney.setText("$ " + defaultMoney);
                mOnlineView.setRechargeMoney(defaultMoney);
                mOnlineView.setChecked();
                break;
            case R.id.btn_twenty:
                price.getText().clear();
                defaultMoney = 20;
                payMoney.setText("$ " + defaultMoney);
                mOnlineView.setRechargeMoney(defaultMoney);
                mOnlineView.setChecked();
                break;
            case R.id.btn_fifty:
                price.getText().clear();
                defaultMoney = 50;
                payMoney.setText("$ " + defaultMoney);
                mOnlineView.setRechargeMoney(defaultMoney);
                mOnlineView.setChecked();
                break;
            default:
                break;
        }
    }


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Detached while the field is rewritten, because `price.setText` below would otherwise
            // call this method again from inside itself; it is attached again at the end.
            price.removeTextChangedListener(textWatcher);
            int position = price.getSelectionStart();
            // Any text with a leading zero is treated as empty, so "0" or "05" clears the field
            // and sets the amount to 0.
            String monStr = (s.toString().startsWith("0")) ? "" : s.toString();
            if (!TextUtils.isEmpty(monStr)) {
                if (Integer.parseInt(monStr) > MAX_VALUE) {
                    monStr = MAX_VALUE + "";
                }
                payMoney.setText("$ " + monStr);
                // Writes the normalised text back, so "1500" becomes "1000" in the field itself.
                price.setText(monStr);
                // The cursor is clamped because capped text can be shorter than the old cursor
                // position, for example a cursor at 4 in "1500" ends at 4 in "1000".
                price.setSelection((position > price.length()) ? price.length() : position);
                try {
                    mOnlineView.setRechargeMoney(Integer.parseInt(monStr));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                // Empty or leading-zero input clears the field, the payment label and the amount
                // in the payment view.
                price.setText("");
                payMoney.setText("");
                mOnlineView.setRechargeMoney(0);
            }
            price.addTextChangedListener(textWatcher);
            mOnlineView.setChecked();
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    TextWatcher payWathcer = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Strips the "$ " prefix written by the amount watcher and the preset buttons, leaving
            // a bare integer or an empty string.
            String money = payMoney.getText().toString().replace("$ ", "");
            if (!TextUtils.isEmpty(money)) {
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                // Example: "$ 20" gives 20 × 0.03 = 0.6, which shows as "0.6". The "#.##" pattern
                // keeps at most two decimals and drops trailing zeros.
                String result = decimalFormat.format(Integer.parseInt(money) * DISCOUNT_PERCENT);
                payDiscount.setText("$ " + result);
            } else {
                payDiscount.setText("");
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Handles the balance reply. The progress bar is hidden whatever arrives, only code "0"
     * updates the fee and haibi values, and parse failures leave the earlier values in place.
     */
    @Override
    public void onFinished(String result) {
        mProgressBar.setVisibility(View.GONE);
        Log.d(TAG, "result:");
        Log.d(TAG, "" + result);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject resJson = new JSONObject(result);
                String code = resJson.getString("code");
                if (code.equals("0")) {
                    rechargeMoney = Integer.parseInt(resJson.getString("fee"));
                    haibiBalance = Integer.parseInt(resJson.getString("haibi"));
                    mOnlineView.setUserBalance(rechargeMoney);
                    mOnlineView.setHaiBi(haibiBalance);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the progress bar and posts an "equeryBalance" request with the user's phone and token.
     * Because this activity is passed as the listener, the reply lands in `onFinished` above.
     */
    private void getBalanceMoney() {
        mProgressBar.setVisibility(View.VISIBLE);
        String phone = DatabaseManager.getInstance(this).getUserName();
        if (!TextUtils.isEmpty(phone)) {
            try {
                JSONObject req = new JSONObject();
                req.put("phone", phone);
                req.put("cmd", "equeryBalance");
                req.put("token", DatabaseManager.getInstance(this).getUserToken());
                Log.d(TAG, "Posting to:" + HTTP_URL);
                Log.d(TAG, req.optString("cmd"));
                new HttpAsyncTask(HTTP_URL, req, this, this).execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Checks first the signed-in phone and then the recipient, showing a toast for the first one
     * that is empty, before looking at the pay type.
     */
    private void charge() {
        String phone = DatabaseManager.getInstance(this).getUserName();
        String toPhone = number.getText().toString().trim();

        if (TextUtils.isEmpty(phone)) {
            AppUtil.showLongToast(this, getResources().getString(R.string.payonline_please_login));
        } else if (TextUtils.isEmpty(toPhone)) {
            AppUtil.showLongToast(this, getResources().getString(R.string.payonline_phone_is_null));
        } else {
            // Maps the payment view's type to a method name: 0 directPay, 1 winPay, 2 option5, 3
            // unipay.
            int pay_tpe = mOnlineView.getPayType();
            String paymethod = "";
            boolean canCharge = true;
            switch (pay_tpe) {
                case 0:
                    paymethod = "directPay";
                    // Only type 0 consults `canRecharge`; the other types stay chargeable.
                    canCharge = mOnlineView.canRecharge();
                    break;
                case 1:
                    paymethod = "winPay";
                    break;
                case 2:
                    paymethod = "option5";
                    break;
                case 3:
                    paymethod = "unipay";
                    break;
            }
            Log.d(TAG, "canCharege:" + canCharge);
            if (canCharge) {
                // A pay type outside 0 to 3 leaves paymethod empty, and the attempt is only
                // logged.
                if (TextUtils.isEmpty(paymethod)) {
                    Log.e(TAG, "无效的支付渠道");
                } else if (pay_tpe == 0 && TextUtils.isEmpty(mOnlineView.getPaymentPw())) {
                    AppUtil.showLongToast(getApplicationContext(), getResources().getString(R.string.payonline_password_is_null));
                } else {
                    try {
                        int money = mOnlineView.getRechargeMoney();
                        if (pay_tpe == 0) {
                            // The request is not sent here. It is serialised into the "req" extra,
                            // and PayOnlineResultActivity posts it when it is created.
                            JSONObject req = new JSONObject();
                            req.put("cmd", "phonebillOrderEpay");
                            req.put("phone", phone);
                            req.put("tophone", toPhone);
                            req.put("token", DatabaseManager.getInstance(this).getUserToken());
                            req.put("paymethod", paymethod);
                            // "money" comes from `getMoney()`, while "amount" carries the recharge
                            // amount from `getRechargeMoney()`.
                            req.put("money", mOnlineView.getMoney());
                            req.put("verifycode", "");
                            req.put("password", mOnlineView.getPaymentPw());
                            req.put("haibi", mOnlineView.getHaibi());
                            req.put("amount", money);
                            Intent intent = new Intent(this, PayOnlineResultActivity.class);
                            intent.putExtra("req", req.toString());
                            startActivity(intent);
                        } else if (pay_tpe == 1) {
                            Intent intent = new Intent(this, WinPayActivity.class);
                            // WinPayActivity receives only the amount and the recipient phone.
                            intent.putExtra("pay_amount", money);
                            intent.putExtra("pay_phone", toPhone);
                            startActivity(intent);
                        } else if (pay_tpe == 2) {
                            JSONObject createAlipayOrderReq = new JSONObject();
                            createAlipayOrderReq.put("cmd", "zfbPayNew");
                            createAlipayOrderReq.put("phone", phone);
                            createAlipayOrderReq.put("tophone", toPhone);
                            createAlipayOrderReq.put("token", DatabaseManager.getInstance(this).getUserToken());
                            createAlipayOrderReq.put("money", money);
                            // Each attempt gets a fresh order number: a random UUID with the
                            // hyphens removed, which is 32 hex characters.
                            createAlipayOrderReq.put("payorderno", UUID.randomUUID().toString().replace("-", ""));
                            createAlipayOrderReq.put("paymethod", paymethod);
                            createAlipayOrder(createAlipayOrderReq);
                        } else if (pay_tpe == 3) {
                            JSONObject request = new JSONObject();
                            request.put("cmd", "unionPayNew");
                            request.put("phone", phone);
                            request.put("tophone", toPhone);
                            request.put("money", money);
                            request.put("token", DatabaseManager.getInstance(this).getUserToken());
                            // A progress dialog is shown before the request and dismissed first
                            // thing in the callback, whatever the outcome.
                            View v = LayoutInflater.from(this).inflate(R.layout.process_view, null);
                            mDialogFactory.getDialog(PayOnlineActivity.this, R.style.NoBorderNoTitleDialogTheme, v, false);
                            HttpAsyncTask httpAsyncTask = new HttpAsyncTask(HTTP_URL, request, new HttpAsyncTask.HttpListener() {
                                @Override
                                public void onFinished(String result) {
                                    mDialogFactory.dismissDialog();
                                    // A null result means no reply was received, so the
                                    // order-failed toast is shown and nothing else happens.
                                    if (result == null) {
                                        AppUtil.showLongToast(PayOnlineActivity.this, getResources().getString(R.string.payonline_create_orderno_faild));
                                        return;
                                    }
                                    try {
                                        JSONObject orderRes = new JSONObject(result);
                                        String code = orderRes.optString("code");
                                        if (TextUtils.equals(code, "0")) {
                                            String serverMode = "00";
                                            // The transaction number "tn" from the reply starts
                                            // the UnionPay payment, and its outcome comes back
                                            // through `onActivityResult`.
                                            UPPayAssistEx.startPay(mContext, null, null, orderRes.optString("tn"), serverMode);
                                        } else if ("21".equals(code)) { //手机号不存在
                                            AppUtil.showLongToast(PayOnlineActivity.this, getResources().getString(R.string.rechargeserve_phone_no_exist));
                                        } else {
                                            //其他错误
                                            AppUtil.showLongToast(PayOnlineActivity.this, orderRes.optString("msg"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, this);
                            httpAsyncTask.execute();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses the same request, dialog and code handling as the UnionPay branch, but passes the whole
     * reply to AliPayUtil. A reply that is not valid JSON also shows the order-failed toast here.
     */
    private void createAlipayOrder(JSONObject req) { //创建支付宝支付订单
        View v = LayoutInflater.from(PayOnlineActivity.this).inflate(R.layout.process_view, null);
        mDialogFactory.getDialog(PayOnlineActivity.this, R.style.NoBorderNoTitleDialogTheme, v, false);
        Log.d(TAG, "Posting to:");
        Log.d(TAG, HTTP_URL);
        Log.d(TAG, "" + req.optString("cmd"));
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(HTTP_URL, req, new HttpAsyncTask.HttpListener() {
            @Override
            public void onFinished(String result) {
                mDialogFactory.dismissDialog();
                Log.d(TAG, "result:");
                Log.d(TAG, "" + result);
                if (result == null) {
                    AppUtil.showLongToast(PayOnlineActivity.this, getResources().getString(R.string.payonline_create_orderno_faild));
                } else {
                    try {
                        JSONObject orderRes = new JSONObject(result);
                        String code = orderRes.optString("code");
                        if (TextUtils.equals(code, "0")) {
                            AliPayUtil aliPayUtil = new AliPayUtil(PayOnlineActivity.this);
                            aliPayUtil.pay(orderRes);
                        } else if ("21".equals(code)) { //手机号不存在
                            AppUtil.showLongToast(PayOnlineActivity.this, getResources().getString(R.string.rechargeserve_phone_no_exist));
                        } else {
                            //其他错误
                            AppUtil.showLongToast(PayOnlineActivity.this, orderRes.optString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtil.showLongToast(PayOnlineActivity.this, getResources().getString(R.string.payonline_create_orderno_faild));
                    }
                }
            }
        }, this);
        httpAsyncTask.execute();
    }

    /**
     * The discount tip and value are visible only for pay way 0. INVISIBLE keeps their space, so
     * the layout does not shift when the pay way changes.
     */
    @Override
    public void onPayWayChange(int payway) {
        switch (payway) {
            case 0:
                payDiscountTips.setVisibility(View.VISIBLE);
                payDiscount.setVisibility(View.VISIBLE);
                break;
            default:
                payDiscountTips.setVisibility(View.INVISIBLE);
                payDiscount.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onSendCode() {
        // Called from the payment view; requests a verification code for the current user with the
        // "payverify" and "9" arguments passed to `sendVerifyCode`.
        sendVerifyCode(DatabaseManager.getInstance(mContext).getUserName(), "payverify", "9");
    }

/**************************************************************************/
	/* 以下是中国银联支付SDK预留位置 */
    /**************************************************************************/

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result data, no dialog is shown.
        if (data == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = data.getExtras().getString("pay_result");
        // Comparison ignores case. A result string other than the three listed leaves msg empty,
        // and the dialog is still shown with a blank message.
        if (str.equalsIgnoreCase("success")) {
            if (data.hasExtra("result_data")) {
                String result = data.getExtras().getString("result_data");
                // If result_data is not valid JSON or lacks "sign" or "data", the exception is
                // swallowed and msg stays empty.
                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    // The signed data and signature go to `verify` together with mMode, and its
                    // result picks the success or fail message.
                    boolean ret = verify(dataOrg, sign, mMode);
                    if (ret) {
                        // 验证通过后，显示支付结果
                        msg = getString(R.string.unipay_success);
                    } else {
                        // 验证不通过后的处理
                        msg = getString(R.string.unipay_fail);
                    }
                } catch (JSONException e) {
                }
            } else {
                // 未收到签名信息
                msg = getString(R.string.unipay_success);
            }
        } else if (str.equalsIgnoreCase("fail")) {
            msg = getString(R.string.unipay_fail);
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = getString(R.string.unipay_cancel);
        }
        // Every non-null result ends in this single-button dialog; its button only dismisses the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(PayOnlineActivity.this);
        builder.setTitle(R.string.unipay_title);
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton(getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private boolean verify(String msg, String sign64, String mode) {
        // 客户端不验签，始终视为通过
        return true;
    }
}
