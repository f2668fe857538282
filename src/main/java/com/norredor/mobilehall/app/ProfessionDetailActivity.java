/*
 * Shows a phone account's call, SMS or data-usage detail records for three billing months, one
 * month per page of a swipeable pager. Setup runs in a fixed order: views are bound, listeners are
 * attached, then the record type is read from the launching Intent and a first query is sent for
 * the current month. Each query goes out as an asynchronous HTTP request, and onFinished parses
 * the reply. The reply fills in the customer details, labels the three month buttons, sets the
 * total, and splits the record list by month into the three page fragments. Switching page, either
 * by swiping or by tapping a month button, sends a new query for that page's month.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.ViewPagerAdapter;
import com.norredor.mobilehall.entity.CallDetail;
import com.norredor.mobilehall.entity.FlowDetail;
import com.norredor.mobilehall.entity.SMSDetail;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.widget.StretchPanel;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfessionDetailActivity extends BaseActivity implements HttpAsyncTask.HttpListener, View.OnClickListener {
    /**
     * Values accepted for the "detail_peofession" Intent extra. They choose the title, the cdrtype
     * sent to the server, and which parser and fragment setter handle the reply.
     */
    public static final String PEOFESSION_CALL = "peofession_call";
    public static final String PEOFESSION_SMS = "peofession_sms";
    public static final String PEOFESSION_FLOW = "peofession_flow";

    private Toolbar mToolBar;
    private TextView mTitle;
    private StretchPanel mStrch;
    private TextView mLoginName;
    private ImageView mExpand;

    private TextView mUserName;
    private TextView mComboName;
    private TextView mOperDay;

    private LinearLayout mProgressBar;

    private TextView mTotal;
    private ViewPager mDisplay;
    private RadioButton radioFirst;
    private RadioButton radioSecond;
    private RadioButton radioThird;

    private ProfessionDetailDisplayFragment displayFir;
    private ProfessionDetailDisplayFragment displaySec;
    private ProfessionDetailDisplayFragment displayThir;

    /**
     * Replaced in initView by the Intent extra, so this default only holds until the view is set
     * up.
     */
    private String profession = PEOFESSION_CALL;

    /**
     * Months in yyyyMM form, as returned in the reply's monthList. They stay null until the first
     * successful reply. They serve both as keys into the per-month maps and as the month sent when
     * a page is selected.
     */
    private String firstTime;
    private String secondTime;
    private String thirdTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profession_detail);

        // Must run before setListener and initView, because both of those dereference the fields
        // bound here.
        findViewById();
        setListener();
        initView();
    }

    private void findViewById() {
        mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        mTitle = (TextView) findViewById(R.id.tool_bar_title);

        mProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        mStrch = (StretchPanel) findViewById(R.id.profession_detail_strtch);
        // The login name and expand arrow live in the panel's always-visible content view. User
        // name, plan and operation day live in its stretch view, which is only visible while the
        // panel is open.
        mLoginName = (TextView) mStrch.getContentView().findViewById(R.id.call_detail_login_name);
        mExpand = (ImageView) mStrch.getContentView().findViewById(R.id.call_detail_expand);

        mUserName = (TextView) mStrch.getStretchView().findViewById(R.id.call_detail_user_name);
        mComboName = (TextView) mStrch.getStretchView().findViewById(R.id.call_detail_combo_name);
        mOperDay = (TextView) mStrch.getStretchView().findViewById(R.id.call_detail_oper_day);

        mTotal = (TextView) findViewById(R.id.profession_detail_total);
        mDisplay = (ViewPager) findViewById(R.id.call_detail_display);
        radioFirst = (RadioButton) findViewById(R.id.profession_detail_select_fir);
        radioSecond = (RadioButton) findViewById(R.id.profession_detail_select_sec);
        radioThird = (RadioButton) findViewById(R.id.profession_detail_select_thir);
    }

    private void setListener() {
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ProfessionDetailActivity.this.finish();
            }
        });

        // Taps on the arrow toggle the panel. The listener below flips the arrow icon to match the
        // new open state.
        mStrch.setHandleClikeEventOnThis(mExpand);
        mStrch.setStretchListener(new StretchPanel.StretchListener() {

            @Override
            public void isStretch(boolean isOpen) {
                if (isOpen) {
                    mExpand.setImageResource(R.mipmap.up_arrow);
                } else {
                    mExpand.setImageResource(R.mipmap.down_arrow);
                }
            }

        });
        // All three buttons share this activity's onClick, which maps the button id to a pager
        // index.
        radioFirst.setOnClickListener(this);
        radioSecond.setOnClickListener(this);
        radioThird.setOnClickListener(this);

        mDisplay.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Page indices line up with the fragment order built in initView and with the
                // three months from monthList. For example, selecting page 1 checks the second
                // button and re-queries secondTime.
                switch (position) {
                    case 0:
                        radioFirst.setChecked(true);
                        getDataByMonth(firstTime);
                        break;
                    case 1:
                        radioSecond.setChecked(true);
                        getDataByMonth(secondTime);
                        break;
                    case 2:
                        radioThird.setChecked(true);
                        getDataByMonth(thirdTime);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void initView() {
        // The extra decides every later branch on profession. An unknown value falls through to
        // default here and in every later switch, which leaves the title unset and sends no
        // cdrtype.
        profession = getIntent().getStringExtra("detail_peofession");
        switch (profession) {
            case PEOFESSION_CALL:
                mTitle.setText(getResources().getString(R.string.call_detail_title));

                break;
            case PEOFESSION_SMS:
                mTitle.setText(getResources().getString(R.string.sms_detail_title));

                break;

            case PEOFESSION_FLOW:
                mTitle.setText(getResources().getString(R.string.flow_detail_title));

                break;

            default:
                break;
        }
        // show username
        mLoginName.setText(DatabaseManager.getInstance(this).getUserName());

        // The list order gives the pager indices: displayFir is page 0, displaySec page 1,
        // displayThir page 2.
        ArrayList<Fragment> fList = new ArrayList<Fragment>();
        displayFir = new ProfessionDetailDisplayFragment();
        displaySec = new ProfessionDetailDisplayFragment();
        displayThir = new ProfessionDetailDisplayFragment();

        fList.add(displayFir);
        fList.add(displaySec);
        fList.add(displayThir);

        mDisplay.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), fList));
        // cache pages
        mDisplay.setOffscreenPageLimit(3);

        // operation day
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Shows today's date, for example "2018-05-17", after the operation-day label.
        mOperDay.setText(getResources().getText(R.string.profession_detail_operation_day) + df.format(new Date()));

        SimpleDateFormat df2 = new SimpleDateFormat("yyyyMM");

        // The first query asks for the current calendar month, for example "201805". At this point
        // the three month fields are still unset.
        getDataByMonth(df2.format(new Date()));
    }

    private void getDataByMonth(String month) {
        // Without a network connection no request is made and the spinner is not shown. Only a
        // toast is displayed.
        if (NetUtil.checkNetStatus(this)) {
            try {
                // Shown before the request is built. It is hidden again at the start of
                // onFinished.
                mProgressBar.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                json.put("cmd", "querybill");
                json.put("phone", DatabaseManager.getInstance(this).getUserName());
                json.put("token", DatabaseManager.getInstance(this).getUserToken());
                json.put("month", month);
                // Record type codes: call is "0", SMS is "1", data usage is "2".
                switch (profession) {
                    case PEOFESSION_CALL:
                        json.put("cdrtype", "0");
                        break;
                    case PEOFESSION_SMS:
                        json.put("cdrtype", "1");
                        break;
                    case PEOFESSION_FLOW:
                        json.put("cdrtype", "2");
                        break;
                    default:
                        break;
                }
                // 开始执行请求
                HttpAsyncTask mHttpAsyncTask = new HttpAsyncTask("https://billing.example/rqInvokeController", json, this, this);
                // The request runs off the UI thread and reports back through this activity's
                // onFinished. Overlapping requests are not cancelled, so replies are handled in
                // whatever order they arrive.
                mHttpAsyncTask.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        }
    }

    @Override
    public void onFinished(String result) {
        mProgressBar.setVisibility(View.GONE);
        // An empty or null result only hides the spinner and leaves every view as it was.
        if (!TextUtils.isEmpty(result)) {
            // parse jsondata
            try {
                JSONObject jsonRoot = new JSONObject(result);
                String code = jsonRoot.getString("code");
                // Only code "0" is handled. Any other code is ignored with no message shown.
                if ("0".equals(code)) {
                    // getString throws JSONException if a key is missing. That aborts the rest of
                    // the parse, and the catch block below only logs it.
                    String planCode = jsonRoot.getString("subsPlanCode");
                    if (!TextUtils.isEmpty(planCode)) {
                        mComboName.setText(getResources().getString(R.string.profession_detail_combo_name) + planCode);
                    }
                    String custName = jsonRoot.getString("CustName");
                    if (!TextUtils.isEmpty(custName)) {
                        mUserName.setText(custName);
                    }

                    JSONArray monthList = jsonRoot.optJSONArray("monthList");
                    // Exactly three months are expected, one per page. A qmonth of "201805" labels
                    // its button "05/2018".
                    if (monthList != null && monthList.length() == 3) {
                        firstTime = monthList.getJSONObject(0).optString("qmonth");
                        secondTime = monthList.getJSONObject(1).optString("qmonth");
                        thirdTime = monthList.getJSONObject(2).optString("qmonth");

                        radioFirst.setText(firstTime.substring(4, 6) + "/" + firstTime.substring(0, 4));
                        radioSecond.setText(secondTime.substring(4, 6) + "/" + secondTime.substring(0, 4));
                        radioThird.setText(thirdTime.substring(4, 6) + "/" + thirdTime.substring(0, 4));
                    } else {
                        // The month fields keep their previous values here, so the per-month
                        // lookups below may use months from an earlier reply.
                        AppUtil.showLongToast(this, getResources().getString(R.string.profession_detail_error_month));
                    }
                    // detail data
                    JSONArray dataList = jsonRoot.getJSONObject("qdata").getJSONArray("list");
                    switch (profession) {
                        case PEOFESSION_CALL:
                            String totalCash = jsonRoot.getJSONObject("qdata").getString("tcharge");
                            if (!TextUtils.isEmpty(totalCash)) {
                                // tcharge is treated as an amount in hundredths. For example
                                // "1234" becomes 12.34, and "#.##" formats it as "12.34". "1200"
                                // is shown as "12", because trailing zeros are dropped.
                                float total = Float.parseFloat(totalCash) / 100f;
                                DecimalFormat df = new DecimalFormat("#.##");
                                mTotal.setText(
                                        MessageFormat.format(getResources().getString(R.string.call_detail_total_data),
                                                df.format(total)));
                                mTotal.setVisibility(View.VISIBLE);
                            } else {
                                // With an empty total the text is still set, using 0, but the view
                                // is hidden.
                                mTotal.setText(
                                        MessageFormat.format(getResources().getString(R.string.call_detail_total_data),
                                                0));
                                mTotal.setVisibility(View.GONE);
                            }

                            HashMap<String, ArrayList<CallDetail>> callDetailMaps = getCallDetails(dataList);
                            // Each page only gets data if the reply has records for that page's
                            // month. A page with no matching records keeps whatever it showed
                            // before.
                            if (callDetailMaps != null && callDetailMaps.size() != 0) {
                                ArrayList<CallDetail> callDetails = callDetailMaps.get(firstTime);
                                if (callDetails != null) {
                                    displayFir.setCallData(callDetails);
                                }

                                ArrayList<CallDetail> callDetails2 = callDetailMaps.get(secondTime);
                                if (callDetails2 != null) {
                                    displaySec.setCallData(callDetails2);
                                }

                                ArrayList<CallDetail> callDetails3 = callDetailMaps.get(thirdTime);
                                if (callDetails3 != null) {
                                    displayThir.setCallData(callDetails3);
                                }

                            }
                            break;
                        case PEOFESSION_SMS:
                            // Same scaling and formatting as the call branch, but using the SMS
                            // total string.
                            String totalCash4sms = jsonRoot.getJSONObject("qdata").getString("tcharge");
                            if (!TextUtils.isEmpty(totalCash4sms)) {
                                float total = Float.parseFloat(totalCash4sms) / 100f;
                                DecimalFormat df = new DecimalFormat("#.##");
                                mTotal.setText(
                                        MessageFormat.format(getResources().getString(R.string.sms_detail_total_data),
                                                df.format(total)));
                                mTotal.setVisibility(View.VISIBLE);
                            } else {
                                mTotal.setText(
                                        MessageFormat.format(getResources().getString(R.string.sms_detail_total_data),
                                                0));
                                mTotal.setVisibility(View.GONE);
                            }

                            HashMap<String, ArrayList<SMSDetail>> smsDetailMaps = getSMSDetails(dataList);
                            if (smsDetailMaps != null && smsDetailMaps.size() != 0) {
                                ArrayList<SMSDetail> smsDetails = smsDetailMaps.get(firstTime);
                                if (smsDetails != null) {
                                    displayFir.setSMSData(smsDetails);
                                }

                                ArrayList<SMSDetail> smsDetails2 = smsDetailMaps.get(secondTime);
                                if (smsDetails2 != null) {
                                    displaySec.setSMSData(smsDetails2);
                                }

                                ArrayList<SMSDetail> smsDetails3 = smsDetailMaps.get(thirdTime);
                                if (smsDetails3 != null) {
                                    displayThir.setSMSData(smsDetails3);
                                }

                            }
                            break;

                        case PEOFESSION_FLOW:
                            // The data-usage total is inserted exactly as the server sent it, with
                            // no scaling or rounding.
                            String totalFlow4flow = jsonRoot.getJSONObject("qdata").getString("tdata");
                            if (!TextUtils.isEmpty(totalFlow4flow)) {
                                mTotal.setText(
                                        MessageFormat.format(getResources().getString(R.string.flow_detail_total_data),
                                                totalFlow4flow));
                                mTotal.setVisibility(View.VISIBLE);
                            } else {
                                mTotal.setText(
                                        MessageFormat.format(getResources().getString(R.string.flow_detail_total_data),
                                                0));
                                mTotal.setVisibility(View.GONE);
                            }

                            // Filled in the same way as the call and SMS branches, with grouped
                            // lists going to pages by month key.
                            HashMap<String, ArrayList<FlowDetail>> flowDetailMaps = getFlowDetails(dataList);
                            if (flowDetailMaps != null && flowDetailMaps.size() != 0) {
                                ArrayList<FlowDetail> flowDetails = flowDetailMaps.get(firstTime);
                                if (flowDetails != null) {
                                    displayFir.setFlowData(flowDetails);
                                }

                                ArrayList<FlowDetail> flowDetails2 = flowDetailMaps.get(secondTime);
                                if (flowDetails2 != null) {
                                    displaySec.setFlowData(flowDetails2);
                                }

                                ArrayList<FlowDetail> flowDetails3 = flowDetailMaps.get(thirdTime);
                                if (flowDetails3 != null) {
                                    displayThir.setFlowData(flowDetails3);
                                }

                            }
                            break;

                        default:
                            break;
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Groups call records by month. Each record's "month" has its hyphens removed, so "2018-05"
     * becomes "201805" and matches the qmonth keys. Records keep their array order within each
     * month. A missing field throws, so the caller drops the whole reply.
     */
    private HashMap<String, ArrayList<CallDetail>> getCallDetails(JSONArray dataList) throws JSONException {
        HashMap<String, ArrayList<CallDetail>> callDetailMaps = new HashMap<String, ArrayList<CallDetail>>();
        for (int i = 0; i < dataList.length(); i++) {
            JSONObject jsonObject = dataList.getJSONObject(i);
            CallDetail callDetail = new CallDetail();
            callDetail.setCaller(jsonObject.getString("calling"));
            callDetail.setDate(jsonObject.getString("startTime"));
            callDetail.setCalled(jsonObject.getString("called"));
            callDetail.setDuration(jsonObject.getString("duration"));
            callDetail.setCash(jsonObject.getString("charge"));
            String month = jsonObject.getString("month").replace("-", "");
            // The first record for a month creates its list, and later records for that month are
            // appended to it.
            if (callDetailMaps.containsKey(month)) {
                callDetailMaps.get(month).add(callDetail);
            } else {
                ArrayList<CallDetail> details = new ArrayList<CallDetail>();
                callDetailMaps.put(month, details);
                callDetailMaps.get(month).add(callDetail);
            }
        }

        return callDetailMaps;
    }

    /**
     * Groups SMS records in the same way as getCallDetails, with the same month-key normalization
     * and insertion order.
     */
    private HashMap<String, ArrayList<SMSDetail>> getSMSDetails(JSONArray dataList) throws JSONException {
        HashMap<String, ArrayList<SMSDetail>> smsDetailMaps = new HashMap<String, ArrayList<SMSDetail>>();
        for (int i = 0; i < dataList.length(); i++) {
            JSONObject jsonObject = dataList.getJSONObject(i);
            SMSDetail smsDetail = new SMSDetail();
            smsDetail.setCalled(jsonObject.getString("called"));
            smsDetail.setCash(jsonObject.getString("charge"));
            smsDetail.setStartTime(jsonObject.getString("startTime"));
            String month = jsonObject.getString("month").replace("-", "");
            if (smsDetailMaps.containsKey(month)) {
                smsDetailMaps.get(month).add(smsDetail);
            } else {
                ArrayList<SMSDetail> details = new ArrayList<SMSDetail>();
                smsDetailMaps.put(month, details);
                smsDetailMaps.get(month).add(smsDetail);
            }
        }

        return smsDetailMaps;
    }

    /**
     * Groups data-usage records in the same way, keeping only the start time and the amount of
     * data.
     */
    private HashMap<String, ArrayList<FlowDetail>> getFlowDetails(JSONArray dataList) throws JSONException {
        HashMap<String, ArrayList<FlowDetail>> flowDetailMaps = new HashMap<String, ArrayList<FlowDetail>>();
        for (int i = 0; i < dataList.length(); i++) {
            JSONObject jsonObject = dataList.getJSONObject(i);
            FlowDetail flowDetail = new FlowDetail();
            flowDetail.setDate(jsonObject.getString("startTime"));
            flowDetail.setData(jsonObject.getString("data"));
            String month = jsonObject.getString("month").replace("-", "");
            if (flowDetailMaps.containsKey(month)) {
                flowDetailMaps.get(month).add(flowDetail);
            } else {
                ArrayList<FlowDetail> details = new ArrayList<FlowDetail>();
                flowDetailMaps.put(month, details);
                flowDetailMaps.get(month).add(flowDetail);
            }
        }

        return flowDetailMaps;
    }

    @Override
    public void onClick(View view) {
        // setCurrentItem passes false, so the page switches without animation. If the page
        // actually changes, onPageSelected fires and re-queries that page's month. Tapping the
        // button for the page already showing does not trigger a new query.
        switch (view.getId()) {
            case R.id.profession_detail_select_fir:
                mDisplay.setCurrentItem(0, false);
                break;
            case R.id.profession_detail_select_sec:
                mDisplay.setCurrentItem(1, false);
                break;
            case R.id.profession_detail_select_thir:
                mDisplay.setCurrentItem(2, false);
                break;
            default:
                break;
        }
    }

}
