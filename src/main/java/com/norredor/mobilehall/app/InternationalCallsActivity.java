/*
 * Shows the signed-in user's international long-distance call status and lets them switch it on or
 * off through one JSON endpoint. initView reads the phone number and token from DatabaseManager
 * and posts a queryUser command. onFinished then fills the account fields and labels the button
 * from callCode. A button click runs requestDatas, which posts setUserInternationCall with the
 * action chosen by the last query. Both requests share onFinished, so the static TAG set just
 * before each request tells it which reply it is handling, and the static action must be set by a
 * successful query first or its starting "0" is sent.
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

/**
 * 设置国际长途电话
 */
public class InternationalCallsActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener
{
    /**
     * Read once in initView, sent as "phone" in both requests, and shown as-is in mNumber.
     */
    private String mAccount;// 用户的手机号
    private TextView mNumber, mName, mTime, mType, mFail, mSucceed, mTextBusinessState;
    private RelativeLayout mInternationalCalls;
    private Button mBusinessState;
    private LinearLayout mText;
    /**
     * Being static, this value is shared by every instance of the activity; 0 marks the queryUser
     * reply and 1 the setUserInternationCall reply, and onFinished does nothing for any other
     * value.
     */
    private static int TAG = 0;// 便于onfinished方法的判断
    /**
     * Only a successful query changes this: callCode "Y" sets "0" and "N" sets "1"; any other
     * callCode keeps the previous value, and being static it also survives a restart of the
     * screen.
     */
    private static String action = "0";// 0用来取消国际长途，1用来开通国际长途
    private RelativeLayout mProgressBar;

