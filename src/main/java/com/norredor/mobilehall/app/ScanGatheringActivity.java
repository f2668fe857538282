/*
 * Shows a collection QR code for the logged-in user and watches for it being paid. Startup posts a
 * createpayqrcode request. The reply's qcode is stored in uuid, drawn as an 800x800 image with the
 * app logo on a worker thread, and shown on the UI thread, which also starts polling. Polling
 * posts searchpayqrcode every 4 seconds through a Handler until a reply has status "2", which
 * opens PayConfirmActivity. onPause stops polling and onResume restarts it. The amount dialog
 * sends changeqrcode, whose reply replaces uuid and redraws the code, so later checks follow the
 * new code.
 */
package com.norredor.mobilehall.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.io.RequestManager;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.FileUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.QRCodeUtil;
import com.norredor.mobilehall.widget.DialogFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码收款
 */
public class ScanGatheringActivity extends BaseActivity implements View.OnClickListener,HttpAsyncTask.HttpListener {
    private ImageView mBack,mQRCode;
    private TextView mTitle,mSettingMoney,mNumber,mMoney,mName;
    private Context mContext;
    /**
     * Holds the qcode from the latest successful create or change reply. The poll reads it each
     * time it runs, and so do the worker threads that draw the image. It stays null until the
     * first reply, which keeps startForResult from scheduling anything.
     */
    private String uuid;
    /**
     * Raw trimmed text from the amount dialog. It is shown with a "$" prefix only after a change
     * request succeeds and its image is drawn.
     */
    private String money;
    private EditText edit;
    private DialogFactory dialogFactory;
    private RelativeLayout mProgressBar;//网络加载
    /**
     * Main-thread handler holding at most one pending status check, tracked through mRunnable so
     * it can be removed.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = null;
    /**
     * True between onPause and onResume; startForResult schedules nothing while it is set.
     */
    private boolean mPaused = false;

