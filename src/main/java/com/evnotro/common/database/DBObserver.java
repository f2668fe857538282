/*
 * Reacts to a content change by checking again whether a complete local user is stored, and
 * reports the answer to the given handler.
 */
package com.evnotro.common.database;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class DBObserver extends ContentObserver {

    private Context mContext;
    private Handler mHandler;
    public static final int DATABASE_CHECK = 0x01;

    public DBObserver(Context context, Handler handler) {
        super(handler);
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        // 检查本地用户是否存在，并将结果发送给handler
        if (DatabaseManager.getInstance(mContext).checkUserExist()) {
            // The Boolean result travels as the message obj under the what code DATABASE_CHECK.
            mHandler.obtainMessage(DATABASE_CHECK, true).sendToTarget();
        } else {
            mHandler.obtainMessage(DATABASE_CHECK, false).sendToTarget();
        }
    }
}
