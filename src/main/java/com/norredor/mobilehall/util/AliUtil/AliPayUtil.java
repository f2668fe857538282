package com.norredor.mobilehall.util.AliUtil;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import org.json.JSONObject;

/**
 * Pays an order of the zfbPayNew answer through the Alipay payment SDK and tells the user the
 * outcome.
 */
public class AliPayUtil {

    /** Result codes of the payment SDK. */
    private static final String STATUS_PAID = "9000";
    private static final String STATUS_PROCESSING = "8000";
    private static final String STATUS_CANCELLED = "6001";

    private final Activity mActivity;

    public AliPayUtil(Activity activity) {
        mActivity = activity;
    }

    /** The SDK blocks while it pays, so it runs on a worker thread. */
    public void pay(JSONObject order) {
        final String orderInfo = order.optString("orderinfo");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String status = resultStatus(new PayTask(mActivity).pay(orderInfo));
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.showLongToast(mActivity, mActivity.getString(message(status)));
                    }
                });
            }
        }).start();
    }

    /** Takes the status code out of the SDK result text "resultStatus={...};memo={...};result={...}". */
    private static String resultStatus(String result) {
        final String key = "resultStatus={";
        int start = result == null ? -1 : result.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        int end = result.indexOf('}', start);
        return end < 0 ? null : result.substring(start, end);
    }

    private static int message(String status) {
        if (STATUS_PAID.equals(status)) {
            return R.string.alipay_success;
        } else if (STATUS_PROCESSING.equals(status)) {
            return R.string.alipay_processing;
        } else if (STATUS_CANCELLED.equals(status)) {
            return R.string.alipay_cancel;
        }
        return R.string.alipay_fail;
    }
}
