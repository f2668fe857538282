/*
 * Asks the server to run modUserBasicInfo with tlanguage "8" for the logged-in phone number when
 * the screen opens, and reports the result on the same screen. initView wires the toolbar and
 * views, loads phone and token from DatabaseManager and, if the network check passes, swaps the
 * result container for a progress layout before starting an HttpAsyncTask. onFinished reads code
 * from the reply and shows the container with the success or failure text, filling in name,
 * payment type and date only on success. mAccount links the two steps, because it is both sent and
 * displayed.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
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
 * 中文激活页面
 */
public class ChangeLanguageChineseActivity extends BaseActivity implements HttpAsyncTask.HttpListener{
    private TextView mTextView;
    private String mAccount;
    private String mToken;
    /**
     * Holds the result views; kept hidden during the request and shown by either outcome branch of
     * onFinished, but not after an empty or unparseable reply.
     */
    private RelativeLayout mEnglish;
    private TextView mNumber;
    private TextView mName;
    private TextView mType;
    private TextView mTime;
    private RelativeLayout mProgressBar;
    private TextView mSucceed;
    private TextView mFail;

    /**
     * Because initView sends the request, the call is repeated whenever the activity is created
     * anew.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_language_chinese);
        initView();
    }

    private void initView(){
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTextView = (TextView) findViewById(R.id.tool_bar_title);
        mTextView.setText(getResources().getString(R.string.change_language_chinese));

        // Read once from the local database and reused for the request and for the number text on
        // success.
        mAccount = DatabaseManager.getInstance(this).getUserName();

        mToken = DatabaseManager.getInstance(this).getUserToken();

        mSucceed = (TextView) findViewById(R.id.tv_succeed);
        mFail = (TextView) findViewById(R.id.tv_fail);
        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
        mEnglish = (RelativeLayout) findViewById(R.id.layout_english);
        mNumber = (TextView) findViewById(R.id.tv_number);
        mName = (TextView) findViewById(R.id.tv_name);
        mTime = (TextView) findViewById(R.id.tv_time);
        mType = (TextView) findViewById(R.id.tv_pay_way);

        // If the check fails, the user only sees a toast; nothing is sent and the result views are
        // not touched.
        if(NetUtil.checkNetStatus(this)) {
            try {
                mProgressBar.setVisibility(View.VISIBLE);
                mEnglish.setVisibility(View.GONE);
                JSONObject json = new JSONObject();
                json.put("cmd", "modUserBasicInfo");
                // Apart from the layout and title, this tlanguage value is what distinguishes this
                // screen's request from the Cambodian and English variants.
                json.put("tlanguage", "8");
                json.put("phone", mAccount);
                json.put("token",mToken);
                // Passing this activity as the listener routes the server reply to onFinished.
                new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(ChangeLanguageChineseActivity.this,getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    @Override
    public void onFinished(String result) {
        // Null and empty replies are treated alike here: the progress layout goes away, a toast is
        // shown, and the result container is not revealed.
        if (TextUtils.isEmpty(result)) {
            mProgressBar.setVisibility(View.GONE);
            AppUtil.showLongToast(this,getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                // A missing code comes back from optString as "", which fails the "0" comparison
                // and selects the failure branch.
                String code = response.optString("code");
                String msg = response.optString("msg");
                if(code.equals("0")) {
                    mEnglish.setVisibility(View.VISIBLE);
                    mSucceed.setVisibility(View.VISIBLE);
                    mFail.setVisibility(View.GONE);
                    String custName = response.optString("CustName");
                    String acntStopDate = response.optString("CompletedDate");
                    String paidFlag = response.optString("PaidFlag");
                    mNumber.setText(mAccount);
                    mName.setText(getResources().getString(R.string.common_user_name) + custName);
                    // Only PaidFlag values "0" and "1" set the payment text; any other value
                    // leaves mType unchanged.
                    if("0".equals(paidFlag)) {
                        mType.setText(getResources().getString(R.string.common_pay_way) + getResources().getString(R.string.change_language_prepayment));
                    } else if ("1".equals(paidFlag)) {
                        mType.setText(getResources().getString(R.string.common_pay_way) + getResources().getString(R.string.change_language_post_paid));
                    }
                    mTime.setText(getResources().getString(R.string.common_join_time) + acntStopDate);
                } else {
                    mEnglish.setVisibility(View.VISIBLE);
                    mSucceed.setVisibility(View.GONE);
                    mFail.setVisibility(View.VISIBLE);
                    AppUtil.showLongToast(this,getResources().getString(R.string.common_get_datas_fail));
                }
                mProgressBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                // Reached when the reply is not valid JSON; the progress layout is hidden and a
                // toast is shown, but the result container stays hidden.
                e.printStackTrace();
                mProgressBar.setVisibility(View.GONE);
                AppUtil.showLongToast(this,getResources().getString(R.string.common_get_datas_fail));
            }
        }
    }
}
