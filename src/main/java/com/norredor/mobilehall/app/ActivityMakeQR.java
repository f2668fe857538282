/*
 * Creates a payment order on the server, shows the order id as a QR code with a logo, then polls
 * the server until the order reaches a final status and passes the result on. generateOrder sends
 * the create request; on success it calls makeCode to draw the code and then startForResult, which
 * schedules the first check four seconds later. Each checkOrder reply either starts mIntent and
 * finishes, or, while status is "0", re-posts the same Runnable after two seconds. mOrderID and
 * mRunnable are shared by these steps, and onStop and onPostResume pause and restart the polling.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.tools.SysTools;
import com.norredor.mobilehall.entity.PayResult;
import com.norredor.mobilehall.io.RequestManager;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.QRCodeUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityMakeQR extends BaseActivity{
    private final int IMAGE_HALFWIDTH = 800;
    /** The logo icon. */
    private Bitmap mBmpLogo;
    private ImageView mImageView;
    /**
     * Built in makeCode and filled and started in checkOrder, so makeCode must run before the
     * first poll answers.
     */
    private Intent mIntent;
    /*定时器*/
    private Handler mHandler = new Handler();
    /**
     * The pending poll task; it stays null until startForResult first runs, and onPostResume tests
     * it to decide whether to restart polling.
     */
    private Runnable mRunnable = null;

    /**
     * Server id of the order created by generateOrder; every poll sends it back as "uuid".
     */
    private String mOrderID = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_qr_code);

        initView();

    }

    private void initView() {
        generateOrder();
    }

    /**
     * Sends a "gsordernew" command for an amount of 1, using the "intent_user" extra as both
     * business code and phone. A JSON build failure shows a toast and returns before any request
     * is sent.
     */
    private void generateOrder(){
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "gsordernew");
            object.put("businesscode", getIntent().getStringExtra("intent_user"));
            object.put("phone", getIntent().getStringExtra("intent_user"));
            object.put("amount", 1);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showLongToast(this,"Json error!");
            return;
        }

        RequestManager.getInstance().startVolley(1, AppConstant.app_addr
                , object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            String code = null;
                            String msg = null;
                            // If a field is missing, getString throws and the later fields stay
                            // null; a null code fails the "0" test, so the else branch shows msg.
                            try{
                                code = response.getString("code");
                                msg = response.getString("msg");
                                mOrderID = response.getString("uuid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Only code "0" counts as success. The QR code is drawn first so that
                            // mIntent exists before startForResult lets a poll use it.
                            if ("0".equals(code)) {
                                makeCode("0", mOrderID);
                                startForResult();
                            } else {
                                AppUtil.showLongToast(ActivityMakeQR.this, msg);
                            }
                        }
                    }
                }, -1, "ActivityMakeQR::generateOrder");
    }

    /**
     * Draws the QR code for order and prepares mIntent; generateOrder passes "0" as amount.
     */
    private void makeCode(String amount, String order) {
        String time = SysTools.date2str(SysTools.getCurrentTime(), "yyyy/MM/dd HH:mm:ss");
        /*jason*/
        JSONObject object = new JSONObject();
        try {
            object.put("time", time);
            object.put("order", order);
            object.put("business", getIntent().getStringExtra("intent_user"));
            object.put("amount", amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mBmpLogo = BitmapFactory.decodeResource(super.getResources(), R.mipmap.ic_client);
        mImageView = (ImageView) findViewById(R.id.image_qr_code);
        // Only the order id is encoded, at 800 by 800 pixels, with the client icon passed as the
        // logo.
        Bitmap bmpQR = QRCodeUtil.createHaveLogoQRCode(order, 800, 800, mBmpLogo);
        mImageView.setImageBitmap(bmpQR);

        mIntent = new Intent(ActivityMakeQR.this, PayResult.class);

    }

    /**
     * Asks the server for the state of orderID with "gsbusinessorder". Every field read below must
     * be present: a missing one shows the missing-field toast and ends polling, because nothing
     * posts mRunnable again.
     */
    private void checkOrder(String orderID){
        JSONObject object = new JSONObject();
        try {
            object.put("cmd", "gsbusinessorder");
            object.put("uuid", orderID);
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtil.showLongToast(this,"Json error!");
            return;
        }

        RequestManager.getInstance().startVolley(1, AppConstant.app_addr
                , object, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            String time;
                            String amount;
                            String money;
                            String uuid;
                            String status;
                            String businessname;
                            String phone;
                            String createtime;
                            String code;
                            String msg;
                            try{
                                time = response.getString("finishtime");
                                amount = response.getString("amount");
                                money = response.getString("money");
                                uuid = response.getString("uuid");
                                status = response.getString("status");
                                businessname = response.getString("businessname");
                                phone = response.getString("phone");
                                createtime = response.getString("createtime");

                                code = response.getString("code");
                                msg = response.getString("msg");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                AppUtil.showLongToast(ActivityMakeQR.this, getString(R.string.car_trans_missing_field));
                                return;
                            }

                            // A code that is empty or not "0" shows msg and also ends polling.
                            if (TextUtils.isEmpty(code) || !code.equals("0")) {
                                AppUtil.showLongToast(ActivityMakeQR.this, msg);
                            } else if (status.equals("1") || status.equals("2") || status.equals("3")) {   //成功
                                mIntent.putExtra("finishtime", time);
                                mIntent.putExtra("amount", amount);
                                mIntent.putExtra("money", money);
                                mIntent.putExtra("uuid", uuid);
                                mIntent.putExtra("status", status);
                                mIntent.putExtra("businessname", businessname);
                                mIntent.putExtra("phone", phone);
                                mIntent.putExtra("createtime", createtime);
                                mIntent.putExtra("code", code);
                                mIntent.putExtra("msg", msg);
                                startActivity(mIntent);
                                finish();
                            } else if (status.equals("0")) {         //未完成，继续查询
                                mHandler.postDelayed(mRunnable, 2000);
                            }

                        }
                    }
                }, -1, "ActivityMakeQR::checkOrder");
    }

    /**
     * Removes any queued poll before creating a fresh Runnable, so the old task cannot fire after
     * the new one is posted. The first check runs 4000 ms later.
     */
    private synchronized void startForResult() {
        if(mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }

        mRunnable = new Runnable() {
            public void run() {
                checkOrder(mOrderID);
            }
        };

        mHandler.postDelayed(mRunnable, 4000);
    }

    /**
     * Drops the queued poll while the screen is not visible; a reply that is already on its way
     * can still post mRunnable again when it arrives.
     */
    protected void onStop() {
        super.onStop();
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Restarts polling on return to the foreground only when a poll task exists, which is only
     * after an order was created successfully.
     */
    protected void onPostResume() {
        super.onPostResume();
        if(null != mRunnable) {
            startForResult();
        }
    }

    private String formatAmount(String amount) {
        String integer = amount;
        String npoint = "00";

        int point = amount.indexOf(".");
        
        if (-1 == point) {
        	
        } else {
        	integer = amount.substring(0, point);
        	int n = amount.length() - point -1;
        	if (n > 0) {
        		npoint = amount.substring(point+1, amount.length());
        		if (1 == n) {
        			npoint += "0";
        		} else if (2 < n) {
        			npoint = npoint.substring(0, 2);
        		}
        	}
        }
        
        if (integer.equals("0")) {
        	integer = "";
        }

		return integer+npoint;
	}
}
