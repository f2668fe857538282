/*
 * Shows the voice and SMS plans the user has subscribed to and lets them open
 * TariffSubscriptionActivity to change them. onCreate sets the layout and calls initView, which
 * wires the toolbar and edit button, reads the stored phone and token, and, when the network is
 * available, shows the progress overlay and sends a queryPriceUsage request with this activity as
 * listener. onFinished parses the response, keeps voicePlan, smsPlan, wireless and PaidFlag in
 * fields, and uses fixed plan codes to pick the single or double voice layout and the SMS button
 * text. The edit button forwards whatever those fields hold at tap time, so a tap before any
 * response arrives passes null extras.
 */
package com.norredor.mobilehall.app;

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
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
    已办理的套餐
 */
public class ComboActivity extends BaseActivity implements HttpAsyncTask.HttpListener {
    /**
     * mSingle and mDouble are alternative voice plan layouts; for each recognised voice code
     * onFinished shows one and hides the other.
     */
    private Button mEdit;
    private LinearLayout mSingle;
    private LinearLayout mDouble;
    private LinearLayout mLinearLayout;
    private TextView mVoiceSingleText;
    private Button mVoiceSingleBtnText;
    private TextView mVoiceDoubleText;
    private Button mVoiceDoubleBtnText;
    private Button mMsgBtnText;

