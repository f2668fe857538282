/*
 * Screen for giving part of the user's data balance to another phone number. On start it checks
 * for a stored user and posts a "queryDataBalanceList" request; without a user it opens the login
 * screen. One onFinished callback handles both that list reply and the "balTransfer" reply sent
 * from the confirm button. It tells them apart by whether a non-empty "list" array is present, and
 * isDonating marks a transfer in flight. DonateAdapter receives handler, whose messages set sum
 * and fill the amount field, and the text watcher caps typed amounts at sum. A finished transfer
 * opens DonateResultActivity.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.DonateAdapter;
import com.norredor.mobilehall.entity.DonateItem;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.DateUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流量赠与
 */
public class DonateActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private EditText editTarget; //赠与对象
    private TextView txtAccount; //赠与账号
    private EditText editFlux;//赠与
    private Button btnConfirm;//赠与
    /**
     * Set only when a transfer reply reports success with all three amount fields present.
     */
    private boolean hasDonate = false;
    /**
     * True from sending balTransfer until the next onFinished, so that a failure reply can be told
     * apart from a failed list query.
     */
    private boolean isDonating = false;
    private List<DonateItem> mList;
    private DonateAdapter mAdapter;
    private PullToRefreshListView mListView;
    private ArrayList<String> stringList;
    private String firstFlux;
    private LinearLayout mLayoutProgressBar;

    /**
     * Upper limit for the amount field, set from handler messages; it stays 0 until one arrives.
     */
    private double sum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        initView();
    }

    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (hasDonate) {
                    DonateActivity.this.finish();
                } else {
                    DonateActivity.this.setResult(RESULT_CANCELED);
                    DonateActivity.this.finish();
                }
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.donate));

        mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list_view);
        txtAccount = (TextView) findViewById(R.id.txt_account);
        editTarget = (EditText) findViewById(R.id.edit_target);
        editFlux = (EditText) findViewById(R.id.edit_flux);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        btnConfirm.setOnClickListener(this);
        editFlux.addTextChangedListener(new EditTextListener());
        mList = new ArrayList<DonateItem>();
        // The adapter gets handler so that it can post what-1 messages that set sum.
        mAdapter = new DonateAdapter(this, mList, handler);
        mListView.setAdapter(mAdapter);
        // Both the list query and the login redirect depend on whether a user record is stored
        // locally.
        boolean hasLogin = DatabaseManager.getInstance(this).checkUserExist();
        if (hasLogin) {
            String txtAccountTemp = DatabaseManager.getInstance(this).getUserName();
            txtAccount.setText(txtAccountTemp);

            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "queryDataBalanceList");
                json.put("phone", txtAccountTemp);
                json.put("token", DatabaseManager.getInstance(this).getUserToken());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, this, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            Intent intent = new Intent(DonateActivity.this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onFinished(String result) {

        // On any reply the progress layout is hidden and the confirm button is restored to its
        // clickable text_colorb look.
        mLayoutProgressBar.setVisibility(View.GONE);
        btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        btnConfirm.setClickable(true);
        // Reads the in-flight flag and then clears it, so the error branch below knows whether
        // this reply answers a transfer.
        boolean donateReply = isDonating;
        isDonating = false;
        if (result == null) {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                JSONArray Array = json.optJSONArray("list");
                // The list is cleared for every parsed reply, including a transfer reply, before
                // the reply type is decided.
                mList.clear();
                // A non-empty "list" array marks a balance-list reply; any other reply is handled
                // as a transfer reply.
                if (Array != null && Array.length() > 0) {
                    if (code != null && code.equals("0")) {
                        for (int i = 0; i < Array.length(); i++) {
                            JSONObject jsonObject = Array.getJSONObject(i);
                            Gson mGson = new Gson();
                            // Gson maps each entry's JSON fields onto DonateItem by name.
                            mList.add(mGson.fromJson(jsonObject.toString(), DonateItem.class));
                        }
                        mAdapter = new DonateAdapter(this, mList, handler);
                        mListView.setAdapter(mAdapter);
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                    }
                } else {
                    if (code != null) {
                        if (code.equals("0")) {
                            hasDonate = true;
                            String amount = json.optString("amount");
                            String balance = json.optString("balance");
                            String beforebalance = json.optString("beforebalance");
                            // Success needs amount, balance and beforebalance all non-empty;
                            // optString returns "" for a missing key, so a missing key fails the
                            // length checks.
                            if (amount != null && amount.length() >= 1 && balance != null && balance.length() >= 1 && beforebalance != null && beforebalance.length() >= 1) {
                                String PayTip = getResources().getString(R.string.donate_succeed);
                                Object[] strings = new Object[3];
                                strings[0] = DateUtil.getCurrentDay();
                                strings[1] = editTarget.getText().toString();
                                strings[2] = editFlux.getText().toString();

                                Intent intent = new Intent(DonateActivity.this, DonateResultActivity.class);
                                // donate_succeed takes {0} today's date, {1} the target number and
                                // {2} the amount typed, so a target of 13800000000 and an amount
                                // of 50 fill in those two values.
                                PayTip = MessageFormat.format(PayTip, strings);
                                intent.putExtra("NORMAL_KEY", "true");
                                intent.putExtra("pay_tip", PayTip);
                                startActivityForResult(intent, 11);
                                // finish right after starting the result screen closes this screen
                                // behind it.
                                finish();
                            } else {
                                AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
                            }
                        } else if (donateReply) {
                            Intent intent = new Intent(DonateActivity.this, DonateResultActivity.class);
                            intent.putExtra("NORMAL_KEY", "false");
                            startActivityForResult(intent, 11);
                            finish();
                        } else {
                            AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                        }
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Shows the progress layout and sends the balance-list query again, or opens login when no
        // user is stored; onFinished hides the layout once the reply arrives.
        mLayoutProgressBar.setVisibility(View.VISIBLE);
        boolean hasLogin = DatabaseManager.getInstance(this).checkUserExist();
        if (hasLogin) {
            String txtAccountTemp = DatabaseManager.getInstance(this).getUserName();
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "queryDataBalanceList");
                json.put("phone", txtAccountTemp);
                json.put("token", DatabaseManager.getInstance(this).getUserToken());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, this, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(DonateActivity.this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_confirm:
                Editable targetTemp = editTarget.getText();
                Editable fluxTemp = editFlux.getText();
                // Both fields must be non-empty. Otherwise the button is reset and a toast names
                // the first empty field, checking the target before the amount.
                if (targetTemp == null || targetTemp.length() <= 0 || fluxTemp == null || fluxTemp.length() <= 0) {
                    mLayoutProgressBar.setVisibility(View.GONE);
                    btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
                    btnConfirm.setClickable(true);
                    if (TextUtils.isEmpty(targetTemp)) {
                        AppUtil.showLongToast(DonateActivity.this, getResources().getString(R.string.donate_please_input_danate_phone));
                    } else if (TextUtils.isEmpty(fluxTemp)) {
                        AppUtil.showLongToast(DonateActivity.this, getResources().getString(R.string.donate_please_input_danate));
                    }
                } else {
                    boolean hasLogin = DatabaseManager.getInstance(this).checkUserExist();
                    if (hasLogin) {
                        // The amount is parsed as a double and truncated, so 10.9 becomes 10 and
                        // is refused, while 11.5 becomes 11 and passes; the text sent is still the
                        // original "11.5".
                        int commit = (int) Double.parseDouble(fluxTemp.toString());
                        if (commit <= 10) {
                            AppUtil.showLongToast(this, getResources().getString(R.string.donate_less));
                            // break leaves the switch before the button or progress layout is
                            // changed, so nothing needs resetting.
                            break;
                        }
                        mLayoutProgressBar.setVisibility(View.VISIBLE);
                        // The button turns text_colora and stops taking clicks until onFinished
                        // restores it, which prevents a second submit while the request runs.
                        btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colora));
                        btnConfirm.setClickable(false);
                        String txtAccountTemp = DatabaseManager.getInstance(this).getUserName();

                        try {
                            JSONObject json = new JSONObject();

                            json.put("cmd", "balTransfer");
                            json.put("phone", txtAccountTemp);
                            json.put("token", DatabaseManager.getInstance(this).getUserToken());
                            // Giving to one's own number is refused before sending. The UI is
                            // restored here because no reply will reach onFinished.
                            if (targetTemp.toString().equals(txtAccountTemp)) {
                                AppUtil.showLongToast(DonateActivity.this, getResources().getString(R.string.donate_give_myself));
                                mLayoutProgressBar.setVisibility(View.GONE);
                                btnConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
                                btnConfirm.setClickable(true);
                            } else {
                                json.put("daccnt", targetTemp.toString());
                                json.put("amount", fluxTemp.toString());
                                // Set just before sending, so that onFinished treats the reply as
                                // a transfer reply.
                                isDonating = true;
                                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, this, this).execute();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        Intent intent = new Intent(DonateActivity.this, LoginActivityNew.class);
                        intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
                        startActivity(intent);
                    }
                }

                break;
        }
    }

    /**
     * Keeps the amount field from going above sum after each edit.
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
                if (temp != null && temp.length() > 0) {
                    float typeIn = Float.valueOf(temp);
                    // sum becomes text and then a float for the comparison. With sum 50.0, typing
                    // 60 shows donate_over and resets the field to "50" with the cursor at the
                    // end. That setText runs this watcher again, but 50 is not above 50, so it
                    // stops there.
                    float pre = Float.valueOf(sum + "");
                    if (typeIn > pre) {
                        AppUtil.showLongToast(DonateActivity.this, getResources().getString(R.string.donate_over));
                        String content = "" + (int) sum;
                        editFlux.setText(content);
                        editFlux.setSelection(content.length());
                    }
                }
            }

        }
    }

    /**
     * Copies a checked button's numeric tag into the amount field as a whole number; a tag of
     * "30.0" gives "30".
     */
    class DonateListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                firstFlux = (String) buttonView.getTag();
                if (firstFlux != null && firstFlux.length() > 0) {
                    double result = Double.parseDouble(firstFlux);
                    editFlux.setText("" + (int) result);
                }
            }
        }
    }

    /**
     * Created with the activity, so it handles messages on the main thread. Message 1 sets sum
     * from the "stringlist" double and writes its whole part to the amount field, which
     * EditTextListener accepts because it is not above sum.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    sum = msg.getData().getDouble("stringlist");
                    editFlux.setText("" + (int) sum);
                    break;
            }
        }
    };
}
