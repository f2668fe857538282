/*
 * A broadcast receiver that resets the INSTALLED flag in the preference file that SeaDocStarter
 * reads, when the package named by SeaDocStarter.SEADOC_PACKNAME is removed.
 */
package com.norredor.mobilehall.app.plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class PackageRemovedReceiver extends BroadcastReceiver {

    private static final String TAG = PackageRemovedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri uri = intent.getData();
        // For package broadcasts the data URI has the form package:name, so its scheme-specific
        // part is the package name.
        String packageName = uri.getEncodedSchemeSpecificPart();
        Log.d(TAG, "onReceive: packageName -> " + packageName);
        if (SeaDocStarter.SEADOC_PACKNAME.equals(packageName)) {
            SharedPreferences sp = context.getSharedPreferences(SeaDocStarter.SP_TAG_SEADOC, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(SeaDocStarter.INSTALLED,false);
            // commit writes synchronously, before onReceive returns.
            editor.commit();
        }
    }
}
