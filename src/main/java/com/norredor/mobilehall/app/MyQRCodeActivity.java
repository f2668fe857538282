/*
 * Asks the server to create an order for the signed-in user, draws the returned qrcode value into
 * a QR image file on a worker thread, and shows that image. It then polls the order status every 4
 * seconds until a result sends the user elsewhere or closes the screen. Polling is a chain: each
 * poll's reply calls startForResult to schedule the next poll. uuid, mRunnable and mPaused are
 * shared between the polling chain and onResume/onPause, which stop and restart it. Any failure to
 * create the code shows a toast and closes the activity.
 */
package com.norredor.mobilehall.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.io.RequestManager;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.CommonDialogView;
import com.norredor.mobilehall.util.FileUtil;
import com.norredor.mobilehall.util.Log;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.QRCodeUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyQRCodeActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    private Toolbar toolBar;
    private TextView mTitle;
    private ViewGroup mProgressBar;

    private ImageView mQRCode;
    private Context mContext;

    /**
     * Created on the main thread, so delayed polls and their UI work run there.
     */
    private Handler mHandler = new Handler();
    /**
     * The one pending poll, if any; startForResult and onPause cancel it before replacing or
     * clearing it, so at most one poll is queued.
     */
    private Runnable mRunnable = null;
    private String TAG = "MyQRCodeActivity";

    /**
     * Empty until the server returns a QR value, which keeps startForResult from scheduling polls
     * before then.
     */
    private String uuid;

    /**
     * Set by onPause and cleared by onResume; startForResult will not schedule while it is true.
     */
    private boolean mPaused = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_qr_code);
        // Passed as the context of HttpAsyncTask in requestOrder.
        mContext = this;
        findViewById();
        init();
    }

    private void findViewById() {
        toolBar = (Toolbar) findViewById(R.id.car_refuel_title);
        mTitle = (TextView) findViewById(R.id.tool_bar_title);
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
        mQRCode = (ImageView) findViewById(R.id.image_qr_code);
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
    }

    private void init() {

        // Sent before the toolbar is set up; the reply arrives asynchronously in onFinished.
        requestOrder();

        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyQRCodeActivity.this.finish();
            }
        });

        mTitle.setText(R.string.my_qrcode);
    }

    private void requestOrder() {
        // Without a network connection only a toast is shown: the screen stays open with no code
        // and no polling.
        if (NetUtil.checkNetStatus(this)) {// 判断是否联网

            try {
                mProgressBar.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                // The order is created for the stored user name and token; onFinished receives the
                // reply through this activity as HttpListener.
                json.put("cmd", "createmultipleorder");
                json.put("phone",
                        DatabaseManager.getInstance(this).getUserName());
                json.put("token",
                        DatabaseManager.getInstance(this).getUserToken());
                new HttpAsyncTask("https://service.example/rqInvokeController", json,
                        this, mContext).execute();

            } catch (JSONException e1) {
                e1.printStackTrace();
            }

        } else {
            AppUtil.showLongToast(MyQRCodeActivity.this,
                    getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    @Override
    public void onFinished(String result) {
        // Only code "0" with a non-empty qrcode leads to an image. Every other path, including a
        // thrown exception, goes to showError, which closes the screen.
        mProgressBar.setVisibility(View.GONE);
        if (result != null && !TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                json.optString("msg");
                if (code.equals("0")) {
                    // getString throws when qrcode is absent; the catch below turns that into
                    // showError.
                    final String uuid = json
                            .getString("qrcode");
                    // A timestamp in the name gives each generated image its own file.
                    final String filePath = FileUtil.getFileRoot(this)
                            + File.separator + "qr_" + System.currentTimeMillis()
                            + ".jpg";
                    if (!TextUtils.isEmpty(uuid)) {
                        // Stored before the worker starts so startForResult, run after drawing,
                        // finds a non-empty value.
                        this.uuid = uuid;
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                // Encodes a small JSON object holding the value under "uuid" into
                                // an 800x800 image, passing the app logo bitmap, and writes it to
                                // filePath.
                                boolean ret = QRCodeUtil.createQRImage("{\"uuid\":\"" + uuid + "\"}",
                                        800, 800, BitmapFactory
                                                .decodeResource(getResources(),
                                                        R.mipmap.icon_logo),
                                        filePath);
                                // If writing fails nothing else happens: the progress bar is
                                // already hidden, no image is shown and no poll is scheduled.
                                if (ret) {

                                    // View updates must run on the UI thread; startForResult here
                                    // starts the first poll.
                                    runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            startForResult();
                                            mQRCode.setImageBitmap(BitmapFactory
                                                    .decodeFile(filePath));
                                        }
                                    });
                                }
                            }
                        }).start();
                    } else {
                        showError();
                    }
                } else {
                    showError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                showError();
            }
        } else {
            showError();
        }
    }

    /**
     * Every call shown passes no message, so the generic order-failure toast is shown. Both
     * branches then close the activity.
     */
    private void showError(String... msg) {
        if (msg == null || msg.length == 0) {
            AppUtil.showLongToast(
                    this,
                    getResources().getString(R.string.car_refuel_order_fail));
        } else {
            AppUtil.showLongToast(MyQRCodeActivity.this, msg.toString());
        }
        finish();
    }


    /**
     * 隔段时间后重新请求查询订单
     */
    private synchronized void startForResult(){
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        // On the first onResume uuid is still empty, so nothing is scheduled; the first poll comes
        // from the image callback instead.
        if (!TextUtils.isEmpty(uuid) && !mPaused) {
            mRunnable = new Runnable() {
                @Override
                public void run()
                {
                    checkOrder(uuid);

                }
            };
            mHandler.postDelayed(mRunnable, 4000);
        }
    }

    /** 查询订单完成 */
    private void checkOrder(final String qRCodeContent) {
        // A JSON build failure shows a toast and returns without rescheduling, which ends the
        // polling chain.
        if (!TextUtils.isEmpty(qRCodeContent)) {
            JSONObject tOrder = new JSONObject();
            try {
                tOrder.put("cmd", "querymultipleorder");
                tOrder.put("qrcode", qRCodeContent);
                tOrder.put("phone",
                        DatabaseManager.getInstance(this).getUserName());
                tOrder.put("token", DatabaseManager.getInstance(this)
                        .getUserToken());

            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(MyQRCodeActivity.this, "Json error!");
                return;
            }
            // POSTs querymultipleorder through Volley; onResponse either navigates, shows a
            // dialog, or calls startForResult to keep polling.
            RequestManager.getInstance().startVolley(Method.POST,
                    "https://service.example/rqInvokeController", tOrder,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // Matches only when code is the string "0". Any other code shows
                                // the server's msg in a dialog that closes the screen on confirm,
                                // and polling stops.
                                if ("0".equals(response.get("code"))) {
                                    String type = null;
                                    if (response != null
                                            && response.get("type") != null) {
                                        type = response.getString("type");
                                    }
                                    // Type "1" with money of 1 or more opens the refuel order
                                    // using the stored uuid; money 0 keeps polling. A type other
                                    // than "1", "2" or "3" matches no branch, so no next poll is
                                    // scheduled.
                                    if ("1".equals(type)) {// 加油
                                        // 处理加油
                                        if (response != null
                                                && response.get("money") != null) {
                                            Log.i("response",
                                                    response.toString());
                                            if (response.getInt("money") >= 1) {
                                                // 有余额，直接支付
                                                startCarRefuelOrderPay(uuid);
                                            } else {
                                                startForResult();
                                            }
                                        } else {
                                            startForResult();
                                        }
                                    } else if ("2".equals(type)) {// 会员
                                        // 处理会员
                                        if (response != null && response.get("status") != null) {
                                            String status = response.getString("status");
                                            // Status "1" and "2" show the success and failure
                                            // dialogs and end polling; any other status polls
                                            // again.
                                            if("1".equals(status)){
                                                startMemberSuccess();
                                            }else if("2".equals(status)){
                                                startMemberFail();
                                            }else{
                                                startForResult();
                                            }

                                        }else{
                                            startForResult();
                                        }
                                    } else if ("3".equals(type)) {// 支付
                                        // 处理支付
                                        if (response != null && response.get("status") != null) {
                                            String status = response.getString("status");
                                            // The pay-confirm screen receives the qcode from the
                                            // reply, not the stored uuid.
                                            String uuid = response.getString("qcode");
                                            if ("2".equals(status)) {
                                                startPayConfirm(uuid);
                                            } else {
                                                startForResult();
                                            }
                                        }else{
                                            startForResult();
                                        }
                                    }
                                } else {
                                    CommonDialogView.show(mActivity,
                                            response.getString("msg"),
                                            new CommonDialogView.DialogClickListener() {
                                                @Override
                                                public void doConfirm() {
                                                    finish();
                                                }
                                            }, false, false, "", "");
                                }
                            } catch (JSONException e) {
                                // A parse error in the reply is treated as "not finished yet" and
                                // keeps polling.
                                startForResult();
                            }
                        }
                    }, -1, "ActivityMakeQR::checkOrder");
        }

    }

    /**
     * Finishes after starting the order screen, so Back does not return to this code and no
     * further poll is scheduled.
     */
    private void startCarRefuelOrderPay(String QRCodeCotent) {
        Intent intent = new Intent(this, CarRefuelOrderDetailNewActivity.class);
        intent.putExtra("CAPTURE_CODE_PRODUCT",
                QRCodeCotent);
        startActivity(intent);
        finish();
    }

    /**
     * Polling is not rescheduled; confirming the dialog closes the screen.
     */
    private void startMemberSuccess() {
        CommonDialogView.show(this, getString(R.string.member_success),
                new CommonDialogView.DialogClickListener() {
                    @Override
                    public void doConfirm() {
                        MyQRCodeActivity.this.finish();
                    }
                }, false, false, "", "");
    }

    /**
     * Same as startMemberSuccess, with the failure text.
     */
    private void startMemberFail() {
        CommonDialogView.show(this, getString(R.string.member_fail),
                new CommonDialogView.DialogClickListener() {
                    @Override
                    public void doConfirm() {
                        MyQRCodeActivity.this.finish();
                    }
                }, false, false, "", "");
    }

    /**
     * Like startCarRefuelOrderPay: starts PayConfirmActivity with the code and closes this screen.
     */
    private void startPayConfirm(String QRCodeCotent) {
        Intent intent = new Intent(this, PayConfirmActivity.class);
        intent.putExtra("CAPTURE_CODE_PRODUCT",
                QRCodeCotent);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {

        super.onResume();
        // Cleared before startForResult so the chain resumes after a pause; with no code yet,
        // nothing is scheduled.
        mPaused = false;
        startForResult();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A poll already in flight can still reply and call startForResult, but this flag keeps it
        // from queueing another poll while paused.
        mPaused = true;
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }
}
