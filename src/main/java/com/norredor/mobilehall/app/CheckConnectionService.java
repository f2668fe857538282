/*
 * Watches for network connectivity for one bound activity and notifies it once a connection
 * appears. Binding starts a task on the shared AppExecutor that polls NetUtil in a tight loop
 * until it reports a connection. The task then sets the static isConnected flag, calls check() on
 * the activity registered through LocalBinder.setActivity, clears that registration and ends. A
 * client must therefore bind, take the LocalBinder and call setActivity before the loop finds a
 * connection; otherwise the toast branch runs instead of check().
 */
package com.norredor.mobilehall.app;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.evnotro.common.concurrent.AppExecutor;
import com.evnotro.common.util.NetUtil;
import com.norredor.mobilehall.util.AppUtil;

/**
 * 检查网络连接的服务
 *
 */
public class CheckConnectionService extends Service {

    public static final String SERVICE_ACTION = "CHECK_CONNECTION";

    private boolean mAllowRebind;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Set to true only in this class and never reset to false.
     */
    public static boolean isConnected;

    public class LocalBinder extends Binder{

        private BaseActivity mActivity;

        public CheckConnectionService getService() {
            return CheckConnectionService.this;
        }

        public void setActivity(BaseActivity activity) {
            this.mActivity = activity;
        }

        public BaseActivity getActivity() {
            return mActivity;
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("here", "here service onStartCommand running...");
        // START_REDELIVER_INTENT asks the system to restart the service with the last intent if
        // its process is killed; starting the service does not begin the polling, only binding
        // does.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.e("here", "here service onBind running...");
        checkConnection();
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // mAllowRebind keeps its default false, so the system is not asked to call onRebind on
        // later binds.
        return mAllowRebind;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public void onDestroy() {
        // 销毁线程池
        AppExecutor.getInstance().destroy();
    }

    private void checkConnection() {
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    if (NetUtil.checkNetStatus(CheckConnectionService.this)) {
                        isConnected = true;
                        LocalBinder tempBinder = (LocalBinder) mBinder;

                        if (tempBinder.getActivity() != null) {
                            tempBinder.getActivity().check();
                        } else {
                            AppUtil.showLongToast(CheckConnectionService.this, "CheckConnectionService have no activity");
                        }

                        // Because the registration is cleared after notifying, a later loop
                        // started by another onBind needs a fresh setActivity call.
                        tempBinder.setActivity(null);
                        break;
                    }
                }
            }
        });
    }
}
