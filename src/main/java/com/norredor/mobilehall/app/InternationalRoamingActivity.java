/*
 * Shows the user's international roaming status and lets them switch it on or off together with a
 * bound number sent as "inphone". initView posts queryhappyroaming. onFinished fills the account
 * fields, strips a leading "0086" from refPhone into bindNumber and, from callCode, shows either
 * the bound number (service on) or the mPhone input (service off). A click checks the typed number
 * when opening, then requestDatas posts setHappyRoaming, and refreshUI builds the success text
 * from bindNumber or the typed number. The static TAG and action link the requests to onFinished,
 * so each must be set before its request runs.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国际漫游设置
 */
public class InternationalRoamingActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener
{
    private RelativeLayout mInternationalRoaming;
    private RelativeLayout mProgressBar;
    private LinearLayout mLayoutBindNumber;
    private TextView mNumber, mName, mTime, mType, mFail, mSucceed, mTextBusinessState, mBindNumber;
    private Button mBusinessState;
    private LinearLayout mText;
    private EditText mPhone;
    /**
     * Being static, this is shared by every instance; a successful query sets it, and it then
     * picks the validation in onClick, the inphone source in requestDatas and the message in
     * refreshUI.
     */
    private static String action = "0";// 0用来取消国际漫游，1用来开通国际漫游
    /**
     * Assigned only in requestDatas when opening; the local phone in onClick is a separate
     * variable.
     */
    private String phone;
    private String mAccount;// 用户的账户
    /**
     * Static and shared like action; 0 marks the query reply, 1 the setHappyRoaming reply, and
     * onFinished does nothing for other values.
     */
    private static int TAG = 0;// 便于onfinished方法的判断
    /**
     * Filled only by a successful query reply, then shown in mBindNumber and used in refreshUI's
     * cancel message.
     */
    private String bindNumber = "";

