/*
 * Drives the settings screen: each row either opens another activity or, for rows that need a
 * signed-in user, routes to LoginActivityNew with a distinct MAIN_TO_BUTTON_EXTRA value when no
 * user is stored. The login row's label follows the stored user; it is refreshed in initView and
 * onResume, and by mHandler when the DBObserver registered on the user content URI reports a
 * change. Checking for updates runs permission check, then a server request, then onFinished.
 * onFinished either shows the app's own update dialog or falls back to UmengUpdateAgent, whose
 * answer arrives in onUpdateReturned. Every path of that chain hides the progress bar again.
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

/**
 * @ClassName: MoreActivity
 * @Description:设置选项页面
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener, UmengUpdateListener,
		HttpAsyncTask.HttpListener {
	/** 檢查更新 */
	private RelativeLayout layoutCheckUpdate;
	/** 切換用戶 */
	private RelativeLayout layoutUserManager;
	/** 登錄或退出登錄 */
	private RelativeLayout layoutLogin;
	/** 我的会员 */
	private RelativeLayout layoutMember;
	/** 进度条 */
	private LinearLayout layoutProgressBar;
	/**
	 * Label of the login row; its text is switched between the log-in and log-out strings
	 * according to whether DatabaseManager reports a stored user.
	 */
	private TextView txtLogin;
	/**编辑按钮的点击区域 */
	private RelativeLayout layout_options;
	
	private RelativeLayout layoutClear;
	
	private String savefolder = "/mnt/innerDisk/";
	public static final String UPDATE_SAVENAME = "updateapk.apk"; // 保存的文件名称

	/**
	 * Created anew in each showDialog call; kept as a field so the dialog's button listeners can
	 * dismiss that same dialog.
	 */
	private DialogFactory mDialogFactory;
	/**
	 * Registered in initView and unregistered in onDestroy; it is set to null afterwards so a
	 * second unregister is never attempted.
	 */
	private DBObserver mDBObserver;
	/**
	 * Rebuilt on every onFinished call; isNeedUpdate and showDialog read the server's version,
	 * notes and download address from it.
	 */
	private UpdateInfo updateInfo;
	private String new_version; // 新版本版本号
	private String now_version; // 当前版本号

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initView();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Re-checked on every resume, because activities started from this screen (login, user
        // manager, logout) can change whether a user is stored.
        if (DatabaseManager.getInstance(this).checkUserExist()) {
            txtLogin.setText(getResources().getString(R.string.setting_log_out));
        } else {
            txtLogin.setText(getResources().getString(R.string.setting_login));
        }
    }

	@Override
	protected void onDestroy() {
		if (mDBObserver != null) {
			// Stops the observer from delivering further changes to mHandler once the activity is
			// gone.
			getContentResolver().unregisterContentObserver(mDBObserver);
			mDBObserver = null;
		}
		// Drops any queued observer message so handleMessage cannot touch the views of a destroyed
		// activity.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/**
	 * @Title: initView
	 * @Description: 绑定组件，控制 登录注册是否显示
	 */
	private void initView() {
		// 设置导航按钮
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);

		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 设置标题内容
		TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
		txtTetle.setText(getResources().getString(R.string.setting));
		
		// 获取登录界面的控件信息

		txtLogin = (TextView) findViewById(R.id.txt_login);
		
		layoutUserManager = (RelativeLayout) findViewById(R.id.layout_user_manager);
		layoutLogin = (RelativeLayout) findViewById(R.id.layout_login);
		layoutCheckUpdate = (RelativeLayout) findViewById(R.id.layout_check_update);
		layoutClear = (RelativeLayout) findViewById(R.id.layout_clear);
		layoutMember = (RelativeLayout) findViewById(R.id.layout_member);
		layout_options=(RelativeLayout)findViewById(R.id.layout_options);
		
		layoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
		
		layout_options.setOnClickListener(this);
		layoutLogin.setOnClickListener(this);
		layoutUserManager.setOnClickListener(this);
		layoutCheckUpdate.setOnClickListener(this);
		layoutClear.setOnClickListener(this);
		layoutMember.setOnClickListener(this);
		findViewById(R.id.layout_about_us).setOnClickListener(this);
		findViewById(R.id.layout_reset_password).setOnClickListener(this);
		findViewById(R.id.layout_open_pre_user).setOnClickListener(this);

		layoutProgressBar.setVisibility(View.GONE);
		
		// The observer is handed mHandler; mHandler acts only on messages whose what is 1 and
		// whose obj is a Boolean.
		mDBObserver = new DBObserver(this, mHandler);
		// Passing false for notifyForDescendants means changes under child URIs of this user URI
		// are not reported.
		getContentResolver().registerContentObserver(
				Uri.parse("content://com.evnotro.commonsec/user"), false,
				mDBObserver);
		
		// Sets the initial label here; onResume repeats the same check each time the screen
		// returns to the foreground.
		if (DatabaseManager.getInstance(this).checkUserExist()) {
			txtLogin.setText(getResources().getString(R.string.setting_log_out));
		} else {
			txtLogin.setText(getResources().getString(R.string.setting_login));
		}
	}

	@Override
	public void onClick(View v) {
		// Shared by the cases that gate on a stored user; with no user they all start
		// LoginActivityNew and differ only in the extra value (11, 12, 14, 5, 13).
		Intent intent;
		switch (v.getId()) {
			case R.id.layout_user_manager :
				if (DatabaseManager.getInstance(this)
						.checkUserExist()) {
					intent = new Intent(this,
							UserManagerActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(this,
							LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 11);
					startActivity(intent);
				}
				break;
			case R.id.layout_member:
				if (DatabaseManager.getInstance(this)
						.checkUserExist()) {
					intent = new Intent(this, MemberActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(this,
							LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 12);
					startActivity(intent);
				}
				break;
			case R.id.layout_check_update :
				// Shown before the permission check; requestExternalPermission hides it again when
				// it has to ask, and the update chain hides it once it finishes.
				layoutProgressBar.setVisibility(View.VISIBLE);
				requestExternalPermission();
				break;
			case R.id.layout_options :
				if (DatabaseManager.getInstance(this)
						.checkUserExist()) {
					intent = new Intent(this, SettingActivity.class);
					startActivity(intent);
				} else {
					intent = new Intent(this,
							LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 14);
					startActivity(intent);
				}
				break;
			case R.id.layout_login:
				if (DatabaseManager.getInstance(this)
						.checkUserExist()) {

					// Logout only happens after this confirmation; cancelling just closes the
					// dialog and leaves the user data in place.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(
							getResources().getString(R.string.dialog_login_out_yes_or_no))
							.setTitle(getResources().getString(R.string.dialog_title))
							.setPositiveButton(getResources().getString(R.string.dialog_confirm),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
											// Order on confirm: broadcast CLEAR_USER_DATA, delete
											// the stored user, post the logout event, then close,
											// so any event subscriber that queries DatabaseManager
											// already finds no user.
											Intent intent = new Intent();
											intent.setAction("CLEAR_USER_DATA");
											sendBroadcast(intent);
											DatabaseManager
													.getInstance(mActivity)
													.deleteUserData();
											EventBus.getDefault().post(new AnyEventType("logout"));
											finish();
										}
									})
							.setNegativeButton(getResources().getString(R.string.dialog_cancel),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
					
				} else {
					Intent loginIntent = new Intent(this,
							LoginActivityNew.class);
					loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 5);
					startActivity(loginIntent);
				}
				break;
			case R.id.layout_about_us:
				Intent aboutUsIntent = new Intent(this,AboutUsActivity.class);
				startActivity(aboutUsIntent);
				break;
			case R.id.layout_reset_password:
				Intent resetPwdIntent = new Intent(this,ResetPasswordActivity.class);
				// This entry needs no signed-in user; the extra tells ResetPasswordActivity which
				// reset flow to run.
				resetPwdIntent.putExtra("reset_pass_type", "reset_pass_type_login");
				startActivity(resetPwdIntent);
				break;
			case R.id.layout_open_pre_user:
				if (DatabaseManager.getInstance(this).checkUserExist()) {
					Intent openPreUserIntent = new Intent(this,
							OpenPreDepositUserActivity.class);
					startActivity(openPreUserIntent);
				} else {
					intent = new Intent(this,
							LoginActivityNew.class);
					intent.putExtra("MAIN_TO_BUTTON_EXTRA", 13);
					startActivity(intent);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		layoutProgressBar.setVisibility(View.GONE);
		switch (updateStatus) {
			case 0 : // has update
				// Needed because onFinished turns off the library's automatic popup, so the dialog
				// appears only when this listener shows it.
				UmengUpdateAgent.showUpdateDialog(this, updateInfo);
				break;
			case 1 : // has no update
				AppUtil.showLongToast(this,getResources().getString(R.string.setting_no_update));
				break;
			case 2 : // only wifi
				AppUtil.showLongToast(this,getResources().getString(R.string.setting_update_only_wifi));
				break;
			case 3 : // timeout
				AppUtil.showLongToast(this,getResources().getString(R.string.common_check_net_yes_or_no));
				break;
		}
	}


	/**
	 * Without a network connection it hides the progress bar and shows a toast. Otherwise it posts
	 * pkg and cmd=checkApk, and the reply comes back on onFinished through the HttpListener passed
	 * as this.
	 */
	private void checkUpdate(){
		if (NetUtil.checkNetStatus(this)) {// 判断是否联网
			try {
				JSONObject json = new JSONObject();
				json.put("pkg", "com.norredor.mobile");
				json.put("cmd", "checkApk");

				new HttpAsyncTask("https://service.example/rqInvokeController",
						json, this,this).execute();

			} catch (JSONException e1) {
				e1.printStackTrace();
			}

		} else {
			layoutProgressBar.setVisibility(View.GONE);
			AppUtil.showLongToast(MoreActivity.this,
					getResources().getString(R.string.common_check_net_yes_or_no));
		}

	}
	@Override
	public void onFinished(String result) {
		layoutProgressBar.setVisibility(View.GONE);
		JSONObject json;
		updateInfo = new UpdateInfo();
		if (result != null && !TextUtils.isEmpty(result)) {
			try {
				json = new JSONObject(result);
				// Example: code "0", versioncode "12" and an installed version of "10" make
				// isNeedUpdate return true, so the app's own dialog is shown instead of the
				// library check.
				if (json.optString("code").equals("0")) {
					String versioncode = json.optString("versioncode");
					String remark = json.optString("remark");
					String url = json.optString("url");
					String versionname = json.optString("versionname");// app真实版本
					updateInfo.setUrl(url);
					updateInfo.setDescription(remark);
					updateInfo.setVersion(versioncode);
					updateInfo.setVersionName(versionname);

					// 比较版本
					if (isNeedUpdate()) {
						showDialog();
					} else {
						// Allows checks on any network, disables the automatic popup so
						// onUpdateReturned decides what to show, registers this as listener,
						// requests full rather than delta packages, then starts the check.
						UmengUpdateAgent.setUpdateOnlyWifi(false);
						UmengUpdateAgent.setUpdateAutoPopup(false);//以后的版本更新不自动弹出
						UmengUpdateAgent.setUpdateListener(this);
						UmengUpdateAgent.setDeltaUpdate(false);  //全量更新
						UmengUpdateAgent.update(this);
					}
				} else {
					// Non-zero code: the same library check as the not-newer case.
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.setUpdateAutoPopup(false);//以后的版本更新不自动弹出
					UmengUpdateAgent.setUpdateListener(this);
					UmengUpdateAgent.setDeltaUpdate(false);  //全量更新
					UmengUpdateAgent.update(this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An unparseable reply also falls back to the library check.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);//以后的版本更新不自动弹出
				UmengUpdateAgent.setUpdateListener(this);
				UmengUpdateAgent.setDeltaUpdate(false);  //全量更新
				UmengUpdateAgent.update(this);
			}
		}
	}

	/**
	 * 更新对话框
	 */
	public void showDialog() {
		// A new factory per call overwrites the field, and the listeners below always dismiss
		// through that latest instance.
		mDialogFactory = new DialogFactory();
		mDialogFactory.getUpdateDialog(MoreActivity.this, 8,
				"最新版本："+updateInfo.getVersionName(), updateInfo.getDescription(),
				new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The checkbox choice is stored as the string "true" or "false" through
						// UpdateUtil.
						if (isChecked) {
							UpdateUtil.setUpdate(getApplication(), "true");
						} else {
							UpdateUtil.setUpdate(getApplication(), "false");
						}
					}
				},new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The download button hands the server's download address to
						// UpdateService, then closes the dialog; the cancel button only closes it.
						Intent intent = new Intent(MoreActivity.this,
								UpdateService.class);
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
	 * 判断是否要更新版本
	 * 
	 * @return boolean
	 */
	public boolean isNeedUpdate() {
		// Both versions are compared as integers, not as strings: "10" against "9" gives 10 > 9,
		// so true, while a string compare would order "10" first. Equal versions give false.
		new_version = updateInfo.getVersion();
		now_version = UpdateUtil.getNowVersion(MoreActivity.this);
		return ((Integer.valueOf(new_version)) > (Integer.valueOf(now_version)));
	}

	/**
	 * 请求外部存储写入权限
	 */
	private void requestExternalPermission(){
		// Runtime permission prompts exist only from API 23; below that the permission is granted
		// at install and the check runs directly.
		if (Build.VERSION.SDK_INT >= 23) {
			boolean hasPermission = (ContextCompat.checkSelfPermission(MoreActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
			if(!hasPermission){
				// Request code 0 matches case 0 in onRequestPermissionsResult, which restarts the
				// check only if the user grants the permission.
				ActivityCompat.requestPermissions(MoreActivity.this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						0);
				layoutProgressBar.setVisibility(View.GONE);
			}else{
				checkUpdate();
			}
		}else{
			checkUpdate();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		switch(requestCode){
			case 0:
				// grantResults can be empty when the permission interaction is interrupted, so
				// length is checked before index 0. The progress bar comes back because
				// requestExternalPermission hid it.
				if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					layoutProgressBar.setVisibility(View.VISIBLE);
					checkUpdate();
				}else{
					AppUtil.showLongToast(MoreActivity.this,
							getResources().getString(R.string.write_external_storage_permission));
				}
				break;
		}
	}

	/**
	 * Created during construction on the main thread, so observer messages are handled on the UI
	 * thread. Both branches of what == 1 hide the progress bar and set the login label from the
	 * Boolean.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1 :
					boolean rst = (boolean) msg.obj;
					if (rst) {
						layoutProgressBar.setVisibility(View.GONE);
						txtLogin.setText(getResources().getString(R.string.setting_log_out));
					} else {
						layoutProgressBar.setVisibility(View.GONE);
						txtLogin.setText(getResources().getString(R.string.setting_login));
					}
					break;
			}
			super.handleMessage(msg);
		}
	};
}
