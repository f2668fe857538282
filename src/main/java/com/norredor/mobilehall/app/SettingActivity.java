/*
 * Settings screen that sends each option row to its own activity, switches the login row between
 * log in and log out, and runs a two-stage update check. Clicking the check-update row first asks
 * for external-storage write permission on API 23 and above. checkUpdate then posts a JSON request
 * through HttpAsyncTask, and onFinished compares the returned version code with the installed one.
 * It either shows the app's own update dialog or falls back to UmengUpdateAgent, whose result
 * arrives in onUpdateReturned. A content observer on the user table, registered in initView and
 * removed in onDestroy, reports login changes through mHandler, which relabels the login row.
 */
package com.norredor.mobilehall.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DBObserver;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.AnyEventType;
import com.norredor.mobilehall.update.UpdateInfo;
import com.norredor.mobilehall.update.UpdateService;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.UpdateUtil;
import com.norredor.mobilehall.widget.DialogFactory;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements
        View.OnClickListener, UmengUpdateListener, HttpAsyncTask.HttpListener {
    private RelativeLayout layoutCheckUpdate, layoutClear;
    // 升级提示框
    private DialogFactory mDialogFactory;
    private LinearLayout layoutProgressBar;
    private TextView txtLogin;
    private RelativeLayout layoutChangeAppLanguage;
    private RelativeLayout layoutAboutUs;
    /**
     * Filled by onFinished from the server reply and read by isNeedUpdate and showDialog, so those
     * two can only run after onFinished has parsed a reply with code "0".
     */
    private UpdateInfo updateInfo;
    /**
     * Version codes kept from the last comparison made in isNeedUpdate.
     */
    private String new_version;
    private String now_version;
    /**
     * Created and registered in initView; onDestroy checks it for null so unregistering is skipped
     * if it was never created.
     */
    private DBObserver observer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (observer != null) {
            // Unregisters so the content resolver stops holding this activity's observer and
            // handler once the activity is destroyed.
            getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroy();
    }

    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation only finishes, returning to whichever screen opened the settings.
                finish();
            }
        });

        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.setting_options));

        layoutCheckUpdate = (RelativeLayout) findViewById(R.id.layout_check_update);
        layoutClear = (RelativeLayout) findViewById(R.id.layout_clear);
        txtLogin = (TextView) findViewById(R.id.txt_login);
        layoutChangeAppLanguage = (RelativeLayout) findViewById(R.id.layout_change_app_language);
        layoutAboutUs = (RelativeLayout) findViewById(R.id.layout_about_us);
        layoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);

        layoutCheckUpdate.setOnClickListener(this);
        layoutClear.setOnClickListener(this);
        layoutChangeAppLanguage.setOnClickListener(this);
        layoutAboutUs.setOnClickListener(this);

        findViewById(R.id.layout_help).setOnClickListener(this);
        findViewById(R.id.layout_store_query).setOnClickListener(this);
        findViewById(R.id.layout_store_share).setOnClickListener(this);
        findViewById(R.id.layout_login).setOnClickListener(this);
        findViewById(R.id.layout_user_manager).setOnClickListener(this);
        findViewById(R.id.layout_member).setOnClickListener(this);
        findViewById(R.id.layout_reset_password).setOnClickListener(this);
        findViewById(R.id.layout_open_pre_user).setOnClickListener(this);
        // The progress overlay starts hidden and is shown only when an update check begins.
        layoutProgressBar.setVisibility(View.GONE);

        // The observer is given mHandler so user-table changes can relabel the login row;
        // notifyForDescendants is false, so only changes reported on exactly this URI are
        // observed.
        observer = new DBObserver(this, mHandler);
        this.getContentResolver().registerContentObserver(Uri.parse("content://com.evnotro.commonsec/user"), false, observer);
        // Sets the starting label from the current database state; later changes arrive through
        // mHandler.
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            txtLogin.setText(getResources().getString(R.string.setting_log_out));
        } else {
            txtLogin.setText(getResources().getString(R.string.setting_login));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_user_manager:
                // Signed-in users go straight to user management; otherwise the login screen opens
                // with MAIN_TO_BUTTON_EXTRA set to 11, whereas the login row below passes 5.
                if (DatabaseManager.getInstance(SettingActivity.this).checkUserExist()) {
                    startActivity(new Intent(mActivity,
                            UserManagerActivity.class));
                } else {
                    Intent intent = new Intent(mActivity,
                            LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 11);
                    startActivity(intent);
                }
                break;
            case R.id.layout_member:
                startActivity(new Intent(this, MemberActivity.class));
                break;
            case R.id.layout_check_update:
                // The overlay is shown before the permission check; requestExternalPermission
                // hides it again if it has to ask for the permission first.
                layoutProgressBar.setVisibility(View.VISIBLE);
                requestExternalPermission();
                break;
            case R.id.layout_login:
                // With a stored user the row acts as log out behind a confirmation dialog; without
                // one it opens the login screen.
                if (DatabaseManager.getInstance(SettingActivity.this)
                        .checkUserExist()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(
                            getResources().getString(
                                    R.string.dialog_login_out_yes_or_no))
                            .setTitle(
                                    getResources().getString(
                                            R.string.dialog_title))
                            .setPositiveButton(
                                    getResources().getString(
                                            R.string.dialog_confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Log-out order: dismiss the dialog, broadcast
                                            // CLEAR_USER_DATA, delete the stored user data, post a
                                            // "logout" AnyEventType on the default EventBus, then
                                            // finish.
                                            dialog.dismiss();
                                            // 初始化清除表
                                            Intent intent = new Intent();
                                            intent.setAction("CLEAR_USER_DATA");
                                            sendBroadcast(intent);
                                            DatabaseManager.getInstance(mActivity)
                                                    .deleteUserData();
                                            EventBus.getDefault().post(new AnyEventType("logout"));
                                            finish();
                                        }
                                    })
                            .setNegativeButton(
                                    getResources().getString(
                                            R.string.dialog_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                    builder.create().show();
                } else {
                    Intent loginIntent = new Intent(this, LoginActivityNew.class);
                    loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 5);
                    startActivity(loginIntent);
                }
                break;
            case R.id.layout_about_us:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.layout_help:
                Intent help = new Intent(this, ProgressWebViewActivity.class);
                // Help and store query share ProgressWebViewActivity and differ only in the
                // webview_type extra, the string form of an AppConstant.WEBTYPE value.
                help.putExtra("webview_type", AppConstant.WEBTYPE.APP_HELP.toString());
                startActivity(help);
                break;
            case R.id.layout_store_query:
                Intent query = new Intent(this, ProgressWebViewActivity.class);
                query.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE_QUERY.toString());
                startActivity(query);
                break;
            case R.id.layout_store_share:
                startActivity(new Intent(this, ShareActivity.class));
                break;
            case R.id.layout_change_app_language:
                Intent changeAppLanguageIntent = new Intent(this,
                        ChangeAppLanguageActivity.class);
                startActivity(changeAppLanguageIntent);
                break;
            case R.id.layout_reset_password:
                Intent resetPwdIntent = new Intent(this, ResetPasswordActivity.class);
                resetPwdIntent.putExtra("reset_pass_type", "reset_pass_type_login");
                startActivity(resetPwdIntent);
                break;
            case R.id.layout_open_pre_user:
                startActivity(new Intent(this, OpenPreDepositUserActivity.class));
                break;
        }
    }

    @Override
    public void onUpdateReturned(int updateStatus,
                                 UpdateResponse updateResponse) {
        // Callback for the fallback UmengUpdateAgent check started in onFinished; it hides the
        // overlay first, and a status outside 0 to 3 does nothing else.
        layoutProgressBar.setVisibility(View.GONE);
        switch (updateStatus) {
            case 0: // has update
                // Status 0 is the only case that shows an update dialog, which the agent builds
                // from updateResponse.
                UmengUpdateAgent.showUpdateDialog(this, updateResponse);
                break;
            case 1: // has no update
                AppUtil.showLongToast(this, getResources().getString(R.string.setting_no_update));
                break;
            case 2: // none wifi
                AppUtil.showLongToast(this, getResources().getString(R.string.setting_update_only_wifi));
                break;
            case 3: // time out
                AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
                break;
        }

    }

    private void checkUpdate() {
        // Without a network connection no request is made: the overlay is hidden and a
        // check-network toast shown, so neither onFinished nor onUpdateReturned will run.
        boolean netWorkState = NetUtil.checkNetStatus(this);
        if (netWorkState) {
            try {
                // The request body names the package and the checkApk command; this activity is
                // passed as the HttpListener, so the reply arrives in onFinished.
                JSONObject json = new JSONObject();
                json.put("pkg", "com.norredor.mobile");
                json.put("cmd", "checkApk");

                new HttpAsyncTask("https://updates.example/rqInvokeController", json, this, this)
                        .execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            layoutProgressBar.setVisibility(View.GONE);
            AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
        }
    }

    @Override
    public void onFinished(String result) {
        // A null or empty result only hides the overlay and leaves a blank UpdateInfo; no fallback
        // check runs in that case.
        layoutProgressBar.setVisibility(View.GONE);
        updateInfo = new UpdateInfo();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject response = new JSONObject(result);
                // Only code "0" is treated as a usable reply; any other code, and unparsable JSON
                // in the catch below, falls back to UmengUpdateAgent with the same settings.
                if (response.optString("code").equals("0")) {
                    String versioncode = response.optString("versioncode");
                    String remark = response.optString("remark");
                    String url = response.optString("url");
                    String versionname = response.optString("versionname");

                    updateInfo.setUrl(url);
                    updateInfo.setDescription(remark);
                    updateInfo.setVersion(versioncode);
                    updateInfo.setVersionName(versionname);

                    // The app's own dialog appears only when the server's version code is higher
                    // than the installed one; otherwise the agent is consulted as a second source.
                    if (isNeedUpdate()) {
                        showDialog();
                    } else {
                        UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi－Fi接入情况下才进行自动提示更新。开发者如果需要在移动网络下也进行自动提示更新，可以调用UmengUpdateAgent.setUpdateOnlyWifi(false);
                        // With auto popup off, the agent reports to onUpdateReturned, which
                        // decides what to show.
                        UmengUpdateAgent.setUpdateAutoPopup(false);
                        UmengUpdateAgent.setUpdateListener(this); // 设置升级监听
                        UmengUpdateAgent.setDeltaUpdate(false); // 不使用增量升级。
                        UmengUpdateAgent.update(this); // 调用升级
                    }
                } else {
                    UmengUpdateAgent.setUpdateOnlyWifi(false); // 目前我们默认在Wi－Fi接入情况下才进行自动提示更新。开发者如果需要在移动网络下也进行自动提示更新，可以调用UmengUpdateAgent.setUpdateOnlyWifi(false);
                    UmengUpdateAgent.setUpdateAutoPopup(false);
                    UmengUpdateAgent.setUpdateListener(this); // 设置升级监听
                    UmengUpdateAgent.setDeltaUpdate(false); // 不使用增量升级。
                    UmengUpdateAgent.update(this); // 调用升级
                }
            } catch (JSONException e) {
                e.printStackTrace();
                UmengUpdateAgent.setUpdateOnlyWifi(false);
                UmengUpdateAgent.setUpdateAutoPopup(false);
                UmengUpdateAgent.setUpdateListener(this); // 设置升级监听
                UmengUpdateAgent.setDeltaUpdate(false); // 不使用增量升级。
                UmengUpdateAgent.update(this); // 调用升级
            }
        }
    }

    public void showDialog() {
        mDialogFactory = new DialogFactory();
        // Builds the update dialog with the new version name appended to the title string and the
        // server remark as its body; the first click listener starts the download and the second
        // only dismisses.
        mDialogFactory.getUpdateDialog(this, 8, getResources().getString(
                R.string.update_version_new_version)
                        + updateInfo.getVersionName(), updateInfo
                        .getDescription(),
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Stores the checkbox state as the string "true" or "false" through
                        // UpdateUtil.setUpdate.
                        if (isChecked) {
                            UpdateUtil.setUpdate(getApplication(), "true");
                        } else {
                            UpdateUtil.setUpdate(getApplication(), "false");
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands the download URL from updateInfo to UpdateService with the app
                        // name "seashop", then dismisses the dialog; the download runs in the
                        // service, not here.
                        Intent intent = new Intent(SettingActivity.this, UpdateService.class);
                        intent.putExtra("Key_App_Name", "seashop");
                        intent.putExtra("Key_Down_Url", updateInfo.getUrl());
                        startService(intent);
                        mDialogFactory.dismissDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogFactory.dismissDialog();
                    }
                });

    }

    /**
     * Both versions are parsed with Integer.valueOf, so they must be decimal integer strings; a
     * server versioncode of "12" against an installed "11" returns true, while equal codes return
     * false.
     */
    public boolean isNeedUpdate() {
        new_version = updateInfo.getVersion();
        now_version = UpdateUtil.getNowVersion(this);
        return (Integer.valueOf(new_version)) > (Integer.valueOf(now_version));
    }

    /**
     * Receives messages from the DBObserver created in initView; for what 1, obj holds a Boolean
     * where true relabels the row as log out in font_color_9 and false as log in in font_color_8,
     * and other what values go straight to super.
     */
    final private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    boolean rst = (Boolean) (msg.obj);
                    if (rst) {
                        layoutProgressBar.setVisibility(View.GONE);
                        txtLogin.setText(getResources().getString(R.string.setting_log_out));
                        txtLogin.setTextColor(getResources().getColor(R.color.font_color_9));
                    } else {
                        layoutProgressBar.setVisibility(View.GONE);
                        txtLogin.setText(getResources().getString(R.string.setting_login));
                        txtLogin.setTextColor(getResources().getColor(R.color.font_color_8));
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 申请写外部存储的权限
     */
    private void requestExternalPermission() {
        // Runtime permission requests exist only from API 23; on earlier versions the check goes
        // straight to checkUpdate.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(SettingActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 must match the case in onRequestPermissionsResult; the overlay is
                // hidden while the system dialog is up and shown again only if the permission is
                // granted.
                ActivityCompat.requestPermissions(SettingActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                layoutProgressBar.setVisibility(View.GONE);
            } else {
                checkUpdate();
            }
        } else {
            checkUpdate();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant the overlay returns and the check runs; on denial a toast says the
                    // permission is needed and no check runs.
                    layoutProgressBar.setVisibility(View.VISIBLE);
                    checkUpdate();
                } else {
                    AppUtil.showLongToast(this, getResources().getString(R.string.write_external_storage_permission));
                }
            }
        }
    }
}
