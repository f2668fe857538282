/*
 * Settings screen that routes each tapped row to another screen, gating several rows on whether a
 * user is stored locally in DatabaseManager. Resetting the payment password depends on a stored
 * account flag. The flag "-1" asks the user to open a pre-deposit account, "0" goes straight to
 * the reset, and any other value first queries the server and saves the flag it derives. The
 * update check runs in a fixed order: requestExternalPermission, then checkUpdate, then onFinished
 * for the server's reply. If the server reports a higher version code, the app's own dialog is
 * shown. Otherwise it falls back to UmengUpdateAgent, whose result arrives in onUpdateReturned.
 */
package com.norredor.mobilehall.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.update.UpdateInfo;
import com.norredor.mobilehall.update.UpdateService;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.UpdateUtil;
import com.norredor.mobilehall.widget.DialogFactory;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户管理中心
 * 
 */
public class UserManagerActivity extends BaseActivity implements
		View.OnClickListener , UmengUpdateListener , HttpAsyncTask.HttpListener{
	private RelativeLayout layoutUpdatePayPassword;
	private RelativeLayout layoutResetPassword;
	private RelativeLayout layoutUploadIDCard;
	private RelativeLayout mLayoutResetPayPassowrd;
	private RelativeLayout layoutOpenPreUser;
	private LinearLayout layoutProgressBar;//检查更新时的加载条

	/**
	 * Both versions are set by isNeedUpdate each time it compares them.
	 */
	private String new_version;
	private String now_version;

	/**
	 * Filled in onFinished and read later by isNeedUpdate, showDialog and the download button's
	 * handler.
	 */
	private UpdateInfo updateInfo;
	/**
	 * Kept as a field so the dialog's button handlers can dismiss the dialog they belong to.
	 */
	private DialogFactory mDialogFactory;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manager);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initView() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		// The toolbar's navigation icon just closes this screen.
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
		txtTetle.setText(getResources().getString(R.string.setting));
		layoutResetPassword = (RelativeLayout) findViewById(R.id.layout_reset_password);
		layoutUpdatePayPassword = (RelativeLayout) findViewById(R.id.layout_update_payment_password);
		mLayoutResetPayPassowrd = (RelativeLayout) findViewById(R.id.layout_reset_payment_password);
		layoutUploadIDCard = (RelativeLayout) findViewById(R.id.layout_upload_idcard);
		layoutOpenPreUser = (RelativeLayout) findViewById(R.id.layout_open_pre_user);
		
		layoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
		
		layoutUpdatePayPassword.setOnClickListener(this);
		layoutResetPassword.setOnClickListener(this);
		layoutOpenPreUser.setOnClickListener(this);
		mLayoutResetPayPassowrd.setOnClickListener(this);
		layoutUploadIDCard.setOnClickListener(this);
		findViewById(R.id.layout_member).setOnClickListener(this);
		findViewById(R.id.layout_check_update).setOnClickListener(this);
		findViewById(R.id.layout_login).setOnClickListener(this);
		findViewById(R.id.layout_about_us).setOnClickListener(this);
		findViewById(R.id.layout_help).setOnClickListener(this);
		findViewById(R.id.layout_store_query).setOnClickListener(this);
		findViewById(R.id.layout_store_share).setOnClickListener(this);
		findViewById(R.id.layout_change_app_language).setOnClickListener(this);
		
		// The bar starts hidden and is shown only while an update check runs.
		layoutProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_member:
			startActivity(new Intent(this, MemberActivity.class));
			break;
		case R.id.layout_check_update:// 检查更新
			// The bar is shown before the permission check; requestExternalPermission hides it
			// again if it must ask for permission.
			layoutProgressBar.setVisibility(View.VISIBLE);
			requestExternalPermission();
			break;
		case R.id.layout_login:// 退出登录
			// A stored user gets a logout confirmation, while no stored user means the tap opens
			// the login screen instead.
			if (DatabaseManager.getInstance(this).checkUserExist()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.dialog_login_out_yes_or_no))
						.setTitle(getResources().getString(R.string.dialog_title))
						// 确定退出当前账户
						.setPositiveButton(getResources().getString(R.string.dialog_confirm),new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,int which) {
											dialog.dismiss();
											Intent intent = new Intent();
											// This screen clears no data itself; it only sends the
											// "CLEAR_USER_DATA" broadcast for receivers of that
											// action and then finishes.
											intent.setAction("CLEAR_USER_DATA");
											sendBroadcast(intent);// 发送广播
											finish();
										}
									})
						.setNegativeButton(getResources().getString(R.string.dialog_cancel),new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
				builder.create().show();
			} else {
				Intent loginIntent = new Intent(this,
						LoginActivityNew.class);
				loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA",5);
				startActivity(loginIntent);
			}
			break;
		case R.id.layout_about_us:// 关于我们（关于xxx）
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.layout_help:// 帮助
			Intent help = new Intent(this, ProgressWebViewActivity.class);
			help.putExtra("webview_type",AppConstant.WEBTYPE.APP_HELP.toString());
			startActivity(help);
			break;
		case R.id.layout_store_query:// 门店查询
			Intent query = new Intent(this, ProgressWebViewActivity.class);
			query.putExtra("webview_type",AppConstant.WEBTYPE.APP_STORE_QUERY.toString());
			startActivity(query);
			break;
		case R.id.layout_store_share:// 分享
			startActivity(new Intent(this, ShareActivity.class));
			break;
		case R.id.layout_change_app_language://语言选择
			Intent changeAppLanguageIntent = new Intent(this,ChangeAppLanguageActivity.class);
			startActivity(changeAppLanguageIntent);
			break;
		case R.id.layout_reset_password:// 重置密码
			Intent resetPwdIntent = new Intent(this,ResetPasswordActivity.class);
			resetPwdIntent.putExtra("reset_pass_type","reset_pass_type_login");
			startActivity(resetPwdIntent);
			break;
		case R.id.layout_update_payment_password:// 更改支付密码
			Intent resetPayPwdIntent = new Intent(this,UpdatePaymentPasswordActivity.class);
			startActivity(resetPayPwdIntent);
			break;
		case R.id.layout_reset_payment_password:// 重置支付密码
			// Flag "-1" offers to open a pre-deposit account and returns without any request.
			if ("-1".equals(DatabaseManager.getInstance(this).getUserExist())) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getResources().getString(R.string.common_need_open_pre))
						.setTitle(getResources().getString(R.string.dialog_title))
						.setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,int which) {
										dialog.dismiss();
										Intent intent = new Intent(UserManagerActivity.this,OpenPreDepositUserActivity.class);
										startActivity(intent);
									}
								})
						.setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,int which) {
										dialog.dismiss();
									}
								});
				builder.create().show();
				return;
			}else if ("0".equals(DatabaseManager.getInstance(this).getUserExist())) {
				if (DatabaseManager.getInstance(this).checkUserExist()) {
					startActivity(new Intent(this,ResetPaymentPasswordFirstActivity.class));
				} else {
					Intent wifiIntent = new Intent(this,LoginActivityNew.class);
					wifiIntent.putExtra("MAIN_TO_BUTTON_EXTRA",15);
					startActivity(wifiIntent);
				}
			}else {
				// Any other flag, including null, first asks the server for the account type, so
				// the next tap can take a local branch.
				if (DatabaseManager.getInstance(this).checkUserExist()) {
					try {
						JSONObject json = new JSONObject();
						json.put("cmd", "queryEleUserInfo");
						json.put("phone", DatabaseManager.getInstance(this).getUserName());
						json.put("token", DatabaseManager.getInstance(this).getUserToken());
						new HttpAsyncTask("https://api.example/rqInvokeController",json,new HttpAsyncTask.HttpListener() {
							
							@Override
							public void onFinished(String result) {
								if (TextUtils.isEmpty(result)) {
									AppUtil.showLongToast(UserManagerActivity.this,UserManagerActivity.this.getResources().getString(R.string.common_server_back_null));
								}else {
									try {
										JSONObject json = new JSONObject(result);
										//返回状态码
										String code = json.optString("code");
										String accounttype = json.optString("accounttype");
										// A code other than "0" does nothing, with no toast.
										if ("0".equals(code)) {
											// accounttype "2" saves flag "-1" and opens
											// ElectronicPaymentActivity, "1" saves flag "0" and
											// opens the reset flow, and anything else shows a
											// toast.
											if ("2".equals(accounttype)) {
												String name = DatabaseManager.getInstance(UserManagerActivity.this).getUserName();
												String pwd = DatabaseManager.getInstance(UserManagerActivity.this).getUserPwd();
												String token = DatabaseManager.getInstance(UserManagerActivity.this).getUserToken();
												String subsId = DatabaseManager.getInstance(UserManagerActivity.this).getUserSubsId();
												String userName = DatabaseManager.getInstance(UserManagerActivity.this).getUserUserName();
												// updateUserData rewrites every stored field, so the
												// current values are read back first and only the
												// final flag changes.
												DatabaseManager.getInstance(UserManagerActivity.this).updateUserData(name, pwd, token, subsId, userName, "-1");
												Intent intent = new Intent(UserManagerActivity.this, ElectronicPaymentActivity.class);
												startActivity(intent);
											}else if ("1".equals(accounttype)){
												String name = DatabaseManager.getInstance(UserManagerActivity.this).getUserName();
												String pwd = DatabaseManager.getInstance(UserManagerActivity.this).getUserPwd();
												String token = DatabaseManager.getInstance(UserManagerActivity.this).getUserToken();
												String subsId = DatabaseManager.getInstance(UserManagerActivity.this).getUserSubsId();
												String userName = DatabaseManager.getInstance(UserManagerActivity.this).getUserUserName();
												DatabaseManager.getInstance(UserManagerActivity.this).updateUserData(name, pwd, token, subsId, userName, "0");
												Intent intent = new Intent(UserManagerActivity.this, ResetPaymentPasswordFirstActivity.class);
												startActivity(intent);
											}else {
												AppUtil.showLongToast(UserManagerActivity.this,UserManagerActivity.this.getResources().getString(R.string.common_server_back_null));
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										AppUtil.showLongToast(UserManagerActivity.this,UserManagerActivity.this.getResources().getString(R.string.common_server_back_null));
									}
								}
							}
						},this).execute();
					} catch (JSONException e) {
						// If building the request fails, nothing is sent and the user sees no
						// message.
						e.printStackTrace();
					}
				}else {
					Intent wifiIntent = new Intent(this,LoginActivityNew.class);
					wifiIntent.putExtra("MAIN_TO_BUTTON_EXTRA",15);
					startActivity(wifiIntent);
				}
			}
			break;
		case R.id.layout_open_pre_user://开通预储值用户
			 // Unlike the ID-upload row, this row opens its screen with no stored-user check.
			 Intent intent = new Intent(UserManagerActivity.this,OpenPreDepositUserActivity.class);
			 startActivity(intent);
			break;
		case R.id.layout_upload_idcard://上传机主证件号码
			if (DatabaseManager.getInstance(this).checkUserExist()) {
				Intent intent1 = new Intent(mActivity,UploadIDcardActivity.class);
				startActivity(intent1);
			} else {
				Intent loginIntent = new Intent(this, LoginActivityNew.class);
				loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA",22);
				startActivity(loginIntent);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		// Callback from UmengUpdateAgent; the bar is hidden first, whatever the status.
		layoutProgressBar.setVisibility(View.GONE);
		switch (updateStatus) {
		case 0: // has update
			com.umeng.update.UmengUpdateAgent.showUpdateDialog(this, updateInfo);
			break;
		case 1: // has no update
			AppUtil.showLongToast(this, getResources().getString(R.string.setting_no_update));
			break;
		case 2: // none wifi
			AppUtil.showLongToast(this, getResources().getString(R.string.setting_update_only_wifi));
			break;
		case 3: // time out
			AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
			// Status values not listed above only hide the bar, with no message.
			break;
		}
	}
	
	/** 更改控件显示状态
	 * @param visibled
	 */
	private void updataLoginVisible(int visibled) {
		// Sets one visibility constant (VISIBLE, GONE, etc.) on the four password and pre-deposit
		// rows together.
		layoutResetPassword.setVisibility(visibled);
		mLayoutResetPayPassowrd.setVisibility(visibled);
		layoutUpdatePayPassword.setVisibility(visibled);
		layoutOpenPreUser.setVisibility(visibled);
	}
	/**
	 * 版本更新
	 */
	private void checkUpdate() {
		// Runs only after storage permission is granted, or on versions that do not ask for it at
		// runtime.
		if (NetUtil.checkNetStatus(this)) {
			try {
				JSONObject json = new JSONObject();
				json.put("pkg", "com.norredor.mobile");
				json.put("cmd", "checkApk");
				// This activity is both the listener and the context, so the reply arrives in
				// onFinished below.
				new HttpAsyncTask("https://api.example/rqInvokeController", json,this,this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// The bar must be hidden here because onFinished will not run when no request is sent.
			layoutProgressBar.setVisibility(View.GONE);
			AppUtil.showLongToast(this,getResources().getString(R.string.common_check_net_yes_or_no));
		}
	}
	@Override
	public void onFinished(String result) {
		layoutProgressBar.setVisibility(View.GONE);
		// A fresh UpdateInfo is created for each reply, so stale data from an earlier check is
		// never shown.
		updateInfo = new UpdateInfo();
		// A null or empty reply only hides the bar and does not fall back to UmengUpdateAgent.
		if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				//返回状态码
				String code = json.optString("code");
				if (code.equals("0")) {
					String versioncode = json.optString("versioncode");
					String remark = json.optString("remark");
					String url = json.optString("url");
					String versionname = json.optString("versionname");
					updateInfo.setUrl(url);
					updateInfo.setDescription(remark);
					updateInfo.setVersion(versioncode);
					updateInfo.setVersionName(versionname);
					// For example, server versioncode "12" against installed "11" gives 12 > 11
					// and shows the dialog, while an equal code falls through to UmengUpdateAgent.
					if (isNeedUpdate()) {
						showDialog();
					}else {
						// Fallback check: it is allowed off wifi, shows no automatic popup and
						// asks for full packages, and its result goes to onUpdateReturned.
						UmengUpdateAgent.setUpdateOnlyWifi(false);
						UmengUpdateAgent.setUpdateAutoPopup(false);
						UmengUpdateAgent.setUpdateListener(this);
						// 设置是否使用增量更新
						UmengUpdateAgent.setDeltaUpdate(false);
						UmengUpdateAgent.update(this);
					}
				} else {
					// A code other than "0" takes the same fallback as an up-to-date version.
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(this);
					// 设置是否使用增量更新
					UmengUpdateAgent.setDeltaUpdate(false);
					UmengUpdateAgent.update(this);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply also takes the fallback, so the user still gets a result.
				UmengUpdateAgent.setUpdateOnlyWifi(false);
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(this);
				// 设置是否使用增量更新
				UmengUpdateAgent.setDeltaUpdate(false);
				UmengUpdateAgent.update(this);
			}
		}
	}

	public void showDialog() {
		mDialogFactory = new DialogFactory();
		// The check box's state is stored through UpdateUtil.setUpdate as the string "true" or
		// "false".
		mDialogFactory.getUpdateDialog(this, 8,"最新版本：" + updateInfo.getVersionName(),
				 updateInfo.getDescription(),new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
						if (isChecked) {
							UpdateUtil.setUpdate(getApplication(), "true");
						} else {
							UpdateUtil.setUpdate(getApplication(), "false");
						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The download button passes the server's url to UpdateService and then
						// closes the dialog.
						Intent intent = new Intent(UserManagerActivity.this,UpdateService.class);
						intent.putExtra("Key_App_Name", "seashop");
						intent.putExtra("Key_Down_Url",updateInfo.getUrl());
						startService(intent);
						mDialogFactory.dismissDialog();
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) { mDialogFactory.dismissDialog(); }
				});
	}
	public boolean isNeedUpdate() {
		new_version = updateInfo.getVersion();
		// Both values must be decimal integer strings; Integer.valueOf throws
		// NumberFormatException otherwise, for instance on the empty string optString returns for
		// a missing field.
		now_version = UpdateUtil.getNowVersion(this);
		return Integer.valueOf(new_version) > Integer
				.valueOf(now_version);
	}

	/**
	 * 用于检查是否拥有存储权限，如果没有则请求这个权限
	 */
	private void requestExternalPermission() {
		// Below API 23 (M), storage permission is granted at install time, so the check runs at
		// once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				checkUpdate();
			} else {
				// Request code 0 is the one matched in onRequestPermissionsResult, and the bar is
				// hidden while the system dialog is up.
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 0);
				layoutProgressBar.setVisibility(View.GONE);
			}
		}else {
			checkUpdate();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 0:
			// An empty grantResults, as when the request is cancelled, counts as a denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				//授权
				layoutProgressBar.setVisibility(View.VISIBLE);
				checkUpdate();
			} else {
				AppUtil.showLongToast(this,getResources().getString(
						R.string.write_external_storage_permission));
			}
			break;
		default:
			break;
		}
		
	}
}
