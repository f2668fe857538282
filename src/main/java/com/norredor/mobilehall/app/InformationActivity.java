/*
 * Shows a signed-in subscriber's account summary. When a stored login exists, initView checks
 * connectivity and posts a queryUserPersonal request, and onFinished spreads the JSON reply over
 * the text views, dividing money amounts by 100 and choosing the top balance row by userType.
 * onActivityResult sends the same query whenever a screen started for a result returns, so the
 * figures refresh after a purchase or a recharge. Click handlers open detail screens and pass
 * values read back from those text views as extras, so the extras hold whatever the last reply
 * filled in. The pre-deposit and foreign-currency buttons branch on a stored account flag, and
 * when that flag is unknown they ask the server and store the answer first.
 */
package com.norredor.mobilehall.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.LanguageUtil;
import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.Log;
import com.norredor.mobilehall.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：信息查询
 */
public class InformationActivity extends BaseActivity
        implements View.OnClickListener, HttpAsyncTask.HttpListener {
    /**
     * Action buttons; initView registers each with this activity as listener, and onClick tells
     * them apart by view id.
     */
    private Button btnFluxBuy;
    private Button btnFluxChckMoney;
    private Button btnFluxChckDetail;
    private Button btnBuyedBuy;
    private Button btnBuyedChckDetail;
    private Button btnPrestoreChckDetail;
    private Button btnForeignCurrencyChckDetail;
    /**
     * Clickable rows. The combo row runs checkMealType, and the other three open
     * ProfessionDetailActivity with different detail_peofession values.
     */
    private RelativeLayout layoutMyCombo;
    private RelativeLayout layoutCallDetail;
    private RelativeLayout layoutMsgDetail;
    private RelativeLayout layoutFlowDetail;
    //流量剩余量
    private TextView txtRemainData;
    //话费余额
    private TextView txtMoney;
    //消息余额
    private TextView txtMsgAmount;

    //用户账号姓名
    private TextView txtAccount;
    //用户账号电话
    private TextView txtPhone;
    //用户类型
    private TextView txtUserType;
    //剩余信用
    private TextView txtCreditLimit;
    //上月消费
    private TextView txtPrevPay;
    //本月消费
    private TextView txtPay;
    //本月充值
    private TextView txtRecharge;
    //剩余时间
    private TextView txtRemainVoice;
    //剩余通话时长单位
    private TextView txtUnitRemainVoice;
    //剩余话费
    private TextView txtRemainPay;
    //海币余额
    private TextView txtHaibi;
    //即将到期海币数量
    private TextView txtHaibiOvertime;
    //预付费账户余额
    private TextView txtMoneyPrev;

    /**
     * Loading overlay. It is shown before each queryUserPersonal or plan request and hidden at the
     * start of the matching reply handler. The account-type queries in onClick never show it.
     */
    private LinearLayout mLayoutProgressBar;
    //到期流量
    private TextView txtExpireFlux;
    //流量到期时间
    private TextView txtExpireDate;

    //剩余话费布局（预付费用户隐藏）
    private RelativeLayout layoutPreRemainPay;
    //信用额度布局（预付费用户隐藏）
    private RelativeLayout layoutCreditLimit;

    //剩余话费文字显示
    private TextView txtLeftTitle;
    //剩余话费显示
    private TextView txtLeftValue;

    /**
     * Raw userType text from the last successful personal query. It stays null until a reply sets
     * it, so until then the recharge-detail button does nothing. onFinished handles "0" and "1".
     */
    private String userType;

    /**
     * The layout must be set before initView, because initView looks up every view by id and
     * findViewById finds nothing before content is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        initView();
    }

    /**
     * Binds every view, registers the click listener, and only then starts the first data load.
     * Ending with the request means every view the reply touches is bound before onFinished can
     * run.
     */
    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        // The toolbar navigation arrow closes this screen without setting a result.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        // The title comes from a string resource, so it follows the app's current language.
        txtTetle.setText(getResources().getString(R.string.personalinformation));
        btnFluxBuy = (Button) findViewById(R.id.btn_flux_buy);
        btnFluxChckMoney = (Button) findViewById(R.id.btn_flux_chck_money);
        btnFluxChckDetail = (Button) findViewById(R.id.btn_flux_chck_detail);
        btnBuyedBuy = (Button) findViewById(R.id.btn_buyed_buy);
        btnBuyedChckDetail = (Button) findViewById(R.id.btn_buyed_chck_detail);
        btnPrestoreChckDetail = (Button) findViewById(R.id.btn_prestore_chck_detail);
        btnForeignCurrencyChckDetail = (Button) findViewById(R.id.btn_foreign_currency_chck_detail);
        layoutMyCombo = (RelativeLayout) findViewById(R.id.layout_my_combo);
        layoutCallDetail = (RelativeLayout) findViewById(R.id.layout_my_call_detail);
        layoutMsgDetail = (RelativeLayout) findViewById(R.id.layout_my_msg_detail);
        layoutFlowDetail = (RelativeLayout) findViewById(R.id.layout_my_flow_detail);
        // These two rows are hidden only by the prepaid branch of onFinished. No code here makes
        // them visible again.
        layoutPreRemainPay = (RelativeLayout) findViewById(R.id.layout_pre_remainPay);
        layoutCreditLimit = (RelativeLayout) findViewById(R.id.layout_credit_limit);

        txtAccount = (TextView)findViewById(R.id.txt_account);
        txtPhone = (TextView)findViewById(R.id.txt_phone);
        txtUserType = (TextView)findViewById(R.id.txt_user_type);
        txtCreditLimit = (TextView)findViewById(R.id.txt_credit_limit);
        txtPrevPay = (TextView)findViewById(R.id.txt_prevPay);
        txtPay = (TextView)findViewById(R.id.txt_pay);
        txtRecharge = (TextView)findViewById(R.id.txt_recharge);
        txtRemainData = (TextView)findViewById(R.id.txt_remainData);
        txtMoney = (TextView)findViewById(R.id.txt_money);
        txtMsgAmount = (TextView)findViewById(R.id.txt_msg_amount);
        txtMoneyPrev = (TextView)findViewById(R.id.txt_money_prev);
        txtExpireFlux = (TextView)findViewById(R.id.txt_expire_flux);
        txtExpireDate = (TextView)findViewById(R.id.txt_expire_date);
        txtRemainPay = (TextView)findViewById(R.id.txt_remainPay);
        txtRemainVoice = (TextView)findViewById(R.id.txt_remainVoice);
        txtUnitRemainVoice = (TextView)findViewById(R.id.txt_unit_remainVoice);
        txtHaibi = (TextView)findViewById(R.id.txt_haibi);
        txtHaibiOvertime = (TextView)findViewById(R.id.txt_haibi_overtime);
        txtLeftTitle = (TextView)findViewById(R.id.txt_left_title);
        txtLeftValue = (TextView)findViewById(R.id.txt_left_value);

        // This overlay is toggled by both reply handlers, so it must be bound before any request
        // is sent.
        mLayoutProgressBar = (LinearLayout)findViewById(R.id.layout_progressBar);

        // All eleven clickable views (seven buttons, four rows) share this activity as listener. A
        // new clickable view needs a registration here and a matching case in onClick.
        btnFluxBuy.setOnClickListener(this);
        btnFluxChckMoney.setOnClickListener(this);
        btnFluxChckDetail.setOnClickListener(this);
        btnBuyedBuy.setOnClickListener(this);
        btnBuyedChckDetail.setOnClickListener(this);
        btnPrestoreChckDetail.setOnClickListener(this);
        btnForeignCurrencyChckDetail.setOnClickListener(this);
        layoutMyCombo.setOnClickListener(this);
        layoutCallDetail.setOnClickListener(this);
        layoutMsgDetail.setOnClickListener(this);
        layoutFlowDetail.setOnClickListener(this);

        // 检查网络状态
        if (NetUtil.checkNetStatus(this)) {
            // Without a stored user, the login screen opens instead of a query, because the
            // request body needs the stored phone and token.
            if (DatabaseManager.getInstance(this).checkUserExist()) {
                String mAccount = DatabaseManager.getInstance(this).getUserName();
                // The stored phone number is shown right away, so this field is filled even if the
                // reply later fails.
                txtPhone.setText(mAccount);
                // Shown before sending. onFinished hides it on every reply, including a null one.
                mLayoutProgressBar.setVisibility(View.VISIBLE);
                try {
                    // The request body holds the command name plus the stored phone and token.
                    // checkMealType and the account-type queries build the same shape with other
                    // commands.
                    JSONObject json = new JSONObject();
                    json.put("cmd", "queryUserPersonal");
                    json.put("phone",mAccount);
                    json.put("token",DatabaseManager.getInstance(this).getUserToken());
                    // Logs the send time at error level as a timing marker. The refresh in
                    // onActivityResult sends the same request without this log.
                    Log.e("time1", System.currentTimeMillis() + "");
                    // The third argument is the listener, so the reply reaches this activity's
                    // onFinished. The fourth is the context, passed the same way in every request
                    // in this class.
                    new HttpAsyncTask("https://api.example/rqInvokeController",json, this, this).execute();
                } catch (JSONException e) {
                    // put is called only with literal keys and string values here.
                    e.printStackTrace();
                }

            } else {
                // The same login redirect, with extra MAIN_TO_BUTTON_EXTRA set to the integer 0,
                // appears in onActivityResult and in the two account buttons.
                Intent intent = new Intent(this, LoginActivityNew.class);
                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
                startActivity(intent);
            }
        } else {
            // When offline, only a toast is shown. No request is sent, and every field keeps its
            // layout text.
            AppUtil.showLongToast(this,getResources().getString(R.string.common_check_net_yes_or_no));
        }

    }

    /**
     * Ignores requestCode, resultCode and data. A return from any screen started with codes 1 to 7
     * re-queries the summary. Unlike initView, it does not check the network first.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The progress bar is shown only when a request is sent, and onFinished hides it.
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            String mAccount = DatabaseManager.getInstance(this).getUserName();
            txtPhone.setText(mAccount);
            // The overlay is shown again here, and the shared onFinished hides it when this
            // refresh's reply arrives.
            mLayoutProgressBar.setVisibility(View.VISIBLE);
            try {
                JSONObject json = new JSONObject();
                json.put("cmd", "queryUserPersonal");
                json.put("phone",mAccount);
                json.put("token",DatabaseManager.getInstance(this).getUserToken());
                // Identical request to initView's, so one onFinished parses both the first load
                // and every refresh.
                new HttpAsyncTask("https://api.example/rqInvokeController",json, this, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // If the stored login is missing when a screen returns, the login screen opens instead
            // of a refresh.
            Intent intent = new Intent(this, LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
            startActivity(intent);
        }
    }

    /**
     * Parses the queryUserPersonal reply for both initView and onActivityResult. Fields are read
     * with optString, which gives "" for a missing key, so each emptiness check falls to a toast
     * or a "0" default. Text that fails number parsing ends in the NumberFormatException catch,
     * which stops processing of all later fields.
     */
    @Override
    public void onFinished(String result) {
        // Hidden first, so a null, failed or unparsable reply still removes the overlay.
        mLayoutProgressBar.setVisibility(View.GONE);
        if (result != null) {
            try {
                // Text that is not a JSON object throws JSONException here, and the first catch
                // shows the generic failure toast.
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                // Only code "0" counts as success. Any other code, including a missing one that
                // optString turns into "", shows the failure toast and changes no field.
                if (code != null && code.equals("0")) {
                    //解析dataMap数据
                    JSONObject dataMap = response.optJSONObject("dataMap");
                    //解析receData数据
                    JSONObject receData = dataMap.optJSONObject("receData");
                    //接收流量的相关数据
                    if (receData != null && receData.length() > 0) {
                        // These receData fields are separate from dataMap's own balance, which is
                        // read later for txtMoney. Here balance is the expiring amount, shown
                        // unscaled, and effDate is its date.
                        String balance_str = receData.optString("balance");
                        String stay_str = receData.optString("stay");
                        String effDate_str = receData.optString("effDate");
                        // "-0" is shown as "0". Any other value, including other negative text, is
                        // shown verbatim and is not divided by 100.
                        if ("-0".equals(balance_str)) {
                            txtExpireFlux.setText("0");
                        } else {
                            txtExpireFlux.setText(balance_str);
                        }
                        // Set only when receData has content. In the else branch the date keeps
                        // its previous text.
                        txtExpireDate.setText(effDate_str);
                    } else {
                        // A missing or empty receData shows 0 expiring.
                        txtExpireFlux.setText("0");
                    }
                    // userType picks the top row: "0" (prepaid) shows balance, and "1" (postpaid)
                    // shows remainPay. The value is also kept in the field for the recharge-detail
                    // button.
                    userType = dataMap.optString("userType");
                    if (userType != null && userType.length() > 0) {
                        // Integer.valueOf throws NumberFormatException for text such as "a". The
                        // last catch turns that into the failure toast, and none of the fields
                        // below this point are updated.
                        if (Integer.valueOf(userType) == 0) {
                            txtUserType.setText(getResources().getString(R.string.change_language_prepayment));
                            // The prepaid branch hides both postpaid-only rows before it fills the
                            // shared left row with the balance title.
                            layoutPreRemainPay.setVisibility(View.GONE);
                            layoutCreditLimit.setVisibility(View.GONE);
                            txtLeftTitle.setText(getResources().getString(R.string.personalinformation_account_balance_title));
                            String balance = dataMap.optString("balance");
                            if (balance != null && balance.length() > 0) {
                                // Amounts arrive in hundredths. For balance "12345", 12345f / 100
                                // = 123.45, String.valueOf gives "123.45", trimToStandard formats
                                // it, and "$" is prefixed.
                                txtLeftValue.setText("$"+ StringUtil.trimToStandard(String.valueOf(Float.valueOf(balance) / 100)));
                            } else {
                                // An empty balance only toasts. txtLeftValue keeps its earlier
                                // text, while the type label and title above are already set.
                                AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_surplus_account_money_null));
                            }
                        } else if (Integer.valueOf(userType) == 1) {
                            // The postpaid branch does not touch the visibility of the
                            // remaining-pay and credit-limit rows. It only sets the label, the
                            // title and the value.
                            txtUserType.setText(getResources().getString(R.string.change_language_post_paid));
                            txtLeftTitle.setText(getResources().getString(R.string.personalinformation_userable_money_title));
                            String remainPay = dataMap.optString("remainPay");
                            if (remainPay != null && remainPay.length() > 0) {
                                // Same scaling as the prepaid branch. remainPay "2050" gives 20.5,
                                // String.valueOf gives "20.5", and the text is "$" plus the
                                // formatted result.
                                txtLeftValue.setText("$" + StringUtil.trimToStandard(String.valueOf(Float.valueOf(remainPay) / 100)));
                            } else {
                                AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_userable_money_null));
                            }
                        } else {
                            // Any other numeric type, for example "2", leaves the type label and
                            // left row unchanged and only warns. Parsing of the remaining fields
                            // continues.
                            AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_user_type_fault));
                        }
                    } else {
                        // A missing userType also stores "" in the field, so the recharge-detail
                        // button does nothing afterwards.
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_user_type_null));
                    }
                    // The fields from here on are filled whatever the userType. Each empty value
                    // only adds a toast, so a sparse reply can queue several toasts.
                    String creditLimit = dataMap.optString("creditLimit");
                    if (creditLimit != null && creditLimit.length() > 0) {
                        // creditLimit "50000": 50000f / 100 = 500.0, and String.valueOf keeps the
                        // ".0", so trimToStandard receives "500.0".
                        txtCreditLimit.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(creditLimit) / 100)));
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_userable_overdraft_money_null));
                    }
                    String prevPay = dataMap.optString("prevPay");
                    if (prevPay != null && prevPay.length() > 0) {
                        // Previous month's spending, in hundredths like the other money fields,
                        // shown without a "$" prefix.
                        txtPrevPay.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(prevPay) / 100)));
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_last_month_consumption_null));
                    }
                    String pay = dataMap.optString("pay");
                    if (pay != null && pay.length() > 0) {
                        // Current month's spending, scaled the same way. "0" becomes "0.0" before
                        // trimToStandard.
                        txtPay.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(pay) / 100)));
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_this_month_consumption_null));
                    }
                    String recharge = dataMap.optString("recharge");
                    if (recharge != null && recharge.length() > 0) {
                        // Current month's recharge total, scaled by 100 with the same formatting.
                        txtRecharge.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(recharge) / 100)));
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_this_month_recharge_null));
                    }
                    // Unlike the money fields, remainData is shown unscaled. Only "-0" is
                    // normalised, and a missing value shows "0" instead of a toast.
                    String remainData = dataMap.optString("remainData");
                    if (remainData != null && remainData.length() > 0) {
                        if ("-0".equals(remainData)) {
                            txtRemainData.setText("0");
                        } else {
                            txtRemainData.setText(remainData);
                        }

                    } else {
                        txtRemainData.setText("0");
                    }
                    // remainPay is parsed again for its own row. For a postpaid user, the same
                    // amount fills txtLeftValue with "$" and txtRemainPay without it.
                    String remainPay = dataMap.optString("remainPay");
                    if (remainPay != null && remainPay.length() > 0) {
                        txtRemainPay.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(remainPay) / 100)));
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_userable_money_null));
                    }
                    // Voice priority: a non-empty remainVoiceUnlimited is shown verbatim.
                    // Otherwise "-999999" shows "Unlimited". Otherwise a non-empty value is shown
                    // with its unit label. The unit label is hidden in the first two cases.
                    String remainVoice = dataMap.optString("remainVoice");
                    String remainVoiceCode = dataMap.optString("remainVoiceUnlimited");
                    if (!TextUtils.isEmpty(remainVoiceCode)) {
                        txtRemainVoice.setText(remainVoiceCode);
                        txtUnitRemainVoice.setVisibility(View.GONE);
                    } else if ("-999999".equals(remainVoice)) {
                        txtRemainVoice.setText("Unlimited");
                        txtUnitRemainVoice.setVisibility(View.GONE);
                    } else if((remainVoice != null && remainVoice.length() > 0)) {
                        txtRemainVoice.setText(remainVoice);
                        // The unit label is made visible again here, because an earlier reply may
                        // have hidden it through one of the unlimited branches.
                        txtUnitRemainVoice.setVisibility(View.VISIBLE);
                    } else {
                        // An empty remainVoice with no unlimited text leaves the previous voice
                        // text and unit visibility unchanged.
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_surplus_time_null));
                    }
                    // dataMap's balance is parsed a second time here for txtMoney. For a prepaid
                    // user it equals txtLeftValue without the "$", and the recharge-detail button
                    // reads it back.
                    String balance = dataMap.optString("balance");
                    if (balance != null && balance.length() > 0) {
                        txtMoney.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(balance) / 100)));
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_surplus_account_money_null));
                    }
                    // The SMS count is shown verbatim, with no scaling.
                    String remainSms = dataMap.optString("remainSms");
                    if (remainSms != null && remainSms.length() > 0) {
                        txtMsgAmount.setText(remainSms);
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_account_message_null));
                    }
                    // The haibi count is shown verbatim. The foreign-currency button later reads
                    // this text back as its NORMAL_KEY extra.
                    String haibi = dataMap.optString("haibi");
                    if (haibi != null && haibi.length() > 0) {
                        txtHaibi.setText(haibi);
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_haibi_sum_null));
                    }
                    // fee is scaled like the other money fields into txtMoneyPrev, which the
                    // pre-deposit detail screen receives as NORMAL_KEY.
                    String fee = dataMap.optString("fee");
                    if (fee != null && fee.length() > 0) {
                        txtMoneyPrev.setText(StringUtil.trimToStandard(String.valueOf(Float.valueOf(fee) / 100)));
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.personalinformation_surplus_preaccount_money_null));
                    }
                    // Shown verbatim. The foreign-currency button passes this text as the
                    // MAIN_TO_BUTTON_EXTRA extra.
                    String haibi_expiring_next_month = dataMap.optString("haibi_expiring_next_month");
                    if (haibi_expiring_next_month != null && haibi_expiring_next_month.length() > 0) {
                        txtHaibiOvertime.setText(haibi_expiring_next_month);
                    } else {
                        // Unlike the other toasts, this message is a literal string rather than a
                        // resource, so it does not follow the app language.
                        AppUtil.showLongToast(this, "本月到期海币总量数据为空");
                    }
                    String custName = dataMap.optString("custName");
                    if (custName != null && custName.length() > 0) {
                        // For "km" the greeting resource follows the name. For other languages the
                        // greeting comes first and a comma is appended.
                        String language = LanguageUtil.getLanguage(this);
                        if ("km".equals(language)) {
                            txtAccount.setText(custName + getResources().getString(R.string.personalinformation_dear));
                        } else {
                            txtAccount.setText(getResources().getString(R.string.personalinformation_dear) + custName + ",");
                        }
                    } else {
                        // This message is also a literal string, not a resource.
                        AppUtil.showLongToast(this, "用户姓名数据为空");
                    }
                } else {
                    // A non-success code leaves every field as it was and shows only this toast.
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                }
            } catch (JSONException e) {
                // Any JSON failure mid-parse keeps the fields already set and leaves the later
                // ones as they were.
                e.printStackTrace();
                AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
            }

        } else {
            // A null reply string shows the server-empty toast and changes nothing.
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        }
    }

    /**
     * Dispatches by view id. Codes 1 to 7 mark screens whose return triggers a refresh through
     * onActivityResult, which ignores the code. The three detail rows use startActivity, so
     * closing them does not trigger that refresh.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 流量充值购买
            case R.id.btn_flux_buy:
                Intent fluxBuyIntent = new Intent(this,BuyFluxActivity.class);
                // Request code 1. On return, onActivityResult re-queries, so the new data balance
                // appears here.
                startActivityForResult(fluxBuyIntent, 1);
                break;
            // 查看余额
            case R.id.btn_flux_chck_money:
                Intent checkMoneyIntent = new Intent(this,CheckMoneyActivity.class);
                // Request code 2, with no extras. The refresh on return works as for every coded
                // screen.
                startActivityForResult(checkMoneyIntent, 2);
                break;
            // 查看流量明细
            case R.id.btn_flux_chck_detail:
                Intent fluxCheckDetailIntent = new Intent(this,FluxCheckDetailActivity.class);
                // Request code 3. It refreshes on return like the others.
                startActivityForResult(fluxCheckDetailIntent, 3);
                break;
            // 用户自助充值购买
            case R.id.btn_buyed_buy:
                Intent buyedBuyIntent = new Intent(this,PayOnlineActivity.class);
                // Request code 4. Returning from the payment screen re-queries the balances.
                startActivityForResult(buyedBuyIntent, 4);
                break;
            // 查看充值明细
            case R.id.btn_buyed_chck_detail:
                // NORMAL_KEY carries the shown balance: txtMoney for type "0" and txtRemainPay for
                // type "1". For any other type, leftMoney stays null and "0" is sent.
                Intent buyedCheckDetailIntent = new Intent(this,BuyedCheckDetailActivity.class);
                // Before the first successful reply, userType is null or empty and this click is
                // ignored.
                if (!TextUtils.isEmpty(userType)) {
                    CharSequence leftMoney = null;
                    if (Integer.valueOf(userType) == 0) {
                        leftMoney = txtMoney.getText();
                    } else if (Integer.valueOf(userType) == 1) {
                        leftMoney = txtRemainPay.getText();
                    }
                    if (leftMoney != null && leftMoney.length() > 0) {
                        // Appending "" turns the CharSequence into a String, so the extra is text
                        // such as "123.45", not a number.
                        buyedCheckDetailIntent.putExtra("NORMAL_KEY", leftMoney + "");
                    } else {
                        buyedCheckDetailIntent.putExtra("NORMAL_KEY", "0");
                    }
                    // Started only inside the userType check, with request code 5.
                    startActivityForResult(buyedCheckDetailIntent, 5);
                }
                break;
            // 查看预付费账户充值明细
            case R.id.btn_prestore_chck_detail:
                // Routes by the stored flag from getUserExist: "-1" asks through a dialog, "0"
                // opens the detail directly, and any other value asks the server and stores its
                // answer.
                if (DatabaseManager.getInstance(this).checkUserExist()) {
                    //"-1":普通用户
                    if ("-1".equals(DatabaseManager.getInstance(this).getUserExist())) {
                        // The positive button opens the pre-deposit account setup. The negative
                        // button still opens the detail screen with the current fee text.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.common_need_open_pre))
                                .setTitle(getResources().getString(R.string.dialog_title))
                                .setPositiveButton(getResources().getString(R.string.dialog_open),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Dismissed before startActivity. The negative
                                                // handler below dismisses after starting its screen.
                                                dialog.dismiss();
                                                Intent intent = new Intent(InformationActivity.this, OpenPreDepositUserActivity.class);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.dialog_close),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // Builds the same extra as the "0" branch: the
                                                // txtMoneyPrev text, or "0" when it is empty.
                                                Intent preCheckDetailIntent = new Intent(InformationActivity.this, PreCheckDetailActivity.class);
                                                CharSequence leftMoneyPre = txtMoneyPrev.getText();
                                                if (leftMoneyPre != null && leftMoneyPre.length() > 0) {
                                                    preCheckDetailIntent.putExtra("NORMAL_KEY", leftMoneyPre + "");
                                                } else {
                                                    preCheckDetailIntent.putExtra("NORMAL_KEY", "0");
                                                }
                                                // Request code 6, so closing the detail screen
                                                // re-queries the summary.
                                                startActivityForResult(preCheckDetailIntent, 6);
                                                dialog.dismiss();
                                            }
                                        });
                        // 创建Dialog并显示
                        builder.create().show();
                    //"0":预付费开户用户
                    } else if ("0".equals(DatabaseManager.getInstance(this).getUserExist())) {
                        // A flag of "0" skips both the dialog and the server query.
                        Intent preCheckDetailIntent = new Intent(this, PreCheckDetailActivity.class);
                        CharSequence leftMoneyPre = txtMoneyPrev.getText();
                        if (leftMoneyPre != null && leftMoneyPre.length() > 0) {
                            preCheckDetailIntent.putExtra("NORMAL_KEY", leftMoneyPre + "");
                        } else {
                            preCheckDetailIntent.putExtra("NORMAL_KEY", "0");
                        }
                        startActivityForResult(preCheckDetailIntent, 6);
                    //其他状态：查询电子账户信息
                    } else {
                        // Unknown flag: queryEleUserInfo resolves the account type. This request
                        // uses its own listener, so the shared onFinished is not involved and no
                        // overlay is shown.
                        try {
                            JSONObject json = new JSONObject();
                            json.put("cmd", "queryEleUserInfo");
                            json.put("phone",DatabaseManager.getInstance(this).getUserName());
                            json.put("token",DatabaseManager.getInstance(this).getUserToken());
                            new HttpAsyncTask("https://api.example/rqInvokeController",json, new HttpAsyncTask.HttpListener() {

                                @Override
                                public void onFinished(String result) {
                                    // TextUtils.isEmpty covers both a null and an empty reply.
                                    if (TextUtils.isEmpty(result)) {
                                        AppUtil.showLongToast(InformationActivity.this, getResources().getString(R.string.common_server_back_null));
                                    } else {
                                        try {
                                            JSONObject response = new JSONObject(result);
                                            String code = response.optString("code");
                                            // accounttype is read from the top level of the reply,
                                            // not from a dataMap as in the personal query.
                                            String accounttype = response.optString("accounttype");
                                            if ("0".equals(code)) {
                                                // accounttype "2" is stored as flag "-1", and "1" as
                                                // "0". A later click then takes a local branch with
                                                // no request, and both cases still open the detail
                                                // screen now.
                                                if ("2".equals(accounttype)) {
                                                    // updateUserData takes every stored value, so the
                                                    // current ones are read back and passed unchanged.
                                                    // Only the last argument is new.
                                                    String name = DatabaseManager.getInstance(InformationActivity.this).getUserName();
                                                    String pwd = DatabaseManager.getInstance(InformationActivity.this).getUserPwd();
                                                    String token = DatabaseManager.getInstance(InformationActivity.this).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(InformationActivity.this).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(InformationActivity.this).getUserUserName();
                                                    //更新用户数据
                                                    DatabaseManager.getInstance(InformationActivity.this).updateUserData(name,pwd,token,subsId,userName,"-1");
                                                    Intent preCheckDetailIntent = new Intent(InformationActivity.this, PreCheckDetailActivity.class);
                                                    CharSequence leftMoneyPre = txtMoneyPrev.getText();
                                                    if(leftMoneyPre != null && leftMoneyPre.length() > 0) {
                                                        preCheckDetailIntent.putExtra("NORMAL_KEY",leftMoneyPre+"");
                                                    } else {
                                                        preCheckDetailIntent.putExtra("NORMAL_KEY","0");
                                                    }
                                                    // Request code 6 matches the direct branch, so the
                                                    // refresh on return is the same.
                                                    startActivityForResult(preCheckDetailIntent, 6);
                                                } else if ("1".equals(accounttype)) {
                                                    // Same read-back of stored values as above, this
                                                    // time recording the flag as "0".
                                                    String name = DatabaseManager.getInstance(InformationActivity.this).getUserName();
                                                    String pwd = DatabaseManager.getInstance(InformationActivity.this).getUserPwd();
                                                    String token = DatabaseManager.getInstance(InformationActivity.this).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(InformationActivity.this).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(InformationActivity.this).getUserUserName();
                                                    //更新用户数据
                                                    DatabaseManager.getInstance(InformationActivity.this).updateUserData(name,pwd,token,subsId,userName,"0");
                                                    Intent preCheckDetailIntent = new Intent(InformationActivity.this, PreCheckDetailActivity.class);
                                                    CharSequence leftMoneyPre = txtMoneyPrev.getText();
                                                    if(leftMoneyPre != null && leftMoneyPre.length() > 0) {
                                                        preCheckDetailIntent.putExtra("NORMAL_KEY",leftMoneyPre+"");
                                                    } else {
                                                        preCheckDetailIntent.putExtra("NORMAL_KEY","0");
                                                    }
                                                    startActivityForResult(preCheckDetailIntent, 6);
                                                } else {
                                                    // A success code with any other account type gets
                                                    // the same toast as an empty reply, and the stored
                                                    // flag stays unresolved.
                                                    AppUtil.showLongToast(InformationActivity.this, getResources().getString(R.string.common_server_back_null));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, this).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no stored user, the login screen opens, with the same extra as the
                    // other redirects.
                    Intent intent = new Intent(this, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
                    startActivity(intent);
                }
                break;
            // 查看外币明细
            case R.id.btn_foreign_currency_chck_detail:
                // Same three-way routing as the pre-deposit button. Here the detail screen
                // receives the haibi text as NORMAL_KEY and the expiring-haibi text as
                // MAIN_TO_BUTTON_EXTRA, with request code 7.
                if (DatabaseManager.getInstance(this).checkUserExist()) {
                    //"-1":普通用户
                    if ("-1".equals(DatabaseManager.getInstance(this).getUserExist())) {
                        // The dialog buttons match the pre-deposit case. Only the negative
                        // button's target screen and extras differ.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getResources().getString(R.string.common_need_open_pre))
                                .setTitle(getResources().getString(R.string.dialog_title))
                                .setPositiveButton(getResources().getString(R.string.dialog_open),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Dismissed before the opening screen starts, as in
                                                // the pre-deposit dialog.
                                                dialog.dismiss();
                                                Intent intent = new Intent(InformationActivity.this, OpenPreDepositUserActivity.class);
                                                startActivity(intent);
                                            }
                                        })
                                .setNegativeButton(getResources().getString(R.string.dialog_close),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // haibi is passed as text, for example "250", or "0"
                                                // when the view is empty.
                                                Intent foreignCurrencyCheckDetailIntent = new Intent(InformationActivity.this, ForeignCurrencyCheckDetailActivity.class);
                                                CharSequence leftMoneyHaibi = txtHaibi.getText();
                                                if (leftMoneyHaibi != null && leftMoneyHaibi.length() > 0) {
                                                    foreignCurrencyCheckDetailIntent.putExtra("NORMAL_KEY", leftMoneyHaibi + "");
                                                } else {
                                                    foreignCurrencyCheckDetailIntent.putExtra("NORMAL_KEY", "0");
                                                }
                                                // Here MAIN_TO_BUTTON_EXTRA carries a String, the
                                                // expiring-haibi text, while the login redirects put
                                                // an int under the same key.
                                                CharSequence overtimeHibi = txtHaibiOvertime.getText();
                                                if(overtimeHibi != null && overtimeHibi.length() > 0) {
                                                    foreignCurrencyCheckDetailIntent.putExtra("MAIN_TO_BUTTON_EXTRA",overtimeHibi+"");
                                                } else {
                                                    foreignCurrencyCheckDetailIntent.putExtra("MAIN_TO_BUTTON_EXTRA","0");
                                                }
                                                // Request code 7, so closing the screen refreshes
                                                // the summary.
                                                startActivityForResult(foreignCurrencyCheckDetailIntent, 7);
                                                dialog.dismiss();
                                            }
                                        });
                        // 创建Dialog并显示
                        builder.create().show();
                    //"0":预付费开户用户
                    } else if ("0".equals(DatabaseManager.getInstance(this).getUserExist())) {
                        // A flag of "0" opens the screen directly, with the same two extras as the
                        // dialog path.
                        Intent foreignCurrencyCheckDetailIntent = new Intent(this, ForeignCurrencyCheckDetailActivity.class);
                        CharSequence leftMoneyHaibi = txtHaibi.getText();
                        if (leftMoneyHaibi != null && leftMoneyHaibi.length() > 0) {
                            foreignCurrencyCheckDetailIntent.putExtra("NORMAL_KEY",leftMoneyHaibi+"");
                        } else {
                            foreignCurrencyCheckDetailIntent.putExtra("NORMAL_KEY","0");
                        }
                        CharSequence overtimeHibi = txtHaibiOvertime.getText();
                        if(overtimeHibi != null && overtimeHibi.length() > 0) {
                            foreignCurrencyCheckDetailIntent.putExtra("MAIN_TO_BUTTON_EXTRA",overtimeHibi+"");
                        } else {
                            foreignCurrencyCheckDetailIntent.putExtra("MAIN_TO_BUTTON_EXTRA","0");
                        }
                        // Same request code 7 as the other two paths into this screen.
                        startActivityForResult(foreignCurrencyCheckDetailIntent, 7);
                    //其他状态：查询电子账户信息
                    } else {
                        // Same queryEleUserInfo resolution as the pre-deposit button. Only the
                        // target screen and its extras differ.
                        try {
                            JSONObject json = new JSONObject();
                            json.put("cmd", "queryEleUserInfo");
                            json.put("phone",DatabaseManager.getInstance(this).getUserName());
                            json.put("token",DatabaseManager.getInstance(this).getUserToken());
                            new HttpAsyncTask("https://api.example/rqInvokeController",json, new HttpAsyncTask.HttpListener() {

                                @Override
                                public void onFinished(String result) {
                                    // An empty reply toasts and leaves the stored flag unchanged,
                                    // so the next click queries again.
                                    if (TextUtils.isEmpty(result)) {
                                        AppUtil.showLongToast(InformationActivity.this, getResources().getString(R.string.common_server_back_null));
                                    } else {
                                        try {
                                            JSONObject response = new JSONObject(result);
                                            String code = response.optString("code");
                                            String accounttype = response.optString("accounttype");
                                            // accounttype is checked only under code "0". Its
                                            // mapping matches the pre-deposit handler: "2" to "-1"
                                            // and "1" to "0".
                                            if ("0".equals(code)) {
                                                if ("2".equals(accounttype)) {
                                                    // All stored values are read back so that
                                                    // updateUserData changes only the flag.
                                                    String name = DatabaseManager.getInstance(InformationActivity.this).getUserName();
                                                    String pwd = DatabaseManager.getInstance(InformationActivity.this).getUserPwd();
                                                    String token = DatabaseManager.getInstance(InformationActivity.this).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(InformationActivity.this).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(InformationActivity.this).getUserUserName();
                                                    //更新用户数据
                                                    DatabaseManager.getInstance(InformationActivity.this).updateUserData(name,pwd,token,subsId,userName,"-1");
                                                    // After the flag is stored, the screen opens with
                                                    // the same two extras as the other paths.
                                                    Intent foreignCurrencyCheckDetailIntent = new Intent(InformationActivity.this, ForeignCurrencyCheckDetailActivity.class);
                                                    CharSequence leftMoneyHaibi = txtHaibi.getText();
                                                    if (leftMoneyHaibi != null && leftMoneyHaibi.length() > 0) {
                                                        foreignCurrencyCheckDetailIntent.putExtra("NORMAL_KEY",leftMoneyHaibi+"");
                                                    } else {
                                                        foreignCurrencyCheckDetailIntent.putExtra("NORMAL_KEY","0");
                                                    }
                                                    CharSequence overtimeHibi = txtHaibiOvertime.getText();
                                                    if(overtimeHibi != null && overtimeHibi.length() > 0) {
                                                        foreignCurrencyCheckDetailIntent.putExtra("MAIN_TO_BUTTON_EXTRA",overtimeHibi+"");
                                                    } else {
                                                        foreignCurrencyCheckDetailIntent.putExtra("MAIN_TO_BUTTON_EXTRA","0");
                                                    }
                                                    startActivityForResult(foreignCurrencyCheckDetailIntent, 7);
                                                } else if ("1".equals(accounttype)) {
                                                    // Type "1" records the flag "0" that the direct
                                                    // branch checks for.
                                                    String name = DatabaseManager.getInstance(InformationActivity.this).getUserName();
                                                    String pwd = DatabaseManager.getInstance(InformationActivity.this).getUserPwd();
                                                    String token = DatabaseManager.getInstance(InformationActivity.this).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(InformationActivity.this).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(InformationActivity.this).getUserUserName();
                                                    //更新用户数据
                                                    DatabaseManager.getInstance(InformationActivity.this).updateUserData(name,pwd,token,subsId,userName,"0");
                                                    // Same extras as every other path into this screen.
                                                    Intent foreignCurrencyCheckDetailIntent = new Intent(InformationActivity.this, ForeignCurrencyCheckDetailActivity.class);
                                                    CharSequence leftMoneyHaibi = txtHaibi.getText();
                                                    if (leftMoneyHaibi != null && leftMoneyHaibi.length() > 0) {
                                                        foreignCurrencyCheckDetailIntent.putExtra("NORMAL_KEY",leftMoneyHaibi+"");
                                                    } else {
                                                        foreignCurrencyCheckDetailIntent.putExtra("NORMAL_KEY","0");
                                                    }
                                                    CharSequence overtimeHibi = txtHaibiOvertime.getText();
                                                    if(overtimeHibi != null && overtimeHibi.length() > 0) {
                                                        foreignCurrencyCheckDetailIntent.putExtra("MAIN_TO_BUTTON_EXTRA",overtimeHibi+"");
                                                    } else {
                                                        foreignCurrencyCheckDetailIntent.putExtra("MAIN_TO_BUTTON_EXTRA","0");
                                                    }
                                                    startActivityForResult(foreignCurrencyCheckDetailIntent, 7);
                                                } else {
                                                    // An unrecognised account type leaves the flag
                                                    // unresolved and shows the server-empty toast.
                                                    AppUtil.showLongToast(InformationActivity.this, getResources().getString(R.string.common_server_back_null));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }, this).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A missing stored login redirects to login, as in the pre-deposit case.
                    Intent intent = new Intent(this, LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
                    startActivity(intent);
                }
                break;
            // 我的套餐
            case R.id.layout_my_combo:
                // The target screen depends on the plan code, so the server is asked on each
                // click.
                checkMealType();
                break;
            //通话详单
            case R.id.layout_my_call_detail:
                // The three detail rows differ only in the detail_peofession value they pass. They
                // use startActivity, so returning does not refresh.
                Intent callIntent = new Intent(this,ProfessionDetailActivity.class);
                callIntent.putExtra("detail_peofession","peofession_call");
                startActivity(callIntent);
                break;
            //短信详单
            case R.id.layout_my_msg_detail:
                Intent msgIntent = new Intent(this,ProfessionDetailActivity.class);
                // Same target as the call row, with the SMS value.
                msgIntent.putExtra("detail_peofession","peofession_sms");
                startActivity(msgIntent);
                break;
            //流量信息
            case R.id.layout_my_flow_detail:
                Intent flowIntent = new Intent(this,ProfessionDetailActivity.class);
                // Same target, with the flow value.
                flowIntent.putExtra("detail_peofession","peofession_flow");
                startActivity(flowIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 检测用户的套餐信息
     * 0:查询成功
     */
    private void checkMealType() {
        // When offline, showError runs directly and the overlay is never shown.
        if (NetUtil.checkNetStatus(this)) {
            // Shown before sending and hidden first thing in the reply handler below.
            mLayoutProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            try {
                json.put("cmd","basicPricePlanCode");
                // mActivity is passed as the database context here, while the other queries pass
                // this.
                json.put("phone",DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token",DatabaseManager.getInstance(mActivity).getUserToken());
                // The empty braces after the constructor call create an anonymous subclass that
                // overrides nothing, so it runs as the plain task.
                new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        // Hidden before any check, so an empty or failed reply never leaves the
                        // overlay up.
                        mLayoutProgressBar.setVisibility(View.GONE);
                        // 获取服务器数据
                        if (TextUtils.isEmpty(result)) {
                            showError();
                        } else {
                            try {
                                // Text that is not JSON throws here, and the catch below shows the
                                // error toast.
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                if ("0".equals(code)) {
                                    // getString throws if pricePlanCode is missing. That exception
                                    // lands in the catch below, which shows the error toast.
                                    String priceType = response.getString("pricePlanCode");
                                    //基础资费计划跳转到资费选择页面，否则进入套餐页面
                                    if ("Sea_Regular(Prepaid)_Subsplan".equals(priceType)) {
                                        // Only this exact, case-sensitive plan code opens tariff
                                        // selection. Any other value, including "", opens the
                                        // combo screen.
                                        Intent intent = new Intent(InformationActivity.this,TariffSelectionActivity.class);
                                        startActivity(intent);
                                    } else {
                                        // Every other plan code lands here.
                                        Intent comboIntent = new Intent(InformationActivity.this,ComboActivity.class);
                                        startActivity(comboIntent);
                                    }
                                } else {
                                    // Any code other than "0" is treated like an empty reply.
                                    showError();
                                }
                            }  catch (JSONException e) {
                                e.printStackTrace();
                                // Covers malformed JSON and a missing pricePlanCode alike.
                                showError();
                            }
                        }
                    }
                }, this){}.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Offline uses the same message as every other failure in this method.
            showError();
        }
    }
    /**
     * Shared by the no-network, empty-response, non-zero code and parse-error paths of the plan query.
     */
    private void showError() {
        // Uses the server-empty message for every failure, so the user cannot tell being offline
        // from a bad reply.
        AppUtil.showLongToast(mActivity,getResources().getString(R.string.common_server_back_null));
    }
}
