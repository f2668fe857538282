/*
 * Opens a companion app if it is installed, and otherwise starts a download of it. start scans the
 * installed packages, then either launches the package through its launcher intent or, on a new
 * thread, posts a toast to the UI thread and starts UpdateService with the download extras.
 * copyToSd writes APK bytes to the external storage root and hands the file to the system
 * installer. One instance is kept for the latest Activity passed in.
 */
package com.norredor.mobilehall.app.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.norredor.mobilehall.update.UpdateService;
import com.norredor.mobilehall.util.AppUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class SeaDocStarter {

    private static final String TAG = SeaDocStarter.class.getSimpleName();

    /**
     * This preference file and key are shared with PackageRemovedReceiver, so renaming either one
     * stops the reset done there.
     */
    public static final String SP_TAG_SEADOC = "SeaDoc";
    public static final String INSTALLED = "INSTALLED";

    public static final String SEADOC_PACKNAME = "com.seatelgroup.seadoc";

    private static SeaDocStarter instance;

    private PackageAddedReceiver mPackageAddedReceiver = null;

    private final Activity mContext;

    private final SharedPreferences mSp;
    private boolean installed;

    /**
     * The cached instance is replaced whenever a different Activity is passed, so it always holds
     * the latest caller and reloads the INSTALLED flag at that point.
     */
    public static synchronized SeaDocStarter getInstance(Activity context) {
        if (instance == null || instance.mContext != context) {
            instance = new SeaDocStarter(context);
        }
        return instance;
    }

    private SeaDocStarter(Activity context) {
        mContext = context;
        mSp = mContext.getSharedPreferences(SP_TAG_SEADOC, Context.MODE_PRIVATE);
        installed = mSp.getBoolean(INSTALLED, false);
        Log.d(TAG, "SeaDocStarter: installed" + installed);
    }

    public synchronized void start () {

        // Whether the app is installed is decided by scanning the package list on each call, not
        // by the stored flag.
        if (isInstall() ) {

            openApp(mContext, SEADOC_PACKNAME);

        } else {

            // The toast is posted back to the UI thread because it touches the UI, while the
            // service start runs on the new thread.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            AppUtil.showLongToast(mContext, "正在下载，请耐心等候！");

                        }
                    });

                    SeaDocStarter.this.download();
                }
            }).start();

        }
    }


    /**
     * Scans every installed application and stops at the first match.
     */
    private boolean isInstall() {

        boolean install = false;
        PackageManager pm = mContext.getPackageManager();
        List<ApplicationInfo> packageInfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo packageInfo : packageInfos) {
            Log.d(TAG, "Installed package :" + packageInfo.packageName);
            if (SeaDocStarter.SEADOC_PACKNAME.equals(packageInfo.packageName)) {
                install = true;
                Log.d(TAG, "远程医疗已安装");
                break;
            }
        }
        return install;
    }

    private void download() {
        Intent intent = new Intent(mContext, UpdateService.class);
        intent.putExtra("Key_App_Name", "docStarter");
        intent.putExtra("Key_Down_Url", "https://apps.company.example/dl/app/app_1.0.8.apk");
        mContext.startService(intent);
    }

    public void copyToSd(byte[] response) {

        String targetApkPath = getApkSdPath("SeaDoc.apk");
        Log.d(TAG, "copyToSd: " + targetApkPath);

        if (targetApkPath == null) {
            Log.d(TAG, "targetApkPath NULL");
            return;
        }
        // An existing non-empty file is deleted before the new bytes are written.
        File file = new File(targetApkPath);
        if (file.exists() && file.length() > 0) {
            Log.d(TAG, "copyToSd: delete old file");
            file.delete();
        }

        // If the file cannot be opened or written, the stack trace is printed and no install
        // intent is sent.
        try (FileOutputStream fos = new FileOutputStream(targetApkPath)) {
            fos.write(response);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        i.setDataAndType(Uri.fromFile(new File(targetApkPath)),
                "application/vnd.android.package-archive");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);

    }

    /**
     * Returns null when external storage is not mounted, and copyToSd then stops; otherwise the
     * path is the file name placed at the storage root.
     */
    private String getApkSdPath(String fileName) {
        String targetApkPath = null;
        // Environment.getExternalStorageState() 获取内存存储状态
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {

            // 取得最外层公共目录 即SD卡根目录
            File sdDir = Environment.getExternalStorageDirectory();
            targetApkPath = sdDir + File.separator + fileName;
        }
        return targetApkPath;
    }

    /**
     * Returns false without starting anything when the package has no launch intent; otherwise it
     * adds the launcher category and starts the app.
     */
    public static boolean openApp(Context context, String packageName) {
        Log.d(TAG, "openApp");
        PackageManager manager = context.getPackageManager();
        Intent openAppIntent = manager.getLaunchIntentForPackage(packageName);
        if (openAppIntent == null) {
            return false;
        }
        openAppIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(openAppIntent);
        return true;
    }

}
