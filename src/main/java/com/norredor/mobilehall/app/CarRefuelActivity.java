/*
 * Creates a refuel order on the server, draws the returned order uuid as an 800x800 QR image with
 * the app logo, then polls the order until it shows money. requestOrder starts from onCreate
 * through init, and the reply arrives in onFinished. On success, a background thread writes the
 * image to a timestamped jpg and hands back to the UI thread, which shows it and starts polling.
 * startForResult, checkOrder and the Volley listener form a loop that reposts one check every four
 * seconds, gated by mActive, which onResume and onPause toggle. A failed or unusable create-order
 * reply shows a toast and closes the screen.
 */
package com.norredor.mobilehall.app;

import android.content.BroadcastReceiver;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.io.RequestManager;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.FileUtil;
import com.norredor.mobilehall.util.Log;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.QRCodeUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CarRefuelActivity extends BaseActivity implements HttpAsyncTask.HttpListener {

    private Toolbar toolBar;
    private ReceiveBroadCast receiveBroadCast;
    /**
     * Set to the activity itself in onCreate and passed to HttpAsyncTask as its context.
     */
    private Context mContext;
    private ViewGroup mProgressBar;
    private TextView mTitle;
    private ImageView mQRCode;

    /**
     * Runs the delayed status checks on the thread that created the activity, so each check starts
     * on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The one pending status check, kept so startForResult and onPause can cancel it before
     * posting again or leaving.
     */
    private Runnable mRunnable = null;
    /**
     * True only between onResume and onPause; startForResult posts nothing while it is false, so
     * polling stops while the screen is hidden.
     */
    private boolean mActive = false;
    /**
     * Null until onFinished receives a uuid, so the startForResult call in the first onResume
     * posts nothing and polling waits for the QR image.
     */
    private String uuid;
    private String TAG = "CarRefuelActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_qr_code);

        mContext = this;

        findViewById();
        setListener();
        // init sends the create-order request before the toolbar is set up; the answer comes later
        // in onFinished.
        init();
    }

    private void findViewById() {
        toolBar = (Toolbar) findViewById(R.id.car_refuel_title);
        mTitle = (TextView) findViewById(R.id.tool_bar_title);
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
        mQRCode = (ImageView) findViewById(R.id.image_qr_code);
        mProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
    }

    private void setListener() {

    }

    private void init() {
        requestOrder();
        setSupportActionBar(toolBar);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTitle.setText(R.string.car_payment_qr_code);
    }

    /**
     * 向服务器请求生成订单。
     */
    private void requestOrder() {
        // Without a network connection no request is sent and the screen stays open with only a
        // toast.
        if(NetUtil.checkNetStatus(CarRefuelActivity.this)) {
            try {
                // Stays visible until onFinished hides it at its start.
                mProgressBar.setVisibility(View.VISIBLE);
                JSONObject json = new JSONObject();
                json.put("cmd", "plateordernew");
                json.put("phone", DatabaseManager.getInstance(this).getUserName());
                json.put("token", DatabaseManager.getInstance(this).getUserToken());
                new HttpAsyncTask("https://api.example/rqInvokeController", json, this, mContext).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    /**
     * A missing "uuid" key makes getString throw, and the catch below turns that into showError
     * like the other failed cases.
     */
    @Override
    public void onFinished(String result) {
        mProgressBar.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                String msg = response.optString("msg");

                if (code.equals("0")) {
                    String uuid = response.getString("uuid");
                    // The millisecond timestamp gives each order its own file name, of the form
                    // qr_<millis>.jpg under FileUtil.getFileRoot.
                    final String filePath = FileUtil.getFileRoot(this) + File.separator
                            + "qr_" + System.currentTimeMillis() + ".jpg";

                    if (!TextUtils.isEmpty(uuid)) {
                        // Stored before the image exists so startForResult, reached later from the
                        // UI-thread callback, can read it.
                        this.uuid = uuid;
                        // QR encoding and file writing run off the UI thread; views are touched
                        // only inside runOnUiThread.
                        new Thread(new Runnable() {
                            public void run() {
                                boolean flag = false;
                                flag = QRCodeUtil.createQRImage(
                                        uuid,
                                        800, 800,
                                        BitmapFactory.decodeResource(CarRefuelActivity.this.getResources(), R.mipmap.icon_logo),
                                        filePath);

                                if (flag) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Polling starts only once the QR image is ready, and
                                            // it still needs mActive; if the screen was paused
                                            // meanwhile, the next onResume starts it instead.
                                            startForResult();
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
     * With no arguments msg is an empty varargs array, and every call in this class passes none,
     * so the default order-failure text is shown; the activity then finishes.
     */
    private void showError(String... msg) {
        if(msg == null || msg.length == 0) {
            AppUtil.showLongToast(this, getResources().getString(R.string.car_refuel_order_fail));
        } else {
            AppUtil.showLongToast(this, msg.toString());
        }
        this.finish();
    }

    /**
     * 每隔一段时间向服务器请求订单状态。
     */
    private synchronized void startForResult() {
        // Cancels any queued check first so at most one is pending, whether called from onResume,
        // the QR callback or a previous response.
        if(mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        if(mActive && !TextUtils.isEmpty(uuid)) {
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    checkOrder(uuid);
                }
            };
            // Each reply that shows no money calls back here, giving one request roughly every
            // four seconds plus round-trip time.
            mHandler.postDelayed(mRunnable, 4000);
        }
    }

    /**
     * 查询车辆订单信息。
     * @param orderID
     *           车辆加油订单唯一编号
     */
    private void checkOrder(String orderID) {
        // An empty id sends nothing and posts nothing, which ends the polling loop.
        if(!TextUtils.isEmpty(orderID)) {
            JSONObject object = new JSONObject();
            try {
                object.put("cmd", "driverqueryorder");
                object.put("uuid", orderID);
                object.put("phone", DatabaseManager.getInstance(this).getUserName());
                object.put("token", DatabaseManager.getInstance(this).getUserToken());
            } catch (JSONException e) {
                e.printStackTrace();
                // Returns without rescheduling, so polling stops on this error.
                AppUtil.showLongToast(this, "Json error!");
                return;
            }
            RequestManager.getInstance().startVolley(
                    Request.Method.POST, "https://api.example/rqInvokeController",
                    object, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply without a "money" key counts as not yet paid and
                                // schedules another check.
                                if(response != null && ( response.opt("money") != null ) ) {
                                    Log.i("response", response.toString());
                                    // Example: money 0 posts another check; money 1 or more opens
                                    // the order screen and posts none, so polling only restarts
                                    // from a later onResume with the same uuid.
                                    if(response.getInt("money") >= 1) {
                                        startCarRefuelOrderPay(uuid);
                                    } else {
                                        startForResult();
                                    }
                                } else {
                                    startForResult();
                                }
                            } catch (JSONException e) {
                                // A "money" value that is not an integer lands here and no further
                                // check is posted.
                                e.printStackTrace();
                            }
                        }
                    }, -1, "ActivityMakeQR::checkOrder");
        }
    }

    private void startCarRefuelOrderPay(String uuid) {
        Intent intent = new Intent(CarRefuelActivity.this, CarRefuelOrderDetailNewActivity.class);
        // Same extra key that CarRefuelOrderDetailActivity reads its uuid from.
        intent.putExtra("CAPTURE_CODE_PRODUCT", uuid);
        startActivity(intent);
    }

    private class ReceiveBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String data = intent.getStringExtra("data");
            try {
                JSONObject orderInfo = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Set before startForResult, which posts nothing while mActive is false.
        mActive = true;
        startForResult();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A request already in flight can still reach its listener; its startForResult call then
        // posts nothing because mActive is false.
        mActive = false;
        if(mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

}
