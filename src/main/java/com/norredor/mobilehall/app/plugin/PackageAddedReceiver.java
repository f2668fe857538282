package com.norredor.mobilehall.app.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

/**
 * Counterpart of PackageRemovedReceiver: marks the remote medical app as installed when it is.
 */
public class PackageAddedReceiver extends BroadcastReceiver {

    private static final String TAG = PackageAddedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        String packageName = uri.getEncodedSchemeSpecificPart();
        Log.d(TAG, "onReceive: packageName -> " + packageName);
        if (SeaDocStarter.SEADOC_PACKNAME.equals(packageName)) {
            SharedPreferences sp = context.getSharedPreferences(SeaDocStarter.SP_TAG_SEADOC, Context.MODE_PRIVATE);
            sp.edit().putBoolean(SeaDocStarter.INSTALLED, true).commit();
        }
    }
}
