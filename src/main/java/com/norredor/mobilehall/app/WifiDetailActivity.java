package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.google.gson.Gson;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.WifiDetailItem;
import com.norredor.mobilehall.util.AppUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wi-Fi packages (data and price) the user can have, with the ways to register a Wi-Fi
 * password and to buy Wi-Fi data.
 */
public class WifiDetailActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private ViewGroup mLayoutProgressBar;
    private ArrayAdapter<WifiDetailItem> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detail);
        initCommonTitle(R.string.wifi_detail);
        mLayoutProgressBar = (ViewGroup) findViewById(R.id.layout_progressBar);
        findViewById(R.id.btn_wifi_register).setOnClickListener(this);
        findViewById(R.id.btn_wifi_buy).setOnClickListener(this);
        mAdapter = new ArrayAdapter<WifiDetailItem>(this, R.layout.item_wifi_detail, R.id.txt_flux) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                WifiDetailItem item = getItem(position);
                ((TextView) view.findViewById(R.id.txt_flux)).setText(item.getFlux() + "MB");
                ((TextView) view.findViewById(R.id.txt_price)).setText("$" + item.getPrice());
                return view;
            }
        };
        ((ListView) findViewById(R.id.list_wifi_package)).setAdapter(mAdapter);
        requestData();
    }

    private void requestData() {
        if (!DatabaseManager.getInstance(this).checkUserExist()) {
            mLayoutProgressBar.setVisibility(View.GONE);
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "queryWifiPackage");
            json.put("phone", DatabaseManager.getInstance(this).getUserName());
            json.put("token", DatabaseManager.getInstance(this).getUserToken());
            new HttpAsyncTask("https://ss.operator.example/rqInvokeController", json, this, this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinished(String result) {
        mLayoutProgressBar.setVisibility(View.GONE);
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(this, getString(R.string.common_server_back_null));
            return;
        }
        try {
            JSONObject response = new JSONObject(result);
            if (!"0".equals(response.optString("code"))) {
                AppUtil.showLongToast(this, response.optString("msg"));
                return;
            }
            JSONArray list = response.optJSONArray("list");
            mAdapter.clear();
            Gson gson = new Gson();
            for (int i = 0; list != null && i < list.length(); i++) {
                mAdapter.add(gson.fromJson(list.getJSONObject(i).toString(), WifiDetailItem.class));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_wifi_register:
                // A successful registration opens this screen anew.
                startActivity(new Intent(this, UserRegisterActivity.class));
                finish();
                break;
            case R.id.btn_wifi_buy:
                startActivityForResult(new Intent(this, BuyFluxActivity.class), AppConstant.WIFI_ADD_MONEY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == AppConstant.WIFI_ADD_MONEY) {
            mLayoutProgressBar.setVisibility(View.VISIBLE);
            requestData();
        }
    }
}
