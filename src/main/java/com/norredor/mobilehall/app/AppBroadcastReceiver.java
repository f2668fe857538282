/*
 * Deletes the stored user record when a broadcast with the CLEAR_USER_DATA action arrives and a
 * user exists.
 */
package com.norredor.mobilehall.app;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evnotro.common.database.DatabaseManager;

public class AppBroadcastReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        if(intentAction != null && intentAction.length() > 0
                && intentAction.equals(AppConstant.CLEAR_USER_DATA)){

            if(DatabaseManager.getInstance(context).checkUserExist()){
                ContentResolver resolver = context.getContentResolver();
                Uri uri = Uri.parse("content://com.evnotro.commonsec/user");
                // The selection "1=?" with the argument "1" is true for every row, so all user
                // rows behind the content URI are removed.
                resolver.delete(uri,"1=?",new String[]{"1"});
            }
        }
    }
}
