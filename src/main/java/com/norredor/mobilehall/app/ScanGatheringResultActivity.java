/*
 * Shows a scanned payment request received as a ScanGatheringBean and collects it. On start the
 * screen fills in the code, amount and payer from the bean and at once opens a non-cancellable
 * amount dialog. A confirmed amount is sent as chargepayqrcode in hundredths. When the server
 * accepts it, the amount is shown and a scanpayqrcode check runs every 4 seconds until the status
 * reports success or failure, or the reply cannot be read. Leaving through the dialog, the toolbar
 * or the confirm button opens MainActivity and finishes this screen.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.ScanGatheringBean;
import com.norredor.mobilehall.io.RequestManager;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.FileUtil;
import com.norredor.mobilehall.widget.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan  Pay  result
 */
public class ScanGatheringResultActivity extends BaseActivity implements View.OnClickListener,HttpAsyncTask.HttpListener {
    private TextView mOrder,mType,mMoney,mPayAccount,mPayName,mPaybalance,mResult;
    private Button mConfirm;
    private ImageView mPayResult;
    /**
     * Parcelable from the "gathring_bean" extra. Its qcode is both the code that is charged and
     * the one that is polled.
     */
    private ScanGatheringBean gatheringBean;
    /**
     * uuid is the polled code; account and token are the stored phone and token sent with the
     * charge request.
     */
    private String uuid,account,token;
    /**
     * Payer account from the bean, shown through FileUtil.addPrivacy when it is not empty.
     */
    private String number;
    private EditText edit;
    private DialogFactory dialogFactory;

