/*
 * Shows one refuel order, lets the user offset part of it with haibi and a payment password, and
 * submits the payment. initView reads the order uuid from the launching intent and queries it.
 * onFinished handles every reply: code "0" with a trade_no is a payment result, code "0" without
 * one is order details, and other codes show error texts. Amounts arrive in cents and are shown
 * with two decimals. The checkbox and EditTextListener keep the haibi field at most the smaller of
 * the balance and half the order, and keep the payable total in txtActualMoney. onClick reads
 * these displayed values back, converts them to cents and sends the payment, whose reply also
 * comes to onFinished.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆订单的展示及操作界面
 */
public class CarRefuelOrderDetailActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private TextView txtCompany;
    private TextView txtCode;
    private TextView txtPlatinum;
    /**
     * 所支付金额。
     */
    private TextView txtPrice;
    /**
     * 优惠金额。
     */
    private TextView txtSave;
    private TextView txtHaibi;
    private EditText editPwd;
    private Button btnConfirm;
    private LinearLayout mLayoutProgressBar;
    /**
     * Raw JSON of the order-details reply; null until details arrive, so onClick refuses to pay
     * before then, and it is forwarded to PayResultActivity after payment.
     */
    private String mResult;
    private String mAccount;
    /**
     * Order uuid taken from the "CAPTURE_CODE_PRODUCT" extra with newlines removed.
     */
    private String mUuid;
    private String mToken;
    /**
     * 是否使用海币
     */
    private CheckBox mCheckBox;
    /**
     * 使用多少海币，由用户设定。
     */
    private EditText mEdtHaibi;
    /**
     * 订单金额（分）。
     */
    private String moneyValue;
    /**
     * 实际支付价格，需要用moneyValue减去用户使用了的海币。
     */
    private TextView txtActualMoney;
    /**
     * 最多能支付的海币值，为订单金额的一半。
     */
    float payMoney;
    /**
     * 订单金额（元）。
     */
    float mHaibi;
    private LinearLayout mLayoutActualMoney;
    /**
     * Text the checkbox last wrote into the haibi field.
     */
    String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_order_detail);
        initView();
    }

    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.orderdetail));

        txtCompany = (TextView) findViewById(R.id.txt_company);
        txtCode = (TextView) findViewById(R.id.txt_code);
        txtPlatinum = (TextView) findViewById(R.id.txt_platinum);
        txtPrice = (TextView) findViewById(R.id.txt_price);
        txtSave = (TextView) findViewById(R.id.txt_save);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        editPwd = (EditText) findViewById(R.id.edit_pwd);
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        btnConfirm.setOnClickListener(this);
        txtHaibi = (TextView) findViewById(R.id.tv_haibi);
        mEdtHaibi = (EditText) findViewById(R.id.edt_haibi);
        mEdtHaibi.addTextChangedListener(new EditTextListener());
        mCheckBox = (CheckBox) findViewById(R.id.cb_haibi);
        txtActualMoney = (TextView) findViewById(R.id.tv_actual_money);
        mLayoutActualMoney = (LinearLayout) findViewById(R.id.layout_actual_money);
        // Read once here and reused by every request and by the phone check in onFinished.
        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            mUuid = getIntent().getStringExtra(
                    "CAPTURE_CODE_PRODUCT").replace("\n", "");
            if (mUuid != null && mUuid.length() != 0) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", "driverqueryorder");
                    json.put("uuid", mUuid);
                    json.put("phone", mAccount);
                    json.put("token", mToken);
                    // The details reply is handled in onFinished, which fills the views and sets
                    // mResult.
                    new HttpAsyncTask("https://api.example/rqInvokeController", json, this, this)
                            .execute();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                AppUtil.showLongToast(
                        this,
                        getResources().getString(
                                R.string.orderdetail_get_user_order_fail)
                                + mUuid);
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_get_user_number_fail));
            // Without a stored user the login screen opens on top; this screen stays underneath.
            Intent wifiIntent = new Intent(this, LoginActivityNew.class);
            startActivity(wifiIntent);
        }
    }

    /**
     * Whenever a started activity returns, the uuid is reread and a "purchasingpayment" request is
     * sent, with the button greyed and unclickable until onFinished restores it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLayoutProgressBar.setVisibility(View.VISIBLE);
        btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colora));
        btnConfirm.setClickable(false);
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            mUuid = getIntent().getStringExtra(
                    "CAPTURE_CODE_PRODUCT").replace("\n", "");
            if (mUuid != null && mUuid.length() != 0) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("cmd", "purchasingpayment");
                    json.put("uuid", mUuid);
                    json.put("phone", mAccount);
                    json.put("token", mToken);
                    new HttpAsyncTask("https://api.example/rqInvokeController", json, this, this)
                            .execute();
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else {
                AppUtil.showLongToast(
                        this,
                        getResources().getString(
                                R.string.orderdetail_get_user_order_fail)
                                + mUuid);
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_get_user_number_fail));
            Intent wifiIntent = new Intent(this, LoginActivityNew.class);
            startActivity(wifiIntent);
        }
    }

    @Override
    public void onFinished(String result) {
        // Both the details query and the payment requests end here, so the progress layout and
        // button are reset first in every case.
        mLayoutProgressBar.setVisibility(View.GONE);
        btnConfirm.setBackgroundColor(getResources().getColor(R.color.btn_pay));
        btnConfirm.setClickable(true);
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(this,
                    getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                String tradeNo = response.optString("trade_no");
                // A non-empty trade_no marks a finished payment; without one the reply is treated
                // as the order details.
                if (code != null && code.equals("0")) {
                    if (tradeNo != null && tradeNo.length() > 0) {
                        String phone = response.optString("phone");
                        if (phone != null && phone.length() > 0) {
                            // Only a reply for the logged-in account opens the result screen; a
                            // different phone shows a toast and the screen stays.
                            if (!phone.equals(mAccount)) {
                                AppUtil.showLongToast(this,
                                        getResources().getString(R.string.orderdetail_different_number) + code);
                            } else {
                                Intent intent = new Intent(
                                        CarRefuelOrderDetailActivity.this,
                                        PayResultActivity.class);
                                intent.putExtra("pay_type", "pay_type_car");
                                // Forwards the stored details reply and this payment reply; finish
                                // removes the paid order screen from the back stack.
                                intent.putExtra(
                                        "PRODUCT_DETAIL_RESULT",
                                        mResult);
                                intent.putExtra("NORMAL_KEY",
                                        result);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_no_number_back)
                                            + code);
                        }
                    } else {
                        mResult = result;
                        String money = response.optString("money");
                        moneyValue = money;
                        String company = response.optString("company");
                        String platinum = response.optString("platenum");
                        DecimalFormat df = new DecimalFormat("#0.00");
                        String haibi = response.optString("haibi");
                        txtCompany.setText(company);
                        txtCode.setText(mUuid);
                        txtPlatinum.setText(platinum);
                        // Example: money "2550" is shown as 25.50.
                        txtPrice.setText(df.format(Double.parseDouble(money)
                                / 100.0));
                        txtHaibi.setText(haibi);
                        // opt returns null only when the key is absent, so a present "backmoney"
                        // is formatted the same way and a missing one shows "0".
                        if (response.opt("backmoney") != null) {
                            String backmoney = response.optString("backmoney");
                            txtSave.setText(df.format(Double
                                    .parseDouble(backmoney) / 100.0));
                        } else {
                            txtSave.setText("0");
                        }

                        // pre is the haibi balance; the checkbox listener below captures it along
                        // with df.
                        final float pre = Float.valueOf(haibi);
                        // Example: money 2550 gives payMoney 1275.0 and mHaibi 25.5; with balance
                        // 800, checking the box fills in 800 and the payable total becomes 25.50 -
                        // 8.00 = 17.50.
                        payMoney = (Float.valueOf(money)) / 2;
                        mHaibi = Float.valueOf(money) / 100;
                        // Starts at the full order amount until haibi is applied.
                        txtActualMoney.setText(df.format(Float.parseFloat(moneyValue) / 100));
                        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if (payMoney > pre) {
                                        // Fills in the smaller of the balance and half the order,
                                        // cast to int so fractions are dropped.
                                        content = (int) pre + "";
                                        // setText also triggers EditTextListener, which clamps the
                                        // value again and recomputes the total.
                                        mEdtHaibi.setText(content);
                                        mEdtHaibi.setSelection(content.length());
                                    } else {
                                        content = (int) payMoney + "";
                                        mEdtHaibi.setText(content);
                                        mEdtHaibi.setSelection(content.length());
                                    }
                                    mCheckBox.setText(getResources().getString(R.string.payonline_haibi));
                                    mEdtHaibi.setVisibility(View.VISIBLE);
                                    mLayoutActualMoney.setVisibility(View.VISIBLE);
                                    float haibitext = Float.valueOf(mEdtHaibi.getText().toString().trim()) / 100;
                                    txtActualMoney.setText(df.format(Float.parseFloat(moneyValue) / 100 - haibitext));
                                } else {
                                    // Unchecking writes "0", hides the field and restores the full
                                    // amount.
                                    mEdtHaibi.setText("0");
                                    mCheckBox.setText(getResources().getString(R.string.payonline_use_haibi));
                                    mEdtHaibi.setVisibility(View.INVISIBLE);
                                    mLayoutActualMoney.setVisibility(View.VISIBLE);
                                    txtActualMoney.setText(df.format(Float.parseFloat(moneyValue) / 100));
                                }
                            }
                        });
                    }
                } else {
                    String errorMsg = response.optString("msg");
                    // Codes "-9" and "11" get fixed texts; any other code shows the server's msg
                    // if present, or else a generic text with the code appended.
                    if (code != null && code.equals("-9")) {
                        AppUtil.showLongToast(this, getResources()
                                .getString(R.string.orderdetail_paid_scan));
                    } else if ("11".equals(code)) {
                        AppUtil.showLongToast(this, getResources()
                                .getString(R.string.buy_haibi_wrong_password));
                    } else if (!TextUtils.isEmpty(errorMsg)) {
                        AppUtil.showLongToast(this, errorMsg);
                    } else {
                        AppUtil.showLongToast(this,
                                getResources().getString(R.string.orderdetail_exception_code) + code);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Payment needs the order details first, because the amounts are read from views
                // they fill.
                if (mResult == null) {
                    AppUtil.showLongToast(this,
                            getResources().getString(R.string.orderdetail_no_get_the_true));
                } else {
                    if (mToken != null && mToken.length() > 0) {
                        // Shown before validation; the missing-password and missing-price branches
                        // hide it again.
                        mLayoutProgressBar.setVisibility(View.VISIBLE);
                        CharSequence mP = txtPrice.getText();
                        Editable temp = editPwd.getText();
                        if (mP != null && mP.length() > 0) {
                            if (temp != null && temp.length() > 0
                                    && temp.toString().length() > 0) {
                                try {
                                    // Example: price "25.50" becomes 25.5f × 100, rounded to 2550,
                                    // and rounding absorbs float error such as 2549.9998.
                                    float mPr = Float.valueOf(mP + "");
                                    // After trimToStandard, only the part before any '.' is parsed
                                    // as the "amount" field, the order total in cents.
                                    String[] strs = StringUtil.trimToStandard(Math.round(mPr * 100) + "").split("[.]");
                                    String str = txtActualMoney.getText().toString().trim() + "";
                                    // Example: a payable total of "17.50" becomes 1750 and is sent
                                    // as "money"; Math.round returns an int, so the split leaves
                                    // the whole number in strs1[0].
                                    float amount = Float.valueOf(str) * 100;
                                    String[] strs1 = (Math.round(amount) + "").split("[.]");
                                    JSONObject json = new JSONObject();
                                    json.put("cmd", "purchasingPayment");
                                    json.put("uuid", mUuid);
                                    json.put("token", mToken);
                                    json.put("money", strs1[0]);
                                    json.put("password", temp.toString());
                                    json.put("haibi", mEdtHaibi.getText().toString().trim() + "");
                                    json.put("amount", Integer.parseInt(strs[0]));
                                    // The reply goes to onFinished, which treats one carrying a
                                    // trade_no as a completed payment.
                                    new HttpAsyncTask("https://api.example/rqInvokeController", json, this, this).execute();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_no_password));
                                mLayoutProgressBar.setVisibility(View.GONE);
                            }
                        } else {
                            AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_no_money));
                            mLayoutProgressBar.setVisibility(View.GONE);
                        }
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_no_token));
                        Intent wifiIntent = new Intent(this, LoginActivityNew.class);
                        startActivity(wifiIntent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the haibi field a whole number no larger than the smaller of the balance in txtHaibi
     * and half the order, then refreshes the payable total.
     */
    class EditTextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s != null && s.length() > 0) {
                String temp = s.toString();
                Integer typeIn;
                // Non-numeric input, or a moneyValue or balance that is not an integer (including
                // before details load, when moneyValue is null), throws NumberFormatException; it
                // is swallowed, leaving the field as typed and the total unchanged.
                try {
                    if (temp != null && temp.length() > 0) {
                        typeIn = Integer.valueOf(temp);
                        Integer type = Integer.valueOf(mEdtHaibi.getText().toString().trim());
                        Integer haibiBalance = Integer.valueOf(txtHaibi.getText().toString().trim());
                        Integer total;
                        // Integer division: moneyValue "2551" gives 1275; with balance 800 the cap
                        // is 800, with balance 2000 it is 1275.
                        if (Integer.parseInt(moneyValue) / 2 > haibiBalance) {
                            total = haibiBalance;
                        } else {
                            total = Integer.parseInt(moneyValue) / 2;
                        }
                        // The listener is detached while writing the clamped value, because
                        // setText would call afterTextChanged again and recurse.
                        mEdtHaibi.removeTextChangedListener(this);
                        // Example: typing 1000 with a cap of 800 rewrites the field as 800, and
                        // the cursor is moved to the end.
                        if (typeIn <= total) {
                            mEdtHaibi.setText(typeIn + "");
                            mEdtHaibi.setSelection(mEdtHaibi.getText().toString().length());

                        } else {
                            mEdtHaibi.setText(total + "");
                            mEdtHaibi.setSelection(mEdtHaibi.getText().toString().length());
                        }
                        mEdtHaibi.addTextChangedListener(this);
                    }
                    refreshUi();
                } catch (NumberFormatException e) {
                }
            } else {
                // Written with the listener attached, so afterTextChanged runs again for "0" and
                // updates the total through the normal path.
                mEdtHaibi.setText("0");
                mEdtHaibi.setSelection(mEdtHaibi.getText().toString().length());
            }
        }

        /**
         * Payable total = mHaibi (order amount / 100) minus field / 100, e.g. 25.5 - 800/100 shows
         * 17.50; an empty field counts as 0.
         */
        private void refreshUi() {
            float haibitext;
            DecimalFormat df = new DecimalFormat("#0.00");
            if (TextUtils.isEmpty(mEdtHaibi.getText().toString().trim())) {
                haibitext = 0;
            } else {
                haibitext = Float.valueOf(mEdtHaibi.getText().toString().trim()) / 100;
            }
            txtActualMoney.setText(df.format(mHaibi - (haibitext)));
        }
    }

}