    private ReceiveBroadCast receiveBroadCast;
    private String  TAG = "ScanGatheringActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_gathering);
        mContext = this;
        // Views must be bound before init, because init's request and text updates use them.
        findViewById();
        init();
    }

    /**
     * find
     */
    private void findViewById(){
        mBack = (ImageView) findViewById(R.id.imv_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.tool_bar_title);
        mSettingMoney = (TextView) findViewById(R.id.scan_gathering_setting);
        mSettingMoney.setText(getResources().getString(R.string.scan_gathering_setting_money));
        mSettingMoney.setOnClickListener(this);
        mNumber = (TextView) findViewById(R.id.tv_number);
        mMoney = (TextView) findViewById(R.id.tv_money);
        mName = (TextView) findViewById(R.id.tv_name);
        mQRCode = (ImageView) findViewById(R.id.img_qrcode);
        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);


    }

    private void init(){
        requestOrder();
        // Both the stored phone (getUserName) and the display name go through FileUtil.addPrivacy
        // with 3 and 3 before display.
        mNumber.setText(FileUtil.addPrivacy(DatabaseManager.getInstance(this).getUserName(),3,3));
        mName.setText(FileUtil.addPrivacy(DatabaseManager.getInstance(this).getUserUserName(),3,3));
        mTitle.setText(R.string.setting_scan_gathering);
    }

    /**
     * 请求 订单
     */
    private void requestOrder(){
        // Without a network nothing is sent and only a toast appears. No code is drawn and polling
        // never starts, because uuid stays null.
        if (NetUtil.checkNetStatus(this)){
            // The overlay is hidden only in onFinished.
            mProgressBar.setVisibility(View.VISIBLE);
            try {
                JSONObject json = new JSONObject();
                json.put("cmd","createpayqrcode");
                json.put("phone",DatabaseManager.getInstance(this).getUserName());
                json.put("token",DatabaseManager.getInstance(this).getUserToken());

                // This activity is passed as the listener, so the reply comes back to onFinished.
                new HttpAsyncTask("https://pay.operator.example/rqInvokeController",json,this,mContext).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            AppUtil.showLongToast(this,getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    @Override
    public void onFinished(String result) {
        // Hidden first so that every reply path, failures included, removes the overlay.
        mProgressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(result)){
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                json.optString("msg");
                // Only code "0" counts as success. Any other code, an empty body, malformed JSON
                // or a missing qcode (getString throws) ends in showError.
                if (code.equals("0")){
                    uuid = json.getString("qcode");
                    // Each image gets a new file name from the current time in milliseconds under
                    // FileUtil.getFileRoot, so a redraw never writes over the path being shown.
                    final String filePath = FileUtil.getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
                    if (!TextUtils.isEmpty(uuid)){
                        uuid = uuid;
                        // Image creation runs off the UI thread; only the view update and the
                        // start of polling are posted back with runOnUiThread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean success = QRCodeUtil.createQRImage(uuid, 800, 800,BitmapFactory.decodeResource(getResources(),R.mipmap.icon_logo), filePath);
                                // When createQRImage returns false nothing further happens: no
                                // image, no message and no polling.
                                if (success){
                                    ScanGatheringActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Starts the 4-second poll now that uuid holds the
                                            // code; startForResult drops any earlier pending check
                                            // first.
                                            startForResult();
                                            mQRCode.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                        }
                                    });
                                }
                            }
                        }).start();
                    }else {
                        showError();
                    }
                }else {
                    showError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }

        }else {
            showError();
        }
    }

    /**
     * 请求修改
     * @param tempInt
     */
    private void setMoneyRequest(String tempInt){
        // tempInt is the amount in hundredths from the dialog, and the current uuid is sent with
        // it as qcode. Unlike the first request, this one uses no network check and no overlay.
        try {
            JSONObject json = new JSONObject();
            json.put("cmd","changeqrcode");
            json.put("phone",DatabaseManager.getInstance(this).getUserName());
            json.put("token",DatabaseManager.getInstance(this).getUserToken());
            json.put("amount",tempInt);
            json.put("qcode",uuid);
            new HttpAsyncTask("https://pay.operator.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                @Override
                public void onFinished(String result) {
                    // An empty reply shows the server-empty toast rather than showError.
                    if (TextUtils.isEmpty(result)){
                        AppUtil.showLongToast(ScanGatheringActivity.this,getResources().getString(R.string.common_server_back_null));
                    }else {
                        try {
                            JSONObject json = new JSONObject(result);
                            String code = json.optString("code");
                            json.optString("msg");
                            if (code.equals("0")){
                                // The reply's qcode replaces uuid, so the poll and any later
                                // change use the new code.
                                uuid = json.getString("qcode");
                                final String filePath = FileUtil.getFileRoot(ScanGatheringActivity.this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
                                if (!TextUtils.isEmpty(uuid)){
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            boolean success = QRCodeUtil.createQRImage(uuid, 800, 800,BitmapFactory.decodeResource(getResources(),R.mipmap.icon_logo), filePath);
                                            if (success){
                                                ScanGatheringActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        startForResult();
                                                        // money still holds the dialog text, so "12.5" is
                                                        // shown as "$12.5" rather than as the hundredths
                                                        // value 1250.
                                                        mMoney.setText("$"+money);
                                                        mQRCode.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }else {
                                    showError();
                                }
                            }else {
                                showError();
                            }
                        } catch (JSONException e) {
                            // Parse errors in this reply are only logged and no message is shown.
                            e.printStackTrace();
                        }
                    }
                }
            },this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载失败
     */
    private void showError(String... msg){
        // Every call in this class passes no argument, so the fixed failure string is what
        // appears.
        if(msg == null || msg.length == 0){
            AppUtil.showLongToast(this,getResources().getString(R.string.scan_gathering_detail_fail));

        }else {
            AppUtil.showLongToast(this,msg.toString());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon and the amount label are registered with this listener.
        switch (v.getId()){
            case R.id.imv_back:
                finish();
                break;
            case R.id.scan_gathering_setting:
                // A new DialogFactory and input view are built on each tap, so edit always points
                // at the input of the dialog now open.
                dialogFactory = new DialogFactory();
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_edite_text,null);
                edit = (EditText) view.findViewById(R.id.edt_input_money);
                // The watcher keeps at most two digits after the decimal point.
                edit.addTextChangedListener(new ScanGatheringActivity.EditTextListener());
                dialogFactory.getEditTextDialog(this,view,getResources().getString(R.string.scan_gathering_setting_money), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; money and the displayed amount keep their
                        // earlier values.
                        dialogFactory.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The display is cleared when the amount is empty or exactly "0". In that
                        // case no request is sent. Otherwise it is set once the new code is drawn.
                        money = edit.getText().toString().trim();

                        if(TextUtils.isEmpty(money) || money.equals("0")){
                            mMoney.setText("");
                        }else {
                            // The value is converted to hundredths and rounded to the nearest int,
                            // so "12.5" gives 1250. Only the text "0" is filtered, so "0.00" is
                            // still sent.
                            try {
                                float temp = Float.valueOf(money);
                                String  tempInt = Math.round(100*temp)+"";
                                setMoneyRequest(tempInt);
                            } catch (NumberFormatException e) {
                                showError();
                            }
                        }
                        // The dialog closes in every case, including a parse failure, and before
                        // any reply arrives.
                        dialogFactory.dismissDialog();
                    }
                });
                break;
        }

    }

    /**
     * Cancels first, so at most one check is ever pending. It is called from onResume, after each
     * image is drawn, and from each poll reply that is not a payment. Because it returns early
     * while paused or when there is no code, a reply that arrives after onPause ends the chain.
     */
    private synchronized void startForResult() {
        if (null != mRunnable) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        if(!mPaused && !TextUtils.isEmpty(uuid)){
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    checkOrder(uuid);
                }
            };
            // The check runs 4000 ms later on the main thread and reads the uuid field at that
            // moment.
            mHandler.postDelayed(mRunnable, 4000);
        }
    }

    private void checkOrder(String orderID) {
        if (!TextUtils.isEmpty(orderID)) {
            JSONObject object = new JSONObject();
            try {
                object.put("cmd", "searchpayqrcode");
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
                        // A reply without "status" makes get throw, which reaches the catch and
                        // also reschedules. A null, malformed or not-yet-paid reply therefore
                        // simply polls again.
                        if (response == null || null == response.get("status")) {
                            startForResult();
                        } else {
                            String status = response.getString("status");
                            // This local shadows the field, so the reply's qcode, not the polled
                            // one, is handed on.
                            String uuid = response.getString("qcode");
                            // Status "2" is the only value that stops the chain, because
                            // startPayConfirm does not reschedule. Polling resumes only through
                            // onResume when this screen returns to the front.
                            if ("2".equals(status)) {
                                startPayConfirm(uuid);
                            } else {
                                startForResult();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        startForResult();
                    }
                }
            }, -1, "ActivityMakeQR::checkOrder");
        }
    }

    private void startPayConfirm(String uuid) {
        Intent intent = new Intent(this, PayConfirmActivity.class);
        // The code is passed under the CAPTURE_CODE_PRODUCT extra key.
        intent.putExtra("CAPTURE_CODE_PRODUCT", uuid);
        startActivity(intent);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Cleared before startForResult, which would otherwise return without scheduling. On the
        // first resume uuid is still null, so nothing is queued until the first image is drawn.
        mPaused = false;
        startForResult();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPaused = true;

        // Drops the queued check while the activity is paused. A check already sent does not
        // queue another one when its reply arrives.
        if (null != mRunnable) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * 广播接收者
     */
    private class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra("data");
            try {
                new JSONObject(content);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Limits the amount to two decimal places by trimming the text in place.
     */
    class EditTextListener implements TextWatcher {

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
            // Only the first dot counts, and everything after it is treated as the fraction.
            int posDot = s.toString().indexOf(".");
            if (posDot <= 0) {
                // A leading dot is cut to three characters, so ".123" becomes ".12".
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
            // This counts the characters after the dot: "12.34" has 2 and is kept, while "12.345"
            // has 3 and is cut to "12.34" below.
            if (s.length() - 1 - posDot <= 2) {
                return;
            }
            // setText fires this watcher again, but the shortened text has two decimals and
            // returns at the check above, so there is no loop. The cursor is then moved to the
            // end.
            edit.setText(s.subSequence(0, posDot + 3));
            edit.setSelection(edit.getText().length());
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
