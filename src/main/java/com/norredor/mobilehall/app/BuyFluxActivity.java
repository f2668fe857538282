/*
 * Lets a signed-in user buy mobile data by amount and previews the resulting totals. On start it
 * posts a buyDataTime query, whose reply fills the bought and gained figures and a price table of
 * MoneyFluxItem rows. Typing an amount recomputes the preview totals from that table, and the buy
 * button posts a buyData request. Both replies come back through the single onFinished callback,
 * which tells them apart by whether the reply carries a non-empty list object. After the result
 * screen opened on a purchase returns, onActivityResult repeats the query so the figures are
 * refreshed. With no stored user, each entry point opens the login screen instead.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.MoneyFluxItem;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.DateUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买流量
 */
public class BuyFluxActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private TextView txtAccount;
    private TextView txtName;
    private TextView txtBuyedFlux;
    private TextView txtGainFlux;
    private TextView txtTotalBuyed;
    private TextView txtTotalFlux;
    private EditText editAmount;
    private Button btnBuy;
    /**
     * Shown only while the amount field holds text.
     */
    private TextView txtEditFlag;
    private LinearLayout mLayoutProgressBar;
    /**
     * Price table from the latest query reply; cleared and refilled on each reply that carries a
     * list, and read when previewing totals and after a purchase.
     */
    private List<MoneyFluxItem> mList;

    /**
     * Raw cash and data strings from the latest query reply, kept as received.
     */
    private String mCash;
    private String mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_flux);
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
        TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
        txtTitle.setText(getResources().getString(
                R.string.buyedcheck_buy_flux));
        txtAccount = (TextView) findViewById(R.id.txt_account);
        txtName = (TextView) findViewById(R.id.txt_name);
        txtBuyedFlux = (TextView) findViewById(R.id.txt_buyed_flux);
        txtGainFlux = (TextView) findViewById(R.id.txt_gained_flux);
        txtTotalBuyed = (TextView) findViewById(R.id.txt_total_buyed);
        txtTotalFlux = (TextView) findViewById(R.id.txt_total_flux);
        editAmount = (EditText) findViewById(R.id.edit_amount);
        txtEditFlag = (TextView) findViewById(R.id.txt_edit_flag);
        btnBuy = (Button) findViewById(R.id.btn_buy);
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        btnBuy.setOnClickListener(this);
        // The watcher recomputes the preview totals on every edit and depends on mList and
        // txtBuyedFlux, which are only filled once the first query reply arrives.
        editAmount.addTextChangedListener(new EditTextListener());

        mList = new ArrayList<MoneyFluxItem>();

        // The query is only sent for a stored user; otherwise the login screen is opened with
        // MAIN_TO_BUTTON_EXTRA set to 0 and this screen is not finished.
        if (DatabaseManager.getInstance(BuyFluxActivity.this).checkUserExist()) {
            String mAccount = DatabaseManager.getInstance(BuyFluxActivity.this).getUserName();
            String mName = DatabaseManager.getInstance(BuyFluxActivity.this).getUserUserName();
            txtAccount.setText(mAccount);
            txtName.setText(mName);

            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "buyDataTime");
                json.put("phone", mAccount);
                json.put("token", DatabaseManager.getInstance(BuyFluxActivity.this).getUserToken());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController",
                        json, BuyFluxActivity.this, BuyFluxActivity.this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent(BuyFluxActivity.this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
            startActivity(intent);
        }

    }

    @Override
    public void onFinished(String result) {
        // Runs for both the query reply and the purchase reply; it first undoes what onClick did,
        // hiding the progress layout and re-enabling the buy button with its normal colour.
        mLayoutProgressBar.setVisibility(View.GONE);
        btnBuy.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        btnBuy.setClickable(true);

        // Only a null result counts as no reply here; an empty string goes on to JSON parsing and
        // lands in the catch block.
        if (result == null) {
            AppUtil.showLongToast(BuyFluxActivity.this, getResources().getString(
                    R.string.common_server_back_null));
        } else {
            JSONObject response = null;
            try {
                response = new JSONObject(result);
                String code = response.optString("code");
                // optJSONObject gives null when list is absent or not an object, and that is how a
                // purchase reply is told apart from a query reply.
                JSONObject list = response.optJSONObject("list");
                // optString returns an empty string rather than null for a missing code, so such a
                // reply without a list reaches the purchase-failed branch.
                if (code == null) {
                    AppUtil.showLongToast(BuyFluxActivity.this,
                            getResources().getString(R.string.common_get_datas_fail));
                } else {
                    // A non-empty list object marks the buyDataTime reply: cash fills the bought
                    // and preview-bought views, data fills the gained and preview-total views, and
                    // link rebuilds the price table.
                    if (list != null && list.length() > 0) {
                        mCash = list.optString("cash");
                        mData = list.optString("data");
                        if (mCash != null && mCash.length() > 0) {
                            txtBuyedFlux.setText(mCash);
                            txtTotalBuyed.setText(mCash);
                        } else {
                            AppUtil.showLongToast(BuyFluxActivity.this,
                                    getResources().getString(
                                            R.string.common_this_month_buy_flux_fault));
                        }
                        if (mData != null && mData.length() > 0) {
                            txtGainFlux.setText(mData);
                            txtTotalFlux.setText(mData);
                        } else {
                            AppUtil.showLongToast(BuyFluxActivity.this,
                                    getResources().getString(R.string.common_get_flux_fault));
                        }
                        // The table is cleared first so rows from an earlier reply do not remain,
                        // then each link entry is converted to a MoneyFluxItem by Gson through its
                        // JSON text.
                        JSONArray array = list.optJSONArray("link");
                        mList.clear();
                        for (int num = 0; num < array.length(); num++) {
                            JSONObject item = array.getJSONObject(num);
                            Gson mGson = new Gson();

                            mList.add(mGson.fromJson(item.toString(), MoneyFluxItem.class));
                        }
                    } else if (code.equals("0")) {

                        String amount = editAmount.getText().toString().trim();
                        String totaBuy = txtTotalBuyed.getText().toString().trim();
                        String flux = txtGainFlux.getText().toString().trim();
                        String total = txtTotalFlux.getText().toString().trim();
                        // The gain is the preview total minus the currently gained figure, e.g. a
                        // total of 3600 and a gained 1800 give 1800; with an empty total it is 0.
                        double gain = total.length() > 0
                                ? Double.valueOf(total) - Double.valueOf(flux) : 0;
                        for (MoneyFluxItem item : mList) {
                            if (mList != null && item.getPay() != null
                                    && item.getPay().equals(totaBuy)) {
                                item.getGain();
                                break;
                            }
                        }
                        // These four values are arguments {0} to {3} for the wifi_buy_flux_succeed
                        // pattern: today, the entered amount, the gain and the day returned by
                        // DateUtil.getBehindDay(60).
                        Object[] array = {
                                DateUtil.getCurrentDay(), amount, gain,
                                DateUtil.getBehindDay(60)
                        };
                        String tip = MessageFormat.format(
                                getResources().getString(R.string.wifi_buy_flux_succeed), array);
                        AppUtil.showLongToast(BuyFluxActivity.this,
                                getResources().getString(R.string.common_buy_sucess));
                        Intent fluxBuyIntent = new Intent(BuyFluxActivity.this,
                                BuyFluxResultActivity.class);
                        // NORMAL_KEY is passed as the text "true" or "false", which the result
                        // screen parses with Boolean.valueOf; request code 1 brings control back
                        // to onActivityResult when that screen closes.
                        fluxBuyIntent.putExtra("NORMAL_KEY", "true");
                        fluxBuyIntent.putExtra("pay_tip", tip);
                        startActivityForResult(fluxBuyIntent, 1);
                    } else {
                        AppUtil.showLongToast(BuyFluxActivity.this,
                                getResources().getString(R.string.wifi_buy_fault));
                        Intent fluxBuyIntent = new Intent(BuyFluxActivity.this,
                                BuyFluxResultActivity.class);
                        fluxBuyIntent.putExtra("NORMAL_KEY", "false");
                        startActivityForResult(fluxBuyIntent, 1);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Whatever request or result code comes back, the progress layout is shown and the
        // buyDataTime query is sent again so the figures reflect the purchase; onFinished hides
        // the layout when the reply arrives.
        super.onActivityResult(requestCode, resultCode, data);
        mLayoutProgressBar.setVisibility(View.VISIBLE);
        if (DatabaseManager.getInstance(BuyFluxActivity.this)
                .checkUserExist()) {
            String mAccount = DatabaseManager.getInstance(BuyFluxActivity.this).getUserName();

            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "buyDataTime");
                json.put("phone", mAccount);
                json.put("token", DatabaseManager.getInstance(BuyFluxActivity.this).getUserToken());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController",
                        json, BuyFluxActivity.this, BuyFluxActivity.this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent(BuyFluxActivity.this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
            startActivity(intent);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy:
                // Empty input and the exact text "0" are refused; any other text, such as "00",
                // passes this check and goes on to Integer.valueOf.
                Editable temp = editAmount.getText();
                if (temp == null || temp.length() <= 0 || temp.toString().length() <= 0 || temp.toString().equals("0")) {
                    AppUtil.showLongToast(BuyFluxActivity.this, getResources().getString(
                            R.string.buyedcheck_input_money));
                } else {

                    if (DatabaseManager.getInstance(BuyFluxActivity.this).checkUserExist()) {
                        // The button is greyed and made unclickable so that no second purchase is
                        // sent before onFinished restores it.
                        mLayoutProgressBar.setVisibility(View.VISIBLE);
                        btnBuy.setBackgroundColor(getResources().getColor(R.color.text_colora));
                        btnBuy.setClickable(false);

                        try {
                            JSONObject json = new JSONObject();
                            json.put("cmd", "buyData");
                            json.put("phone", DatabaseManager.getInstance(BuyFluxActivity.this).getUserName());
                            // The entered amount is multiplied by 100 and sent as a string, so an
                            // input of 5 becomes "500".
                            json.put("amount", Integer.valueOf(temp.toString()) * 100 + "");
                            json.put("token", DatabaseManager.getInstance(BuyFluxActivity.this).getUserToken());
                            new HttpAsyncTask("https://ss.operator.example/rqInvokeController",
                                    json, BuyFluxActivity.this, BuyFluxActivity.this).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Intent intent = new Intent(BuyFluxActivity.this, LoginActivityNew.class);
                        intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Recomputes the preview totals after each edit; afterTextChanged is the only callback that
     * does any work.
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
                txtEditFlag.setVisibility(View.VISIBLE);
                String mKey = s.toString();
                // The preview counts the bought figure plus the new input, and both must parse as
                // integers, so txtBuyedFlux has to hold a whole number from the query reply.
                int num = Integer.valueOf(mKey)
                        + Integer.valueOf("" + txtBuyedFlux.getText());
                txtTotalBuyed.setText(num + "");
                String strTemp = null;
                // Up to 21 the total is looked up in the price table by exact pay value; the last
                // matching row wins, and no match leaves the total blank.
                if (num <= 21) {
                    for (MoneyFluxItem mf : mList) {
                        if (mf.getPay().equals(num + ""))
                            strTemp = mf.getTotal();
                    }
                } else {
                    // Above 21 the table row for 21 is the base and each further unit adds 1800,
                    // e.g. num 25 with a base total of 30000 gives 30000 + 4 × 1800, shown as
                    // "37200.0".
                    String preTemp = null;
                    for (MoneyFluxItem mf : mList) {
                        if (mf.getPay().equals("21"))
                            preTemp = mf.getTotal();
                    }
                    if (preTemp != null)
                        strTemp = (Float.valueOf(preTemp + "") + (num - 21) * 1800) + "";
                }
                if (strTemp != null) {
                    txtTotalFlux.setText(strTemp);
                } else {
                    txtTotalFlux.setText("");
                }
            } else {
                // With an empty field, the preview falls back to the figures from the last query
                // reply.
                txtEditFlag.setVisibility(View.GONE);
                txtTotalBuyed.setText(txtBuyedFlux.getText());
                txtTotalFlux.setText(txtGainFlux.getText());
            }

        }
    }
}
