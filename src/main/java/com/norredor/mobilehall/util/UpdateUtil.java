package com.norredor.mobilehall.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.base.Basic;
import com.norredor.mobilehall.update.UpdateInfo;
import com.norredor.mobilehall.update.UpdateService;
import com.norredor.mobilehall.widget.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a newer version of the app (cmd checkApk) and offers its download.
 */
public class UpdateUtil {

    /** Key of the user's "do not remind me" choice in the update dialog. */
    private static final String KEY_IGNORE_UPDATE = "ignore_update";

    /**
     * Checks for a newer version from the screen the user is on. {@code manual} is true when the
     * user asked for the check: then the "do not remind me" choice is not heeded and a missing
     * update is told.
     */
    public static void newCheckUpdate(final boolean manual) {
        final Activity activity = Basic.getActivity();
        if (activity == null
                || (!manual && "true".equals(DatabaseManager.getInstance(activity).getValue(KEY_IGNORE_UPDATE)))) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("pkg", "com.norredor.mobile");
            json.put("cmd", "checkApk");
            new HttpAsyncTask("https://updates.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                @Override
                public void onFinished(String result) {
                    UpdateInfo info = parse(result);
                    if (info != null && isNewer(info.getVersion(), getNowVersion(activity))) {
                        showDialog(activity, info);
                    } else if (manual) {
                        AppUtil.showLongToast(activity, activity.getString(R.string.setting_no_update));
                    }
                }
            }, activity).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static UpdateInfo parse(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject response = new JSONObject(result);
            if (!"0".equals(response.optString("code"))) {
                return null;
            }
            UpdateInfo info = new UpdateInfo();
            info.setUrl(response.optString("url"));
            info.setDescription(response.optString("remark"));
            info.setVersion(response.optString("versioncode"));
            info.setVersionName(response.optString("versionname"));
            return info;
        } catch (JSONException e) {
            return null;
        }
    }

    private static boolean isNewer(String version, String nowVersion) {
        try {
            return Integer.parseInt(version) > Integer.parseInt(nowVersion);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static void showDialog(final Activity activity, final UpdateInfo info) {
        if (activity.isFinishing()) {
            return;
        }
        final DialogFactory dialogFactory = new DialogFactory();
        dialogFactory.getUpdateDialog(activity, View.VISIBLE,
                activity.getString(R.string.update_version_new_version) + info.getVersionName(), info.getDescription(),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setUpdate(activity, String.valueOf(isChecked));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UpdateService.class);
                        intent.putExtra("Key_App_Name", "seashop");
                        intent.putExtra("Key_Down_Url", info.getUrl());
                        activity.startService(intent);
                        dialogFactory.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogFactory.dismissDialog();
                    }
                });
    }

    /** This app's version code, as text. */
    public static String getNowVersion(Context context) {
        try {
            return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Stores the "do not remind me" choice ("true" or "false") of the update dialog. */
    public static void setUpdate(Context context, String ignore) {
        DatabaseManager.getInstance(context).setKeyValueData(KEY_IGNORE_UPDATE, ignore);
    }
}
