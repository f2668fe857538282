/*
 * Lets the user choose a voice tariff (two single-direction and three double-direction options),
 * an SMS tariff and whether the change takes effect next month or immediately, then hands the
 * choice to TariffSubscriptionResultActivity. setDefaultButton reads the current voice and SMS
 * codes and the paid flag from the launching intent and highlights the matching buttons. Each
 * click first calls a selectedXxx method to repaint its button group and then sets voice or msg to
 * a code picked by paidFlag, "0" for prepaid and "1" for postpaid. The selectedXxx methods change
 * only appearance and the static state strings. The codes sent on confirm come from the voice, msg
 * and state fields alone.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.R;

/**
 * 资费订购页
 */
public class TariffSubscriptionActivity extends BaseActivity implements View.OnClickListener {
    private Intent mIntent;

    private Button mSingle5c;
    private Button mSingle2yuan;
    private Button mDouble10yuan;
    private Button mDouble20yuan;
    private Button mDouble30yuan;
    private Button mMsg2fen;
    private Button mMsg3dollar;

    private RadioButton mSingleDot;
    private RadioButton mDoubleDot;

    private LinearLayout mLayoutSingleDot;
    private LinearLayout mLayoutDoubleDot;

    private TextView mSingleTariffExplain;
    private TextView mDoubleTariffExplain;
    private RadioGroup mRadioGroup;

    private Button mConfirm;

    /**
     * msg and voice hold the SMS and voice package codes sent on confirm. They start from the
     * intent extras, which may be null when absent, and are overwritten by clicks.
     */
    private String msg = "";
    private String voice = "";
    private String paidFlag = "";
    /**
     * Stays "1" until the radio group reports one of the two timing buttons.
     */
    private String state = "1"; //生效方式：1 下月生效，2 立即生效

    private String mAccount;
    private String mToken;

    /**
     * Static, so these strings are shared by every instance of this activity and keep their last
     * value after it closes; each selectedXxx method overwrites one of them.
     */
    private static String VOICESTATE = "voicestate";
    private static String MESSAGESTATE = "messagestate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traiff_subscription);

        initView();
        setDefaultButton();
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
        txtTetle.setText(getResources().getString(R.string.tariffsubscription));

        mSingle5c = (Button) findViewById(R.id.btn_single_5c);
        mSingle2yuan = (Button) findViewById(R.id.btn_single_2yuan);
        mDouble10yuan = (Button) findViewById(R.id.btn_double_10yuan);
        mDouble20yuan = (Button) findViewById(R.id.btn_double_20yuan);
        mDouble30yuan = (Button) findViewById(R.id.btn_double_30yuan);
        mMsg2fen = (Button) findViewById(R.id.btn_msg_2fen);
        mMsg3dollar = (Button) findViewById(R.id.btn_msg_3dollar);
        mSingleDot = (RadioButton) findViewById(R.id.btn_single_dot);
        mDoubleDot = (RadioButton) findViewById(R.id.btn_double_dot);
        mLayoutSingleDot = (LinearLayout) findViewById(R.id.layout_single);
        mLayoutDoubleDot = (LinearLayout) findViewById(R.id.layout_double);
        mSingleTariffExplain = (TextView) findViewById(R.id.tv_single_tariff_explain);
        mDoubleTariffExplain = (TextView) findViewById(R.id.tv_double_tariff_explain);
        mConfirm = (Button) findViewById(R.id.btn_confirm);

        mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);

        // Any checked id other than the two timing buttons leaves state unchanged.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btn_next_month) {
                    state = "1";
                } else if (checkedId == R.id.btn_timely) {
                    state = "2";
                }
            }
        });

        mSingle5c.setOnClickListener(this);
        mSingle2yuan.setOnClickListener(this);
        mDouble10yuan.setOnClickListener(this);
        mDouble20yuan.setOnClickListener(this);
        mDouble30yuan.setOnClickListener(this);
        mMsg2fen.setOnClickListener(this);
        mMsg3dollar.setOnClickListener(this);
        mSingleDot.setOnClickListener(this);
        mDoubleDot.setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();
    }

    private void setDefaultButton() {
        mIntent = getIntent();

        // The keys "MESSAGE", "VOICE" and "PaidFlag" must match what the caller puts in; a missing
        // extra yields null here.
        msg = mIntent.getStringExtra("MESSAGE");
        voice = mIntent.getStringExtra("VOICE");
        paidFlag = mIntent.getStringExtra("PaidFlag");

        // When all three extras are empty or absent nothing is highlighted and the layout stays as
        // inflated.
        if (!TextUtils.isEmpty(msg) || !TextUtils.isEmpty(voice) || !TextUtils.isEmpty(paidFlag)) {

            // Prepaid and postpaid codes of one tariff map to the same button, e.g. "Voice_20_Pre"
            // and "Voice_20_Post" both select the 20 yuan button. An empty voice also selects the
            // 5c default, while null or an unknown code selects no voice button.
            if ("defualtVoice".equals(voice) || ""
                    .equals(voice)) {
                selectedSingle5c();
            } else if ("InNetFreeCallRegular_PostPaid"
                    .equals(voice) || "InNetFreeCallRegularPre"
                    .equals(voice)) {
                selectedSingle2yuan();
            } else if ("Voice_10_Post".equals(voice) || "Voice_10_Pre"
                    .equals(voice)) {
                selectedDouble10yuan();
            } else if ("Voice_20_Post".equals(voice) || "Voice_20_Pre"
                    .equals(voice)) {
                selectedDouble20yuan();
            } else if ("Voice_30_Post".equals(voice) || "Voice_30_Pre"
                    .equals(voice)) {
                selectedDouble30yuan();
            }

            // Same mapping for SMS: "defualtSms" or an empty string selects the 2 fen button,
            // either SMS_3 code selects the 3 dollar one, anything else selects nothing.
            if ("defualtSms"
                    .equals(msg) || ""
                    .equals(msg)) {
                selectedMsg2fen();
            } else if ("SMS_3_Post"
                    .equals(msg) || "SMS_3_Pre"
                    .equals(msg)) {
                selectedMsg3dollar();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Forwards the current msg, voice and state; paidFlag itself is not passed on.
            case R.id.btn_confirm:

                Intent tariffSubscriptionIntent = new Intent(TariffSubscriptionActivity.this, TariffSubscriptionResultActivity.class);
                tariffSubscriptionIntent.putExtra("MESSAGE", msg);
                tariffSubscriptionIntent.putExtra("VOICE", voice);
                tariffSubscriptionIntent.putExtra("STATE", state);
                startActivity(tariffSubscriptionIntent);
                break;

            case R.id.btn_single_5c:
                selectedSingle5c();
                // Both payment types use the same code for this tariff. If paidFlag is neither "0"
                // nor "1", e.g. null, voice keeps its old value although the highlight moves: with
                // voice "Voice_10_Pre" and a null flag, tapping 5c still leaves "Voice_10_Pre".
                if ("0".equals(paidFlag)) { //预付费
                    voice = "defualtVoice";
                } else if ("1".equals(paidFlag)) { //后付费
                    voice = "defualtVoice";
                }
                break;

            case R.id.btn_single_2yuan:
                selectedSingle2yuan();
                if ("0".equals(paidFlag)) { //预付费
                    voice = "InNetFreeCallRegularPre";
                } else if ("1".equals(paidFlag)) { //后付费
                    voice = "InNetFreeCallRegular_PostPaid";
                }
                break;

            case R.id.btn_double_10yuan:
                selectedDouble10yuan();
                if ("0".equals(paidFlag)) { //预付费
                    voice = "Voice_10_Pre";
                } else if ("1".equals(paidFlag)) { //后付费
                    voice = "Voice_10_Post";
                }
                break;

            case R.id.btn_double_20yuan:
                selectedDouble20yuan();
                if ("0".equals(paidFlag)) { //预付费
                    voice = "Voice_20_Pre";
                } else if ("1".equals(paidFlag)) { //后付费
                    voice = "Voice_20_Post";
                }
                break;

            case R.id.btn_double_30yuan:
                selectedDouble30yuan();
                if ("0".equals(paidFlag)) { //预付费
                    voice = "Voice_30_Pre";
                } else if ("1".equals(paidFlag)) { //后付费
                    voice = "Voice_30_Post";
                }
                break;

            case R.id.btn_msg_2fen:
                selectedMsg2fen();
                if ("0".equals(paidFlag)) { //预付费
                    msg = "defualtSms";
                } else if ("1".equals(paidFlag)) { //后付费
                    msg = "defualtSms";
                }
                break;
            case R.id.btn_msg_3dollar:
                selectedMsg3dollar();
                if ("0".equals(paidFlag)) { //预付费
                    msg = "SMS_3_Pre";
                } else if ("1".equals(paidFlag)) { //后付费
                    msg = "SMS_3_Post";
                }
                break;
            // Tapping the single-direction dot acts like tapping the 5c button, making 5c the
            // default single-direction tariff.
            case R.id.btn_single_dot: //单向计费打开
                selectedSingle5c();
                if ("0".equals(paidFlag)) { //预付费
                    voice = "defualtVoice";
                } else if ("1".equals(paidFlag)) { //后付费
                    voice = "defualtVoice";
                }
                mDoubleDot.setChecked(false);
                break;

            // Tapping the double-direction dot picks the 10 yuan tariff as the default
            // double-direction choice.
            case R.id.btn_double_dot:
                selectedDouble10yuan();
                if ("0".equals(paidFlag)) { //预付费
                    voice = "Voice_10_Pre";
                } else if ("1".equals(paidFlag)) { //后付费
                    voice = "Voice_10_Post";
                }
                mSingleDot.setChecked(false);
                break;

            default:
                break;
        }
    }

    /**
     * Each voice selectedXxx repaints all five voice buttons, giving the chosen one the pressed
     * drawable and white text and the rest the normal drawable and grey #737373 text. It then sets
     * the explanation text of its own group, checks the matching dot and shows only that group's
     * layout.
     */
    private void selectedSingle5c() {
        VOICESTATE = "voicestate5c";
        mSingle5c.setBackgroundResource(R.drawable.shape_btn_pressed);
        mSingle5c.setTextColor(Color.parseColor("#FFFFFF"));

        mSingle2yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mSingle2yuan.setTextColor(Color.parseColor("#737373"));

        mDouble10yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble10yuan.setTextColor(Color.parseColor("#737373"));
        mDouble20yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble20yuan.setTextColor(Color.parseColor("#737373"));
        mDouble30yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble30yuan.setTextColor(Color.parseColor("#737373"));

        mSingleTariffExplain
                .setText(getResources().getString(R.string.tariffsubscription_single5c_tariff_explain_text));
        // Setting the dots here keeps them in step when the selection comes from the intent or a
        // tariff button rather than from the dot itself.
        mSingleDot.setChecked(true); //默认打开
        mDoubleDot.setChecked(false);

        // Only the single-direction explanation was updated above, so the double-direction layout
        // is hidden; its text keeps whatever an earlier selection set.
        mLayoutSingleDot.setVisibility(View.VISIBLE);
        mLayoutDoubleDot.setVisibility(View.GONE);
    }

    private void selectedSingle2yuan() {
        VOICESTATE = "voicestate2yuan";
        mSingle5c.setBackgroundResource(R.drawable.shape_btn_normal);
        mSingle5c.setTextColor(Color.parseColor("#737373"));

        mSingle2yuan.setBackgroundResource(R.drawable.shape_btn_pressed);
        mSingle2yuan.setTextColor(Color.parseColor("#FFFFFF"));

        mDouble10yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble10yuan.setTextColor(Color.parseColor("#737373"));
        mDouble20yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble20yuan.setTextColor(Color.parseColor("#737373"));
        mDouble30yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble30yuan.setTextColor(Color.parseColor("#737373"));

        mSingleTariffExplain
                .setText(getResources().getString(R.string.tariffsubscription_single2yuan_tariff_explain_text));
        mSingleDot.setChecked(true); //默认打开
        mDoubleDot.setChecked(false);

        mLayoutSingleDot.setVisibility(View.VISIBLE);
        mLayoutDoubleDot.setVisibility(View.GONE);
    }

    /**
     * Double-direction choices show layout_double and hide layout_single, the mirror of the
     * single-direction methods.
     */
    private void selectedDouble10yuan() {
        VOICESTATE = "voicestate10yuan";
        mSingle5c.setBackgroundResource(R.drawable.shape_btn_normal);
        mSingle5c.setTextColor(Color.parseColor("#737373"));
        mSingle2yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mSingle2yuan.setTextColor(Color.parseColor("#737373"));

        mDouble10yuan.setBackgroundResource(R.drawable.shape_btn_pressed);
        mDouble10yuan.setTextColor(Color.parseColor("#FFFFFF"));
        mDouble20yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble20yuan.setTextColor(Color.parseColor("#737373"));
        mDouble30yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble30yuan.setTextColor(Color.parseColor("#737373"));

        mDoubleTariffExplain
                .setText(getResources().getString(R.string.tariffsubscription_double10yuan_tariff_explain_text));
        // The dots are flipped so the double-direction one is checked, matching the visible
        // layout.
        mSingleDot.setChecked(false); //默认关闭
        mDoubleDot.setChecked(true);

        mLayoutSingleDot.setVisibility(View.GONE);
        mLayoutDoubleDot.setVisibility(View.VISIBLE);
    }

    private void selectedDouble20yuan() {
        VOICESTATE = "voicestate20yuan";
        mSingle5c.setBackgroundResource(R.drawable.shape_btn_normal);
        mSingle5c.setTextColor(Color.parseColor("#737373"));
        mSingle2yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mSingle2yuan.setTextColor(Color.parseColor("#737373"));

        mDouble10yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble10yuan.setTextColor(Color.parseColor("#737373"));
        mDouble20yuan.setBackgroundResource(R.drawable.shape_btn_pressed);
        mDouble20yuan.setTextColor(Color.parseColor("#FFFFFF"));
        mDouble30yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble30yuan.setTextColor(Color.parseColor("#737373"));

        mDoubleTariffExplain
                .setText(getResources().getString(R.string.tariffsubscription_double20yuan_tariff_explain_text));
        mSingleDot.setChecked(false); //默认关闭
        mDoubleDot.setChecked(true);

        mLayoutSingleDot.setVisibility(View.GONE);
        mLayoutDoubleDot.setVisibility(View.VISIBLE);
    }

    private void selectedDouble30yuan() {
        VOICESTATE = "voicestate30yuan";
        mSingle5c.setBackgroundResource(R.drawable.shape_btn_normal);
        mSingle5c.setTextColor(Color.parseColor("#737373"));
        mSingle2yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mSingle2yuan.setTextColor(Color.parseColor("#737373"));

        mDouble10yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble10yuan.setTextColor(Color.parseColor("#737373"));
        mDouble20yuan.setBackgroundResource(R.drawable.shape_btn_normal);
        mDouble20yuan.setTextColor(Color.parseColor("#737373"));
        mDouble30yuan.setBackgroundResource(R.drawable.shape_btn_pressed);
        mDouble30yuan.setTextColor(Color.parseColor("#FFFFFF"));

        mDoubleTariffExplain
                .setText(getResources().getString(R.string.tariffsubscription_double30yuan_tariff_explain_text));
        mSingleDot.setChecked(false); //默认关闭
        mDoubleDot.setChecked(true);
        mLayoutSingleDot.setVisibility(View.GONE);
        mLayoutDoubleDot.setVisibility(View.VISIBLE);
    }

    /**
     * SMS selection repaints only the two SMS buttons; voice buttons, dots and layouts are left
     * alone, so voice and SMS choices stay independent.
     */
    private void selectedMsg2fen() {
        MESSAGESTATE = "messagestate2fen";
        mMsg2fen.setBackgroundResource(R.drawable.shape_btn_pressed);
        mMsg2fen.setTextColor(Color.parseColor("#FFFFFF"));
        mMsg3dollar.setBackgroundResource(R.drawable.shape_btn_normal);
        mMsg3dollar.setTextColor(Color.parseColor("#737373"));
    }

    private void selectedMsg3dollar() {
        MESSAGESTATE = "messagestate3dollar";
        mMsg2fen.setBackgroundResource(R.drawable.shape_btn_normal);
        mMsg2fen.setTextColor(Color.parseColor("#737373"));
        mMsg3dollar.setBackgroundResource(R.drawable.shape_btn_pressed);
        mMsg3dollar.setTextColor(Color.parseColor("#FFFFFF"));
    }
}
