/*
 * Activity that asks the server to order a coupon and then shows the resulting QR code. onCreate
 * binds the views, and init reads the stored account and token and the "id" extra. requestOrder
 * then posts an "ordercoupan" command through HttpAsyncTask, which hands the reply to onFinished.
 * On success with a non-empty uuid, a background thread draws a QR image of that uuid with the app
 * logo into a file, and the UI thread loads the file into the image view. Every failure path ends
 * in showError, which shows a toast and closes the activity.
 */
package com.norredor.mobilehall.app;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.FileUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.QRCodeUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class DiscountQRCodeActivity extends BaseActivity implements HttpAsyncTask.HttpListener {
    private Toolbar toolBar;
    private TextView mTitle;
    private String mAccount;
    private String mToken;
    private ViewGroup mProgressBar;
    private ImageView mQRCode;
    /**
     * Coupon id taken from the launching intent's "id" extra and sent to the server as coupan_id.
     */
    private String id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_qr_code);
        findViewById();
        init();
        // Must come after init, since the request reads mAccount, mToken and id.
        requestOrder();

    }

    private void findViewById() {
        toolBar = (Toolbar) findViewById(R.id.car_refuel_title);
        mTitle = (TextView) findViewById(R.id.tool_bar_title);
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
        mQRCode = (ImageView) findViewById(R.id.image_qr_code);
        mQRCode = (ImageView) findViewById(R.id.image_qr_code);
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
    }

    private void init() {
        mAccount = DatabaseManager.getInstance(this).getUserName();
        mToken = DatabaseManager.getInstance(this).getUserToken();
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DiscountQRCodeActivity.this.finish();
            }
        });
        mTitle.setText(R.string.discount_coupon);
        id = getIntent().getStringExtra("id");
    }

    private void requestOrder() {
        // Without a network only a toast is shown, and the progress layout is never made visible.
        if (NetUtil.checkNetStatus(this)) {
            try {
                mProgressBar.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                json.put("phone", mAccount);
                json.put("token", mToken);
                json.put("coupan_id", id);
                json.put("cmd", "ordercoupan");
                // This activity is the listener, so the reply arrives in onFinished.
                new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, this, mActivity).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    @Override
    public void onFinished(String result) {
        // Hidden first, so the progress layout goes away on every outcome, including failures.
        mProgressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                json.optString("msg");
                // optString gives "" for a missing code, which fails this test and leads to
                // showError.
                if (code.equals("0")) {
                    // getString throws when "uuid" is absent; the catch below turns that into
                    // showError.
                    final String uuid = json.getString("uuid");
                    // The timestamp gives each order its own file name, such as qr_ followed by
                    // the current milliseconds and .jpg, under the app's file root.
                    final String filePath = FileUtil.getFileRoot(this) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
                    if (!TextUtils.isEmpty(uuid)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The 800x800 image with the logo is drawn off the UI thread. Its
                                // payload is a small JSON object holding only the uuid, for
                                // example {"uuid":"abc"}.
                                boolean success = QRCodeUtil.createQRImage("{\"uuid\":\"" + uuid + "\"}", 800, 800, BitmapFactory.decodeResource(getResources(), R.mipmap.icon_logo), filePath);
                                if (success) {
                                    // Views may only be touched on the UI thread, so both the
                                    // image load and the error are posted back with runOnUiThread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mQRCode.setImageBitmap(BitmapFactory.decodeFile(filePath));
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showError();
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
     * Varargs let callers pass no message, in which case the fixed car_refuel_order_fail text is
     * shown. finish closes the screen in either case.
     */
    private void showError(String... msgTips) {
        if (msgTips == null || msgTips.length == 0) {
            AppUtil.showLongToast(this, getResources().getString(R.string.car_refuel_order_fail));
        } else {
            AppUtil.showLongToast(this, msgTips.toString());
        }
        finish();
    }

}