    private String mToken;// 用户的令牌

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_international_roaming);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // 没有action时关闭并重新启动本界面
        if (intent.getAction() == null)
        {
            // Restarting the activity reruns initView, so the roaming status is queried again;
            // intents with an action leave the screen as it is.
            finish();
            Intent i = new Intent(this, InternationalRoamingActivity.class);
            startActivity(i);
        }
    }

    private void initView()
    {
        @SuppressWarnings("deprecation")
        Toolbar Toolbar1 = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(Toolbar1);
        Toolbar1.setNavigationOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                InternationalRoamingActivity.this.finish();
            }
        });
        TextView text = (TextView) findViewById(R.id.tool_bar_title);
        text.setText(getResources().getString(R.string.handlebusiness_international_roaming));

        // 得到用户的手机号
        mAccount = DatabaseManager.getInstance(this).getUserName();
        // 得到用户的令牌
        mToken = DatabaseManager.getInstance(this).getUserToken();

        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
        mInternationalRoaming = (RelativeLayout) findViewById(R.id.layout_international_Roaming);
        mText = (LinearLayout) findViewById(R.id.layout_text);
        mLayoutBindNumber = (LinearLayout) findViewById(R.id.layout_bind_number);
        mBusinessState = (Button) findViewById(R.id.btn_business_state);
        mBusinessState.setOnClickListener(this);
        mNumber = (TextView) findViewById(R.id.tv_number);
        mName = (TextView) findViewById(R.id.tv_name);
        mTime = (TextView) findViewById(R.id.tv_time);
        mType = (TextView) findViewById(R.id.tv_pay_way);
        mFail = (TextView) findViewById(R.id.tv_fail);
        mSucceed = (TextView) findViewById(R.id.tv_succeed);
        mTextBusinessState = (TextView) findViewById(R.id.tv_business_state);
        mPhone = (EditText) findViewById(R.id.edit_phone);
        mBindNumber = (TextView) findViewById(R.id.tv_bind_number);

        // 初始化mInternationalRoaming界面不显示
        mInternationalRoaming.setVisibility(View.GONE);
        // 判断网络再请求查询用户信息
        mText.setVisibility(View.GONE);
        // Without network only a toast appears; the info and result panels stay hidden.
        if (NetUtil.checkNetStatus(this))
        {
            // TAG must be set before execute so that onFinished parses the reply as query data.
            TAG = 0;
            try
            {
                mProgressBar.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                json.put("cmd", "queryhappyroaming");
                json.put("phone", mAccount);
                json.put("token", mToken);
                // The activity is passed both as context and as the HttpListener that gets the
                // reply in onFinished.
                HttpAsyncTask task = new HttpAsyncTask("https://api.operator.example/rqInvokeController", json, this, this);
                task.execute();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    @Override
    public void onFinished(String result)
    {
        // An empty or null reply hides the spinner and shows a toast for either request.
        if (TextUtils.isEmpty(result))
        {
            mProgressBar.setVisibility(View.GONE);
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        }
        else
        {
            try
            {
                if (TAG == 0)
                {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String msg = response.optString("msg");
                    if (code.equals("0"))
                    {
                        String custName = response.optString("CustName");
                        String acntStopDate = response.optString("CompletedDate");
                        String paidFlag = response.optString("PaidFlag");
                        String state = response.optString("callCode");
                        String refPhone = response.optString("refPhone");
                        // The first four characters are dropped when they are "0086": "008612345"
                        // becomes "12345"; any other value, including "", is kept whole.
                        if (refPhone.startsWith("0086"))
                        {
                            bindNumber = refPhone.substring(4, refPhone.length());
                        }
                        else
                        {
                            bindNumber = refPhone;
                        }
                        mNumber.setText(mAccount);
                        mName.setText(getResources().getString(R.string.common_user_name) + custName);
                        // PaidFlag "0" shows prepaid and "1" postpaid; other values leave mType
                        // unchanged.
                        if ("0".equals(paidFlag))
                        {
                            mType.setText(getResources().getString(R.string.common_pay_way)
                                    + getResources().getString(R.string.change_language_prepayment));
                        }
                        else if ("1".equals(paidFlag))
                        {
                            mType.setText(getResources().getString(R.string.common_pay_way)
                                    + getResources().getString(R.string.change_language_post_paid));
                        }
                        mTime.setText(getResources().getString(R.string.common_join_time) + acntStopDate);
                        // With roaming on, the input is hidden and the bound number shown, because
                        // a cancel later sends mBindNumber's text as inphone.
                        if ("Y".equals(state))
                        {
                            action = "0";
                            mBusinessState.setText(getResources().getString(R.string.internationalcalls_cancel_service));
                            mTextBusinessState.setText(getResources().getString(R.string.internationalcalls_open));
                            mPhone.setVisibility(View.GONE);
                            mLayoutBindNumber.setVisibility(View.VISIBLE);
                            mBindNumber.setText(bindNumber);
                        }
                        else if ("N".equals(state))
                        {
                            // With roaming off, the next click opens it, so the input is shown for
                            // the number to bind.
                            action = "1";
                            mBusinessState.setText(getResources().getString(R.string.internationalcalls_open_service));
                            mTextBusinessState.setText(getResources().getString(R.string.internationalcalls_close));
                            mLayoutBindNumber.setVisibility(View.GONE);
                            mPhone.setVisibility(View.VISIBLE);
                            mBindNumber.setVisibility(View.GONE);
                        }
                    }
                    else if (code.equals("-11"))
                    {
                        // Only "-11" gets a toast; other non-"0" codes silently show the info
                        // panel.
                        AppUtil.showLongToast(this, getResources().getString(R.string.internationalcalls_roaming_fail));
                    }
                    // Every parsed query reply ends with the info panel shown and the result panel
                    // hidden.
                    mText.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mInternationalRoaming.setVisibility(View.GONE);
                }
                else if (TAG == 1)
                {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String msg = response.optString("msg");
                    // Any code other than "0" shows the failure panel with the roaming-failure
                    // text.
                    if (code.equals("0"))
                    {
                        refreshUI();
                    }
                    else
                    {
                        mInternationalRoaming.setVisibility(View.VISIBLE);
                        mFail.setVisibility(View.VISIBLE);
                        mSucceed.setVisibility(View.GONE);
                        mFail.setText(getResources().getString(R.string.internationalcalls_roaming_fail));
                        mText.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }
            catch (JSONException e)
            {
                // Malformed JSON from either request hides the spinner and shows the
                // roaming-failure toast.
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                AppUtil.showLongToast(this, getResources().getString(R.string.internationalcalls_roaming_fail));
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_business_state:// 国际漫游的点击
                // Only opening (action "1") checks the typed number; cancelling goes straight to
                // requestDatas.
                if ("1".equals(action))// 开通才判断绑定号码
                {
                    // Trimmed text is checked here and read again from mPhone in requestDatas and
                    // refreshUI.
                    String phone = mPhone.getText().toString().trim();
                    // 手机号码校验
                    if (TextUtils.isEmpty(phone))
                    {
                        AppUtil.showLongToast(InternationalRoamingActivity.this,
                                getResources().getString(R.string.handlebusiness_international_roaming_tip));
                    }
                    else
                    {
                        // 如果输入手机号码的第一位不为1那么弹出提示信息不能发送请求
                        if ("1".equals(phone.substring(0, 1)))
                        {
                            // 如果输入框的位数不为11时弹出提示不能发送请求
                            if (phone.length() == 11)
                            {
                                // Reached only for a non-empty input that starts with "1" and is
                                // exactly 11 characters long, e.g. "12345678901"; "22345678901" or
                                // "1234567890" gets the same tip toast as an empty field. The
                                // emptiness check above keeps substring(0, 1) from throwing.
                                requestDatas();
                            }
                            else
                            {
                                AppUtil.showLongToast(
                                        InternationalRoamingActivity.this,
                                        getResources().getString(R.string.handlebusiness_international_roaming_tip));
                            }
                        }
                        else
                        {
                            AppUtil.showLongToast(InternationalRoamingActivity.this,
                                    getResources().getString(R.string.handlebusiness_international_roaming_tip));
                        }
                    }
                }
                else
                {
                    // A cancel needs no input, because requestDatas sends the bound number already
                    // on screen.
                    requestDatas();
                }
                break;
        }
    }

    /**
     * 点击按钮时的数据请求
     */
    private void requestDatas()
    {
        // 判断网络
        if (NetUtil.checkNetStatus(this))
        {
            // Set before execute so that onFinished reads the reply as the switch result.
            TAG = 1;
            try
            {
                mProgressBar.setVisibility(View.VISIBLE);
                mInternationalRoaming.setVisibility(View.GONE);
                mText.setVisibility(View.GONE);
                JSONObject json = new JSONObject();
                json.put("cmd", "setHappyRoaming");
                json.put("phone", mAccount);
                // Cancelling sends the displayed bound number and opening sends the typed number;
                // any other action value sends no inphone key.
                if ("0".equals(action))
                {
                    json.put("inphone", mBindNumber.getText().toString().trim());
                }
                else if ("1".equals(action))
                {
                    // Kept in the field, though refreshUI reads mPhone again instead of this
                    // value.
                    phone = mPhone.getText().toString().trim();
                    json.put("inphone", phone);
                }
                json.put("action", action);
                json.put("token", mToken);
                HttpAsyncTask task = new HttpAsyncTask("https://api.operator.example/rqInvokeController", json, this, this);
                task.execute();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    /**
     * 刷新界面UI
     */
    private void refreshUI()
    {
        // The success panel's text depends on the action that was just sent, because action is not
        // changed after the request.
        if ("0".equals(action))
        {
            mInternationalRoaming.setVisibility(View.VISIBLE);
            mSucceed.setVisibility(View.VISIBLE);
            mFail.setVisibility(View.GONE);
            // MessageFormat puts bindNumber into argument 0 of the cancel template; single quotes
            // in that resource would act as MessageFormat quoting.
            mSucceed.setText(MessageFormat.format(
                    getResources().getString(R.string.internationalcalls_roaming_succeed_cancel), bindNumber));
            mText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
        else if ("1".equals(action))
        {
            mInternationalRoaming.setVisibility(View.VISIBLE);
            mSucceed.setVisibility(View.VISIBLE);
            mFail.setVisibility(View.GONE);
            // The typed number becomes argument 0 and the fixed string becomes argument 1 of the
            // opening template.
            Object[] Tips = new Object[] { mPhone.getText().toString().trim(), "06612345678" };
            String tip = MessageFormat.format(getResources().getString(R.string.internationalcalls_roaming_succeed),
                    Tips);
            mSucceed.setText(tip);
            mText.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