    /**
     * Overlay covering the screen while the request runs; each path through onFinished hides it.
     */
    private RelativeLayout mProgressBar;
    private String mAccount;
    private String mToken;
    /**
     * Raw plan codes from the last successful response, forwarded to the edit screen under VOICE,
     * MESSAGE and RATE; mRate is taken from the wireless field.
     */
    private String mVoicePlan,mSmsPlan,mRate;
    /**
     * Read from the top level of the response, not from the data object, and forwarded as
     * PaidFlag.
     */
    private String paidFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_combo);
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
        txtTetle.setText(getResources().getString(R.string.combo));

        mEdit = (Button) findViewById(R.id.btn_edit);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras carry the stored plan codes unchanged, not the display strings shown
                // on this screen.
                Intent carRefuelIntent = new Intent(ComboActivity.this, TariffSubscriptionActivity.class);
                carRefuelIntent.putExtra("VOICE",mVoicePlan);
                carRefuelIntent.putExtra("MESSAGE",mSmsPlan);
                carRefuelIntent.putExtra("RATE",mRate);
                carRefuelIntent.putExtra("PaidFlag",paidFlag);
                startActivity(carRefuelIntent);
            }
        });

        mSingle = (LinearLayout) findViewById(R.id.layout_single);
        mVoiceSingleBtnText = (Button) findViewById(R.id.btn_voice_single_state_text);
        mVoiceDoubleBtnText = (Button) findViewById(R.id.btn_voice_double_state_text);
        mVoiceSingleText = (TextView) findViewById(R.id.tv_voice_single_state_text);
        mVoiceDoubleText = (TextView) findViewById(R.id.tv_voice_double_state_text);
        mDouble = (LinearLayout) findViewById(R.id.layout_double);
        mLinearLayout = (LinearLayout) findViewById(R.id.linearlayout);
        mMsgBtnText = (Button) findViewById(R.id.btn_msg_state_text);

        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);

        // Phone and token are read once from the local user store and used only for this request;
        // no login check is made first.
        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();
        // Without network no request is sent and only a toast is shown; on this path the overlay
        // is never made visible.
        if (NetUtil.checkNetStatus(this)) {
            try {
                mProgressBar.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                json.put("cmd", "queryPriceUsage");
                json.put("phone", mAccount);
                json.put("token", mToken);
                // This activity is both listener and context, so the response arrives in
                // onFinished below.
                new HttpAsyncTask("https://ss.service.example/rqInvokeController", json, this, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        }
    }

    @Override
    public void onFinished(String result) {
        // An empty response hides both the overlay and the whole content layout; any non-empty
        // response makes the content visible before parsing, even if the code later turns out
        // non-zero.
        if (TextUtils.isEmpty(result)) {
            mProgressBar.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
            try {
                JSONObject object = new JSONObject(result);
                if (object.optString("code").equals("0")) {
                    // getJSONObject throws if data or mdata is missing, which lands in the catch
                    // below; optString fields default to an empty string when absent.
                    JSONObject object1 = object.getJSONObject("data");
                    String dataSum = object1.optString("dataSum");
                    String cash = object1.optString("cash");
                    paidFlag = object.optString("PaidFlag");
                    JSONObject jsonObject = object1.getJSONObject("mdata");
                    //语音方案
                    mVoicePlan = jsonObject.optString("voicePlan");
                    //短信方案
                    mSmsPlan = jsonObject.optString("smsPlan");
                    //流量费
                    mRate = jsonObject.optString("wireless");
                    //voicePlan:语音方案
                    if ("defualtVoice".equals(mVoicePlan) || "".equals(mVoicePlan)) {
                        // An empty or default voice code selects the single layout with the
                        // single5c texts. Each paid plan has a postpaid and a prepaid code that
                        // show the same texts, e.g. Voice_20_Pre and Voice_20_Post both show the
                        // double layout with the 20 yuan strings.
                        mSingle.setVisibility(View.VISIBLE);
                        mDouble.setVisibility(View.GONE);
                        mVoiceSingleBtnText.setText(getResources().getString(R.string.tariffsubscription_single5c));
                        mVoiceSingleText.setText(getResources().getString(R.string.tariffsubscription_single5c_tariff_explain_text));
                    } else {
                        if ("InNetFreeCallRegular_PostPaid".equals(mVoicePlan) || "InNetFreeCallRegularPre".equals(mVoicePlan)) {
                            //2元
                            mSingle.setVisibility(View.VISIBLE);
                            mDouble.setVisibility(View.GONE);
                            mVoiceSingleBtnText.setText(getResources().getString(R.string.tariffsubscription_single2yuan));
                            mVoiceSingleText.setText(getResources().getString(R.string.tariffsubscription_single2yuan_tariff_explain_text));
                        } else {
                            if ("Voice_10_Post".equals(mVoicePlan) || "Voice_10_Pre".equals(mVoicePlan)) {
                                //10元
                                mSingle.setVisibility(View.GONE);
                                mDouble.setVisibility(View.VISIBLE);
                                mVoiceDoubleBtnText.setText(getResources().getString(R.string.tariffsubscription_double10yuan));
                                mVoiceDoubleText.setText(getResources().getString(R.string.tariffsubscription_double10yuan_tariff_explain_text));
                            } else {
                                if ("Voice_20_Post".equals(mVoicePlan) || "Voice_20_Pre".equals(mVoicePlan)) {
                                    //20元
                                    mSingle.setVisibility(View.GONE);
                                    mDouble.setVisibility(View.VISIBLE);
                                    mVoiceDoubleBtnText.setText(getResources().getString(R.string.tariffsubscription_double20yuan));
                                    mVoiceDoubleText.setText(getResources().getString(R.string.tariffsubscription_double20yuan_tariff_explain_text));
                                } else {
                                    // A voice code matching none of these branches changes neither
                                    // layout nor any text, leaving the visibility set by the
                                    // layout file.
                                    if ("Voice_30_Post".equals(mVoicePlan) || "Voice_30_Pre".equals(mVoicePlan)) {
                                        //30元
                                        mSingle.setVisibility(View.GONE);
                                        mDouble.setVisibility(View.VISIBLE);
                                        mVoiceDoubleBtnText.setText(getResources().getString(R.string.tariffsubscription_double30yuan));
                                        mVoiceDoubleText.setText(getResources().getString(R.string.tariffsubscription_double30yuan_tariff_explain_text));
                                    }
                                }
                            }
                        }
                    }
                    //smsPlan:短信方案
                    if ("defualtSms".equals(mSmsPlan) || "".equals(mSmsPlan)) {
                        //2分
                        mMsgBtnText.setText(getResources().getString(R.string.tariffsubscription_message2fen));
                    } else {
                        // An empty or default SMS code gives the message2fen string and the SMS_3
                        // pair the message3dollar string; any other code leaves the button text
                        // unchanged.
                        if ("SMS_3_Post".equals(mSmsPlan) || "SMS_3_Pre".equals(mSmsPlan)) {
                            //3元
                            mMsgBtnText.setText(getResources().getString(R.string.tariffsubscription_message3dollar));
                        }
                    }
                } else {
                    // A non-zero code shows the fetch failure toast, but the content layout stays
                    // visible with its layout file texts.
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                }
                mProgressBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                // A parse failure, including a missing data or mdata object, hides the overlay and
                // shows the fetch failure toast; fields assigned before the throw, such as
                // paidFlag, keep their new values.
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
            }
        }
    }
}
