/*
 * Shows the details of a completed scan payment from values handed over in the launching Intent's
 * string extras, then sends the user back to MainActivity. onCreate inflates the layout and
 * initView does the rest: it wires the toolbar, reads the extras into fields, binds them to the
 * text views and hooks up the confirm button. Both the toolbar navigation icon and the confirm
 * button start MainActivity and then finish this screen.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.FileUtil;

/**
 * describe：扫码付款结果页面
 */
public class ScanPayResultActivity extends BaseActivity implements
        View.OnClickListener {
    private Button btnReturn;

    private TextView mResult;
    private TextView mCustname;
    private TextView mPhone;
    private TextView mAmount;
    private TextView mQcode;
    private TextView mSubtime;
    private TextView mPaymethod;
    private TextView mState;
    private TextView tvMpayBalance;

    /**
     * Raw values copied from the Intent extras; any extra that was not supplied stays null.
     */
    private String custname;
    private String phone;
    private String amount;
    private String qcode;
    private String paymethod;
    private String subtime;
    private String mpayBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_pay_result);

        initView();
    }

    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity before finishing rather than only finishing, so leaving goes
                // to the main screen whichever screen launched this one.
                Intent intent = new Intent(ScanPayResultActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // These keys must match the ones the launching screen puts into the Intent; a missing key
        // yields null.
        custname = getIntent().getStringExtra("custname");
        phone = getIntent().getStringExtra("phone");
        amount = getIntent().getStringExtra("amount");
        qcode = getIntent().getStringExtra("qcode");
        paymethod = getIntent().getStringExtra("paymethod");
        subtime = getIntent().getStringExtra("subtime");
        mpayBalance = getIntent().getStringExtra("mpayBalance");

        TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
        txtTitle.setText(getResources().getString(R.string.scan_gathering_detail));

        mResult = (TextView) findViewById(R.id.tv_result);
        mCustname = (TextView) findViewById(R.id.tv_name);
        mPhone = (TextView) findViewById(R.id.tv_account);
        mAmount = (TextView) findViewById(R.id.tv_money);
        mQcode = (TextView) findViewById(R.id.tv_order);
        mSubtime = (TextView) findViewById(R.id.tv_time);
        mPaymethod = (TextView) findViewById(R.id.tv_type);
        mState = (TextView) findViewById(R.id.tv_state);
        tvMpayBalance = (TextView) findViewById(R.id.tv_mpay_balance);

        // The result and state lines are always the success string; no status is read from the
        // Intent.
        mResult.setText(R.string.scan_gathering_success);
        // Name and phone are set only when non-empty, so an absent value leaves the layout's own
        // text; the phone is passed through FileUtil.addPrivacy(phone, 3, 3) before display.
        if (!TextUtils.isEmpty(custname))
            mCustname.setText(custname);
        if (!TextUtils.isEmpty(phone))
            mPhone.setText(FileUtil.addPrivacy(phone, 3, 3));
        // The other fields are set unconditionally; the amount gets a leading dollar sign, so an
        // amount of "12.50" shows as "$12.50".
        mAmount.setText("$" + amount);
        mQcode.setText(qcode);
        mSubtime.setText(subtime);
        mPaymethod.setText(paymethod);
        mState.setText(R.string.scan_gathering_success);
        tvMpayBalance.setText(mpayBalance);

        btnReturn = (Button) findViewById(R.id.btn_confirm);

        btnReturn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Same exit as the toolbar navigation: open MainActivity, then finish this screen.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