    private String mToken;// 用户的令牌

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_international_calls);
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        // 没有action时关闭并重新启动本界面
        if (intent.getAction() == null)
        {
            // Finishing and starting a fresh instance makes onCreate and initView run again, so
            // the status is queried anew; an intent that carries an action leaves the current
            // screen untouched.
            finish();
            Intent i = new Intent(this, InternationalCallsActivity.class);
            startActivity(i);
        }
    }

    // 初始化页面
    private void initView()
    {
        @SuppressWarnings("deprecation")
        Toolbar Toolbar1 = (Toolbar) findViewById(R.id.tool_bar);
        // The toolbar's navigation icon only closes this screen; no request is cancelled.
        setSupportActionBar(Toolbar1);
        Toolbar1.setNavigationOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                InternationalCallsActivity.this.finish();
            }
        });
        TextView text = (TextView) findViewById(R.id.tool_bar_title);
        text.setText(getResources().getString(R.string.handlebusiness_international_calls));

        // 得到用户的手机号
        mAccount = DatabaseManager.getInstance(this).getUserName();
        // 得到用户的令牌
        mToken = DatabaseManager.getInstance(this).getUserToken();

        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
        mInternationalCalls = (RelativeLayout) findViewById(R.id.layout_international_calls);
        mText = (LinearLayout) findViewById(R.id.layout_text);
        mBusinessState = (Button) findViewById(R.id.btn_business_state);
        mBusinessState.setOnClickListener(this);
        mNumber = (TextView) findViewById(R.id.tv_number);
        mName = (TextView) findViewById(R.id.tv_name);
        mTime = (TextView) findViewById(R.id.tv_time);
        mType = (TextView) findViewById(R.id.tv_pay_way);
        mFail = (TextView) findViewById(R.id.tv_fail);
        mSucceed = (TextView) findViewById(R.id.tv_succeed);
        mTextBusinessState = (TextView) findViewById(R.id.tv_business_state);

        // 初始化mInternationalCalls界面不显示
        mInternationalCalls.setVisibility(View.GONE);
        // 判断网络再请求查询用户信息
        mText.setVisibility(View.GONE);
        // With no network only a toast is shown, and both mText and mInternationalCalls stay
        // hidden from the two calls above.
        if (NetUtil.checkNetStatus(this))
        {
            // TAG must be set before execute so that onFinished reads the reply as query data.
            TAG = 0;
            try
            {
                mProgressBar.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                json.put("cmd", "queryUser");
                json.put("phone", mAccount);
                json.put("token", mToken);
                // The activity is passed both as context and as the HttpListener whose onFinished
                // receives the reply text.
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
        // An empty or null reply only hides the spinner and shows a toast, whichever of the two
        // requests it answers.
        if (TextUtils.isEmpty(result))
        {
            mProgressBar.setVisibility(View.GONE);
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        }
        else
        {
            try
            {
                // The JSON is parsed separately in each branch; a reply that is not valid JSON
                // jumps to the catch below.
                if (TAG == 0)
                {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String msg = response.optString("msg");
                    // optString returns "" for a missing key, so a reply without "code" matches
                    // neither branch but still reaches the panel switch below.
                    if (code.equals("0"))
                    {
                        String custName = response.optString("CustName");
                        String acntStopDate = response.optString("CompletedDate");
                        String paidFlag = response.optString("PaidFlag");
                        String state = response.optString("callCode");
                        mNumber.setText(mAccount);
                        mName.setText(getResources().getString(R.string.common_user_name) + custName);
                        // PaidFlag "0" means prepaid and "1" postpaid; any other value leaves
                        // mType with its previous text.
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
                        // "Y" means the service is on, so the button offers cancelling and the
                        // next click sends action "0"; "N" is the reverse.
                        if ("Y".equals(state))
                        {
                            action = "0";
                            mBusinessState.setText(getResources().getString(R.string.internationalcalls_cancel_service));
                            mTextBusinessState.setText(getResources().getString(R.string.internationalcalls_open));

                        }
                        else if ("N".equals(state))
                        {
                            action = "1";
                            mBusinessState.setText(getResources().getString(R.string.internationalcalls_open_service));
                            mTextBusinessState.setText(getResources().getString(R.string.internationalcalls_close));
                        }
                    }
                    else if (code.equals("-11"))
                    {
                        // Only "-11" gets a toast; any other non-"0" code shows the info panel
                        // with no message.
                        AppUtil.showLongToast(this, getResources().getString(R.string.internationalcalls_settting_fail));
                    }
                    // After every parsed query reply the info panel replaces the spinner and the
                    // result panel stays hidden.
                    mText.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    mInternationalCalls.setVisibility(View.GONE);
                }
                else if (TAG == 1)
                {
                    JSONObject response = new JSONObject(result);
                    String code = response.optString("code");
                    String msg = response.optString("msg");
                    // Any code other than "0" shows the failure panel.
                    if (code.equals("0"))
                    {
                        // The result panel replaces the spinner and the info panel; action is not
                        // changed here.
                        refreshUI();
                    }
                    else
                    {
                        mInternationalCalls.setVisibility(View.VISIBLE);
                        mFail.setVisibility(View.VISIBLE);
                        mSucceed.setVisibility(View.GONE);
                        mFail.setText(getResources().getString(R.string.internationalcalls_settting_fail));
                        mText.setVisibility(View.GONE);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }
            catch (JSONException e)
            {
                // Malformed JSON from either request hides the spinner and shows the
                // setting-failure toast.
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                AppUtil.showLongToast(this, getResources().getString(R.string.internationalcalls_settting_fail));
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        // Only the state button is registered with this listener in initView.
        switch (view.getId())
        {
            case R.id.btn_business_state:// 国际长途的点击
                requestDatas();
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
            // Set before execute so that onFinished treats the reply as the switch result.
            TAG = 1;
            try
            {
                mProgressBar.setVisibility(View.VISIBLE);
                // Both panels are hidden while waiting, so only the spinner is visible until
                // onFinished runs.
                mInternationalCalls.setVisibility(View.GONE);
                mText.setVisibility(View.GONE);
                JSONObject json = new JSONObject();
                json.put("cmd", "setUserInternationCall");
                json.put("phone", mAccount);
                // The value comes from the last successful query: "0" cancels and "1" opens.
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
     * 刷新UI的方法
     */
    private void refreshUI()
    {
        // The success text is the same whether the service was opened or cancelled.
        mInternationalCalls.setVisibility(View.VISIBLE);
        mSucceed.setVisibility(View.VISIBLE);
        mFail.setVisibility(View.GONE);
        mSucceed.setText(getResources().getString(R.string.internationalcalls_settting_succeed));
        mText.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }
}
