package com.norredor.mobilehall.app;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.NetUtil;
import com.norredor.mobilehall.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFragment extends Fragment {
	protected View view = null;
	protected Context context = null;

	public abstract void refreshView();

	public abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);


	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		if (context == null) {
			context = getActivity();
		}
		if (view == null) {
			view = initView(inflater, container, savedInstanceState);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	//避免重复加载布局
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			ViewGroup viewgorup = (ViewGroup) view.getParent();
			if (viewgorup != null) {
				viewgorup.removeView(view);
			}
		}

	}


	protected void updateMessageAC(String password,String acType ){
		updateMessageAC("",password,acType);
	}
	protected void updateMessageAC(String phone, String password,String acType ){
		try {
			if(TextUtils.isEmpty(DatabaseManager.getInstance(context).getUserName()) && TextUtils.isEmpty(phone) ){
				return;
			}
		}catch (Exception e){
			return;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("cmd", "acPrep");
			if(TextUtils.isEmpty(phone)){
				json.put("phone", DatabaseManager.getInstance(context).getUserName());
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
					}, context).execute();
		} catch (JSONException e) {

			e.printStackTrace();
		} catch (Exception e) {
			// 其它异常忽略
		}
	}

	public String getStringExtra(String key){
		return getActivity().getIntent().getStringExtra(key);
	}


}
