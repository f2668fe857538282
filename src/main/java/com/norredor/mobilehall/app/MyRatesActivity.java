/*
 * Shows the signed-in user's current voice plan, data plan, roaming and international call
 * settings, and lets the user order or cancel them through confirmation dialogs and JSON requests.
 * checkNewMeal runs in onResume and after every returning activity result. Its reply fills
 * serviceBean, and initData turns that bean into view state plus the subscribed-plan codes
 * confirmVoice and confirmDouble. Plan buttons only change the pending codes currentVoiceSelect
 * and currentDataSelect. The confirm texts pass these to requestConfirm, whose dialog calls
 * confirm, while the cancel texts go through cancel to requestCancel, requestCancelRoam or
 * requestCancelCall. Each of these requests calls checkNewMeal again on code "0", and serviceBean
 * stays null until the first query succeeds.
 */
package com.norredor.mobilehall.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.net.HttpAsyncTask.HttpListener;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.ServiceBean;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the click listener for every tappable view registered in initView, and onClick
 * dispatches on the view id.
 */
public class MyRatesActivity extends BaseActivity implements HttpListener, OnClickListener {

    public static final String TAG = "MyRatesActivity";

    private TextView mExpandableText;
    private ImageView mExpandableImg;
    private TextView mVoiceCancel;
    private TextView mDoubleCancel;
    private TextView mRoamCancel;
    private TextView mCallCancel;
    /**
     * Buttons inside the subscribed-plan rows. initData sets the voice and data labels to the held
     * plan names, and cancel reads these labels back into its dialog text.
     */
    private Button mVoiceCancelBtn;
    private Button mDoubleCancelBtn;
    private Button mRoamCancelBtn;
    private Button mCallCancelBtn;
    private Button mVoiceTwoBtn;
    private Button mDoubleOneBtn;
    private Button mDoubleTwoBtn;
    private Button mDoubleThreeBtn;
    private Button mDoubleFourBtn;
    /**
     * Detail rows shown under a picked voice or data button. resetVoice and resetDouble hide them
     * again.
     */
    private LinearLayout mLayoutVoiceDetail;
    private LinearLayout mLayoutDoubleDetail;
    private TextView mVoiceExplain;
    private TextView mDoubleExplain;
    private TextView mVoiceConfirm;
    private TextView mDoubleConfirm;
    /**
     * Rows for the currently subscribed voice and data plans. initData shows them only when a
     * non-default plan is held.
     */
    private RelativeLayout mLayoutVoice;
    private RelativeLayout mLayoutDouble;
    private TextView mVoiceText;
    private TextView mDoubleText;
    private TextView mRoamText;
    private TextView mCallText;
    /**
     * Overlay shown while a request runs. Success paths that call checkNewMeal leave hiding it to
     * that query's callback, which shows it again and hides it once its own reply arrives.
     */
    private RelativeLayout mProgressBar;

    /**
     * Latest plan snapshot from queryPriceUsageNew. It is null until the first reply with code
     * "0", and a new bean replaces it on each later successful reply.
     */
    private ServiceBean serviceBean;

    /**
     * True while the description text is expanded with its clickable links. Only expendText
     * toggles it.
     */
    private Boolean isExpend = false;
    private Boolean voiceCancelState = false;
    private Boolean doubleCancelState = false;
    /**
     * Pending voice choice picked on screen: 0 for none, 5 for the on-net call package. It is not
     * the subscription, which confirmVoice holds.
     */
    private int currentVoiceSelect = 0;
    /**
     * Pending data choice: 0 for none, or 1 to 4 for the four data packages. The confirm click
     * uses it to pick both the plans id and the dialog text.
     */
    private int currentDataSelect = 0;
    /**
     * Set to 1 or 2 by the voice and data cancel taps just before cancel is called with it.
     */
    private int cancelTag;
    /**
     * Voice plan the server reports: 0 for the default plan, 5 for the on-net call package.
     * initData sets it, and selectVoiceTwo and requestConfirm read it.
     */
    private int confirmVoice = 0;
    /**
     * Data plan the server reports: 0 for default, or 1 to 4. requestConfirm uses it to choose
     * between the already-ordered, plain-confirm and order-and-cancel messages.
     */
    private int confirmDouble = 0;

