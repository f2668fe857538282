/*
 * Lets the user buy extra data by cash amount and switch tariff packages, all through one remote
 * controller endpoint. Each resume starts a chain: queryFlux posts buyDataTime, and its Listener
 * fills the purchase totals and the MoneyFluxItem price table, then calls requestData. requestData
 * posts queryPriceUsageNew, builds serviceBean and lets initData derive packageTag and plansName
 * from the current voice and data plans. Typing an amount updates an estimate from the price
 * table, and Buy posts buyData and opens BuyFluxResultActivity with the outcome. Package buttons
 * go through orderPackage's confirmation dialog to order, which posts setPriceUsageNew0119,
 * refreshes through requestData on success and reports through orderTip.
 */
package com.norredor.mobilehall.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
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
import com.norredor.mobilehall.entity.ServiceBean;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.Arith;
import com.norredor.mobilehall.util.DateUtil;
import com.norredor.mobilehall.util.NetUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TariffSelectionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Price table rows parsed from the "link" array of the buyDataTime reply. It is cleared and
     * refilled on each reply with code "0" that carries a non-empty list, and is read by
     * EditTextListener and Listener2.
     */
    private List<MoneyFluxItem> mList;

    /**
     * mTvTotalMoney shows the reply's "cash" and mTvTotalFlux its "data". mTvCurrentFulx shows the
     * estimate for the typed amount. EditTextListener parses the first as an integer and passes
     * the second's text to Arith.sub, so both texts feed later arithmetic.
     */
    private TextView mTvTotalFlux, mTvTotalMoney, mTvCurrentFulx;
    /**
     * Overlay shown for the whole queryFlux, requestData and order chain. It is hidden by
     * whichever step ends the chain, not by the step that showed it.
     */
    private LinearLayout mProgressBar;
    private String mCash;
    private String mData;
    private Button mBtnBuy, mDoubleOne, mDoubleTwo, mDoubleThree, mDoubleFour, mFreeDomTwo, mFreeDom5c;
    private EditText mEdtAmount;

    /**
     * Built by requestData from a reply with code "0"; it stays null until then. orderPackage
     * reads it only when packageTag is nonzero, and packageTag becomes nonzero only inside
     * initData, after serviceBean is set.
     */
    private ServiceBean serviceBean;

    /**
     * onClick sets plans to the code of the pressed button. orderPackage copies it into planTemp,
     * which order() sends. For a cancel, planTemp becomes the marker "unplans" instead.
     */
    private String plans, planTemp;// 套餐标签：$1_Package_new
    /**
     * Set by initData from the voice/data plan pair. If the pair matches none of the checked
     * combinations, the previous value is kept.
     */
    private int packageTag;// 修改前的套餐标签：0-5
    private String plansName;// 修改前的套餐名称
    /**
     * Mapping from onClick: 1-4 are the $n_Package_new data plans, 5 is
     * "$2_On-net_Free_Call_Package", and 6 sends "defualtVoice".
     */
    private int selectPlans;// 所选择的套餐：1-4、5、6


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tariff_selection);

        // The toolbar's navigation icon closes the screen.
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
        txtTitle.setText(getResources().getString(R.string.tariffsubscription));

        mList = new ArrayList<>();
        mTvTotalFlux = (TextView) findViewById(R.id.txt_total_flux);
        mTvTotalMoney = (TextView) findViewById(R.id.txt_total_buyed);
        mTvCurrentFulx = (TextView) findViewById(R.id.txt_current_flux);
        mBtnBuy = (Button) findViewById(R.id.btn_buy);
        mEdtAmount = (EditText) findViewById(R.id.edit_amount);
        // The estimate in mTvCurrentFulx is recomputed after every edit, including programmatic
        // ones such as the clear in onResume.
        mEdtAmount.addTextChangedListener(new EditTextListener());
        mProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        mDoubleOne = (Button) findViewById(R.id.btn_order_double_one);
        mDoubleTwo = (Button) findViewById(R.id.btn_order_double_two);
        mDoubleThree = (Button) findViewById(R.id.btn_order_double_three);
        mDoubleFour = (Button) findViewById(R.id.btn_order_double_four);
        mFreeDomTwo = (Button) findViewById(R.id.btn_order_freedom_two);
        mFreeDom5c = (Button) findViewById(R.id.btn_order_freedom_5c);

        // All seven buttons share the onClick switch below.
        mDoubleOne.setOnClickListener(this);
        mDoubleTwo.setOnClickListener(this);
        mDoubleThree.setOnClickListener(this);
        mDoubleFour.setOnClickListener(this);
        mFreeDomTwo.setOnClickListener(this);
        mFreeDom5c.setOnClickListener(this);
        mBtnBuy.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetching on each resume refreshes totals and plan state after returning from
        // BuyFluxResultActivity or PayOnlineActivity.
        queryFlux();
        // Clearing the field fires afterTextChanged with empty text, which also sets the estimate
        // to "0".
        mEdtAmount.setText(null);
        mTvCurrentFulx.setText("0");
    }

    /**
     * Starts the chain with the buyDataTime request. With no network it only shows a toast, and
     * neither overlay nor later requests are started.
     */
    public void queryFlux() {
        if (NetUtil.checkNetStatus(this)) {
            // requestData hides this progress bar on success. This request's listener hides it
            // when the reply fails, and otherwise starts requestData.
            mProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            try {
                // Every request body carries cmd, plus the phone and token stored by
                // DatabaseManager for the signed-in user.
                json.put("cmd", "buyDataTime");
                json.put("phone", DatabaseManager.getInstance(mActivity)
                        .getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());

                // The trailing braces create an anonymous HttpAsyncTask subclass with no
                // overrides, so it behaves like the base task.
                HttpAsyncTask mTask = new HttpAsyncTask("https://ss.carrier-portal.example/rqInvokeController",
                        json, new Listener(), this) {
                };
                mTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else
            showError();
    }

    /**
     * Callback for the buyDataTime reply. It fills the totals and price table, then hands over to
     * requestData.
     */
    class Listener implements HttpAsyncTask.HttpListener {
        @Override
        public void onFinished(String result) {
            // An empty reply ends the chain here, so the overlay must be hidden in this branch.
            if (TextUtils.isEmpty(result)) {
                showError();
                mProgressBar.setVisibility(View.GONE);
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    JSONObject list = jsonObject.optJSONObject("list");
                    // With code "0", requestData runs even when "list" is missing or empty. Then
                    // only the totals and price table stay as they were.
                    if ("0".equals(code)) {
                        if (list != null && list.length() > 0) {
                            mCash = list.optString("cash");
                            mData = list.optString("data");
                            // A missing "cash" or "data" value shows a toast but does not stop the
                            // price table parse or the chained request.
                            if (mCash != null && mCash.length() > 0) {
                                mTvTotalMoney.setText(mCash);
                            } else {
                                AppUtil.showLongToast(
                                        TariffSelectionActivity.this,
                                        getResources().getString(
                                                R.string.common_this_month_buy_flux_fault));
                            }
                            if (mData != null && mData.length() > 0) {
                                mTvTotalFlux.setText(mData);
                            } else {
                                AppUtil.showLongToast(
                                        TariffSelectionActivity.this,
                                        getResources().getString(R.string.common_get_flux_fault));
                            }

                            // Each element of "link" is mapped by Gson onto MoneyFluxItem. A
                            // missing array leaves mList empty, because the loop condition checks
                            // for null.
                            JSONArray array = list.optJSONArray("link");
                            mList.clear();
                            for (int num = 0; array != null && num < array.length(); num++) {
                                JSONObject info = array.getJSONObject(num);
                                Gson mGson = new Gson();
                                mList.add(mGson.fromJson(info.toString(),
                                        MoneyFluxItem.class));
                            }
                        }

                        // The overlay stays visible here; requestData hides it when its own reply
                        // arrives.
                        requestData();
                    } else {
                        mProgressBar.setVisibility(View.GONE);
                        AppUtil.showLongToast(
                                mActivity,
                                getResources().getString(
                                        R.string.common_server_back_null));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showError();
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Posts buyData for the typed amount. An empty string prompts for input instead of sending. No
     * overlay is shown for this request.
     */
    public void buyFlux(String money) {
        if (!money.isEmpty()) {
            if (NetUtil.checkNetStatus(this)) {
                JSONObject json = new JSONObject();
                try {
                    json.put("cmd", "buyData");
                    json.put("phone", DatabaseManager.getInstance(this)
                            .getUserName());
                    // The amount is sent multiplied by 100, as text. For example, input "5" is
                    // sent as "500".
                    json.put("amount", 100 * Integer.valueOf(money.toString()) + "");
                    json.put("token", DatabaseManager.getInstance(this).getUserToken());

                    HttpAsyncTask mTask = new HttpAsyncTask("https://ss.carrier-portal.example/rqInvokeController",
                            json, new Listener2(), this) {
                    };
                    mTask.execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                showError();
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.buyedcheck_input_money));
        }
    }

    /**
     * Callback for the buyData reply. It opens BuyFluxResultActivity with request code 1 on both
     * success and a non-zero code.
     */
    class Listener2 implements HttpAsyncTask.HttpListener {
        @Override
        public void onFinished(String result) {
            if (TextUtils.isEmpty(result)) {
                showError();
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.optString("code");
                    JSONObject list = jsonObject.optJSONObject("list");
                    if (code.equals("0")) {
                        // The success tip is built from what the screen currently shows: the typed
                        // amount and the estimate still in mTvCurrentFulx.
                        String amount = mEdtAmount.getText().toString().trim();
                        String totaBuy = mTvTotalFlux.getText().toString().trim();
                        String gain1 = mTvCurrentFulx.getText().toString().trim();
                        for (MoneyFluxItem mItem : mList) {
                            if (mList != null && mItem.getPay() != null
                                    && mItem.getPay().equals(totaBuy)) {
                                String gain = mItem.getGain();
                                break;
                            }
                        }
                        // Fills the {0} to {3} placeholders of wifi_buy_flux_succeed: today's
                        // date, the amount, the estimate, and DateUtil.getBehindDay(60).
                        Object[] array = new Object[4];
                        array[0] = DateUtil.getCurrentDay();
                        array[1] = amount;
                        array[2] = gain1;
                        array[3] = DateUtil.getBehindDay(60);
                        String tip = MessageFormat.format(
                                getResources().getString(R.string.wifi_buy_flux_succeed), array);
                        AppUtil.showLongToast(TariffSelectionActivity.this, getResources().getString(R.string.common_buy_sucess));

                        Intent fluxBuyIntent = new Intent(TariffSelectionActivity.this,
                                BuyFluxResultActivity.class);
                        // The result screen receives NORMAL_KEY as the string "true" or "false",
                        // not as a boolean. Only the success case adds pay_tip.
                        fluxBuyIntent.putExtra("NORMAL_KEY", "true");
                        fluxBuyIntent.putExtra("pay_tip", tip);
                        startActivityForResult(fluxBuyIntent, 1);
                    } else {
                        AppUtil.showLongToast(
                                TariffSelectionActivity.this,
                                getResources().getString(R.string.wifi_buy_fault));

                        Intent fluxBuyIntent = new Intent(TariffSelectionActivity.this,
                                BuyFluxResultActivity.class);
                        fluxBuyIntent.putExtra("NORMAL_KEY", "false");
                        startActivityForResult(fluxBuyIntent, 1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keeps mTvCurrentFulx as the estimated extra data for the typed amount, using mList and the
     * two totals. Only afterTextChanged does any work.
     */
    public class EditTextListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String strTemp = null, mKey = null;
            if (s != null && s.length() > 0) {
                mKey = s.toString();
                // The lookup key is the typed amount plus the cash already shown, both parsed as
                // integers. For example, typing "5" with mTvTotalMoney "10" gives num 15.
                int num = Integer.valueOf(mKey)
                        + Integer.valueOf("" + mTvTotalMoney.getText());
                // Up to 21 the estimate needs a row whose pay equals num exactly. If several rows
                // match, the last one wins. If none matches, strTemp stays null and the field is
                // blanked.
                if (num <= 21) {
                    for (MoneyFluxItem mf : mList) {
                        if (mf.getPay().equals(num + "")) {
                            strTemp = mf.getTotal();
                        }
                    }
                } else {
                    // Above 21, the total of the row with pay "21" is extended by 1800 for each
                    // unit over 21. For example, num 25 with that row's total "30000" gives 4*1800
                    // + 30000.0, the text "37200.0".
                    String preTemp = null;
                    for (MoneyFluxItem mf : mList) {
                        if (mf.getPay().equals("21")) {
                            preTemp = mf.getTotal();
                        }
                    }
                    // Without a pay "21" row, strTemp stays null and the estimate is blanked.
                    if (preTemp != null) {
                        strTemp = String.valueOf((num - 21) * 1800
                                + Float.valueOf("" + preTemp));
                    }
                }
                if (strTemp != null) {
                    // The shown estimate is the looked-up total minus the data already shown in
                    // mTvTotalFlux, computed by Arith.sub.
                    String flux = String.valueOf(Arith.sub(strTemp, mTvTotalFlux.getText().toString()));
                    // Keeps the text before the first '.', dropping the fraction, so "7200.0"
                    // becomes "7200".
                    flux =  flux.substring(0, flux.indexOf("."));
                    mTvCurrentFulx.setText(flux);
                } else {
                    mTvCurrentFulx.setText("");
                }
            } else {
                mTvCurrentFulx.setText("0");
            }
        }
    }

    /**
     * Second request of the chain: it fetches the current plans and services into serviceBean and
     * ends the overlay. order also calls it after a successful change.
     */
    private void requestData() {
        if (NetUtil.checkNetStatus(this)) {
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", "queryPriceUsageNew");
                json.put("phone", DatabaseManager.getInstance(this).getUserName());
                json.put("token", DatabaseManager.getInstance(this).getUserToken());

                HttpAsyncTask mTask = new HttpAsyncTask("https://ss.carrier-portal.example/rqInvokeController", json,
                        new HttpAsyncTask.HttpListener() {
                            @Override
                            public void onFinished(String result) {
                                // An empty reply only shows a toast; the overlay stays as it was
                                // on this path.
                                if (TextUtils.isEmpty(result)) {
                                    showError();
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String code = jsonObject.optString("code");
                                        if ("0".equals(code)) {
                                            // The getJSONObject and getString calls require every
                                            // listed key. Any missing key jumps to the catch
                                            // below, which hides the overlay without a toast and
                                            // leaves serviceBean only partly filled.
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            serviceBean = new ServiceBean();
                                            serviceBean.setDataSum(data.getString("dataSum"));
                                            serviceBean.setCash(data.getString("cash"));
                                            serviceBean.setDataPlan(
                                                    data.getJSONObject("mdata").getString("dataPlan"));
                                            serviceBean.setVoiceplan(
                                                    data.getJSONObject("mdata").getString("voicePlan"));
                                            serviceBean.setDataPlanExpDate(
                                                    data.getJSONObject("mdata").getString("dataPlanExpDate"));
                                            serviceBean.setDataPlanEffDate(
                                                    data.getJSONObject("mdata").getString("dataPlanEffDate"));
                                            serviceBean.setVoicePlanExpDate(
                                                    data.getJSONObject("mdata").getString("voicePlanExpDate"));
                                            serviceBean.setVoicePlanEffDate(
                                                    data.getJSONObject("mdata").getString("voicePlanEffDate"));
                                            // Service flags come from servicelist.service, a
                                            // separate object from data.mdata.
                                            JSONObject serveiceList = jsonObject.getJSONObject("servicelist").getJSONObject("service");
                                            serviceBean.setInternationCall(
                                                    serveiceList.getString("InternationCall"));
                                            serviceBean.setWifi_low_rela(serveiceList.getString("wifi_low_rela"));
                                            serviceBean.setWifi_high_rela(serveiceList.getString("wifi_high_rela"));
                                            serviceBean.setInternationRoaming(
                                                    serveiceList.getString("InternationRoaming"));
                                            String refPhone = jsonObject.optString("happyRoamingPhone");
                                            // A leading "0086" is stripped before storing, so
                                            // "00861234" is stored as "1234". Other values are
                                            // stored unchanged.
                                            if(refPhone.startsWith("0086")) {
                                                refPhone = refPhone.substring(4, refPhone.length());
                                                serviceBean.setNumber(refPhone);
                                            } else {
                                                serviceBean.setNumber(refPhone);
                                            }

                                            // HappyRoamingNew is optional: if it is missing, the
                                            // exception is caught here and "0" is stored, so
                                            // parsing goes on.
                                            String roam = "0";
                                            try {
                                                roam = serveiceList.getString("HappyRoamingNew");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            serviceBean.setHappyRoaming(roam);
                                            // initData runs before the overlay is hidden, so the
                                            // buttons are already updated when the screen becomes
                                            // usable.
                                            initData(serviceBean);
                                            mProgressBar.setVisibility(View.GONE);
                                        } else {
                                            AppUtil.showLongToast(TariffSelectionActivity.this,
                                                    getResources().getString(R.string.common_server_back_null));
                                            mProgressBar.setVisibility(View.GONE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, this);
                mTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            showError();
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Derives packageTag and plansName from the voice/data plan pair and sets the two freedom
     * buttons. The code strings are compared exactly as the server sends them.
     */
    public void initData(ServiceBean serviceBean) {
        if (serviceBean != null) {
            // The buttons are reset before matching, so state left from an earlier reply does not
            // stick. The branches below then disable or relabel them.
            mFreeDomTwo.setText(R.string.buy);
            mFreeDom5c.setEnabled(true);

            // Both default codes mean no package (tag 0); the 5c freedom button is disabled.
            if ("defualtVoice".equals(serviceBean.getVoiceplan())
                    && "defualtData".equals(serviceBean.getDataPlan())) {
                // 无套餐
                packageTag = 0;
                plansName = getResources().getString(R.string.tariff_selection_freedom_package);
                mFreeDom5c.setEnabled(false);
            } else if ("defualtData".equals(serviceBean.getDataPlan())
                    && "$2_On-net_Free_Call_Package".equals(serviceBean.getVoiceplan())) {
                // 2美元自由行套餐
                packageTag = 5;
                plansName = getResources().getString(R.string.tariff_selection_freedom_voice_2);
                mFreeDomTwo.setText(R.string.myrates_cancel);
                mFreeDom5c.setEnabled(false);
            } else if ("defualtVoice".equals(serviceBean.getVoiceplan())
                    && "$1_Package_new".equals(serviceBean.getDataPlan())) {
                // 1档套餐
                packageTag = 1;
                plansName = getResources().getString(R.string.one_dang);
            } else if ("defualtVoice".equals(serviceBean.getVoiceplan())
                    && "$2_Package_new".equals(serviceBean.getDataPlan())) {
                // 2档套餐
                packageTag = 2;
                plansName = getResources().getString(R.string.two_dang);
            } else if ("defualtVoice".equals(serviceBean.getVoiceplan())
                    && "$3_Package_new".equals(serviceBean.getDataPlan())) {
                // 3档套餐
                packageTag = 3;
                plansName = getResources().getString(R.string.three_dang);
            } else if ("defualtVoice".equals(serviceBean.getVoiceplan())
                    && "$4_Package_new".equals(serviceBean.getDataPlan())) {
                // 4档套餐
                packageTag = 4;
                plansName = getResources().getString(R.string.four_dang);
            }
        }
    }

    /**
     * Chooses the confirmation text from the current packageTag and the chosen selectPlans. The
     * order itself is sent only if the user confirms.
     */
    private void orderPackage(String plans, int selectPlans) {
        // Copied before the branches, because the cancel branch overwrites planTemp with
        // "unplans".
        planTemp = plans;
        String orderPlans = "";
        if (1 == selectPlans) {
            orderPlans = getResources().getString(R.string.one_dang);
        } else if (2 == selectPlans) {
            orderPlans = getResources().getString(R.string.two_dang);
        } else if (3 == selectPlans) {
            orderPlans = getResources().getString(R.string.three_dang);
        } else if (4 == selectPlans) {
            orderPlans = getResources().getString(R.string.four_dang);
        } else if (5 == selectPlans) {
            orderPlans = getResources().getString(R.string.tariff_selection_freedom_voice_2);
        } else if (6 == selectPlans) {
            orderPlans = getResources().getString(R.string.tariff_selection_freedom_package);
        }

        String msg = "";
        // From no package, each choice has its own text. The tier choices share one template with
        // the tier name filled in.
        if (packageTag == 0) {// 若无套餐
            if (5 == selectPlans) {// 无套餐 ——> 自由行2美元套餐
                msg = getResources().getString(R.string.tariff_selection_order_freedom_to_two);
            } else if (1 == selectPlans) {// 选择 1档套餐
                msg = MessageFormat.format(
                        getResources().getString(R.string.tariff_selection_order_freedom_to_thirty_default),
                        getResources().getString(R.string.one_dang));
            } else if (2 == selectPlans) {// 选择 2档套餐
                msg = MessageFormat.format(
                        getResources().getString(R.string.tariff_selection_order_freedom_to_thirty_default),
                        getResources().getString(R.string.two_dang));
            } else if (3 == selectPlans) {// 选择 3档套餐
                msg = MessageFormat.format(
                        getResources().getString(R.string.tariff_selection_order_freedom_to_thirty_default),
                        getResources().getString(R.string.three_dang));
            } else if (4 == selectPlans) {// 选择 4档套餐
                msg = MessageFormat.format(
                        getResources().getString(R.string.tariff_selection_order_freedom_to_thirty_default),
                        getResources().getString(R.string.four_dang));
            } else if (6 == selectPlans) {// 选择 自由行套餐
                msg = MessageFormat.format(
                        getResources().getString(R.string.tariff_selection_order_thirty_package),
                        getResources().getString(R.string.tariff_selection_freedom_package));
            }
        } else {// 若有套餐
            // Choosing the data plan already active gets a "same plan" message naming both the
            // current and the chosen plan.
            if (plans.equals(serviceBean.getDataPlan())) {// 选择的套餐是之前的套餐
                Object[] tips = new Object[2];
                tips[0] = plansName;
                tips[1] = orderPlans;
                msg = MessageFormat.format(
                        getResources().getString(R.string.tariff_selection_order_thirty_on_the_same),
                        tips);
            } else if (plans.equals(serviceBean.getVoiceplan())
                    && !"defualtVoice".equals(serviceBean.getVoiceplan())) {// 取消2美元套餐
                msg = getString(R.string.tariff_selection_cancel_two);
                planTemp = "unplans";
            } else if (5 == selectPlans) {// 选择自由行2美元套餐
                if (1 == packageTag || 2 == packageTag || 3 == packageTag || 4 == packageTag) {
                    AppUtil.showLongToast(this,
                            getResources().getString(R.string.tariff_selection_order_freedom_first));
                    return;
                } else {
                    msg = MessageFormat.format(
                            getResources().getString(R.string.tariff_selection_order_thirty_to_freedom),
                            plansName);
                }
            } else if (1 == selectPlans || 2 == selectPlans || 3 == selectPlans || 4 == selectPlans) {
                // Tier choices use different templates when coming from the $2 voice package (tag
                // 5), from tier 4, or from another tier.
                if (5 == packageTag) {
                    msg = MessageFormat.format(
                            getResources().getString(R.string.tariff_selection_order_freedom_to_thirty_two),
                            orderPlans);
                } else if (4 == packageTag) {
                    msg = MessageFormat.format(
                            getResources()
                                    .getString(R.string.tariff_selection_order_thirty_to_thirty_four),
                            orderPlans);
                } else {
                    Object[] tips = new Object[2];
                    tips[0] = plansName;
                    tips[1] = orderPlans;
                    msg = MessageFormat.format(
                            getResources().getString(R.string.tariff_selection_order_thirty_to_thirty),
                            tips);
                }
            } else if (6 == selectPlans) {// 选择自由行套餐
                // Moving from the $2 voice package to the freedom package has its own fixed text.
                if (5 == packageTag) {// 若原来的套餐是自由行2美元，现想要自由行套餐
                    msg = getResources().getString(R.string.tariff_selection_order_freedom_to_freedom);
                } else {
                    msg = MessageFormat.format(
                            getResources().getString(R.string.tariff_selection_order_thirty_to_freedom),
                            plansName);
                }
            }
        }
        // The positive button reads planTemp when clicked, not when the dialog is built.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setTitle(getResources().getString(R.string.dialog_title))
                .setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        order(planTemp);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 资费订购
     *
     * @param plans
     */
    private void order(String plans) {
        // Posts setPriceUsageNew0119 with immediate "2" and either the plans code or, for the
        // marker, an unplans field. The overlay shown here is hidden by this callback or by
        // requestData.
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            try {
                JSONObject json = new JSONObject();
                json.put("immediate", "2");

                if ("unplans".equals(plans)) {
                    json.put("unplans", "$2_On-net_Free_Call_Package");
                } else {
                    json.put("plans", plans);
                }

                json.put("cmd", "setPriceUsageNew0119");
                json.put("phone", DatabaseManager.getInstance(this).getUserName());
                json.put("token", DatabaseManager.getInstance(this).getUserToken());

                HttpAsyncTask mTask = new HttpAsyncTask("https://ss.carrier-portal.example/rqInvokeController", json,
                        new HttpAsyncTask.HttpListener() {
                            @Override
                            public void onFinished(String result) {
                                if (TextUtils.isEmpty(result)) {
                                    showError();
                                    mProgressBar.setVisibility(View.GONE);
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        String code = jsonObject.optString("code");
                                        String msg = jsonObject.optString("msg");
                                        // On success the overlay stays up while requestData
                                        // refreshes the plan state. orderTip runs for every parsed
                                        // reply, including success, showing the server's msg.
                                        if ("0".equals(code)) {
                                            requestData();
                                        } else {
                                            mProgressBar.setVisibility(View.GONE);
                                        }
                                        orderTip(code, msg);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        showError();
                                        mProgressBar.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }, this) {
                };
                mTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showError();
        }
    }

    /**
     * 提示信息
     *
     * @param code
     * @param msg
     */
    public void orderTip(final String code, final String msg) {
        // Code "-99" gets a dialog whose confirm opens PayOnlineActivity. Every other code gets a
        // dialog with a single confirm button that only dismisses it.
        if ("-99".equals(code)) {// 跳转充值页面
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setTitle(getResources().getString(R.string.dialog_title))
                    .setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent payOnlineIntent = new Intent(TariffSelectionActivity.this, PayOnlineActivity.class);
                            startActivity(payOnlineIntent);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setTitle(getResources().getString(R.string.dialog_title))
                    .setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Shows the generic server toast only; callers that showed the overlay hide it themselves.
     */
    private void showError() {
        AppUtil.showLongToast(
                mActivity,
                getResources().getString(R.string.common_server_back_null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_buy:
                // The raw field text is passed on, and buyFlux handles the empty case.
                String temp = mEdtAmount.getText().toString();
                buyFlux(temp);
                break;
            case R.id.btn_order_double_one://1
                plans = "$1_Package_new";
                selectPlans = 1;
                orderPackage(plans, selectPlans);
                break;
            case R.id.btn_order_double_two://2
                plans = "$2_Package_new";
                selectPlans = 2;
                orderPackage(plans, selectPlans);
                break;
            case R.id.btn_order_double_three://3
                plans = "$3_Package_new";
                selectPlans = 3;
                orderPackage(plans, selectPlans);
                break;
            case R.id.btn_order_double_four://4
                plans = "$4_Package_new";
                selectPlans = 4;
                orderPackage(plans, selectPlans);
                break;
            // The 5c freedom button sends the default voice code as its plan, with selectPlans 6.
            case R.id.btn_order_freedom_5c:
                plans = "defualtVoice";
                selectPlans = 6;
                orderPackage(plans, selectPlans);
                break;
            // The $2 button sends the $2 voice code. When that plan is active, orderPackage treats
            // it as a cancel.
            case R.id.btn_order_freedom_two:
                plans = "$2_On-net_Free_Call_Package";
                selectPlans = 5;
                orderPackage(plans, selectPlans);
                break;
            default:
                break;
        }
    }
}