    /**
     * Holds at most one pending status check, tracked by mRunnable.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_gathering_result);
        initView();
    }
    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        // Toolbar navigation opens MainActivity and finishes, rather than going back to the
        // previous screen.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanGatheringResultActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.scan_detail));

        mOrder = (TextView) findViewById(R.id.tv_order);
        mType = (TextView) findViewById(R.id.tv_type);
        mMoney = (TextView) findViewById(R.id.tv_money);
        mPayAccount = (TextView) findViewById(R.id.tv_pay_account);
        mPayName = (TextView) findViewById(R.id.tv_pay_name);
        mPaybalance = (TextView) findViewById(R.id.tv_pay_balance);
        mConfirm = (Button) findViewById(R.id.btn_confirm);
        mResult  = (TextView) findViewById(R.id.tv_result);
        mPayResult = (ImageView) findViewById(R.id.img_result);
        mConfirm.setOnClickListener(this);
        mResult.setText(R.string.scan_pay_waiting);

        // The extra must be present, because the bean's fields are read with no null check.
        gatheringBean = getIntent().getParcelableExtra("gathring_bean");
        uuid = gatheringBean.getQcode();
        account = DatabaseManager.getInstance(mActivity).getUserName();
        number = gatheringBean.getAccount();
        token = DatabaseManager.getInstance(mActivity).getUserToken();
        mOrder.setText(gatheringBean.getQcode());
        // The amount arrives as text in hundredths and must parse as a float, so "1250" is shown
        // as "12.5".
        float temp = Float.valueOf(gatheringBean.getAmount());
        mMoney.setText((temp / 100.0F)+"");
        if(!TextUtils.isEmpty(number)){
            mPayAccount.setText(FileUtil.addPrivacy(number,3,3));
        }
        if (!TextUtils.isEmpty(gatheringBean.getCustname())){
            mPayName.setText(gatheringBean.getCustname());
        }
        // The amount dialog opens on every creation, and nothing is charged until it is confirmed.
        showMoneySetting();
    }

    @Override
    public void onFinished(String result) {
        if (TextUtils.isEmpty(result)){
            AppUtil.showLongToast(this,getResources().getString(R.string.common_server_back_null));
        }else {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                json.optString("msg");
                if (code.equals("0")){
                    json.optString("custname");
                    json.optString("account");
                    json.optString("amount");
                    json.optString("qcode");
                    json.optString("cash");
                }else {
                    AppUtil.showLongToast(this,getResources().getString(R.string.scan_gathering_bind_error));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Confirm leaves for MainActivity whether or not a result has arrived.
            case R.id.btn_confirm:
                Intent intent = new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.scan_gathering_setting:
               showMoneySetting();
                break;
        }
    }

    /**
     * showMoneySetting
     */
    private void showMoneySetting(){
        // Each call builds a new dialog and input, so edit always refers to the one currently
        // shown. A rejected charge calls this again.
        dialogFactory = new DialogFactory();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edite_text,null);
        edit = (EditText) view.findViewById(R.id.edt_input_money);
        edit.addTextChangedListener(new ScanGatheringResultActivity.EditTextListener());
        // The user cannot dismiss this dialog. The left button exits to MainActivity and the right
        // one submits.
        dialogFactory.getUnCancelEditTextDialog(this,view,getResources().getString(R.string.scan_gathering_setting_money), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFactory.dismissDialog();
                Intent intent = new Intent(ScanGatheringResultActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, getString(R.string.scan_exit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String money = edit.getText().toString().trim();
                // Empty text or exactly "0" is refused with a toast and the dialog stays open;
                // "0.00" passes this check.
                if(TextUtils.isEmpty(money) || money.equals("0")){
                    AppUtil.showLongToast(ScanGatheringResultActivity.this,getResources().getString(R.string.buy_haibi_input_more_than_zero));
                }else {
                    float temp;
                    try {
                        temp = Float.valueOf(money);
                    } catch (NumberFormatException e) {
                        AppUtil.showLongToast(ScanGatheringResultActivity.this,getResources().getString(R.string.scan_gathering_error));
                        // Returning here also keeps the dialog open for another try.
                        return;
                    }
                    // The amount is converted to hundredths and rounded, so "12.5" gives "1250".
                    String tempInt = Math.round(100*temp)+"";
                    // The dialog closes before the request, so a failed reply opens a fresh dialog
                    // through showMoneySetting.
                    dialogFactory.dismissDialog();

                    // 开始请求网络修改
                    JSONObject json = new JSONObject();
                    try {
                        json.put("cmd","chargepayqrcode");
                        // The charge targets the bean's qcode, the same code the status poll
                        // checks.
                        json.put("qcode",gatheringBean.getQcode());
                        json.put("phone",account);
                        json.put("token",token);
                        json.put("amount",tempInt);
                        new HttpAsyncTask("https://pay.operator.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                            @Override
                            public void onFinished(String result) {
                                if (!TextUtils.isEmpty(result)){
                                    try {
                                        JSONObject json = new JSONObject(result);
                                        String code = json.optString("code");
                                        if ("0".equals(code)){
                                            // The amount is displayed once the server accepts it.
                                            mMoney.setText("$"+money);
                                            // Polling begins only after a successful charge, and
                                            // its first check runs 4 seconds later.
                                            startForResult();
                                        }else {
                                            AppUtil.showLongToast(ScanGatheringResultActivity.this,getResources().getString(R.string.scan_gathering_error));
                                            showMoneySetting();
                                        }
                                    } catch (JSONException e) {
                                        // A malformed reply is only logged: the dialog is not
                                        // reopened and no polling starts.
                                        e.printStackTrace();
                                    }
                                }else {
                                    AppUtil.showLongToast(ScanGatheringResultActivity.this,getResources().getString(R.string.scan_gathering_error));
                                    showMoneySetting();
                                }
                            }
                        },ScanGatheringResultActivity.this).execute();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Cancel-first, so at most one check is queued. Unlike the other screen, it schedules even
     * with an empty uuid; checkOrder then ignores that, which ends the chain, as it does once the
     * screen is finishing.
     */
    private synchronized void startForResult() {
        if (null != mRunnable) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        mRunnable = new Runnable() {
            @Override
            public void run() {
                checkOrder(uuid);
            }
        };
        // Each check is posted to the main thread after 4000 ms and reads uuid when it runs.
        mHandler.postDelayed(mRunnable, 4000);

    }

    private void checkOrder(String orderID) {
        // The finishing guard ends the chain once the screen closes, because no request is sent
        // and nothing reschedules.
        if (!isFinishing() && !TextUtils.isEmpty(orderID)) {
            JSONObject object = new JSONObject();
            try {
                object.put("cmd", "scanpayqrcode");
                object.put("qcode", orderID);
                object.put("phone",DatabaseManager.getInstance(this).getUserName());
                object.put("token",DatabaseManager.getInstance(this).getUserToken());
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(this, "Json error!");
                return;
            }

            RequestManager.getInstance().startVolley(Request.Method.POST, "https://pay.operator.example/rqInvokeController", object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Unlike the other screen, a null reply or a missing status ends polling
                        // in the failure state. get throws when the key is absent, which reaches
                        // the catch.
                        if (response == null || null == response.get("status")) {
                            setError();
                        } else {
                            String status = response.getString("status");
                            // Status "3" means success and "-1" means failure, and both end the
                            // chain. "2" or any other value checks again in 4 seconds.
                            if ("3".equals(status)) {
                                // A success reply without paymethod throws here and is shown as a
                                // failure.
                                String method = response.getString("paymethod");
                                setSuccess(method);
                            }else if("2".equals(status)){
                                startForResult();
                            }else if("-1".equals(status)){
                                setError();
                            }else {
                                startForResult();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        setError();
                    }
                }
            }, -1, "ActivityMakeQR::checkOrder");
        }
    }

    /**
     * The payment method text from the reply is shown in the type field.
     */
    private void setSuccess(String method){
        mPayResult.setVisibility(View.VISIBLE);
        mType.setText(method);
        mPayResult.setImageResource(R.mipmap.icon_change_succeed);
        mResult.setText(R.string.scan_pay_succeed);
    }

    /**
     * Shows the failure icon and text. Polling has already stopped, since nothing reschedules
     * after this call.
     */
    private void setError(){
        mPayResult.setVisibility(View.VISIBLE);
        mResult.setText(R.string.scan_pay_fail);
        mPayResult.setImageResource(R.mipmap.icon_change_fail);
    }

    private void setNoEnough(){
        mPayResult.setVisibility(View.VISIBLE);
        mResult.setText(R.string.scan_pay_fail);
        mPayResult.setImageResource(R.mipmap.icon_change_fail);
    }

    /**
     * EditTextListener
     */
    private class EditTextListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            //s输入框中原来的内容
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //s输入框中改变后的字符串信息
            //start输入框中改变后的字符串的起始位置
            //before输入框中改变前的字符串的位置 默认为0
            //count输入框中改变后的一共输入字符串的数量

            if (s == null || s.length() <= 0) {
                return;
            }
            // Keeps at most two digits after the first dot: "7.891" becomes "7.89", ".555" becomes
            // ".55", and text without a dot is left alone.
            int posDot = s.toString().indexOf(".");
            if (posDot <= 0) {
                if (posDot == 0) {
                    int length = s.length() - 1;
                    if (length - posDot > 2) {
                        edit.setText(s.subSequence(0, posDot + 3));
                        edit.setSelection(edit.getText().length());
                    }
                    return;
                } else {
                    return;
                }
            }
            if (s.length() - 1 - posDot <= 2) {
                return;
            }
            // The trimmed text re-enters this watcher but passes the length check and stops there;
            // the cursor is then moved to the end.
            edit.setText(s.subSequence(0, posDot + 3));
            edit.setSelection(edit.getText().length());
        }

        @Override
        public void afterTextChanged(Editable s) {
            //s the new text
        }
    }
}
