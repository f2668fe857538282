package com.norredor.mobilehall.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.LanguageUtil;
import com.evnotro.common.util.NetUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.base.Basic;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.EventDelegate;
import com.norredor.mobilehall.util.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础activity，其它activity需要继承此类
 */
public abstract class BaseActivity extends AppCompatActivity {
	protected Activity mActivity;
	protected Context mContext;
	private EventDelegate eventDelegate;
	public static final String DATABASE_KEY_LANGUAGE = "KEY_LANGUAGE";
	protected Timer mTimer;
	protected int time = 160;
	protected Button btnSendCode;//获取验证码按钮
	private TimerTask countDownTask;//倒计时任务

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Basic.setActivity(this);
		switchLanguage(LanguageUtil.getLanguage(this));  //设置语言
		mActivity = this;
		mContext = this;
		mTimer = new Timer(true);
		if (eventDelegate == null) {
			eventDelegate = new EventDelegate();
		}
		eventDelegate.registerEventBus(this);
	}

	/**
	 *
	 * @param titleId
	 *            标题栏资源id
	 */
	protected void initCommonTitle(int titleId) {
		initCommonTitle(getString(titleId));
	}

	/**
	 *
	 * @param title
	 *            标题栏标题
	 */
	protected void initCommonTitle(String title) {
		Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolBar);

		toolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView text = (TextView) findViewById(R.id.tool_bar_title);
		text.setText(title);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 统计时长
		Basic.setActivity(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (eventDelegate != null) {
			eventDelegate.unregisterEventBus(this);
		}
	}

	/**
	 * 切换语言
	 */
	protected void switchLanguage(String language) {
		LanguageUtil.setLauguage(this, language);
	}


	public void check(){
	}

	/**
	 * 重写dispatchTouchEvent方法
	 * 点击非输入区域关闭软键盘
	 * @param ev
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideKeyboard(v, ev)) {

				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	//判断软键盘是否需要隐藏
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] l = {0, 0};
			v.getLocationInWindow(l);
			int left = l[0],
					top = l[1],
					bottom = top + v.getHeight(),
					right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击位置在当前EditText内则不需要隐藏
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	//隐藏软键盘
	private void hideKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void updateMessageAC(String password,String acType ){
		updateMessageAC("",password,acType);
	}
	protected void updateMessageAC(String phone, String password,String acType ){
		try {
			if(TextUtils.isEmpty(DatabaseManager.getInstance(mActivity).getUserName()) && TextUtils.isEmpty(phone) ){
				return;
			}
		}catch (Exception e){
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "acPrep");
			if(TextUtils.isEmpty(phone)){
				json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
			}else{
				json.put("phone", phone);
			}

			json.put("password", password);
			json.put("actype", acType);
			json.put("macAddress", NetUtil.getMac());

			new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json,
					new HttpAsyncTask.HttpListener() {
						@Override
						public void onFinished(String result) {
							Log.e("tag",result);
						}
					}, mActivity).execute();
		} catch (JSONException e) {

			e.printStackTrace();
		} catch (Exception e) {
			// 其它异常忽略
		}
	}

	public String getStringExtra(String key){
		if (getIntent().hasExtra(key)){
			return getIntent().getStringExtra(key);
		}
		return "";

	}

	/**
	 * 发送验证码
	 * @param account 手机号
	 * @param cmd 请求命令
	 * @param messageType 验证码类型
	 */
	protected void sendVerifyCode(String account, final  String cmd, final String messageType) {
		if (account == null || account.length() <= 0) {
			AppUtil.showLongToast(this, getResources().getString(R.string.common_input_number));
			return;
		}

		btnSendCode.setClickable(false);
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", cmd);
			json.put("phone", account);
			json.put("messageType", messageType);
			json.put("token", DatabaseManager.getInstance(this).getUserToken());
			new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
				@Override
				public void onFinished(String result) {
					if (TextUtils.isEmpty(result)) {
						AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("code");
							if (code.equals("0")) {//发送验证码成功
								countDownTask = new TimerTask() {
									@Override
									public void run() {
										Message message = new Message();
										message.what = 1;
										handler.sendMessage(message);
									}
								};
								mTimer.schedule(countDownTask, 0, 1000); // 每秒执行一次倒计时
								btnSendCode.setText(time + "");
								btnSendCode.setClickable(false);
							} else if(code.equals("-1")){ //用户不存在
								btnSendCode.setClickable(true);
								AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_user_not_exist));
							}else { //发送次数超限
								btnSendCode.setClickable(true);
								AppUtil.showLongToast(mActivity,getResources().getString(R.string.common_send_auth_code_more_than_limit));
							}
						} catch (JSONException e) {
							e.printStackTrace(); //jsonObject 转换失败
						}
					}
				}
			}, this).execute();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	protected final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 1:
					if (time >= 0) {
						btnSendCode.setText(time-- + "");
					} else {
						btnSendCode.setText(getResources().getString(R.string.common_get_auth_code));
						btnSendCode.setClickable(true);
						time = 160;
						if (countDownTask != null) {
							countDownTask.cancel();
							countDownTask = null;
						}
						mTimer.purge();//从计时器队列中移除任务
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		};
	};

}
