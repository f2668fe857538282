/*
 * Recharges a phone number with a recharge card number. The user fills in the target number,
 * pre-filled with the stored user name, and the card number; the confirm button checks both, locks
 * itself, shows a progress bar and sends a "reload" command through HttpAsyncTask. onFinished then
 * gets the server text, unlocks the button and reports success or failure. The pay-way link opens
 * online payment through NavigationHelper instead.
 */
package com.norredor.mobilehall.app;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NavigationHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoneyActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener{

    /**
     * Target phone number, sent as "tophone".
     */
    private EditText editNumber;
    /**
     * Recharge card number, sent as "pin".
     */
    private EditText editCardNumber;
    private TextView txtPayWay;

    private Button btnConfirm;

    private LinearLayout mLayoutProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_money);

        initView();
    }

    private void initView(){
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);

        mToolBar.setNavigationOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                AddMoneyActivity.this.finish();
            }
        });

        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.recharge));

        editNumber = (EditText) findViewById(R.id.txt_number);
        editCardNumber = (EditText) findViewById(R.id.txt_card_number);
        txtPayWay = (TextView) findViewById(R.id.txt_pay_way);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);

        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        txtPayWay.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        // Underlines the pay-way text so that it reads as a link.
        txtPayWay.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        String account = DatabaseManager.getInstance(this).getUserName();
        // A stored user name is copied in only when it is non-empty; otherwise the field keeps the
        // text from the layout.
        if(account != null && account.length() > 0){
            editNumber.setText(account);
        }
    }

    @Override
    public void onFinished(String result) {
        mLayoutProgressBar.setVisibility(View.GONE);

        btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        btnConfirm.setClickable(true);

        if(TextUtils.isEmpty(result)){
            AppUtil.showLongToast(this,getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                // optString gives "" for a missing code, so only an explicit "0" counts as
                // success; success also closes this screen.
                String code = response.optString("code");
                if(code != null && code.equals("0")){
                    String msg  = response.optString("msg");
                    AppUtil.showLongToast(this,getResources().getString(R.string.rechargeserve_recharge_succeed));
                    finish();
                } else {
                    AppUtil.showLongToast(this,getResources().getString(R.string.rechargeserve_recharge_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(this,getResources().getString(R.string.rechargeserve_recharge_fail));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.txt_pay_way:
                NavigationHelper.getInstance().startPayOnline();
                break;
            case R.id.btn_confirm:
                // Both fields are trimmed for the empty checks, so input made only of spaces is
                // rejected.
                String strAccount = editNumber.getText().toString().trim();
                String mCardTemp = editCardNumber.getText().toString().trim();
                if(TextUtils.isEmpty(strAccount)){
                    AppUtil.showLongToast(this,getResources().getString(R.string.recharge_input_number));
                    return;
                }
                if(TextUtils.isEmpty(mCardTemp)){
                    AppUtil.showLongToast(this,getResources().getString(R.string.recharge_input_recharge_number));
                    return;
                }

                // The button is greyed and made unclickable until onFinished runs, which blocks a
                // second submit while the request is pending.
                mLayoutProgressBar.setVisibility(View.VISIBLE);
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colora));
                btnConfirm.setClickable(false);

                try {
                    JSONObject json = new JSONObject();
                    String token = DatabaseManager.getInstance(this).getUserToken();
                    json.put("cmd", "reload");
                    // The untrimmed text of both fields is what gets sent.
                    json.put("tophone", editNumber.getText().toString());
                    json.put("pin", editCardNumber.getText().toString());
                    // This activity is passed as both arguments; as an HttpAsyncTask.HttpListener
                    // it is where onFinished is delivered.
                    HttpAsyncTask httpAsyncTask =
                            new HttpAsyncTask(AppConstant.app_addr, json, this, this);
                    httpAsyncTask.execute();
                }catch (JSONException e){
                    e.printStackTrace();
                }

                break;
        }
    }
}
