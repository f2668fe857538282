/*
 * Lets the signed-in user pick haibi entries from a server list and give them to another account.
 * onResume requests the list with the stored phone and token, and onFinished parses it into mList,
 * wires the select-all checkbox and installs the adapter. The adapter reports the selected total
 * back through handler into sum. Pressing confirm checks the target account, the password and a
 * non-zero sum, then either offers to open a pre-deposit account or shows a bottom popup with the
 * details. Confirming the popup sends the chosen entries and opens DonateHaibiResultActivity with
 * the returned code.
 */
package com.norredor.mobilehall.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.DonateHaibiAdapter;
import com.norredor.mobilehall.entity.DonateHaibi;
import com.norredor.mobilehall.entity.DonateHaibiItem;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.Log;
import com.norredor.mobilehall.widget.PopupWindowUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonateHaiBiActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {
	/**
	 * Target account and password are read from the inputs on each confirm press, and
	 * targetAccount is what the popup displays.
	 */
	private String targetAccount;
	private String password;
	private PullToRefreshListView mListView;
	private TextView tvAccount;
	private EditText mEdtAccount;
	private EditText mEdtPassword;
	private Button mConfirm;
	private CheckBox mCheckBox;
	private List<DonateHaibiItem> mList;
	private LinearLayout mLayoutProgressBar;
	private DonateHaibiAdapter mAdapter;
	/**
	 * Selected haibi total, written only by handler from the adapter's messages; while it is zero,
	 * onClick refuses to go on.
	 */
	private int sum = 0;
	/**
	 * Selected entries keyed by list position; confirmDonate replaces this map with the adapter's
	 * own map before building the request.
	 */
	private Map<Integer, DonateHaibi> objList = new HashMap<Integer, DonateHaibi>();
	private TextView mHaibiSum;
	private RelativeLayout mLayoutFirst;
	private TextView accountName;
	private TextView money;
	private Button confirm;
	private ImageView cancle;
	private TextView tvSecond, tvThird, tvTitle;
	private LinearLayout mLayoutDonateHaibi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donate_haibi);
		initView();
	}

	/**
	 * Binds the views and the toolbar; only the confirm button gets its listener here, because the
	 * checkbox listener is attached once list data arrives.
	 */
	private void initView() {
		mLayoutDonateHaibi = (LinearLayout) findViewById(R.id.layout_donate_haibi);
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
		txtTetle.setText(getResources().getString(R.string.handlebusiness_give_haibi));
		tvAccount = (TextView) findViewById(R.id.tv_account);
		mEdtAccount = (EditText) findViewById(R.id.edit_target);
		mEdtPassword = (EditText) findViewById(R.id.edit_pay_passwprd);
		mConfirm = (Button) findViewById(R.id.btn_confirm);
		mCheckBox = (CheckBox) findViewById(R.id.cb_select_all);
		mHaibiSum = (TextView) findViewById(R.id.tv_haibi_sum);
		mConfirm.setOnClickListener(this);
		mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
		mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_list_view);
		mList = new ArrayList<DonateHaibiItem>();
	}

	/**
	 * Runs on every resume, so returning from login or another screen reloads the list; without a
	 * stored user it opens login and sends no request.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (DatabaseManager.getInstance(this).checkUserExist()) {
			mLayoutProgressBar.setVisibility(View.VISIBLE);
			String mAccount = DatabaseManager.getInstance(this).getUserName();
			tvAccount.setText(mAccount);
			try {
				JSONObject json = new JSONObject();
				json.put("cmd", "passhaibilist");
				json.put("phone", mAccount);
				json.put("token", DatabaseManager.getInstance(this).getUserToken());
				// The activity serves as both context and listener, so the reply arrives in
				// onFinished below.
				new HttpAsyncTask("https://service.example/rqInvokeController", json, this, this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(this, LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
			startActivity(intent);
		}
	}

	/**
	 * A null or empty reply only shows a toast and keeps the current rows; otherwise the list is
	 * rebuilt from the reply's "list" array when code is "0".
	 */
	@Override
	public void onFinished(String result) {
		mLayoutProgressBar.setVisibility(View.GONE);
		if (TextUtils.isEmpty(result)) {
			AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
		} else {
			try {
				JSONObject response = new JSONObject(result);
				String code = response.optString("code");
				// Clearing and notifying before parsing means a non-zero code or bad JSON leaves
				// an empty list instead of stale rows.
				mList.clear();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				if ("0".equals(code)) {
					// getJSONArray and getString throw on a missing key, so any entry lacking a
					// field jumps to the catch block below.
					JSONArray jsonArray = response.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						DonateHaibiItem donateHaibi = new DonateHaibiItem();
						donateHaibi.id = jsonObject.getString("id");
						donateHaibi.haibi = jsonObject.getString("haibi");
						donateHaibi.chargereason = jsonObject.getString("chargereason");
						donateHaibi.endDate = jsonObject.getString("endDate");
						donateHaibi.restDay = jsonObject.getString("restDay");
						mList.add(donateHaibi);
					}
					// Select all writes to the adapter's static selection maps by position, e.g.
					// with three rows it marks positions 0 to 2 and records their haibi values;
					// unchecking marks them false and clears the recorded values. It calls
					// mAdapter, which is assigned just below, before any tap can fire it.
					mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (isChecked == true) {
								for (int i = 0; i < mList.size(); i++) {
									DonateHaibi mDonateHaibi = new DonateHaibi();
									DonateHaibiAdapter.getIsSelected().put(i, true);
									mDonateHaibi.id = mList.get(i).id;
									mDonateHaibi.haibi = mList.get(i).haibi;
									objList.put(i, mDonateHaibi);
									/* 记录选中的海币 */
									DonateHaibiAdapter.getStringlist().put(i, mDonateHaibi.haibi);
								}
							} else {
								for (int i = 0; i < mList.size(); i++) {
									DonateHaibiAdapter.getIsSelected().put(i, false);
									objList.remove(i);
								}
								DonateHaibiAdapter.getStringlist().clear();
							}
							mAdapter.notifyDataSetChanged();
						}
					});
					// A new adapter is made on each successful load and receives handler so it can
					// post the selected total.
					mAdapter = new DonateHaibiAdapter(this, mList, handler);
					mListView.setAdapter(mAdapter);
				} else {
					AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
			}
		}
	}

	/**
	 * Checks run in order: target account, password, then a non-zero sum; only after all three
	 * pass is the stored user state read.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			targetAccount = mEdtAccount.getText().toString().trim();
			password = mEdtPassword.getText().toString().trim();
			if (TextUtils.isEmpty(targetAccount)) {
				AppUtil.showLongToast(this, getResources().getString(R.string.foreign_currency_input_account));
			} else if (TextUtils.isEmpty(password)) {
				AppUtil.showLongToast(this, getResources().getString(R.string.foreign_currency_input_password));
			} else {
				if (sum == 0) {
					AppUtil.showLongToast(this, getResources().getString(R.string.foreign_currency_select_haibi));
				} else {
					// "-1" leads to a dialog offering to open a pre-deposit account, "0" shows the
					// confirmation popup, and any other value does nothing.
					if (DatabaseManager.getInstance(this).getUserExist().equals("-1")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setMessage(getResources().getString(R.string.common_need_open_pre))
								.setTitle(getResources().getString(R.string.dialog_title))
								.setPositiveButton(getResources().getString(R.string.dialog_confirm), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										Intent intent = new Intent(DonateHaiBiActivity.this, OpenPreDepositUserActivity.class);
										startActivity(intent);
									}
								}).setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});
						Dialog dialog = builder.create();
						dialog.show();
					}else if(DatabaseManager.getInstance(this).getUserExist().equals("0")) {
						showPopupWindowView();
					}
				}
			}
			break;

		}
	}

	private void showPopupWindowView() {
		PopupWindowUtil.PopView popView = PopupWindowUtil.showPopupWindowButtom(this, R.layout.popupwindow, mLayoutDonateHaibi);
		popClick(popView.view, popView.popupwindow);
	}

	/**
	 * Adapts the shared popup layout: hides its first row and shows the target account and sum,
	 * e.g. a sum of 30 shows "30". Confirm sends and closes; the cancel image only closes.
	 */
	private void popClick(View view, final PopupWindow popupwindow) {
		tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(R.string.foreign_currency_donate_detail);
		mLayoutFirst = (RelativeLayout) view.findViewById(R.id.layout_first);
		mLayoutFirst.setVisibility(View.GONE);
		confirm = (Button) view.findViewById(R.id.btn_confirm);
		cancle = (ImageView) view.findViewById(R.id.img_cancel);
		tvSecond = (TextView) view.findViewById(R.id.tv_second);
		tvThird = (TextView) view.findViewById(R.id.tv_third);
		tvSecond.setText(R.string.foreign_currency_account);
		tvThird.setText(R.string.foreign_currency_haibi_donate);
		accountName = (TextView) view.findViewById(R.id.tv_account_name);
		money = (TextView) view.findViewById(R.id.tv_money);
		accountName.setText(targetAccount);
		money.setText("" + sum);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The request starts before the popup closes, and its reply arrives later through
				// the listener.
				confirmDonate();
				PopupWindowUtil.closePop(popupwindow);
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PopupWindowUtil.closePop(popupwindow);
			}
		});
	}

	/**
	 * Rebuilds the request from the current text fields rather than the stored fields, and adds
	 * each selected entry's id and haibi.
	 */
	private void confirmDonate() {
		objList = DonateHaibiAdapter.getObjList();
		if (DatabaseManager.getInstance(this).checkUserExist()) {
			try {
				JSONObject json = new JSONObject();
				json.put("phone", DatabaseManager.getInstance(this).getUserName());
				json.put("cmd", "passhaibi");
				json.put("token", DatabaseManager.getInstance(this).getUserToken());
				json.put("tophone", mEdtAccount.getText().toString().trim());
				json.put("password", mEdtPassword.getText().toString().trim());
				JSONArray array = new JSONArray();
				for (DonateHaibi data : objList.values()) {
					JSONObject arr_ = new JSONObject();
					arr_.put("id", data.id);
					arr_.put("haibi", data.haibi);
					array.put(arr_);
				}
				// Quotes are stripped from the serialized array, so [{"id":"7","haibi":"20"}] is
				// sent as [{id:7,haibi:20}].
				json.put("passlist", array.toString().replace("\"", ""));
				new HttpAsyncTask("https://service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {

					@Override
					public void onFinished(String result) {
						String code;
						try {
							// Any parsable reply, success or not, opens the result screen with its
							// code and finishes this one; the result screen picks the message.
							code = new JSONObject(result).optString("code");
							Intent intent = new Intent(DonateHaiBiActivity.this, DonateHaibiResultActivity.class);
							intent.putExtra("message", code);
							startActivity(intent);
							finish();
						} catch (JSONException e) {
							e.printStackTrace();
							AppUtil.showLongToast(DonateHaiBiActivity.this, getResources().getString(R.string.common_server_back_null));
						}
					}
				}, this).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Intent intent = new Intent(this, LoginActivityNew.class);
			intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
			startActivity(intent);
		}
	}

	/**
	 * Receives the adapter's selection total: message what 1 carries it as an int under
	 * "stringlist", replacing sum and the shown total; other message codes are ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Bundle bundle = msg.getData();
				sum = bundle.getInt("stringlist");
				Log.e("jdoe", sum + "海币");
				mHaibiSum.setText("" + sum);
				break;
			}
		}
	};

}
