/*
 * Shows the signed-in user's current tariff by chaining two JSON requests to one endpoint. The
 * requests differ only by their "cmd" value. onCreate inflates the layout, and initView binds the
 * views and starts request. request fetches the base price plan code and turns it into an
 * isNewPlan flag of "1" or "0", which it passes to queryPlan. queryPlan sends that flag with a
 * second command, then fills the package, SMS and international-call views from one of two
 * response layouts chosen by the same flag. A single progress overlay spans both requests, from
 * the first send until queryPlan's callback succeeds or a failure branch hides it.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose view fields are bound once in initView and later written only from the second
 * request's callback. Each request supplies its own anonymous listener rather than routing results
 * through this class.
 */
public class MyTariffActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    /**
     * Loading overlay. It is made visible before each request and set to GONE on success or on any
     * failure branch.
     */
    private RelativeLayout mProgressBar;
    private TextView mTextView;

    /**
     * Text fields for three sections. The package section has a name, a detail, an order time and
     * a start time. The SMS section has the same four fields. The international-call function has
     * a bound number, an open/closed state, an order time and a start time.
     */
    private TextView mTvPackage, mTvPackageDetail, mTvPackageOrderTime, mTvPackageStartTime,
            mTvSms, mTvSmsDetail, mTvSmsOrderTime, mTvSmsStartTime, mTvFunctionNumber, mTvFunctionState,
            mTvFunctionOrderTime, mTvFunctionStartTime;
    /**
     * Containers toggled by the response. mlayoutSms appears only when isNewPlan is "0".
     * mlayoutFunction holds the function's time rows and is hidden when callCode is "N".
     * mlayoutTime holds the package time rows and is hidden for the default voice plan.
     */
    private LinearLayout mlayoutSms, mlayoutFunction, mlayoutTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tariff);
        // initView has to run after setContentView, because findViewById resolves against the
        // layout just inflated; a call made earlier would return null views.
        initView();
    }

    private void initView() {
        Toolbar Toolbar1 = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar becomes the support action bar, and its navigation button simply finishes
        // the activity.
        setSupportActionBar(Toolbar1);
        Toolbar1.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mTextView = (TextView) findViewById(R.id.tool_bar_title);
        mTextView.setText(getResources().getString(R.string.my_tariff));

        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);

        mlayoutSms = (LinearLayout) findViewById(R.id.layout_sms);
        mTvPackage = (TextView) findViewById(R.id.tv_package);
        mTvPackageDetail = (TextView) findViewById(R.id.tv_package_detail);
        mTvPackageOrderTime = (TextView) findViewById(R.id.tv_package_order_time);
        mTvPackageStartTime = (TextView) findViewById(R.id.tv_package_start_time);

        mTvSms = (TextView) findViewById(R.id.tv_sms);
        mTvSmsDetail = (TextView) findViewById(R.id.tv_sms_detail);
        mTvSmsOrderTime = (TextView) findViewById(R.id.tv_sms_order_time);
        mTvSmsStartTime = (TextView) findViewById(R.id.tv_sms_start_time);

        mTvFunctionNumber = (TextView) findViewById(R.id.tv_function_number);
        mTvFunctionState = (TextView) findViewById(R.id.tv_function_state);
        mlayoutFunction = (LinearLayout) findViewById(R.id.layout_function);
        mTvFunctionOrderTime = (TextView) findViewById(R.id.tv_function_order_time);
        mTvFunctionStartTime = (TextView) findViewById(R.id.tv_function_start_time);

        mlayoutTime = (LinearLayout) findViewById(R.id.layout_time);

        // The network call starts only after every view field is assigned, because the callbacks
        // write into these fields when the response arrives.
        request();
    }

    /**
     * First step of the chain. It checks connectivity, posts command basicPricePlanCode with the
     * stored phone and token, and maps the returned plan code to the flag for queryPlan. Without a
     * network it shows the error toast and never reaches queryPlan.
     */
    private void request() {
        if (NetUtil.checkNetStatus(MyTariffActivity.this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            // 获取套餐计划
            JSONObject json = new JSONObject();
            // Both commands go to this same endpoint and are told apart only by the "cmd" field of
            // the JSON body.
            final String httpURL = "https://api.operator.example/rqInvokeController";
            try {
                json.put("cmd", "basicPricePlanCode");
                // The phone and token are read from DatabaseManager on each request, so the second
                // call sends the same credentials as the first.
                json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
                new HttpAsyncTask(httpURL, json, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        // TextUtils.isEmpty is true for both null and "", so either case reports
                        // the error and hides the overlay.
                        if (TextUtils.isEmpty(result)) {
                            showError();
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                // optString returns "" when "code" is absent, so a missing code
                                // takes the showError branch instead of throwing.
                                String code = response.optString("code");
                                if ("0".equals(code)) {
                                    // getString throws JSONException when pricePlanCode is
                                    // missing. That exception lands in the catch below, which
                                    // hides the overlay without showing a toast.
                                    String priceType = response.getString("pricePlanCode");
                                    String isNewPlan;
                                    // Only an exact match on this single plan code yields "1". Any
                                    // other code, including an empty string, yields "0" and
                                    // selects the voice-plus-SMS layout in queryPlan.
                                    if ("Sea_Regular(Prepaid)_Subsplan".equals(priceType)) {
                                        isNewPlan = "1";
                                    } else {
                                        isNewPlan = "0";
                                    }
                                    // The overlay is left visible here on purpose. queryPlan shows
                                    // it again and hides it once its own response is handled.
                                    queryPlan(isNewPlan);
                                } else {
                                    showError();
                                }
                            } catch (JSONException e) {
                                // A malformed response is only logged, and the overlay is hidden;
                                // the user sees no toast.
                                e.printStackTrace();
                                mProgressBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }, MyTariffActivity.this) {
                }.execute();
            } catch (JSONException e) {
                // If building the payload fails, nothing is sent, and the overlay is hidden so the
                // screen does not stay in the loading state.
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            showError();
            // showError has already set the overlay to GONE, so this second call changes nothing
            // visible.
            mProgressBar.setVisibility(View.GONE);
        }

    }


    /**
     * 消费计划
     */
    public void queryPlan(final String isNewPlan) {
        // Second step of the chain. It posts queryThePricePlanExpenses with the credentials and
        // the flag. In the callback, the captured flag decides how the response is parsed: "0"
        // reads the voice and SMS plans, and any other value reads the voice/data combination and
        // hides the SMS section.
        if (NetUtil.checkNetStatus(MyTariffActivity.this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            // 获取套餐计划
            JSONObject json = new JSONObject();
            final String httpURL = "https://api.operator.example/rqInvokeController";
            try {
                json.put("cmd", "queryThePricePlanExpenses");
                json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
                // The flag travels as a string. The same final value is read again in the
                // callback, so the layout that gets parsed always matches the flag that was sent.
                json.put("isNewPlan", isNewPlan);

                new HttpAsyncTask(httpURL, json, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        if (TextUtils.isEmpty(result)) {
                            showError();
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                if ("0".equals(code)) {
                                    // The overlay is hidden before parsing starts. If a later
                                    // field is missing, the views already written keep their text
                                    // and the rest stay at their layout defaults.
                                    mProgressBar.setVisibility(View.GONE);
                                    // Only the exact string "0" takes this branch. request can
                                    // also pass "1", which goes to the else branch.
                                    if ("0".equals(isNewPlan)) {
                                        mlayoutSms.setVisibility(View.VISIBLE);
                                        // getJSONObject and getString throw when their key is
                                        // absent. Every listed mdata field is therefore required,
                                        // and one missing field skips all rendering below into the
                                        // outer catch.
                                        JSONObject responseData = response.getJSONObject("data");
                                        JSONObject responseMdata = responseData.getJSONObject("mdata");

                                        String voicePlan = responseMdata.getString("voicePlan");
                                        String smsPaln = responseMdata.getString("smsPlan");
                                        String smsPalnsmsPlanExpDate = responseMdata.getString("smsPlanExpDate");
                                        String smsPlanEffDate = responseMdata.getString("smsPlanEffDate");
                                        String voicePlanCreatedDate = responseMdata.getString("voicePlanCreatedDate");
                                        String voicePlanEffDate = responseMdata.getString("voicePlanEffDate");

                                        // 语音消费
                                        if ("defualtVoice".equals(voicePlan) || "".equals(voicePlan)) {
                                            // A default or empty voice plan shows the single-rate
                                            // text and hides the package time rows. A voicePlan
                                            // that matches none of these branches leaves the name,
                                            // the detail and mlayoutTime as they were.
                                            mTvPackage.setText(getResources().getString(R.string.tariffsubscription_single5c));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariffsubscription_single5c_tariff_explain_text));
                                            mlayoutTime.setVisibility(View.GONE);
                                        } else if (("InNetFreeCallRegular_PostPaid".equals(voicePlan)) || ("InNetFreeCallRegularPre".equals(voicePlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariffsubscription_single2yuan));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariffsubscription_single2yuan_tariff_explain_text));
                                            mlayoutTime.setVisibility(View.VISIBLE);
                                        } else if (("Voice_10_Post".equals(voicePlan)) || ("Voice_10_Pre".equals(voicePlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariffsubscription_double10yuan));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariffsubscription_double10yuan_tariff_explain_text));
                                            mlayoutTime.setVisibility(View.VISIBLE);
                                        } else if (("Voice_20_Post".equals(voicePlan)) || ("Voice_20_Pre".equals(voicePlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariffsubscription_double20yuan));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariffsubscription_double20yuan_tariff_explain_text));
                                            mlayoutTime.setVisibility(View.VISIBLE);
                                        } else if (("Voice_30_Post".equals(voicePlan)) || ("Voice_30_Pre".equals(voicePlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariffsubscription_double30yuan));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariffsubscription_double30yuan_tariff_explain_text));
                                            mlayoutTime.setVisibility(View.VISIBLE);
                                        }

                                        // The order time falls back to the effective date when no
                                        // created date is given. For example, created "" and
                                        // effective "X" shows "X" in both time rows.
                                        if (voicePlanCreatedDate.isEmpty()) {
                                            mTvPackageOrderTime.setText(voicePlanEffDate);

                                        } else {
                                            mTvPackageOrderTime.setText(voicePlanCreatedDate);
                                        }
                                        mTvPackageStartTime.setText(voicePlanEffDate);

                                        // 短信套餐
                                        if ("defualtSms".equals(smsPaln) || "".equals(smsPaln)) {
                                            // The detail line joins text1, a space, text2 and the
                                            // plan name. An smsPlan matching neither branch leaves
                                            // both SMS text fields unchanged.
                                            mTvSms.setText(getResources().getString(R.string.tariffsubscription_message2fen));
                                            mTvSmsDetail.setText(getResources().getString(R.string.tariffsubscription_message_text1) + " " + getResources().getString(R.string.tariffsubscription_message_text2) + getResources().getString(R.string.tariffsubscription_message2fen));
                                        } else if (("SMS_3_Post".equals(smsPaln)) || ("SMS_3_Pre".equals(smsPaln))) {
                                            mTvSms.setText(getResources().getString(R.string.tariffsubscription_message3dollar));
                                            mTvSmsDetail.setText(getResources().getString(R.string.tariffsubscription_message_text1) + " " + getResources().getString(R.string.tariffsubscription_message_text2) + getResources().getString(R.string.tariffsubscription_message3dollar));
                                        }

                                        // The SMS order row shows smsPlanExpDate when that value
                                        // is non-empty, and otherwise the effective date, which
                                        // also fills the start row.
                                        if (smsPalnsmsPlanExpDate.isEmpty()) {
                                            mTvSmsOrderTime.setText(smsPlanEffDate);
                                        } else {
                                            mTvSmsOrderTime.setText(smsPalnsmsPlanExpDate);
                                        }
                                        mTvSmsStartTime.setText(smsPlanEffDate);

                                        // 全球通功能
                                        JSONObject roamingData = response.getJSONObject("roamingData");

                                        // roamingData sits at the top level of the response beside
                                        // "data", not inside mdata. refPhone and callCode are
                                        // required there, while completedDate is optional.
                                        String phone = roamingData.getString("refPhone");
                                        String callCode = roamingData.getString("callCode");
                                        String time = "";
                                        try {
                                            // A missing completedDate is caught locally and leaves
                                            // time as "", so the function section still renders,
                                            // just with blank times.
                                            time = roamingData.getString("completedDate");
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }

                                        // Only the exact value "N" counts as closed. Any other
                                        // value, including empty, shows the open state and fills
                                        // both time rows with completedDate.
                                        if ("N".equals(callCode)) {
                                            mTvFunctionState.setText(getResources().getString(R.string.internationalcalls_close));
                                            mlayoutFunction.setVisibility(View.GONE);
                                        } else {
                                            mTvFunctionState.setText(getResources().getString(R.string.internationalcalls_open));
                                            mlayoutFunction.setVisibility(View.VISIBLE);
                                            mTvFunctionOrderTime.setText(time);
                                            mTvFunctionStartTime.setText(time);
                                        }

                                        // An empty refPhone shows the no-bound-number text. A
                                        // leading "0086" is stripped, so "00861234" displays as
                                        // "1234". The startsWith check guarantees at least four
                                        // characters, which keeps substring(4) in range.
                                        if (phone.isEmpty()) {
                                            mTvFunctionNumber.setText(getResources().getString(R.string.internationalcalls_roaming_no_bind_phone));
                                        } else {
                                            if (phone.startsWith("0086")) {
                                                mTvFunctionNumber.setText(phone.substring(4, phone.length()));
                                            } else {
                                                mTvFunctionNumber.setText(phone);
                                            }
                                        }
                                    } else {
                                        // The non-"0" layout has no SMS section. The package row
                                        // here describes a combination of voicePlan and dataPlan.
                                        mlayoutSms.setVisibility(View.GONE);
                                        JSONObject responseData = response.getJSONObject("data");
                                        JSONObject responseMdata = responseData.getJSONObject("mdata");

                                        String dataPlan = responseMdata.getString("dataPlan");
                                        String voicePlan = responseMdata.getString("voicePlan");
                                        // This local is filled from dataPlanExpDate, and below it
                                        // is the order-time value used for data packages.
                                        String dataPlanCreatedDate = responseMdata.getString("dataPlanExpDate");
                                        String dataPlanEffDate = responseMdata.getString("dataPlanEffDate");
                                        String voicePlanCreatedDate = responseMdata.getString("voicePlanCreatedDate");
                                        String voicePlanEffDate = responseMdata.getString("voicePlanEffDate");

                                        // Records which plan's dates fill the package time rows:
                                        // "voice" or "data". It stays "" when no pair below
                                        // matches.
                                        String flag = "";
                                        // Each branch needs an exact voicePlan/dataPlan pair. For
                                        // example, voice "$2_On-net_Free_Call_Package" with data
                                        // "defualtData" shows the freedom package with the voice_2
                                        // label, and sets flag to "voice". A pair such as two
                                        // non-default plans matches nothing and leaves the name
                                        // and detail unchanged.
                                        if (("$2_On-net_Free_Call_Package".equals(voicePlan)) && ("defualtData".equals(dataPlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariff_selection_freedom_package) + " " + getResources().getString(R.string.tariff_selection_freedom_voice_2));
                                            mTvPackageDetail.setText(getResources().getString(R.string.myrates_voice_2_detail));
                                            flag = "voice";
                                            mlayoutTime.setVisibility(View.VISIBLE);
                                        } else if (("$1_Package_new".equals(dataPlan)) && ("defualtVoice".equals(voicePlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariff_selection_thirty_package) + " " + getResources().getString(R.string.one_dang));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariff_selection_one_dang_detail));
                                            flag = "data";
                                            mlayoutTime.setVisibility(View.VISIBLE);
                                        } else if (("$2_Package_new".equals(dataPlan)) && ("defualtVoice".equals(voicePlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariff_selection_thirty_package) + " " + getResources().getString(R.string.two_dang));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariff_selection_two_dang_detail));
                                            flag = "data";
                                            mlayoutTime.setVisibility(View.VISIBLE);
                                        } else if (("$3_Package_new".equals(dataPlan)) && ("defualtVoice".equals(voicePlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariff_selection_thirty_package) + " " + getResources().getString(R.string.three_dang));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariff_selection_three_dang_detail));
                                            flag = "data";
                                            mlayoutTime.setVisibility(View.VISIBLE);
                                        } else if (("$4_Package_new".equals(dataPlan)) && ("defualtVoice".equals(voicePlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariff_selection_thirty_package) + " " + getResources().getString(R.string.four_dang));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariff_selection_four_dang_detail));
                                            flag = "data";
                                            mlayoutTime.setVisibility(View.VISIBLE);
                                        } else if (("defualtVoice".equals(voicePlan)) && ("defualtData".equals(dataPlan))) {
                                            mTvPackage.setText(getResources().getString(R.string.tariff_selection_freedom_package) + " " + getResources().getString(R.string.tariffsubscription_single5c));
                                            mTvPackageDetail.setText(getResources().getString(R.string.tariffsubscription_single5c_tariff_explain_text));
                                            flag = "voice";
                                            mlayoutTime.setVisibility(View.GONE);
                                        }

                                        // Any flag other than "voice", including the unmatched "",
                                        // falls to the else branch and takes its dates from the
                                        // data plan fields.
                                        if ("voice".equals(flag)) {
                                            if (voicePlanCreatedDate.isEmpty()) {
                                                mTvPackageOrderTime.setText(voicePlanEffDate);
                                            } else {
                                                mTvPackageOrderTime.setText(voicePlanCreatedDate);
                                            }
                                            mTvPackageStartTime.setText(voicePlanEffDate);
                                        } else {
                                            // Same fallback as for voice: an empty dataPlanExpDate
                                            // value makes the order row show dataPlanEffDate.
                                            if (dataPlanCreatedDate.isEmpty()) {
                                                mTvPackageOrderTime.setText(dataPlanEffDate);
                                            } else {
                                                mTvPackageOrderTime.setText(dataPlanCreatedDate);
                                            }
                                            mTvPackageStartTime.setText(dataPlanEffDate);
                                        }


                                        // 全球通功能
                                        JSONObject roamingData = response.getJSONObject("roamingData");

                                        // Roaming handling here is the same as in the "0" branch.
                                        // Any change to one copy has to be made to the other as
                                        // well.
                                        String phone = roamingData.getString("refPhone");
                                        String callCode = roamingData.getString("callCode");
                                        String time = "";
                                        try {
                                            // As above, a missing completedDate leaves time as ""
                                            // rather than aborting the render.
                                            time = roamingData.getString("completedDate");
                                        } catch (JSONException je) {
                                            je.printStackTrace();
                                        }

                                        // The same exact "N" test is applied; every other callCode
                                        // is shown as open, with the time rows visible.
                                        if ("N".equals(callCode)) {
                                            mTvFunctionState.setText(getResources().getString(R.string.internationalcalls_close));
                                            mlayoutFunction.setVisibility(View.GONE);
                                        } else {
                                            mTvFunctionState.setText(getResources().getString(R.string.internationalcalls_open));
                                            mlayoutFunction.setVisibility(View.VISIBLE);
                                            mTvFunctionOrderTime.setText(time);
                                            mTvFunctionStartTime.setText(time);
                                        }

                                        if (phone.isEmpty()) {
                                            mTvFunctionNumber.setText(getResources().getString(R.string.internationalcalls_roaming_no_bind_phone));
                                        } else {
                                            // The same "0086" prefix strip applies. The number is
                                            // otherwise shown exactly as received.
                                            if (phone.startsWith("0086")) {
                                                mTvFunctionNumber.setText(phone.substring(4, phone.length()));
                                            } else {
                                                mTvFunctionNumber.setText(phone);
                                            }
                                        }
                                    }
                                } else {
                                    // A non-"0" code on the second request gets the same toast as
                                    // the first request's failures.
                                    showError();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A parse failure in this callback hides the overlay without a
                                // toast. Views already filled keep their values.
                                mProgressBar.setVisibility(View.GONE);
                            }

                        }
                    }
                }, MyTariffActivity.this) {
                }.execute();
            } catch (JSONException e) {
                e.printStackTrace();
                // Payload construction failed, so no request was made and only the overlay is
                // cleared.
                mProgressBar.setVisibility(View.GONE);
            }
        } else {
            showError();
            // As in request, showError has already hidden the overlay before this line.
            mProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shared failure path: it shows a long toast with the server-empty message and hides the
     * loading overlay. Each callback failure branch that shows a toast calls this method.
     */
    private void showError() {
        AppUtil.showLongToast(MyTariffActivity.this, getResources().getString(R.string.common_server_back_null));
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onFinished(String result) {

    }
}
