/*
 * Shows the signed-in user's current voice plan, data plan, roaming and international-call
 * settings, and lets the user order new voice or data packages, cancel current ones, or switch the
 * two services on or off. Every onResume and every return from the roaming page calls
 * checkNewMeal, which queries the server, stores the reply in serviceBean and lets initData redraw
 * the rows. Taps land in onClick, which either updates the selection fields or opens a
 * confirmation dialog through cancel. request() turns the selection fields into plans and unplans
 * strings for one submit, and onFinished passes its reply on to RatesResultActivity.
 */
package com.norredor.mobilehall.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.ServiceBean;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.widget.DialogFactory;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks. Through the HttpListener interface it also receives the reply to the
 * package submit built in request(); the other requests use their own anonymous listeners.
 */
public class MyRatesfourActivity extends BaseActivity implements HttpAsyncTask.HttpListener, View.OnClickListener {

	public static final String TAG = "MyRatesActivity";
	private ImageView mExpandableImg;
	private TextView mVoiceCancel, mExpandableText, mDoubleCancel, mRoamCancel, mCallCancel;
	private Button mVoiceCancelBtn, mDoubleCancelBtn, mRoamCancelBtn, mCallCancelBtn;
	private Button mVoiceOneBtn, mVoiceTwoBtn, mDoubleTwoBtn, mDoubleThreeBtn, mDoubleFourBtn;
	private Button mConfirm;
	private TextView mVoiceExplain, mDoubleExplain;
	/**
	 * Boxed flags that all start false. voiceCancelState and doubleCancelState become true when a
	 * current package is marked for cancellation, and they feed unplans in request().
	 * roamCancelState decides whether the submit sends InternationRoaming as "1" or "0". isExpend
	 * tracks the description toggle.
	 */
	private Boolean isExpend = false, voiceCancelState = false, doubleCancelState = false, roamCancelState = false, roamState = false;
	/**
	 * currentVoiceSelect holds the picked new voice package, 1 or 2, and currentDataSelect holds
	 * the picked data package, 2, 3 or 4. A value of 0 in either means nothing is picked. The
	 * numbers match the package names built in request().
	 */
	private int currentVoiceSelect = 0, currentDataSelect = 0;
	private RelativeLayout mLayoutVoice, mLayoutDouble, mLayoutRoam;
	private TextView mVoiceText, mDoubleText, mRoamText, mCallText;
	