    /**
     * Display names of the subscribed data and voice plans, empty when the default plan is active.
     * requestConfirm passes them as arguments to its dialog messages.
     */
    private String doubleName;
    private String voiceName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrates);
        // Only binds views and listeners. The first data query is sent from onResume, which runs
        // after onCreate.
        initView();
    }

    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        this.setSupportActionBar(mToolBar);
        // The toolbar's navigation icon just finishes the activity.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyRatesActivity.this.finish();
            }
        });
        TextView txtTitle = (TextView) this.findViewById(R.id.tool_bar_title);
        txtTitle.setText(this.getResources().getString(R.string.combo));

        mExpandableText = (TextView) findViewById(R.id.tv_expandable);
        mExpandableImg = (ImageView) findViewById(R.id.img_expandable);
        mVoiceCancel = (TextView) findViewById(R.id.tv_voice_cancel);
        mDoubleCancel = (TextView) findViewById(R.id.tv_double_cancel);
        mRoamCancel = (TextView) findViewById(R.id.tv_roam_cancel);
        mCallCancel = (TextView) findViewById(R.id.tv_call_cancel);
        mVoiceCancelBtn = (Button) findViewById(R.id.btn_voice_cancel);
        mDoubleCancelBtn = (Button) findViewById(R.id.btn_double_cancel);
        mRoamCancelBtn = (Button) findViewById(R.id.btn_roam_cancel);
        mCallCancelBtn = (Button) findViewById(R.id.btn_call_cancel);
        mVoiceTwoBtn = (Button) findViewById(R.id.btn_voice_two);
        mDoubleOneBtn = (Button) findViewById(R.id.btn_double_one);
        mDoubleTwoBtn = (Button) findViewById(R.id.btn_double_two);
        mDoubleThreeBtn = (Button) findViewById(R.id.btn_double_three);
        mDoubleFourBtn = (Button) findViewById(R.id.btn_double_four);
        mLayoutVoiceDetail = (LinearLayout) findViewById(R.id.layout_voice_detail);
        mLayoutDoubleDetail = (LinearLayout) findViewById(R.id.layout_double_detail);
        mVoiceExplain = (TextView) findViewById(R.id.tv_voice_explain);
        mDoubleExplain = (TextView) findViewById(R.id.tv_double_explain);
        mVoiceConfirm = (TextView) findViewById(R.id.tv_voice_confirm);
        mDoubleConfirm = (TextView) findViewById(R.id.tv_double_confirm);
        mLayoutVoice = (RelativeLayout) findViewById(R.id.layout_voice);
        mLayoutDouble = (RelativeLayout) findViewById(R.id.layout_double);
        mVoiceText = (TextView) findViewById(R.id.tv_voice_first);
        mDoubleText = (TextView) findViewById(R.id.tv_double_first);
        mRoamText = (TextView) findViewById(R.id.tv_roam_first);
        mCallText = (TextView) findViewById(R.id.tv_call_first);
        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);

        // Every tappable view routes to this activity's onClick. A view left out here would never
        // reach its case in the switch.
        mExpandableImg.setOnClickListener(this);
        mVoiceCancel.setOnClickListener(this);
        mDoubleCancel.setOnClickListener(this);
        mRoamCancel.setOnClickListener(this);
        mCallCancel.setOnClickListener(this);
        mVoiceTwoBtn.setOnClickListener(this);
        mDoubleOneBtn.setOnClickListener(this);
        mDoubleTwoBtn.setOnClickListener(this);
        mDoubleThreeBtn.setOnClickListener(this);
        mDoubleFourBtn.setOnClickListener(this);
        mVoiceCancelBtn.setOnClickListener(this);
        mDoubleCancelBtn.setOnClickListener(this);
        mRoamCancelBtn.setOnClickListener(this);
        mCallCancelBtn.setOnClickListener(this);
        mVoiceConfirm.setOnClickListener(this);
        mDoubleConfirm.setOnClickListener(this);

    }

    /**
     * Queries the current plans and switches with cmd queryPriceUsageNew, using phone and token
     * from DatabaseManager. On code "0" it rebuilds serviceBean and calls initData. Offline state,
     * empty replies, unparsable JSON and missing required keys all end in the generic toast.
     */
    private void checkNewMeal() {
        if (NetUtil.checkNetStatus(MyRatesActivity.this)) {
            // Shown before sending; the callback hides it first thing, whatever the outcome.
            mProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", "queryPriceUsageNew");
                json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, new HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        mProgressBar.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(result)) {
                            showError();
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                // optString gives "" when code is absent, and that counts as a
                                // failure below.
                                String code = response.optString("code");
                                if ("0".equals(code)) {
                                    // Every getString and getJSONObject below throws JSONException
                                    // when its key is absent. A reply lacking any of these fields
                                    // therefore lands in the catch, skips initData and shows the
                                    // toast.
                                    JSONObject data = response.getJSONObject("data");
                                    serviceBean = new ServiceBean();
                                    serviceBean.setDataSum(data.getString("dataSum"));
                                    serviceBean.setCash(data.getString("cash"));
                                    serviceBean.setDataPlan(data.getJSONObject("mdata").getString("dataPlan"));
                                    serviceBean.setVoiceplan(data.getJSONObject("mdata").getString("voicePlan"));

                                    serviceBean.setDataPlanExpDate(data.getJSONObject("mdata").getString("dataPlanExpDate"));
                                    serviceBean.setDataPlanEffDate(data.getJSONObject("mdata").getString("dataPlanEffDate"));
                                    serviceBean.setVoicePlanExpDate(data.getJSONObject("mdata").getString("voicePlanExpDate"));
                                    serviceBean.setVoicePlanEffDate(data.getJSONObject("mdata").getString("voicePlanEffDate"));

                                    // Service switches come from servicelist.service at the top
                                    // level of the reply, not from data.
                                    JSONObject serveiceList = response.getJSONObject("servicelist").getJSONObject("service");

                                    serviceBean.setInternationCall(serveiceList.getString("InternationCall"));
                                    serviceBean.setWifi_low_rela(serveiceList.getString("wifi_low_rela"));
                                    serviceBean.setWifi_high_rela(serveiceList.getString("wifi_high_rela"));
                                    serviceBean.setInternationRoaming(serveiceList.getString("InternationRoaming"));

                                    // optString returns "" when happyRoamingPhone is absent, so
                                    // startsWith never sees null. A value such as "00861234" loses
                                    // its first four characters and becomes "1234".
                                    // requestCancelRoam later sends this number as inphone.
                                    String refPhone = response.optString("happyRoamingPhone");
                                    if (refPhone.startsWith("0086")) {
                                        serviceBean.setNumber(refPhone.substring(4, refPhone.length()));
                                    } else {
                                        serviceBean.setNumber(refPhone);
                                    }
                                    String roam;
                                    // HappyRoamingNew is optional. When it is missing it is
                                    // treated as "0" instead of failing the whole parse.
                                    try {
                                        roam = serveiceList.getString("HappyRoamingNew");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        roam = "0";
                                    }

                                    serviceBean.setHappyRoaming(roam);
                                    initData(serviceBean);
                                } else {
                                    // A readable reply with a nonzero code shows the same generic
                                    // string. The server's own message is not used here.
                                    AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showError();
                            }

                        }
                    }
                }, this) {
                }.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showError();
        }
    }

    /**
     * 初始化页面资费等级
     *
     * @param serviceBean
     */
    private void initData(ServiceBean serviceBean) {
        // A null bean leaves every view unchanged.
        if (serviceBean != null) {
            // 设置语音套餐
            if ("defualtVoice".equals(serviceBean.getVoiceplan())) {
                // Clears any pending voice pick, so the order button starts unselected while the
                // confirm text and button stay visible.
                resetVoice();
                mVoiceConfirm.setVisibility(View.VISIBLE);
                mVoiceTwoBtn.setVisibility(View.VISIBLE);
                mLayoutVoice.setVisibility(View.GONE);

                confirmVoice = 0;
                voiceName = "";
            } else if ("$2_On-net_Free_Call_Package".equals(serviceBean.getVoiceplan())) {
                mLayoutVoiceDetail.setVisibility(View.VISIBLE);
                mVoiceConfirm.setVisibility(View.GONE);
                mVoiceTwoBtn.setVisibility(View.GONE);
                mLayoutVoice.setVisibility(View.VISIBLE);
                mVoiceCancelBtn.setText(this.getResources().getString(R.string.myrates_voice_two));

                // 5 matches currentVoiceSelect's code for the same package, which lets
                // selectVoiceTwo hide the confirm text when the pick equals the held plan.
                confirmVoice = 5;
                voiceName = this.getResources().getString(R.string.myrates_voice_two);
            }

            // 设置数据套餐
            if ("defualtData".equals(serviceBean.getDataPlan())) {
                mLayoutDouble.setVisibility(View.GONE);

                confirmDouble = 0;
                doubleName = "";
            } else {
                if ("$1_Package_new".equals(serviceBean.getDataPlan())) {
                    mLayoutDouble.setVisibility(View.VISIBLE);
                    mDoubleCancelBtn.setText(this.getResources().getString(R.string.myrates_double_one));

                    confirmDouble = 1;
                    doubleName = this.getResources().getString(R.string.myrates_double_one);
                }
                if ("$2_Package_new".equals(serviceBean.getDataPlan())) {
                    mLayoutDouble.setVisibility(View.VISIBLE);
                    mDoubleCancelBtn.setText(this.getResources().getString(R.string.myrates_double_two));

                    confirmDouble = 2;
                    doubleName = this.getResources().getString(R.string.myrates_double_two);
                }
                if ("$3_Package_new".equals(serviceBean.getDataPlan())) {
                    mLayoutDouble.setVisibility(View.VISIBLE);
                    mDoubleCancelBtn.setText(this.getResources().getString(R.string.myrates_double_three));

                    confirmDouble = 3;
                    doubleName = this.getResources().getString(R.string.myrates_double_three);
                }
                if ("$4_Package_new".equals(serviceBean.getDataPlan())) {
                    mLayoutDouble.setVisibility(View.VISIBLE);
                    mDoubleCancelBtn.setText(this.getResources().getString(R.string.myrates_double_four));

                    confirmDouble = 4;
                    doubleName = this.getResources().getString(R.string.myrates_double_four);
                }
            }

            // Reorders the roam and call rows. Only when roaming is "0" and international call is
            // "1" does the call row come first; every other combination puts roam first.
            LinearLayout function = (LinearLayout) findViewById(R.id.layout_function);
            LinearLayout roam = (LinearLayout) findViewById(R.id.linearlayout_roam);
            LinearLayout call = (LinearLayout) findViewById(R.id.linearlayout_call);
            if ("1".equals(serviceBean.getHappyRoaming()) && "1".equals(serviceBean.getInternationCall())) {
                function.removeAllViews();
                function.addView(roam);
                function.addView(call);
            } else if ("1".equals(serviceBean.getHappyRoaming()) && "0".equals(serviceBean.getInternationCall())) {
                function.removeAllViews();
                function.addView(roam);
                function.addView(call);
            } else if ("0".equals(serviceBean.getHappyRoaming()) && "1".equals(serviceBean.getInternationCall())) {
                function.removeAllViews();
                function.addView(call);
                function.addView(roam);
            } else {
                function.removeAllViews();
                function.addView(roam);
                function.addView(call);
            }

            // 设置快乐漫游
            if ("0".equals(serviceBean.getHappyRoaming())) {
                mRoamCancel.setVisibility(View.GONE);
                mRoamCancel.setText(R.string.myrates_confirm);
                mRoamText.setText(R.string.myrates_function_not_open);
                mRoamCancelBtn.setBackgroundResource(R.drawable.shape_btn_normal);
                mRoamCancelBtn.setTextColor(Color.parseColor("#737373"));
            } else {
                mRoamCancel.setVisibility(View.VISIBLE);
                mRoamCancel.setText(R.string.myrates_cancel);
                mRoamText.setText(R.string.myrates_function_detail);
                mRoamCancelBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
                mRoamCancelBtn.setTextColor(Color.parseColor("#FFFFFF"));
            }

            // 设置国际通话
            if ("0".equals(serviceBean.getInternationCall())) {
                mCallCancel.setVisibility(View.GONE);
                mCallCancel.setText(R.string.myrates_confirm);
                mCallText.setText(R.string.myrates_function_not_open);
                mCallCancelBtn.setBackgroundResource(R.drawable.shape_btn_normal);
                mCallCancelBtn.setTextColor(Color.parseColor("#737373"));
            } else {
                mCallCancel.setVisibility(View.VISIBLE);
                mCallCancel.setText(R.string.myrates_cancel);
                mCallText.setText(R.string.myrates_function_detail);
                mCallCancelBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
                mCallCancelBtn.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_expandable:
                expendText();
                break;
            // The voice and data cancel taps go through cancel with tags 1 and 2, which end in
            // requestCancel.
            case R.id.tv_voice_cancel:
                cancelTag = 1;
                cancel(cancelTag);
                break;
            case R.id.btn_voice_two:
                selectVoiceTwo();
                break;
            // Maps the pending voice code to its plan id. With nothing picked (0), plans stays
            // empty and tag 0 matches no message in requestConfirm.
            case R.id.tv_voice_confirm:
                String voicePlans = "";
                if (5 == currentVoiceSelect) {
                    voicePlans = "$2_On-net_Free_Call_Package";
                }
                requestConfirm(voicePlans, currentVoiceSelect);
                break;
            case R.id.tv_double_cancel:
                cancelTag = 2;
                cancel(cancelTag);
                break;
            case R.id.btn_double_one:
                selectDoubleOne();
                break;
            case R.id.btn_double_two:
                selectDoubleTwo();
                break;
            case R.id.btn_double_three:
                selectDoubleThree();
                break;
            case R.id.btn_double_four:
                selectDoubleFour();
                break;
            // Data codes 1 to 4 map to "$1_Package_new" through "$4_Package_new". For example,
            // currentDataSelect 3 sends "$3_Package_new" with tag 3.
            case R.id.tv_double_confirm:
                String doublePlans = "";
                if (1 == currentDataSelect) {
                    doublePlans = "$1_Package_new";
                } else if (2 == currentDataSelect) {
                    doublePlans = "$2_Package_new";
                } else if (3 == currentDataSelect) {
                    doublePlans = "$3_Package_new";
                } else if (4 == currentDataSelect) {
                    doublePlans = "$4_Package_new";
                }
                requestConfirm(doublePlans, currentDataSelect);
                break;
            // The roam button only acts when roaming is "0", and then it opens the roaming page
            // just as the roam text does.
            case R.id.btn_roam_cancel:
                selectCancelRoam();
                break;
            // With roaming "0" the text opens InternationalRoamingActivity with request code 1,
            // and the return triggers a fresh query through onActivityResult. With "1" it asks to
            // cancel through tag 3; other values do nothing.
            case R.id.tv_roam_cancel:
                if ("0".equals(serviceBean.getHappyRoaming())) {
                    Intent roamIntent = new Intent(mActivity, InternationalRoamingActivity.class);
                    roamIntent.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE.toString());
                    startActivityForResult(roamIntent, 1);
                } else if ("1".equals(serviceBean.getHappyRoaming())) {
                    cancel(3);
                }
                break;
            case R.id.btn_call_cancel:
                selectCancelCall();
                break;
            // Call text: "0" leads to tag 4, which opens the service by sending action "1". "1"
            // leads to tag 5, which cancels it by sending action "0".
            case R.id.tv_call_cancel:
                if ("0".equals(serviceBean.getInternationCall())) {
                    cancel(4);
                } else if ("1".equals(serviceBean.getInternationCall())) {
                    cancel(5);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 设置国际通话
     *
     * @param internationCall 1:开通国际通话 0:取消国际通话
     */
    private void requestCancelCall(final String internationCall) {
        // Sends setUserInternationCall with the given action. On code "0" the spinner stays up and
        // checkNewMeal refreshes the screen. Another code toasts the server's msg, and empty or
        // unparsable replies show the generic toast.
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", "setUserInternationCall");
                json.put("action", internationCall);
                json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, new HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        if (TextUtils.isEmpty(result)) {
                            mProgressBar.setVisibility(View.GONE);
                            showError();
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                String msg = response.optString("msg");
                                if ("0".equals(code)) {
                                    checkNewMeal();
                                } else {
                                    mProgressBar.setVisibility(View.GONE);
                                    AppUtil.showLongToast(MyRatesActivity.this, msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mProgressBar.setVisibility(View.GONE);
                                showError();
                            }
                        }
                    }
                }, this) {
                }.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showError();
        }

    }

    /**
     * 取消快乐漫游
     */
    private void requestCancelRoam() {
        // Always sends action "0" to setHappyRoaming together with the stored roaming number, so
        // it needs serviceBean from an earlier successful query. Failure codes show a fixed
        // failure string rather than the server msg.
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", "setHappyRoaming");
                json.put("action", "0");
                json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
                json.put("inphone", serviceBean.getNumber());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, new HttpListener() {

                    @Override
                    public void onFinished(String result) {
                        if (TextUtils.isEmpty(result)) {
                            showError();
                            mProgressBar.setVisibility(View.GONE);
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                if ("0".equals(code)) {
                                    checkNewMeal();
                                } else {
                                    mProgressBar.setVisibility(View.GONE);
                                    AppUtil.showLongToast(MyRatesActivity.this, getResources().getString(R.string.internationalcalls_roaming_fail));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                mProgressBar.setVisibility(View.GONE);
                                showError();
                            }
                        }
                    }
                }, this) {
                }.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showError();
        }
    }

    /**
     * 展开收缩语音套餐和流量套餐
     */
    private void expendText() {
        // Expanding rebuilds the text with setExpandableText and removes the line cap. Collapsing
        // replaces the text with its plain toString, which drops the clickable spans, and fixes
        // the view at two lines.
        if (!isExpend) {
            setExpandableText();
            mExpandableText.setMinLines(0);
            mExpandableText.setMaxLines(Integer.MAX_VALUE);
            mExpandableImg.setImageResource(R.mipmap.text_up);
            isExpend = true;
        } else {
            mExpandableText.setText(mExpandableText.getText().toString());
            mExpandableText.setLines(2);
            mExpandableImg.setImageResource(R.mipmap.text_down);
            isExpend = false;
        }
    }

    /**
     * 取消操作确认
     *
     * @param tag
     */
    private void cancel(final int tag) {
        // Builds the message from the tag. Tags 1 and 2 name the held plan from the cancel-button
        // labels that initData set. Tags 3 and 5 reuse the data-cancel string with the roam or
        // call button text, and tag 4 uses the confirm string. Any other tag leaves msg empty.
        String msg = "";
        if (1 == tag) {
            msg = MessageFormat.format(getResources().getString(R.string.myrates_cancel_voice), mVoiceCancelBtn.getText().toString());
        } else if (2 == tag) {
            msg = MessageFormat.format(getResources().getString(R.string.myrates_cancel_double), mDoubleCancelBtn.getText().toString());
        } else if (3 == tag) {
            msg = MessageFormat.format(getResources().getString(R.string.myrates_cancel_double), mRoamCancelBtn.getText().toString());
        } else if (4 == tag) {
            msg = MessageFormat.format(getResources().getString(R.string.myrates_confirm_call), mCallCancelBtn.getText().toString());
        } else if (5 == tag) {
            msg = MessageFormat.format(getResources().getString(R.string.myrates_cancel_double), mCallCancelBtn.getText().toString());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setTitle(this.getResources().getString(R.string.dialog_title))
                .setPositiveButton(this.getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The spinner is shown before dispatch; each request below also shows it
                        // and hides it in its own callback.
                        mProgressBar.setVisibility(View.VISIBLE);
                        if (1 == tag || 2 == tag) {
                            requestCancel(tag);
                        } else if (3 == tag) {
                            requestCancelRoam();
                        } else if (4 == tag || 5 == tag) {
                            if (4 == tag) {
                                requestCancelCall("1");
                            } else if (5 == tag) {
                                requestCancelCall("0");
                            }
                        }

                    }
                })
                .setNegativeButton(this.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * 选择语音套餐2
     */
    private void selectVoiceTwo() {
        // Tapping the picked voice package again clears it. Voice package 5 and data package four
        // exclude each other, so picking this one resets a pending data four; selectDoubleFour
        // does the reverse.
        if (currentVoiceSelect == 5) {
            resetVoice();
        } else {
            if (currentDataSelect == 4) {
                resetDouble();
            }
            currentVoiceSelect = 5;
            mVoiceTwoBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
            mVoiceTwoBtn.setTextColor(Color.parseColor("#FFFFFF"));
            mLayoutVoiceDetail.setVisibility(View.VISIBLE);
            // When the picked package equals the held one, the confirm text stays hidden, so no
            // order for the held plan can start from it.
            if (confirmVoice == 5) {
                mVoiceConfirm.setVisibility(View.GONE);
            } else {
                mVoiceConfirm.setVisibility(View.VISIBLE);
            }
            mVoiceExplain.setText(getResources().getString(R.string.myrates_voice_two_detail));
        }
    }

    /**
     * 选择流量套餐1
     */
    private void selectDoubleOne() {
        // Works like a radio group. Tapping the same button twice clears the choice through
        // resetDouble; otherwise this button gets the selected look, the other three the normal
        // look, and package one's detail text is shown. The data confirm text's visibility is not
        // changed here.
        if (currentDataSelect == 1) {
            resetDouble();
        } else {
            currentDataSelect = 1;
            mDoubleOneBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
            mDoubleOneBtn.setTextColor(Color.parseColor("#FFFFFF"));
            mDoubleTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleTwoBtn.setTextColor(Color.parseColor("#737373"));
            mDoubleThreeBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleThreeBtn.setTextColor(Color.parseColor("#737373"));
            mDoubleFourBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleFourBtn.setTextColor(Color.parseColor("#737373"));
            mLayoutDoubleDetail.setVisibility(View.VISIBLE);
            mDoubleExplain.setText(getResources().getString(R.string.myrates_double_one_detail));
        }
    }

    /**
     * 选择流量套餐2
     */
    private void selectDoubleTwo() {
        // Same scheme as selectDoubleOne, for package two.
        if (currentDataSelect == 2) {
            resetDouble();
        } else {
            currentDataSelect = 2;
            mDoubleOneBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleOneBtn.setTextColor(Color.parseColor("#737373"));
            mDoubleTwoBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
            mDoubleTwoBtn.setTextColor(Color.parseColor("#FFFFFF"));
            mDoubleThreeBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleThreeBtn.setTextColor(Color.parseColor("#737373"));
            mDoubleFourBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleFourBtn.setTextColor(Color.parseColor("#737373"));
            mLayoutDoubleDetail.setVisibility(View.VISIBLE);
            mDoubleExplain.setText(getResources().getString(R.string.myrates_double_two_detail));
        }
    }

    /**
     * 选择流量套餐3
     */
    private void selectDoubleThree() {
        // Same scheme as selectDoubleOne, for package three.
        if (currentDataSelect == 3) {
            resetDouble();
        } else {
            currentDataSelect = 3;
            mDoubleOneBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleOneBtn.setTextColor(Color.parseColor("#737373"));
            mDoubleTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleTwoBtn.setTextColor(Color.parseColor("#737373"));
            mDoubleThreeBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
            mDoubleThreeBtn.setTextColor(Color.parseColor("#FFFFFF"));
            mDoubleFourBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleFourBtn.setTextColor(Color.parseColor("#737373"));
            mLayoutDoubleDetail.setVisibility(View.VISIBLE);
            mDoubleExplain.setText(getResources().getString(R.string.myrates_double_three_detail));
        }
    }

    /**
     * 选择流量套餐4
     */
    private void selectDoubleFour() {
        if (currentDataSelect == 4) {
            resetDouble();
        } else {
            // Data four and voice package 5 exclude each other, so a pending voice pick is cleared
            // first.
            if (currentVoiceSelect == 5) {
                resetVoice();
            }
            currentDataSelect = 4;
            mDoubleOneBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleOneBtn.setTextColor(Color.parseColor("#737373"));
            mDoubleTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleTwoBtn.setTextColor(Color.parseColor("#737373"));
            mDoubleThreeBtn.setBackgroundResource(R.drawable.shape_btn_normal);
            mDoubleThreeBtn.setTextColor(Color.parseColor("#737373"));
            mDoubleFourBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
            mDoubleFourBtn.setTextColor(Color.parseColor("#FFFFFF"));
            mLayoutDoubleDetail.setVisibility(View.VISIBLE);
            mDoubleExplain.setText(getResources().getString(R.string.myrates_double_four_detail));
        }
    }

    /**
     * 选择取消语音套餐
     */
    @SuppressWarnings("unused")
    private void selectCancelVoice() {
        if (currentDataSelect == 4) {
            AppUtil.showLongToast(this, this.getResources().getString(R.string.myrates_change_opposite));
        } else if (voiceCancelState) {
            mVoiceCancelBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
            mVoiceCancelBtn.setTextColor(Color.parseColor("#FFFFFF"));
            mVoiceText.setText(this.getResources().getString(R.string.myrates_voice_order));
            voiceCancelState = false;
            mVoiceCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择取消流量套餐
     */
    @SuppressWarnings("unused")
    private void selectCancelDouble() {
        if (doubleCancelState) {
            mDoubleCancelBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
            mDoubleCancelBtn.setTextColor(Color.parseColor("#FFFFFF"));
            mDoubleText.setText(this.getResources().getString(R.string.myrates_double_order));
            doubleCancelState = false;
            mDoubleCancel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 选择取消国际漫游套餐
     */
    private void selectCancelRoam() {
        // Acts only when a snapshot exists and roaming is "0". It then opens the same roaming page
        // as the roam text, with request code 1.
        if (serviceBean != null && "0".equals(serviceBean.getHappyRoaming())) {
            Intent roamIntent = new Intent(mActivity, InternationalRoamingActivity.class);
            roamIntent.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE.toString());
            startActivityForResult(roamIntent, 1);
        }
    }

    /**
     * 选择取消国际通话
     */
    private void selectCancelCall() {
        // Only when international call is "0" does the button start the open-call flow through tag
        // 4. When the service is on, the button does nothing.
        if (serviceBean != null && "0".equals(serviceBean.getInternationCall())) {
            cancel(4);
        }
    }

    private void resetVoice() {
        // Clears the pending voice pick and hides its detail. confirmVoice, the subscribed plan,
        // is left alone.
        mVoiceTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
        mVoiceTwoBtn.setTextColor(Color.parseColor("#737373"));
        currentVoiceSelect = 0;
        mLayoutVoiceDetail.setVisibility(View.GONE);
    }

    /**
     * 重置流量套餐
     */
    private void resetDouble() {
        // Returns all four data buttons to the normal look and sets currentDataSelect to 0.
        // confirmDouble is left alone.
        mDoubleOneBtn.setBackgroundResource(R.drawable.shape_btn_normal);
        mDoubleOneBtn.setTextColor(Color.parseColor("#737373"));
        mDoubleTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
        mDoubleTwoBtn.setTextColor(Color.parseColor("#737373"));
        mDoubleThreeBtn.setBackgroundResource(R.drawable.shape_btn_normal);
        mDoubleThreeBtn.setTextColor(Color.parseColor("#737373"));
        mDoubleFourBtn.setBackgroundResource(R.drawable.shape_btn_normal);
        mDoubleFourBtn.setTextColor(Color.parseColor("#737373"));
        mLayoutDoubleDetail.setVisibility(View.GONE);
        currentDataSelect = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 获取当前数据
        checkNewMeal();
    }

    @Override
    public void onFinished(String result) {
        mProgressBar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(result)) {
            showError();
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                Intent intent = new Intent(mActivity, RatesResultActivity.class);
                intent.putExtra("type", "order");
                intent.putExtra("message", code);
                startActivity(intent);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
                showError();
            }
        }
    }

    private void showError() {
        // One toast is used for offline state and for empty or unparsable replies.
        AppUtil.showLongToast(mActivity, MyRatesActivity.this.getResources().getString(R.string.common_server_back_null));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return triggers a new query, whatever requestCode and resultCode are.
        // onActivityResult runs just before onResume, which queries again as well.
        checkNewMeal();
    }

    /**
     * 展开收缩Text设置富文本
     */
    private void setExpandableText() {
        // Both links use the same label string, and each span covers that label's full length. Tag
        // 1 opens the international web page and tag 2 the flux purchase screen through
        // TextClickableSpan.
        SpannableString spanInternational = new SpannableString(MyRatesActivity.this.getResources().getString(R.string.myrates_more_detail));
        SpannableString spanFlux = new SpannableString(MyRatesActivity.this.getResources().getString(R.string.myrates_more_detail));
        ClickableSpan clickInternational = new TextClickableSpan(MyRatesActivity.this.getResources().getString(R.string.myrates_more_detail), this, 1);
        ClickableSpan clickFlux = new TextClickableSpan(MyRatesActivity.this.getResources().getString(R.string.myrates_more_detail), this, 2);
        spanInternational.setSpan(clickInternational, 0, spanInternational.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spanFlux.setSpan(clickFlux, 0, spanFlux.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mExpandableText.setText(this.getResources().getString(R.string.myrates_detail_one));
        mExpandableText.append(spanInternational);
        mExpandableText.append(this.getResources().getString(R.string.myrates_detail_two));
        mExpandableText.append(spanFlux);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpans,
        // and the links would not respond.
        mExpandableText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 取消语音或流量套餐
     */
    private void requestCancel(final int tag) {
        // Sends unSubscribePriceUsage with immediate "2" and the currently subscribed id from
        // serviceBean: the voice plan for tag 1, the data plan for tag 2. The callback hides the
        // spinner, re-queries on code "0" and always passes the server msg to orderTip, so a "-99"
        // code offers the payment screen here too.
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", "unSubscribePriceUsage");
                json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
                if (1 == tag) {
                    json.put("plans", serviceBean.getVoiceplan());
                } else if (2 == tag) {
                    json.put("plans", serviceBean.getDataPlan());
                }

                json.put("immediate", "2");
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, new HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        mProgressBar.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(result)) {
                            showError();
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                String msg = response.optString("msg");
                                if ("0".equals(code)) {
                                    // checkNewMeal shows the spinner again and its callback hides
                                    // it, while the orderTip dialog appears right away.
                                    checkNewMeal();
                                }
                                orderTip(code, msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showError();
                            }
                        }
                    }
                }, this) {
                }.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showError();
        }
    }

    /**
     * 确认订购套餐
     */
    public void requestConfirm(String plans, int tag) {
        // Picks the dialog text from the requested package (tag) and the held one (confirmDouble,
        // confirmVoice). The same package uses the already-ordered text, nothing held uses the
        // confirm text, and a different held package uses the order-and-cancel text with the old
        // name first. Example: tag 2 with confirmDouble 1 puts doubleName and package two's name
        // into the order-and-cancel text.
        String msg = "";

        if (1 == tag) {
            if (1 == confirmDouble) {
                msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_package), this.getResources().getString(R.string.myrates_double_one));
            } else {
                if (confirmDouble == 0) {
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_confirm_call), this.getResources().getString(R.string.myrates_double_one));
                } else {
                    Object os[] = {doubleName, getResources().getString(R.string.myrates_double_one)};
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_and_cancel), os);
                }

            }
        } else if (2 == tag) {
            if (2 == confirmDouble) {
                msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_package), this.getResources().getString(R.string.myrates_double_two));
            } else {
                if (confirmDouble == 0) {
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_confirm_call), this.getResources().getString(R.string.myrates_double_two));
                } else {
                    Object os[] = {doubleName, getResources().getString(R.string.myrates_double_two)};
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_and_cancel), os);
                }
            }
        } else if (3 == tag) {
            if (3 == confirmDouble) {
                msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_package), this.getResources().getString(R.string.myrates_double_three));
            } else {
                if (confirmDouble == 0) {
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_confirm_call), this.getResources().getString(R.string.myrates_double_three));
                } else {
                    Object os[] = {doubleName, getResources().getString(R.string.myrates_double_three)};
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_and_cancel), os);
                }
            }
        } else if (4 == tag) {
            if (4 == confirmDouble) {
                msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_package), this.getResources().getString(R.string.myrates_double_four));
            } else {
                if (confirmDouble == 0 && confirmVoice == 0) {
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_confirm_call), this.getResources().getString(R.string.myrates_double_four));
                } else if (confirmDouble == 0 && 5 == confirmVoice) {
                    Object os[] = {voiceName, getResources().getString(R.string.myrates_double_four)};
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_and_cancel), os);
                } else if (confirmDouble != 0 && 5 == confirmVoice) {
                    Object os[] = {voiceName, doubleName, getResources().getString(R.string.myrates_double_four)};
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_more_and_cancel), os);
                } else {
                    Object os[] = {doubleName, getResources().getString(R.string.myrates_double_four)};
                    msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_and_cancel), os);
                }
            }
        } else if (5 == tag) {
            if (4 == confirmDouble) {
                Object os[] = {doubleName, getResources().getString(R.string.myrates_voice_two)};
                msg = MessageFormat.format(this.getResources().getString(R.string.myrates_already_order_and_cancel), doubleName, getResources().getString(R.string.myrates_voice_two));
            } else {
                msg = MessageFormat.format(this.getResources().getString(R.string.myrates_confirm_call), this.getResources().getString(R.string.myrates_voice_two));
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setTitle(this.getResources().getString(R.string.dialog_title))
                .setPositiveButton(this.getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming shows the spinner and calls confirm with the same plans id
                        // and tag. Cancelling just closes the dialog and sends nothing.
                        mProgressBar.setVisibility(View.VISIBLE);
                        confirm(plans, tag);
                    }
                })
                .setNegativeButton(this.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Sends setPriceUsageNew with immediate "2" and the plans id. For every parsed reply, orderTip
     * then shows the server msg, success included.
     */
    private void confirm(String plans, final int tag) {
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = null;
            try {
                json = new JSONObject();
                json.put("immediate", "2");
                json.put("plans", plans);
                json.put("cmd", "setPriceUsageNew");
                json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, new HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        if (TextUtils.isEmpty(result)) {
                            mProgressBar.setVisibility(View.GONE);
                            showError();
                        } else {
                            try {
                                JSONObject response = new JSONObject(result);
                                String code = response.optString("code");
                                String msg = response.optString("msg");
                                // Only code "0" keeps the spinner up for checkNewMeal to hide.
                                // "-99" and every other code hide it here before orderTip.
                                if ("0".equals(code)) {
                                    checkNewMeal();
                                } else if ("-99".equals(code)) {
                                    mProgressBar.setVisibility(View.GONE);
                                } else {
                                    mProgressBar.setVisibility(View.GONE);
                                }

                                orderTip(code, msg);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                mProgressBar.setVisibility(View.GONE);
                                showError();
                            }
                        }
                    }
                }, this) {
                }.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showError();
        }
    }

    /**
     * Code "-99" gets a two-button dialog whose confirm opens PayOnlineActivity. Every other code,
     * including "0", gets a one-button dialog that only shows msg.
     */
    public void orderTip(String code, String msg) {
        if ("-99".equals(code)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setTitle(this.getResources().getString(R.string.dialog_title))
                    .setPositiveButton(this.getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent payOnlineIntent = new Intent(MyRatesActivity.this, PayOnlineActivity.class);
                            startActivity(payOnlineIntent);
                        }
                    })
                    .setNegativeButton(this.getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {


                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setTitle(this.getResources().getString(R.string.dialog_title))
                    .setPositiveButton(this.getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }
    }

    /**
     * Link span for the expanded description text. Tag 1 opens ProgressWebViewActivity with the
     * international web type, and tag 2 opens BuyFluxActivity through the stored context.
     */
    public class TextClickableSpan extends ClickableSpan {
        Context context;
        private int tag;
        String string;

        public TextClickableSpan(String str, Context context, int tag) {
            this.string = str;
            this.context = context;
            this.tag = tag;
        }

        /*
         * 去掉下划线
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the text color is set. The base updateDrawState, which adds the underline, is
            // not called, so the link shows without one.
            ds.setColor(MyRatesActivity.this.getResources().getColor(R.color.btn_more_detail));
        }

        @Override
        public void onClick(View widget) {
            // Any tag other than 1 and 2 does nothing on tap.
            if (1 == tag) {
                Intent progressWebViewIntent = new Intent(MyRatesActivity.this, ProgressWebViewActivity.class);
                progressWebViewIntent.putExtra("webview_type", AppConstant.WEBTYPE.APP_INTERNATIONAL.toString());
                MyRatesActivity.this.startActivity(progressWebViewIntent);
            } else if (2 == tag) {
                Intent intent = new Intent(MyRatesActivity.this, BuyFluxActivity.class);
                context.startActivity(intent);
            }

        }
    }
}
