/*
 * Shows a member QR code and waits for it to be scanned. On create it posts a qrcode command with
 * the stored user name and token. A code of "0" with a non-empty qcode stores that value in uuid,
 * draws it with the app logo into a timestamped JPEG on a worker thread, and shows the image. A
 * Handler then sends a query every 4 seconds until the server reports status 1 or 2, and each of
 * those opens a dialog that closes the screen. onPause cancels the pending query and onResume
 * schedules a new one, so polling runs only while the screen is visible.
 */
package com.norredor.mobilehall.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.io.RequestManager;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.CommonDialogView;
import com.norredor.mobilehall.util.FileUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.QRCodeUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity implements HttpAsyncTask.HttpListener {
    private Toolbar toolBar;
    private ViewGroup mProgressBar;
    private TextView mTitle;
    private ImageView mQRCode;
    private Context mContext;
    /**
     * Holds the qcode from the first reply. It stays null until that reply arrives, and
     * startForResult schedules nothing before then.
     */
    private String uuid;
    /**
     * Runs the delayed scan queries on the main thread. mRunnable is the one pending query, so
     * onPause can cancel it and startForResult can replace it.
     */
    private Handler mHandler = new Handler();
    private Runnable mRunnable = null;
    /**
     * Set in onPause and cleared in onResume. While it is true, startForResult schedules nothing.
     */
    private boolean mPaused = false;
    private String TAG = "CarRefuelActivity";
    private ReceiveBroadCast receiveBroadCast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_code);
        mContext = this;
        findViewById();
        setListener();
        init();
    }

    private void findViewById() {
        toolBar = (Toolbar) findViewById(R.id.member_title);
        mTitle = (TextView) findViewById(R.id.tool_bar_title);
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
        mQRCode = (ImageView) findViewById(R.id.member_qr_code);
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
    }

    private void setListener() {

    }


    /**
     * Starts the qrcode request, whose reply comes back through onFinished. It then sets up the
     * toolbar so its navigation button closes the screen.
     */
    private void init() {
        //request qrcode uuid
        requestOrder();
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MemberActivity.this.finish();
            }
        });
        mTitle.setText(R.string.member_title);
    }

    /**
     * With no network connection, only a toast is shown and no request is sent. Otherwise the
     * spinner stays visible until onFinished hides it.
     */
    private void requestOrder() {
        if (NetUtil.checkNetStatus(this)) {
            try {
                mProgressBar.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                json.put("cmd", "qrcode");
                json.put("phone", DatabaseManager.getInstance(this).getUserName());
                json.put("token", DatabaseManager.getInstance(this).getUserToken());
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, MemberActivity.this, mContext).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    /**
     * Handles the qrcode reply and hides the spinner first, so it is gone on every branch. Any of
     * these goes to showError, which closes the screen: an empty reply, a code other than "0", an
     * empty qcode, or any exception while parsing. getString throws when qcode is missing, so that
     * case also lands in the catch.
     */
    @Override
    public void onFinished(String result) {
        mProgressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                String msg  = json.optString("msg");
                if (code.equals("0")) {
                    String uuid = json.getString("qcode");
                    // The millisecond timestamp gives each generated image its own file name, for
                    // example qr_12345.jpg under the app's file root.
                    final String filePath = FileUtil.getFileRoot(this) + File.separator
                            + "qr_" + System.currentTimeMillis() + ".jpg";
                    if (!TextUtils.isEmpty(uuid)) {
                        this.uuid = uuid;
                        // Decoding the logo and drawing the 800 by 800 QR code run on a worker
                        // thread. Showing the image and starting the poll go back to the UI thread
                        // through runOnUiThread. If createQRImage reports failure, nothing is
                        // shown and no query is scheduled.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo);
                                boolean success = QRCodeUtil.createQRImage(uuid, 800, 800, logoBitmap, filePath);
                                if (success) {
                                    //execute create success
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Polling starts only once the image is ready. uuid
                                            // was set just before the thread started, which
                                            // startForResult requires.
                                            startForResult();
                                            mQRCode.setImageBitmap(BitmapFactory.decodeFile(filePath));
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
     * Every call in this class passes no arguments, so the generic generation-error string is
     * shown. The screen then closes.
     */
    private void showError(String... msg){
        if (msg == null || msg.length == 0) {
            AppUtil.showLongToast(this, getResources().getString(R.string.member_gennerate_error));
        } else {
            AppUtil.showLongToast(this, msg.toString());
        }
        finish();
    }

    /**
     * 查看等待
     */
    private synchronized void startForResult() {
        // Cancels any pending query before posting a new one. Calls from onResume, the first reply
        // and each poll therefore leave at most one query waiting. Nothing is posted while paused
        // or before uuid is known; otherwise checkOrder runs 4000 ms later.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        if (!mPaused && !TextUtils.isEmpty(uuid)) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    checkOrder(uuid);
                }
            };
            mHandler.postDelayed(mRunnable, 4000);
        }
    }

    /**
     * Sends one queryqrcode request for the given code as a POST through RequestManager. If the
     * JSON cannot be built, it shows a toast and returns without scheduling another query.
     */
    private void checkOrder(String orderID) {
        if (!TextUtils.isEmpty(orderID)) {
            JSONObject object = new JSONObject();
            try {
                object.put("cmd", "queryqrcode");
                object.put("qcode", orderID);
                object.put("phone", DatabaseManager.getInstance(this).getUserName());
                object.put("token", DatabaseManager.getInstance(this).getUserToken());
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(this, "Json error!");
                return;
            }
            RequestManager.getInstance().startVolley(Request.Method.POST, "https://ss.operator.example/rqInvokeController", object, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Status "1" ends polling with the success dialog and "2" ends it with the
                        // fail dialog. Any other status, a null response or a missing status
                        // schedules the next query through startForResult, 4 seconds later.
                        if (response != null && response.opt("status") != null) {
                            String status = response.getString("status");
                            if ("1".equals(status)) {
                                //扫描成功
                                startSuccess();
                            } else if ("2".equals(status)) {
                                //扫描失败
                                startFail();
                            } else {
                                //继续扫码
                                startForResult();
                            }
                        } else {
                            startForResult();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, -1, "ActivityMakeQR::checkOrder");
        }
    }

    /**
     * 成功提示
     */
    private void startSuccess(){
        // Shows the success message in a dialog whose confirm action finishes the activity.
        // startFail below does the same with the fail message.
        CommonDialogView.show(this, getString(R.string.member_success), new CommonDialogView.DialogClickListener() {
            @Override
            public void doConfirm() {
                finish();
            }
        }, false, false, "", "");
    }

    private void startFail(){
        CommonDialogView.show(this, getString(R.string.member_fail), new CommonDialogView.DialogClickListener() {
            @Override
            public void doConfirm() {
                finish();
            }
        }, false, false, "", "");
    }

    @Override
    public void onResume() {
        super.onResume();
        mPaused = false;
        // Restarts polling when the screen returns. On the first resume uuid is still null, so
        // nothing is scheduled yet.
        startForResult();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen paused before cancelling. A startForResult from a reply that arrives
        // while paused then posts nothing.
        mPaused = true;
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    private class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            try {
                JSONObject jsonObject = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