	/**
	 * Holds the last parsed query reply. It stays null until the first successful query, and most
	 * tap handlers do nothing while it is null.
	 */
	private ServiceBean serviceBean;
	/**
	 * Overlay shown while a request runs. Each request path hides it when its reply arrives,
	 * except successful setting changes, which leave it up for the follow-up query to hide.
	 */
	private RelativeLayout mProgressBar;
	/**
	 * Set in request() to say whether the new picks replace the voice or data package held now.
	 * Each flag is passed to the summary dialog with the matching cancel text.
	 */
	private Boolean currentVoiceState = false, currentDoubleState = false;
	/**
	 * Texts handed to the summary dialog in request(). voiceText and doubleText name the new
	 * picks, and the two cancel texts name the packages those picks replace.
	 */
	private String voiceText, doubleText, voiceCancelText, doubleCancelText, roamText;
	/**
	 * Stores the tag of the last cancel link tap. Only the voice and data links set it.
	 */
	private int cancelTag;
	/**
	 * Codes for the packages the account holds now, set by initData: voice "1" or "2", data "2",
	 * "3" or "4", and "0" for none. request() compares them with the new picks to detect
	 * replacements, and requestCancel puts them back to "0" after a cancellation.
	 */
	private String currentVoiceSign = "0", currentDoubleSign = "0";
	/**
	 * Only binds the views. The first query runs in onResume, which the platform calls after
	 * onCreate, so serviceBean is still null at this point.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myrates_four);
		initView();
	}
	/**
	 * Must run after setContentView, because findViewById searches the inflated layout. Every tap
	 * except the toolbar's back arrow is routed to onClick.
	 */
	private void initView(){
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		// The back arrow closes the screen and drops any unsent picks.
		mToolBar.setNavigationOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MyRatesfourActivity.this.finish();
					}
				});
		TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
		txtTetle.setText(getResources().getString(R.string.combo));
		mExpandableText = (TextView) findViewById(R.id.tv_expandable);
		mExpandableImg = (ImageView) findViewById(R.id.img_expandable);
		mVoiceCancel = (TextView) findViewById(R.id.tv_voice_cancel);
		mDoubleCancel = (TextView) findViewById(R.id.tv_double_cancel);
		mRoamCancel = (TextView) findViewById(R.id.tv_roam_cancel);
		mCallCancel = (TextView) findViewById(R.id.tv_call_cancel);
		mVoiceCancelBtn = (Button) findViewById(R.id.btn_voice_cancel);
		mDoubleCancelBtn = (Button) findViewById(R.id.btn_double_cancel);
		mRoamCancelBtn = (Button) findViewById(R.id.btn_roam_cancel);
		mCallCancelBtn = (Button) findViewById(R.id.btn_call_cancel);
		mVoiceOneBtn = (Button) findViewById(R.id.btn_voice_one);
		mVoiceTwoBtn = (Button) findViewById(R.id.btn_voice_two);
		mDoubleTwoBtn = (Button) findViewById(R.id.btn_double_two);
		mDoubleThreeBtn = (Button) findViewById(R.id.btn_double_three);
		mDoubleFourBtn = (Button) findViewById(R.id.btn_double_four);
		mConfirm = (Button) findViewById(R.id.btn_confirm);
		mVoiceExplain = (TextView) findViewById(R.id.tv_voice_explain);
		mDoubleExplain = (TextView) findViewById(R.id.tv_double_explain);
		mLayoutVoice = (RelativeLayout) findViewById(R.id.layout_voice);
		mLayoutDouble = (RelativeLayout) findViewById(R.id.layout_double);
		mLayoutRoam = (RelativeLayout) findViewById(R.id.layout_roam);
		mVoiceText = (TextView) findViewById(R.id.tv_voice_first);
		mDoubleText = (TextView) findViewById(R.id.tv_double_first);
		mRoamText = (TextView) findViewById(R.id.tv_roam_first);
		mCallText = (TextView) findViewById(R.id.tv_call_first);
		mExpandableImg.setOnClickListener(this);
		mVoiceCancel.setOnClickListener(this);
		mDoubleCancel.setOnClickListener(this);
		mRoamCancel.setOnClickListener(this);
		mCallCancel.setOnClickListener(this);
		mVoiceOneBtn.setOnClickListener(this);
		mVoiceTwoBtn.setOnClickListener(this);
		mDoubleTwoBtn.setOnClickListener(this);
		mDoubleThreeBtn.setOnClickListener(this);
		mDoubleFourBtn.setOnClickListener(this);
		mConfirm.setOnClickListener(this);
		mVoiceCancelBtn.setOnClickListener(this);
		mDoubleCancelBtn.setOnClickListener(this);
		mRoamCancelBtn.setOnClickListener(this);
		mCallCancelBtn.setOnClickListener(this);
		mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void checkNewMeal() {
		// Queries the account's current plans with cmd queryPriceUsageNew, and on success rebuilds
		// serviceBean and calls initData. With no network, only a toast is shown and the rows keep
		// their previous state.
		if (NetUtil.checkNetStatus(this)) {
			mProgressBar.setVisibility(View.VISIBLE);
			JSONObject json = new JSONObject();
			try {
				json.put("cmd", "queryPriceUsageNew");
				// Each request identifies the account by the user name and token that
				// DatabaseManager holds.
				json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
				json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
				new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

					@Override
					public void onFinished(String result) {
						// The overlay is hidden first, so every outcome below, including a parse
						// failure, leaves it hidden.
						mProgressBar.setVisibility(View.GONE);
						if (TextUtils.isEmpty(result)) {
							showError();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.optString("code");
								// Only code "0" carries data. Any other code shows the generic
								// server toast and leaves serviceBean unchanged.
								if("0".equals(code)){
									JSONObject data = json.getJSONObject("data");
									// A fresh bean is assigned before the fields are read. If a
									// getString below throws partway, serviceBean keeps the partly
									// filled bean and initData is skipped.
									serviceBean = new ServiceBean();
									serviceBean.setDataSum(data.getString("dataSum"));
									serviceBean.setCash(data.getString("cash"));
									// dataPlan, voicePlan and the four date fields are read from
									// data.mdata; getString throws JSONException if any of them is
									// missing.
									serviceBean.setDataPlan(data.getJSONObject("mdata").getString("dataPlan"));
									serviceBean.setVoiceplan(data.getJSONObject("mdata").getString("voicePlan"));
									serviceBean.setDataPlanExpDate(data.getJSONObject("mdata").getString("dataPlanExpDate"));
									serviceBean.setDataPlanEffDate(data.getJSONObject("mdata").getString("dataPlanEffDate"));
									serviceBean.setVoicePlanExpDate(data.getJSONObject("mdata").getString("voicePlanExpDate"));
									serviceBean.setVoicePlanEffDate(data.getJSONObject("mdata").getString("voicePlanEffDate"));
									// The service switches are read from servicelist.service at
									// the top level of the reply, not from data.
									JSONObject serveiceList = json.getJSONObject("servicelist").getJSONObject("service");
									serviceBean.setInternationCall(serveiceList.getString("InternationCall"));
									serviceBean.setWifi_low_rela(serveiceList.getString("wifi_low_rela"));
									serviceBean.setWifi_high_rela(serveiceList.getString("wifi_high_rela"));
									serviceBean.setInternationRoaming(serveiceList.getString("InternationRoaming"));
									String roam;
									// HappyRoamingNew is optional. When it is absent, roaming is
									// treated as "0", so initData shows it as not open.
									try {
										roam = serveiceList.getString("HappyRoamingNew");
									} catch (JSONException e) {
										e.printStackTrace();
										roam = "0";
									}
									serviceBean.setHappyRoaming(roam);
									initData(serviceBean);
								}else{
									AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
								}
							} catch (JSONException e) {
								// A malformed reply or a missing required field ends up here; only
								// the stack trace is printed, and no toast is shown.
								e.printStackTrace();
							}
						}
					}
				}, this) {}.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			showError();
		}
	}
	
	/**
	 * 初始化各个选项状态
	 * @param serviceBean 
	 */
	private void initData(ServiceBean serviceBean){
		// Does nothing for null. Each plan name compared below is a literal value from the reply,
		// and a name matching none of them leaves the button label and sign unchanged.
		if(serviceBean != null){
			// The default voice plan leaves nothing to cancel, so the voice row is hidden and the
			// sign is reset to "0".
			if("defualtVoice".equals(serviceBean.getVoiceplan())){
				mLayoutVoice.setVisibility(View.GONE);
				currentVoiceSign = "0";
			}else{
				// Example: voicePlan "$2_On-net_Free_Call_Package" skips this branch, matches the
				// next one, labels the cancel button with the voice-two text and sets
				// currentVoiceSign to "2".
				if("$1_Value_Voice_Package".equals(serviceBean.getVoiceplan())){
					mVoiceCancelBtn.setText(getResources().getString(R.string.myrates_four_voice_one));
					currentVoiceSign = "1";
				}if("$2_On-net_Free_Call_Package".equals(serviceBean.getVoiceplan())){
					mVoiceCancelBtn.setText(getResources().getString(R.string.myrates_four_voice_two));
					currentVoiceSign = "2";
				}
				
			} 
			// The default data plan hides the data row.
			if("defualtData".equals(serviceBean.getDataPlan())){
				mLayoutDouble.setVisibility(View.GONE);
			}else{
				if("$2_Package_new".equals(serviceBean.getDataPlan())){
					mDoubleCancelBtn.setText(getResources().getString(R.string.myrates_four_double_two));
					currentDoubleSign = "2";
				}
				if("$3_Package_new".equals(serviceBean.getDataPlan())){
					mDoubleCancelBtn.setText(getResources().getString(R.string.myrates_four_double_three));
					currentDoubleSign = "3";
				}
				if("$4_Package_new".equals(serviceBean.getDataPlan())){
					mDoubleCancelBtn.setText(getResources().getString(R.string.myrates_four_double_four));
					currentDoubleSign = "4";
				}
			}
			// HappyRoaming "0" means roaming is off: the cancel link is hidden and the button gets
			// the grey unpressed style. Any other value shows the link and the pressed style with
			// white text.
			if("0".equals(serviceBean.getHappyRoaming())){
				mRoamCancel.setVisibility(View.GONE);
				mRoamCancel.setText(R.string.myrates_four_confirm);
				mRoamText.setText(R.string.myrates_four_function_not_open);
				mRoamCancelBtn.setBackgroundResource(R.drawable.shape_btn_normal);
				mRoamCancelBtn.setTextColor(Color.parseColor("#737373"));
			}else{
				mRoamCancel.setVisibility(View.VISIBLE);
				mRoamCancel.setText(R.string.myrates_four_cancel);
				mRoamText.setText(R.string.myrates_four_function_detail);
				mRoamCancelBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
				mRoamCancelBtn.setTextColor(Color.parseColor("#FFFFFF"));
			}
			// InternationCall follows the same pattern as roaming: "0" shows it as not open, and
			// any other value shows it as open.
			if("0".equals(serviceBean.getInternationCall())){
				mCallCancel.setVisibility(View.GONE);
				mCallCancel.setText(R.string.myrates_four_confirm);
				mCallText.setText(R.string.myrates_four_function_not_open);
				mCallCancelBtn.setBackgroundResource(R.drawable.shape_btn_normal);
				mCallCancelBtn.setTextColor(Color.parseColor("#737373"));
			}else{
				mCallCancel.setVisibility(View.VISIBLE);
				mCallCancel.setText(R.string.myrates_four_cancel);
				mCallText.setText(R.string.myrates_four_function_detail);
				mCallCancelBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
				mCallCancelBtn.setTextColor(Color.parseColor("#FFFFFF"));
			}
		}
	}
	
	/**
	 * Single click handler for every view registered in initView, dispatched by id. The cancel
	 * buttons only mark a current package, while the cancel text links beside them open the
	 * confirmation dialog through cancel() with a tag.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_confirm:
			request();
			break;
		case R.id.img_expandable://展开收起
			expendText();
			break;
		case R.id.btn_voice_cancel://取消语音
			selectCancelVoice();
			break;
		// Tag 1 stands for the voice cancel and tag 2 below for the data cancel. cancel() only
		// shows the dialog; a request starts only if the user confirms.
		case R.id.tv_voice_cancel:
			cancelTag = 1;
			cancel(cancelTag);
			break;
		case R.id.btn_voice_two:
			selectVoiceTwo();
			break ;
		case R.id.btn_double_cancel://取消流量
			selectCancelDouble();
			break;
		case R.id.tv_double_cancel:
			cancelTag = 2;
			cancel(cancelTag);
			break;
		case R.id.btn_double_two:
			selectDoubleTwo();
			break;
		case R.id.btn_double_three:
			selectDoubleThree();
			break;
		case R.id.btn_double_four:
			selectDoubleFour();
			break;
		case R.id.btn_voice_one:
			selectVoiceOne();
			break;
		case R.id.btn_roam_cancel://取消漫游
			selectCancelRoam();
			break;
		case R.id.tv_roam_cancel:
			// HappyRoaming "0" opens the roaming page, whose return triggers checkNewMeal through
			// onActivityResult. "1" asks to close roaming. Other values, or no packages loaded yet,
			// do nothing.
			if(serviceBean != null && "0".equals(serviceBean.getHappyRoaming())){
				Intent intent = new Intent(mActivity, InternationalRoamingActivity.class);
				intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE.toString());
				startActivityForResult(intent, 1);
			}else if(serviceBean != null && "1".equals(serviceBean.getHappyRoaming())){
				cancel(3);
			}
			break;
		case R.id.btn_call_cancel:
			selectCancelCall();
			break;
		case R.id.tv_call_cancel:
			// InternationCall "0" asks to open it (tag 4) and "1" asks to close it (tag 5). Other
			// values, or no packages loaded yet, do nothing.
			if(serviceBean != null && "0".equals(serviceBean.getInternationCall())){
				cancel(4);
			}else if(serviceBean != null && "1".equals(serviceBean.getInternationCall())){
				cancel(5);
			}
			break;
		}
	}
	
	/**
	 * 设置国际通话的开通/关闭
	 * @param internationCall 
	 */
	private void requestCancelCall(String internationCall) {
		// Sends setUserInternationCall with action "1" to open or "0" to close, as chosen by the
		// dialog. On code "0" the overlay stays up while checkNewMeal reloads the rows and then
		// hides it. Any other code hides the overlay and shows the setting-failure toast.
		if (NetUtil.checkNetStatus(this)) {
			mProgressBar.setVisibility(View.VISIBLE);
			JSONObject json = new JSONObject();
			try {
				json.put("cmd", "setUserInternationCall");
				json.put("action", internationCall);//1-开通  0-关闭
				json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
				json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
				new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

					@Override
					public void onFinished(String result) {
						if (TextUtils.isEmpty(result)) {
							mProgressBar.setVisibility(View.GONE);
							showError();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.optString("code");
								if("0".equals(code)){
									checkNewMeal();
								}else{
									mProgressBar.setVisibility(View.GONE);
									AppUtil.showLongToast(MyRatesfourActivity.this, getResources().getString(R.string.internationalcalls_settting_fail));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showError();
							}
						}
					}
				}, this) {}.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			showError();
		}
	}
	
	/**
	 * 请求关闭漫游
	 */
	private void requestCancelRoam() {
		// Always sends action "0", so this path can only close roaming; opening goes through
		// InternationalRoamingActivity. A success reloads the rows through checkNewMeal, as in
		// requestCancelCall.
		if (NetUtil.checkNetStatus(this)) {
			mProgressBar.setVisibility(View.VISIBLE);
			JSONObject json = new JSONObject();
			try {
				json.put("cmd", "setHappyRoaming");
				json.put("action", "0");//1-开通  0-关闭
				json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
				json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
				new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

					@Override
					public void onFinished(String result) {
						if (TextUtils.isEmpty(result)) {
							showError();
							mProgressBar.setVisibility(View.GONE);
						} else {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.optString("code");
								if("0".equals(code)){
									checkNewMeal();
								}else{
									mProgressBar.setVisibility(View.GONE);
									AppUtil.showLongToast(MyRatesfourActivity.this, getResources().getString(R.string.internationalcalls_roaming_fail));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showError();
							}
						}
					}
				}, this) {}.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			showError();
		}
	}
	
	
	/**
	 * 通过点击翻转展开方式
	 */
	private void expendText() {
		// When collapsed, the line limits are removed so the full text shows and the arrow points
		// up. When expanded, the text is clamped back to exactly two lines and the arrow points
		// down.
		if(!isExpend){
			mExpandableText.setMinLines(0);
			mExpandableText.setMaxLines(Integer.MAX_VALUE);
			mExpandableImg.setImageResource(R.mipmap.text_up);
			isExpend = true;
		}else{
			mExpandableText.setLines(2);
			mExpandableImg.setImageResource(R.mipmap.text_down);
			isExpend = false;
		}
		
	}
	/**
	 * 显示取消套餐时对话框事件
	 * @param tag
	 */
	private void cancel(final int tag) {
		// Tags: 1 cancels the voice package, 2 the data package, 3 closes roaming, 4 opens
		// international calls and 5 closes them. Each message formats a string resource with the
		// matching button's current label as argument 0; tags 3 and 5 reuse the data-cancel
		// wording. An unknown tag leaves the message empty but still shows the dialog.
		String msg = "";
		if(1 == tag){
			msg = MessageFormat.format(getResources().getString(R.string.myrates_four_cancel_voice), mVoiceCancelBtn.getText().toString());
		}else if(2 == tag){
			msg = MessageFormat.format(getResources().getString(R.string.myrates_four_cancel_double), mDoubleCancelBtn.getText().toString());
		}else if(3 == tag){
			msg = MessageFormat.format(getResources().getString(R.string.myrates_four_cancel_double), mRoamCancelBtn.getText().toString());
		}else if(4 == tag){
			msg = MessageFormat.format(getResources().getString(R.string.myrates_four_confirm_call), mCallCancelBtn.getText().toString());
		}else if(5 == tag){
			msg = MessageFormat.format(getResources().getString(R.string.myrates_four_cancel_double), mCallCancelBtn.getText().toString());
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg).setTitle(getResources().getString(R.string.dialog_title)).setPositiveButton(getResources().getString(R.string.common_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// A request starts only from the positive button; the negative button just
				// dismisses the dialog. Tag 4 sends action "1" and tag 5 sends action "0".
				if(1==tag||2==tag){
					requestCancel(tag);
				}else if(3==tag){
					requestCancelRoam();
				}else if(4==tag||5==tag){
					if(4 == tag){
						requestCancelCall("1");
					}else if(5 == tag){
						requestCancelCall("0");
					}
				}
			}
		}).setNegativeButton(getResources().getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	/**
	 * 点击语音包1后背景颜色的变化
	 */
	private void selectVoiceOne() {
		// Tapping the picked package again clears the pick. Otherwise voice 1 becomes the pick,
		// and data package 4 is cleared first because it cannot be picked together with a voice
		// package; data 2 or 3 stay picked.
		if(currentVoiceSelect == 1){
			resetVoice();
		}else{
			if(currentDataSelect == 4){
				resetDouble();
			}
			currentVoiceSelect = 1;
			mVoiceOneBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
			mVoiceOneBtn.setTextColor(Color.parseColor("#FFFFFF"));
			mVoiceTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
			mVoiceTwoBtn.setTextColor(Color.parseColor("#737373"));
			mVoiceExplain.setVisibility(View.VISIBLE);
			mVoiceExplain.setText(getResources().getString(R.string.myrates_four_voice_one_detail));
			// voiceText carries the picked package's name to the summary dialog in request();
			// resetVoice sets it back to empty.
			voiceText = getResources().getString(R.string.myrates_four_voice_one);
		}
		
	}

	/**
	 * 点击语音包2后背景颜色的变化
	 */
	private void selectVoiceTwo() {
		// Same as selectVoiceOne with the roles of the two voice buttons swapped.
		if(currentVoiceSelect == 2){
			resetVoice();
		}else{
			if(currentDataSelect == 4){
				resetDouble();
			}
			currentVoiceSelect = 2;
			mVoiceTwoBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
			mVoiceTwoBtn.setTextColor(Color.parseColor("#FFFFFF"));
			mVoiceOneBtn.setBackgroundResource(R.drawable.shape_btn_normal);
			mVoiceOneBtn.setTextColor(Color.parseColor("#737373"));
			mVoiceExplain.setVisibility(View.VISIBLE);
			mVoiceExplain.setText(getResources().getString(R.string.myrates_four_voice_two_detail));
			voiceText = getResources().getString(R.string.myrates_four_voice_two);
		}
		
	
	}
	
	/**
	 * 点击流量包2后背景颜色的变化
	 */
	private void selectDoubleTwo() {
		// Data 2 and 3 leave the voice pick alone; only data 4 excludes voice packages.
		if(currentDataSelect == 2){
			resetDouble();
		}else{
			currentDataSelect = 2;
			mDoubleTwoBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
			mDoubleTwoBtn.setTextColor(Color.parseColor("#FFFFFF"));
			mDoubleThreeBtn.setBackgroundResource(R.drawable.shape_btn_normal);
			mDoubleThreeBtn.setTextColor(Color.parseColor("#737373"));
			mDoubleFourBtn.setBackgroundResource(R.drawable.shape_btn_normal);
			mDoubleFourBtn.setTextColor(Color.parseColor("#737373"));
			mDoubleExplain.setVisibility(View.VISIBLE);
			mDoubleExplain.setText(getResources().getString(R.string.myrates_four_double_two_detail));
			doubleText = getResources().getString(R.string.myrates_four_double_two);
		}
		
	
	}
	
	/**
	 * 点击流量包3后背景颜色的变化
	 */
	private void selectDoubleThree() {
		if(currentDataSelect == 3){
			resetDouble();
		}else{
			currentDataSelect = 3;
			mDoubleTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
			mDoubleTwoBtn.setTextColor(Color.parseColor("#737373"));
			mDoubleThreeBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
			mDoubleThreeBtn.setTextColor(Color.parseColor("#FFFFFF"));
			mDoubleFourBtn.setBackgroundResource(R.drawable.shape_btn_normal);
			mDoubleFourBtn.setTextColor(Color.parseColor("#737373"));
			mDoubleExplain.setVisibility(View.VISIBLE);
			mDoubleExplain.setText(getResources().getString(R.string.myrates_four_double_three_detail));
			doubleText = getResources().getString(R.string.myrates_four_double_three);
		}
		
	
	}
	
	/**
	 * 点击流量包4后背景颜色的变化
	 */
	private void selectDoubleFour() {
		// Mirror of the voice rule: picking data 4 clears any voice pick, and picking a voice
		// package later clears data 4.
		if(currentDataSelect == 4){
			resetDouble();
		}else{
			if(currentVoiceSelect == 1||currentVoiceSelect == 2){
				resetVoice();
			}
			currentDataSelect = 4;
			mDoubleTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
			mDoubleTwoBtn.setTextColor(Color.parseColor("#737373"));
			mDoubleThreeBtn.setBackgroundResource(R.drawable.shape_btn_normal);
			mDoubleThreeBtn.setTextColor(Color.parseColor("#737373"));
			mDoubleFourBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
			mDoubleFourBtn.setTextColor(Color.parseColor("#FFFFFF"));
			mDoubleExplain.setVisibility(View.VISIBLE);
			mDoubleExplain.setText(getResources().getString(R.string.myrates_four_double_four_detail));
			doubleText = getResources().getString(R.string.myrates_four_double_four);
		}
		
	
	}
	
	/**
	 * 点击取消套餐
	 */
	private void selectCancelVoice() {
		// While data package 4 is picked, the voice package cannot be marked for cancellation; a
		// toast explains the conflict instead. Once the packages are loaded, the first tap marks it.
		if(currentDataSelect == 4){
			AppUtil.showLongToast(this, getResources().getString(R.string.myrates_four_change_opposite));
		}else{
			// Once true, the flag stays set for the life of this activity, because no handler here
			// clears it; checkNewMeal only redraws the labels.
			if(serviceBean != null && !voiceCancelState){
			mVoiceCancelBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
			mVoiceCancelBtn.setTextColor(Color.parseColor("#FFFFFF"));
			mVoiceText.setText(getResources().getString(R.string.myrates_four_voice_order));
			voiceCancelState = true;
			mVoiceCancel.setVisibility(View.VISIBLE);
		}
		}
	}
	
	/**
	 * 点击取消套餐
	 */
	private void selectCancelDouble() {
		// Once the packages are loaded, the first tap marks the data package for cancellation;
		// request() reads the flag when building unplans.
		if(serviceBean != null && !doubleCancelState){
			mDoubleCancelBtn.setBackgroundResource(R.drawable.shape_btn_pressed);
			mDoubleCancelBtn.setTextColor(Color.parseColor("#FFFFFF"));
			mDoubleText.setText(getResources().getString(R.string.myrates_four_double_order));
			doubleCancelState = true;
			mDoubleCancel.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 点击取消套餐
	 */
	private void selectCancelRoam() {
		// Reacts only when roaming is off ("0"), by opening InternationalRoamingActivity with
		// webview_type APP_STORE. Request code 1 brings a call to onActivityResult, which reloads
		// the plans.
		if(serviceBean != null && "0".equals(serviceBean.getHappyRoaming())){//已关闭
			Intent intent = new Intent(mActivity, InternationalRoamingActivity.class);
			intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE.toString());
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * 点击取消套餐
	 */
	private void selectCancelCall() {
		// Reacts only when the service is closed ("0"), by asking to open it through tag 4;
		// closing goes through the call cancel link.
		if(serviceBean != null && "0".equals(serviceBean.getInternationCall())){//已关闭
			cancel(4);
		}
	}
	
	/**
	 * 点击确认提交请求
	 */
	private void request() {
		// With no cancel mark and no new pick, nothing is sent and a toast explains why.
		if(!doubleCancelState&&!voiceCancelState&&currentDataSelect==0&&currentVoiceSelect==0){
			AppUtil.showLongToast(mActivity, getResources().getString(R.string.myrates_four_cancel_empty));
		}else{
			// currentVoiceState says whether the new picks replace the voice package held now.
			// Example: the account holds voice 2 (sign "2") and the user picks voice 1, so the
			// first clause matches. Picking data 4 while any voice package is held also matches,
			// since data 4 excludes voice packages.
			if((currentVoiceSelect == 1&&"2".equals(currentVoiceSign))||
					(currentVoiceSelect == 2&&"1".equals(currentVoiceSign))||
					(currentDataSelect == 4&&"1".equals(currentVoiceSign))||
					(currentDataSelect == 4&&"2".equals(currentVoiceSign))){
				voiceCancelText = mVoiceCancelBtn.getText().toString();
				currentVoiceState = true;
			}else{
				currentVoiceState = false;
			}
			// Works the same way for data: a different data pick replaces the held data package,
			// and any voice pick replaces held data package 4. Example: sign "3" with data 2
			// picked matches the third clause, but sign "2" with data 2 picked matches none, so
			// currentDoubleState is false.
			if((currentVoiceSelect == 1&&"4".equals(currentDoubleSign))||
					(currentVoiceSelect == 2&&"4".equals(currentDoubleSign))||
					(currentDataSelect == 2&&"3".equals(currentDoubleSign))||
					(currentDataSelect == 2&&"4".equals(currentDoubleSign))||
					(currentDataSelect == 3&&"2".equals(currentDoubleSign))||
					(currentDataSelect == 3&&"4".equals(currentDoubleSign))||
					(currentDataSelect == 4&&"2".equals(currentDoubleSign))||
					(currentDataSelect == 4&&"3".equals(currentDoubleSign))){
				doubleCancelText = mDoubleCancelBtn.getText().toString();
				currentDoubleState = true;
			}else{
				currentDoubleState = false;
			}
			final DialogFactory dialogFactory = new DialogFactory();
			
			// The dialog lists the replacements, the new picks and the roaming line. The listener
			// below runs only when the user confirms there, and it builds and sends the submit.
			dialogFactory.getThreeTextDialog(this, voiceCancelText, currentVoiceState, doubleCancelText, currentDoubleState, "漫游通", roamCancelState, voiceText, doubleText, roamText, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialogFactory.dismissDialog();
					try {
						JSONObject json = new JSONObject();
						// The submit always sends immediate "2" and InternationCall "0"; only
						// InternationRoaming depends on a flag.
						json.put("immediate", "2");
						json.put("InternationCall", "0");
						if(roamCancelState){
							json.put("InternationRoaming", "1");//开启漫游
						}else {
							json.put("InternationRoaming", "0");//关闭漫游
						}
						// plans lists the new data package first and then the voice package after
						// a comma. Example: data 3 with voice 1 gives
						// "$3_Package_new,$1_Value_Voice_Package".
						StringBuilder sb = new StringBuilder();
						switch(currentDataSelect){
						case 2:
							sb.append("$2_Package_new");
							break;
						case 3:
							sb.append("$3_Package_new");
							break;
						case 4:
							sb.append("$4_Package_new");
							break;
						}
						switch(currentVoiceSelect){
						case 1:
							sb.append(",").append("$1_Value_Voice_Package");
							break;
						case 2:
							sb.append(",").append("$2_On-net_Free_Call_Package");
							break;
						}
						// unplans lists the current packages marked for cancellation, data plan
						// before voice plan, with a comma only when both are marked. Example: if
						// only the data row was marked, it holds just dataPlan.
						StringBuilder sbState = new StringBuilder();
						if(doubleCancelState){
							sbState.append(serviceBean.getDataPlan());
							if(voiceCancelState){
								sbState.append(","+serviceBean.getVoiceplan());
							}
						}else{
							if(voiceCancelState){
								sbState.append(serviceBean.getVoiceplan());
							}
						}
						json.put("plans", sb.toString());
						json.put("unplans", sbState.toString());
						json.put("cmd", "setPriceUsageNew");
						json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
						json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
						// The activity itself is the listener here, so the reply arrives in
						// onFinished below.
						mProgressBar.setVisibility(View.VISIBLE);
						new HttpAsyncTask("https://service.example/rqInvokeController", json, MyRatesfourActivity.this, MyRatesfourActivity.this).execute();
					} catch (final JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	/**
	 * 语音的重置
	 */
	private void resetVoice() {
		// Puts both voice buttons back to the grey unpicked style and clears the pick and its
		// dialog text. It is called on a second tap on the picked package and when data 4 is
		// picked.
		mVoiceOneBtn.setBackgroundResource(R.drawable.shape_btn_normal);
		mVoiceOneBtn.setTextColor(Color.parseColor("#737373"));
		mVoiceTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
		mVoiceTwoBtn.setTextColor(Color.parseColor("#737373"));
		currentVoiceSelect = 0;
		mVoiceExplain.setVisibility(View.GONE);
		voiceText = "";
	}
	
	/**
	 * 流量的重置
	 */
	private void resetDouble() {
		// Data counterpart of resetVoice. It is called on a second tap on the picked data package
		// and when a voice package replaces data 4.
		mDoubleTwoBtn.setBackgroundResource(R.drawable.shape_btn_normal);
		mDoubleTwoBtn.setTextColor(Color.parseColor("#737373"));
		mDoubleThreeBtn.setBackgroundResource(R.drawable.shape_btn_normal);
		mDoubleThreeBtn.setTextColor(Color.parseColor("#737373"));
		mDoubleFourBtn.setBackgroundResource(R.drawable.shape_btn_normal);
		mDoubleFourBtn.setTextColor(Color.parseColor("#737373"));
		mDoubleExplain.setVisibility(View.GONE);
		currentDataSelect = 0;
		doubleText = "";
	}
	
	/**
	 * Reloads the plans every time the screen comes to the front, including its first start right
	 * after onCreate.
	 */
	@Override
	public void onResume() {
		super.onResume();
		checkNewMeal();
	}
	/**
	 * Receives the reply to the package submit from request(). Any reply that parses as JSON,
	 * whatever its code, opens RatesResultActivity with type "order" and the code as message, then
	 * closes this screen. An empty or unparsable reply only shows the error toast and keeps the
	 * screen open.
	 */
	@Override
	public void onFinished(String result) {
		mProgressBar.setVisibility(View.GONE);
		if (TextUtils.isEmpty(result)) {
			showError();
		} else {
			try {
				JSONObject json = new JSONObject(result);
				String code = json.optString("code");
				Intent intent = new Intent(mActivity, RatesResultActivity.class);
				intent.putExtra("type", "order");
				intent.putExtra("message", code);
				startActivity(intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
				showError();
			}
		}
	}

	/**
	 * One generic toast covers no network, empty replies and parse failures.
	 */
	private void showError() {
		AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
	}
	
	/**
	 * Any result from a started activity reloads the plans; resultCode and data are not inspected.
	 * The only activity this class starts for a result is the roaming page.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		checkNewMeal();
	}
	
	
	/**
	 * 退订语音或流量套餐
	 */
	private void requestCancel(final int tag) {
		// Sends unSubscribePriceUsage with immediate "2" for the voice plan (tag 1) or the data
		// plan (tag 2) held in serviceBean.
		if (NetUtil.checkNetStatus(this)) {
			mProgressBar.setVisibility(View.VISIBLE);
			JSONObject json = new JSONObject();
			try {
				json.put("cmd", "unSubscribePriceUsage");
				json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
				json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
				if(1 == tag){
					json.put("plans", serviceBean.getVoiceplan());
				}else if(2 == tag){
					json.put("plans", serviceBean.getDataPlan());
				}
				json.put("immediate", "2");
				new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

					@Override
					public void onFinished(String result) {
						mProgressBar.setVisibility(View.GONE);
						if (TextUtils.isEmpty(result)) {
							showError();
						} else {
							try {
								JSONObject json = new JSONObject(result);
								String code = json.optString("code");
								// On code "0" the cancelled row is hidden and its sign is reset to
								// "0", so request() no longer treats that package as held. The
								// rows are not reloaded from the server, and any other code leaves
								// the screen unchanged.
								if("0".equals(code)){
									if(1 == tag){
										mLayoutVoice.setVisibility(View.GONE);
										currentVoiceState = false;
										currentVoiceSign = "0";
									}else if(2 == tag){
										mLayoutDouble.setVisibility(View.GONE);
										currentDoubleState = false;
										currentDoubleSign = "0";
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								showError();
							}
						}
					}
				}, this) {}.execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			showError();
		}
	}
}
