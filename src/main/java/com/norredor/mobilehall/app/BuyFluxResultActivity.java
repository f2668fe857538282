/*
 * Shows the outcome of a data purchase together with the user's account details. The outcome comes
 * from the launching intent: NORMAL_KEY decides whether the result button is checked, and on
 * success pay_tip supplies its text. Separately, a queryUser request for the stored phone fills in
 * the customer name, join date and payment type when its reply reaches onFinished. With no stored
 * user the login screen is opened instead of the query, but the outcome is still shown.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.widget.ImageRadioButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买流量结果
 */
public class BuyFluxResultActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    private TextView txtAccount;
    private TextView txtNumber;
    private TextView txtUserType;
    private TextView txtJoinTime;
    private ImageRadioButton radioResult;
    /**
     * Hidden when the queryUser reply arrives; it is never made visible in this class, so its
     * initial state comes from the layout.
     */
    private LinearLayout mLayoutProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_flux_result);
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
        txtTetle.setText(getResources().getString(
                R.string.buyedcheck_buy_flux));
        txtAccount = (TextView) findViewById(R.id.txt_account);
        txtNumber = (TextView) findViewById(R.id.txt_number);
        txtUserType = (TextView) findViewById(R.id.txt_user_type);
        txtJoinTime = (TextView) findViewById(R.id.txt_join_time);
        radioResult = (ImageRadioButton) findViewById(R.id.radio_result);
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        // 初始化初进界面的用户信息
        if (DatabaseManager.getInstance(BuyFluxResultActivity.this).checkUserExist()) {
            String mAccount = DatabaseManager.getInstance(BuyFluxResultActivity.this).getUserName();
            // The stored phone number is shown straight away, before any reply.
            txtNumber.setText(mAccount);
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "queryUser");
                json.put("phone", mAccount);
                json.put("token", DatabaseManager.getInstance(BuyFluxResultActivity.this).getUserToken());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController",
                        json, BuyFluxResultActivity.this, BuyFluxResultActivity.this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(BuyFluxResultActivity.this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
            startActivity(intent);
        }
        // Read regardless of the login check; a missing extra only shows a failure toast and
        // leaves the result button as the layout defines it.
        String intentResult = getIntent().getStringExtra("NORMAL_KEY");
        if (intentResult == null) {
            AppUtil.showLongToast(BuyFluxResultActivity.this,
                    getResources().getString(R.string.common_get_datas_fail));
        } else {
            // Boolean.valueOf is true only for "true" in any letter case, so every other value,
            // including "false", shows the failure text.
            boolean mResult = Boolean.valueOf(intentResult);
            if (mResult) {
                radioResult.setChecked(true);
                // On success the text is the tip already formatted by the purchasing screen.
                String tip = getIntent().getStringExtra("pay_tip");
                radioResult.setText(tip);
            } else {
                radioResult.setChecked(false);
                radioResult.setText(getResources().getString(
                        R.string.buyedcheck_buy_flux_fail));
            }
        }

    }

    @Override
    public void onFinished(String result) {
        // Hidden on every reply, including a null one.
        mLayoutProgressBar.setVisibility(View.GONE);
        if (result == null) {
            AppUtil.showLongToast(BuyFluxResultActivity.this, getResources().getString(
                    R.string.common_server_back_null));
        } else {
            JSONObject response = null;
            try {
                response = new JSONObject(result);
                String code = response.optString("code");
                // Only code "0" fills the views; any other code leaves them as they are, with no
                // message.
                if (code != null && code.equals("0")) {
                    String CustName = response.optString("CustName");
                    // optString returns an empty string for an absent field, and the length checks
                    // keep the view's current text in that case.
                    if (CustName != null && CustName.length() > 0) {
                        txtAccount.setText(CustName);
                    }
                    String CompletedDate = response.optString("CompletedDate");
                    if (CompletedDate != null && CompletedDate.length() > 0) {
                        txtJoinTime.setText(CompletedDate);
                    }
                    String PaidFlag = response.optString("PaidFlag");
                    if (PaidFlag != null && PaidFlag.length() > 0) {
                        // PaidFlag 0 shows prepayment, 1 shows post-paid and any other number
                        // shows a user-type error toast; the value must be numeric for
                        // Integer.valueOf.
                        if (Integer.valueOf(PaidFlag) == 0) {
                            txtUserType.setText(getResources().getString(
                                    R.string.change_language_prepayment));
                        } else if (Integer.valueOf(PaidFlag) == 1) {
                            txtUserType.setText(getResources().getString(
                                    R.string.change_language_post_paid));
                        } else {
                            AppUtil.showLongToast(BuyFluxResultActivity.this,
                                    getResources().getString(
                                            R.string.personalinformation_user_type_fault));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
