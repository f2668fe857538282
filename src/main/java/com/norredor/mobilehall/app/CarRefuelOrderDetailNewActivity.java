/*
 * Shows a scanned refuel order and lets the driver pay for it, optionally offsetting part of the
 * price with haibi. initView reads the stored account and token, takes the order uuid from the
 * launching intent and posts a "driverqueryorder" request. Every server reply comes back through
 * onFinished: a code "0" reply without trade_no fills the order fields, and one with trade_no and
 * a matching phone opens PayResultActivity. The confirm button opens a password dialog whose input
 * goes to requestPay, which posts "purchasingPayment" using amounts read back from the displayed
 * labels. The checkbox and EditTextListener keep the haibi entry capped and the actual-money label
 * current, with server money values treated as hundredths.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.CommonDialogView;
import com.norredor.mobilehall.widget.PasswordView;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * car refuel order detail new
 */
public class CarRefuelOrderDetailNewActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {
    private TextView txtCompany;
    private TextView txtCode;
    private TextView txtPlatinum;
    private TextView txtPrice;
    private TextView txtSave;
    private TextView txtHaibi;
    private TextView mYearTitle;
    private TextView mYearDiscount;
    /**
     * Activity discount in hundredths as the server sent it, or "0" when the reply has none, so
     * every actual-money calculation can parse it without a special case.
     */
    private String discountValue;
    /**
     * Raw "money" string from the order reply, in hundredths; EditTextListener parses it with
     * Integer.parseInt, so the cap logic expects a whole number here.
     */
    private String moneyValue;
    private Button btnConfirm;
    /**
     * Full JSON of the order query reply. It stays null until a code "0" reply without trade_no
     * arrives, and onClick will not open the pay dialog while it is null; it is later forwarded to
     * PayResultActivity.
     */
    private String mResult;
    private String mToken;
    private String mAccount;
    /**
     * Order id from the "CAPTURE_CODE_PRODUCT" extra with line breaks removed, sent as "uuid" in
     * every request and shown as the order code.
     */
    private String mUuid;
    private ViewGroup mLayoutProgressBar;
    private TextView txtActualMoney;
    private CheckBox mCheckBox;
    private EditText mEdtHaibi;
    /**
     * Half of the order money in hundredths, the upper bound the checkbox uses when it pre-fills
     * the haibi count.
     */
    private float payMoney;
    /**
     * Order price minus discount in display units (money/100 - discount/100); refreshUi subtracts
     * the entered haibi/100 from this base.
     */
    private float mHaibi;
    private String content;
    private ViewGroup mLayoutActualMoney;
    private ViewGroup mLayoutPlatinum;
    private ViewGroup mLayoutYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_order_detail_new);
        initView();
    }

    private void initView() {
        Toolbar mToolBar = findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTetle = findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.orderdetail));
        txtCompany = findViewById(R.id.txt_company);
        txtCode = findViewById(R.id.txt_code);
        txtPlatinum = findViewById(R.id.txt_platinum);
        txtPrice = findViewById(R.id.txt_price);
        txtSave = findViewById(R.id.txt_save);
        btnConfirm = findViewById(R.id.btn_confirm);
        mLayoutProgressBar = findViewById(R.id.layout_progressBar);
        btnConfirm.setOnClickListener(this);
        // haibi
        txtHaibi = findViewById(R.id.tv_haibi);
        // year discount
        mYearTitle = findViewById(R.id.txt_year_discount_title);
        mYearDiscount = findViewById(R.id.txt_year_discount);

        mEdtHaibi = findViewById(R.id.edt_haibi);
        mEdtHaibi.addTextChangedListener(new EditTextListener());
        mCheckBox = findViewById(R.id.cb_haibi);
        txtActualMoney = findViewById(R.id.tv_actual_money);
        mLayoutActualMoney = findViewById(R.id.layout_actual_money);
        mLayoutPlatinum = findViewById(R.id.layout_platinum);
        mLayoutYear = findViewById(R.id.layout_year);
        // Account and token are read once here and reused by every later request, including the
        // payment in requestPay.
        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();
        boolean checkUserExist = DatabaseManager.getInstance(this).checkUserExist();
        if (checkUserExist) {
            // The uuid is taken only when a stored user exists; the request below depends on both
            // it and the stored phone and token.
            mUuid = getIntent().getStringExtra("CAPTURE_CODE_PRODUCT").replace("\n", "");

            if ((mUuid != null) && (mUuid.length() != 0)) {
                JSONObject json;
                try {
                    json = new JSONObject();
                    json.put("cmd", "driverqueryorder");
                    json.put("uuid", mUuid);
                    json.put("phone", mAccount);
                    json.put("token", mToken);
                    // The query reply is handled in onFinished, which fills the order screen when
                    // the reply has code "0" and no trade_no.
                    new HttpAsyncTask("https://api.carrefuel.example/rqInvokeController", json, this, this).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // The toast text has the uuid appended after the failure message.
                AppUtil.showLongToast(this,
                        getResources().getString(R.string.orderdetail_get_user_order_fail) + mUuid);
            }
        } else {
            // With no stored user, the login screen is started on top of this activity, which
            // itself stays open.
            AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_get_user_number_fail));
            Intent wifiIntent = new Intent(this,
                    LoginActivityNew.class);
            startActivity(wifiIntent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The progress layout is shown before the request and hidden again at the start of
        // onFinished.
        mLayoutProgressBar.setVisibility(View.VISIBLE);
        boolean checkUserExist = DatabaseManager.getInstance(this).checkUserExist();
        if (checkUserExist) {
            mUuid = getIntent().getStringExtra("CAPTURE_CODE_PRODUCT").replace("\n", "");

            if ((mUuid != null) && (mUuid.length() != 0)) {
                JSONObject json = null;
                try {
                    json = new JSONObject();
                    // Posts "purchasingpayment" with only uuid, phone and token, no password or
                    // amounts; the reply goes through onFinished like every other request here.
                    json.put("cmd", "purchasingpayment");
                    json.put("uuid", mUuid);
                    json.put("phone", mAccount);
                    json.put("token", mToken);
                    new HttpAsyncTask("https://api.carrefuel.example/rqInvokeController", json, this, this).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AppUtil.showLongToast(this,
                        getResources().getString(R.string.orderdetail_get_user_order_fail) + mUuid);
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.orderdetail_get_user_number_fail));
            Intent wifiIntent = new Intent(this,
                    LoginActivityNew.class);
            startActivity(wifiIntent);
        }
    }

    /**
     * Handles the body of every HttpAsyncTask started by this activity, the order query and the
     * payment alike, and decides the outcome only from the reply's code, trade_no and phone
     * fields.
     */
    @Override
    public void onFinished(String result) {
        //After the end of the http request, we will show the interface,whoever it(the back of the data)
        mLayoutProgressBar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(result)) {
            //The back of the data is empty
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            //back is not empty
            try {
                JSONObject response = new JSONObject(result);
                // org.json's optString returns "" for a missing key, so code is never null here; a
                // reply without a code falls through to the generic error toast with an empty code
                // appended.
                final String code = response.optString("code");
                String tradeNo = response.optString("trade_no");
                // Code "0" with a non-empty trade_no is treated as a finished payment; code "0"
                // without it is treated as order details to display.
                if ((code != null) && code.equals("0")) {
                    //There is at least one code back value to 0 return the data mark business to open good
                    if ((tradeNo != null) && (tradeNo.length() > 0)) {
                        //You tradeNo behind the data  shows that the refueling is successful
                        //Judging from the return data must behind phone data

                        String phone = response.optString("phone");
                        // The payment result is accepted only when the reply carries a phone equal
                        // to the logged-in account; otherwise a toast shows and the screen stays.
                        if ((phone != null) && (phone.length() > 0)) {
                            //There is a back phone data just check
                            if (!phone.equals(mAccount)) {
                                //The phone and the phone number is not the same
                                AppUtil.showLongToast(
                                        this,
                                        getResources().getString(R.string.orderdetail_different_number)
                                                + code);
                            } else {
                                //The phone and the phone is the same number, then jump to the interface
                                Intent intent = new Intent(CarRefuelOrderDetailNewActivity.this, PayResultActivity.class);
                                // PayResultActivity receives the pay type, the earlier order-query
                                // JSON and this payment reply.
                                intent.putExtra("pay_type", "pay_type_car");
                                intent.putExtra("PRODUCT_DETAIL_RESULT", mResult);
                                intent.putExtra("NORMAL_KEY", result);
                                startActivity(intent);
                                // Closing this screen keeps back navigation from returning to an
                                // order that has just been paid.
                                finish();
                            }

                        } else {
                            //Back of the data does not phone number does not, in order not to return the information
                            AppUtil.showLongToast(
                                    this,
                                    getResources().getString(R.string.orderdetail_no_number_back)
                                            + code);

                        }

                    } else {

                        //You tradeNo behind the data  shows that the refueling is not successful
                        mResult = result;

                        // Example: money "1250" is shown as "$12.50" in txtPrice after dividing by
                        // 100 with the "#0.00" format.
                        String money = response.optString("money");
                        moneyValue = money;
                        String company = response.optString("company");
                        String platinum = response.optString("platenum");
                        DecimalFormat df = new DecimalFormat("#0.00");
                        // obtain haibi count
                        String haibi = response.optString("haibi");
                        txtCompany.setText(company);
                        txtCode.setText(mUuid);

                        // The plate row is made visible only when the reply includes a non-empty
                        // "platenum".
                        if (!TextUtils.isEmpty(platinum)) {
                            txtPlatinum.setText(platinum);
                            mLayoutPlatinum.setVisibility(View.VISIBLE);
                        }
                        txtPrice.setText("$" + df.format(Double.parseDouble(money) / 100));

                        txtHaibi.setText(haibi);
                        // isNull is true for both a missing key and a JSON null, so either case
                        // shows "$0" instead of a formatted amount.
                        if (!response.isNull("backmoney")) {
                            String backmoney = response.optString("backmoney");
                            txtSave.setText("$" + df.format(Double.parseDouble(backmoney) / 100));
                        } else {
                            txtSave.setText("$" + "0");
                        }
                        // obtain Year discount title && discount
                        String activityDiscount = response.optString("activity_discount");
                        // The discount row appears only when activity_discount is present;
                        // otherwise discountValue becomes "0" so later subtractions remove
                        // nothing.
                        if (!TextUtils.isEmpty(activityDiscount)) {
                            mLayoutYear.setVisibility(View.VISIBLE);
                            mYearTitle.setText(response.optString("activity_title"));
                            discountValue = response.optString("activity_discount");
                            mYearDiscount.setText("$" + df.format(Float.parseFloat(discountValue) / 100));
                        } else {
                            discountValue = "0";
                        }
                        // pre is the haibi balance from the reply; the checkbox listener below
                        // captures it as the other bound on the pre-filled count.
                        final float pre = Float.valueOf(haibi);
                        // Example: money 1250 gives payMoney 625.
                        payMoney = Float.valueOf(money) / 2;
                        // Example: money 1250 and discount 200 give mHaibi 12.5 - 2.0 = 10.5.
                        mHaibi = Float.valueOf(money) / 100 - Float.parseFloat(discountValue) / 100;
                        // Initial actual money is price minus discount, e.g. "$10.50" for the
                        // numbers above, before any haibi is applied.
                        txtActualMoney.setText("$" + df.format(Float.parseFloat(moneyValue) / 100 - Float.parseFloat(discountValue) / 100));
                        mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    // Pre-fills the smaller of the haibi balance and half the
                                    // money, truncated to an int. Example: balance 300, payMoney
                                    // 625 gives "300". Setting the text also triggers
                                    // EditTextListener, which caps the value again and refreshes
                                    // the label.
                                    if (payMoney > pre) {
                                        content = (int) pre + "";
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
                                    // With money 1250, discount 200 and 300 haibi the label
                                    // becomes 12.50 - 2.00 - 3.00 = "$7.50".
                                    float haibitext = Float.valueOf(mEdtHaibi.getText().toString().trim()) / 100;
                                    txtActualMoney.setText("$" + df.format(Float.parseFloat(moneyValue) / 100 - Float.parseFloat(discountValue) / 100 - haibitext));
                                } else {
                                    // Unchecking resets the entry to "0" and hides the field
                                    // (INVISIBLE keeps its space), then shows price minus discount
                                    // again.
                                    mEdtHaibi.setText("0");
                                    mCheckBox.setText(getResources().getString(R.string.payonline_use_haibi));
                                    mEdtHaibi.setVisibility(View.INVISIBLE);
                                    mLayoutActualMoney.setVisibility(View.VISIBLE);
                                    txtActualMoney.setText("$" + df.format(Float.parseFloat(moneyValue) / 100 - Float.parseFloat(discountValue) / 100));
                                }
                            }
                        });
                    }
                } else {
                    String errorMsg = response.optString("msg");
                    // Error codes: "-9" shows the already-paid-scan message, "11" the
                    // wrong-password message, any other code the server's msg if present, else a
                    // generic message with the code appended.
                    if ((code != null) && code.equals("-9")) {
                        AppUtil.showLongToast(
                                CarRefuelOrderDetailNewActivity.this,
                                getResources().getString(R.string.orderdetail_paid_scan));
                    } else if ("11".equals(code)) {
                        AppUtil.showLongToast(CarRefuelOrderDetailNewActivity.this, getResources().getString(R.string.buy_haibi_wrong_password));
                    } else if (!TextUtils.isEmpty(errorMsg)) {
                        AppUtil.showLongToast(CarRefuelOrderDetailNewActivity.this, errorMsg);
                    } else {
                        // unknown error code without a message
                        AppUtil.showLongToast(
                                CarRefuelOrderDetailNewActivity.this,
                                getResources().getString(R.string.orderdetail_exception_code)
                                        + code);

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
                if (mResult == null) {
                    AppUtil.showLongToast(this, R.string.orderdetail_no_get_the_true);
                } else {
                    // The password dialog is anchored to the confirm button; a submitted password
                    // goes straight to requestPay, and cancelling does nothing.
                    CommonDialogView.showPayDialog(mActivity,btnConfirm, new PasswordView.PasswordListener() {
                        @Override
                        public void onPasswordChange(String password) {
                            requestPay(password);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the token, then the displayed price, then the password, in that order; a missing
     * price or password shows a toast and hides the progress layout again, and a missing token
     * opens the login screen.
     */
    private void requestPay(String temp) {
        if ((mToken != null) && mToken.length() > 0) {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
            // The price is read back from the label by stripping "$", so it depends on the "$"
            // plus two-decimal format set in onFinished.
            CharSequence mP = txtPrice.getText().toString().replace("$", "");

            if ((mP != null) && (mP.length() > 0)) {
                if ((temp != null) && (temp.length() > 0)) {

                    if (temp.toString().length() > 0) {
                        try {
                            JSONObject json;
                            float mPr = Float.valueOf("" + mP);

                            String ptr = StringUtil
                                    .trimToStandard(Math.round(mPr * 100) + "");
                            // Only the part before the decimal point is sent. For example,
                            // "$12.50" gives 1250 and "amount" 1250.
                            String[] strs = ptr.split("[.]");

                            // The amount to pay is read back from the actual-money label, so it
                            // reflects the discount and any haibi shown there.
                            String str = txtActualMoney.getText().toString().replace("$","");
                            float amount = Math.round(Float.valueOf(str) * 100);

                            // amount is a float, so its string has a fraction such as "750.0";
                            // splitting on "." keeps "750" for the money field.
                            String[] strs1 = (amount + "").split("[.]");
                            //Result is hereby being sent to the server
                            json = new JSONObject();
                            json.put("cmd", "purchasingPayment");
                            json.put("uuid", mUuid);
                            json.put("token", mToken);
                            // "money" is the amount after discount and haibi, "haibi" is the
                            // entered count and "amount" is the full price in hundredths.
                            json.put("money", strs1[0]);
                            json.put("password", temp.toString());
                            json.put("haibi", mEdtHaibi.getText().toString().trim() + "");
                            json.put("amount",Integer.parseInt(strs[0]));
                            new HttpAsyncTask("https://api.carrefuel.example/rqInvokeController", json,this, this).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    AppUtil.showLongToast(
                            CarRefuelOrderDetailNewActivity.this,
                            getResources().getString(
                                    R.string.orderdetail_no_password));
                    mLayoutProgressBar.setVisibility(View.GONE);
                }
            } else {
                AppUtil.showLongToast(
                        CarRefuelOrderDetailNewActivity.this,
                        getResources().getString(R.string.orderdetail_no_money));
                mLayoutProgressBar.setVisibility(View.GONE);
            }
        } else {
            AppUtil.showLongToast(
                    CarRefuelOrderDetailNewActivity.this,
                    getResources().getString(R.string.orderdetail_no_token));
            Intent wifiIntent = new Intent(this,
                    LoginActivityNew.class);
            startActivity(wifiIntent);
        }

    }

    /**
     * Keeps the haibi entry at or below min(haibi balance, money/2) and refreshes the actual-money
     * label after each edit.
     */
    private class EditTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // An empty field is replaced with "0"; because the listener is still attached, that
            // change re-enters afterTextChanged with "0" and then refreshes the label.
            if (s != null && s.length() > 0) {
                String temp = s.toString();
                try {
                    if (temp != null && temp.length() > 0) {
                        // Parsing validates the text; a non-integer or out-of-range entry throws
                        // NumberFormatException, caught below, leaving the text and the label as
                        // they were.
                        Integer.valueOf(temp);
                        Integer type_in_haibi = Integer.valueOf(mEdtHaibi.getText().toString().trim());
                        Integer selectHabibi = type_in_haibi;
                        Integer haibi = Integer.valueOf(txtHaibi.getText().toString().trim());
                        Integer max;
                        // Integer division gives the cap: money 1250 yields 625, so a balance of
                        // 300 makes max 300; money 1251 also yields 625.
                        if (Integer.parseInt(moneyValue) / 2 > haibi) {
                            max = haibi;
                        } else {
                            max = Integer.parseInt(moneyValue) / 2;
                        }
                        // The listener is detached while the text is rewritten so the setText
                        // calls do not re-enter afterTextChanged, then reattached below.
                        mEdtHaibi.removeTextChangedListener(this);
                        if (type_in_haibi <= max) {

                            mEdtHaibi.setText(selectHabibi + "");
                            mEdtHaibi.setSelection(mEdtHaibi.getText().toString().length());
                        } else {
                            // Example: typing 500 with max 300 replaces the entry with "300" and
                            // moves the cursor to its end.
                            mEdtHaibi.setText(max + "");
                            mEdtHaibi.setSelection(mEdtHaibi.getText().toString().length());
                        }
                        mEdtHaibi.addTextChangedListener(this);
                    }
                    refreshUi();
                } catch (java.lang.NumberFormatException e) {
                    // ignore non-numeric input
                }
            } else {
                mEdtHaibi.setText("0");
                mEdtHaibi.setSelection(mEdtHaibi.getText().toString().length());
            }

        }

        /**
         * Actual money is mHaibi minus the entered haibi divided by 100; example: 10.5 - 3.00
         * gives "$7.50", and an empty entry subtracts nothing.
         */
        private void refreshUi() {
            float haibitext;
            DecimalFormat df = new DecimalFormat("#0.00");
            if (TextUtils.isEmpty(mEdtHaibi.getText().toString().trim())) {
                haibitext = 0f;
            } else {
                haibitext = Float.valueOf(mEdtHaibi.getText().toString().trim()) / 100;
            }
            txtActualMoney.setText("$" + df.format(mHaibi - haibitext));
        }
    }

}
