/*
 * Builds a category screen of ten tappable text entries and routes each tap to another screen,
 * gating some routes on whether a user is stored in the local DatabaseManager. initView inflates
 * the layout, looks up the entries, registers the fragment as their one click listener and calls
 * initData; onClick then dispatches on the view id. The refuel entry goes through addRefuel, which
 * reads the stored userExist value to choose among three paths: a prompt to open a pre-deposit
 * account, going straight to the QR code screen, or asking the server for the account type and
 * saving it before opening that screen. Users with no stored login are sent to LoginActivity with
 * a MAIN_TO_BUTTON_EXTRA code that differs by entry.
 */
package com.norredor.mobilehall.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for its own entries and as an HttpListener, but its own onFinished has
 * no body, so the account query in addRefuel supplies an anonymous listener instead.
 */
public class ClassifyFragment extends BaseFragment implements View.OnClickListener, HttpAsyncTask.HttpListener {
    /**
     * Six of these ten entries have a case in onClick; taps on the refuel discount, gas station
     * location, communication services and recharge entries fall to the default branch and do
     * nothing.
     */
    private TextView mTvRefuelDiscountAll;//加油优惠全部
    private TextView mTvGasstationLocation;//加油站定位
    private TextView mTvQueryTransactionRecord;//查询交易记录
    private TextView mTvQueryBill;//查询账单
    private TextView mTvAddRefuel;//马上去加油
    private TextView mTvCommunicationServicesAll;//通信服务全部
    private TextView mTvRecharge;//缴费充值
    private TextView mTvNumberSelect;//选号入网
    private TextView mTvHandleBusiness;//办理各种业务
    private TextView mTvInformational;//各种常用资讯

    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is an inherited field; inflating with attachToRoot false leaves attaching the
        // returned view to the container to the fragment framework.
        view = inflater.inflate(R.layout.fragment_classify, container, false);

        mTvRefuelDiscountAll = (TextView) view.findViewById(R.id.tv_refuel_discount_all);//加油优惠全部
        mTvGasstationLocation = (TextView) view.findViewById(R.id.tv_gas_station_location);//加油站定位
        mTvQueryTransactionRecord = (TextView) view.findViewById(R.id.tv_query_transaction_record);//查询交易记录
        mTvQueryBill = (TextView) view.findViewById(R.id.tv_query_bill);//查询账单
        mTvAddRefuel = (TextView) view.findViewById(R.id.tv_add_refuel);//马上去加油

        mTvCommunicationServicesAll = (TextView) view.findViewById(R.id.tv_communication_services_all);//通信服务全部
        mTvRecharge = (TextView) view.findViewById(R.id.tv_recharge);//缴费充值
        mTvNumberSelect = (TextView) view.findViewById(R.id.tv_number_select);//选号入网
        mTvHandleBusiness = (TextView) view.findViewById(R.id.tv_handle_business);//办理各种业务
        mTvInformational = (TextView) view.findViewById(R.id.tv_informational);//各种常用资讯

        // Every entry shares this fragment as listener, so onClick must tell them apart by view
        // id.
        mTvRefuelDiscountAll.setOnClickListener(this);
        mTvGasstationLocation.setOnClickListener(this);
        mTvQueryTransactionRecord.setOnClickListener(this);
        mTvQueryBill.setOnClickListener(this);
        mTvAddRefuel.setOnClickListener(this);
        mTvCommunicationServicesAll.setOnClickListener(this);
        mTvRecharge.setOnClickListener(this);
        mTvNumberSelect.setOnClickListener(this);
        mTvHandleBusiness.setOnClickListener(this);
        mTvInformational.setOnClickListener(this);
        // Runs only after all ten entries are bound, so initData may use any of the entry fields.
        initData();
        return view;
    }

    /**
     * Overrides the BaseFragment hook with no work, so the screen shows only the static layout.
     */
    @Override
    public void refreshView() {

    }

    /**
     * No request in this class passes the fragment itself as listener, so this callback is never
     * the one that receives the account query result.
     */
    @Override
    public void onFinished(String result) {

    }

    private void initData() {

    }

    /**
     * Login is checked at tap time rather than when the view is built, so a login made elsewhere
     * applies on the next tap.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Both query entries open their screen with no login check and pass the string extra
            // type with the value type_vehicle.
            case R.id.tv_query_transaction_record://查询交易记录
                intent = new Intent(context, QueryOrderActivity.class);
                intent.putExtra("type", "type_vehicle");
                startActivity(intent);
                break;
            case R.id.tv_query_bill://查询账单
                intent = new Intent(context, QueryBillActivity.class);
                intent.putExtra("type", "type_vehicle");
                startActivity(intent);
                break;
            case R.id.tv_add_refuel://马上去加油
                addRefuel();
                break;
            // The number selection entry opens AddMoneyActivity with no login check and no extras.
            case R.id.tv_number_select://选号入网
                intent = new Intent(context, AddMoneyActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_handle_business://办理各种业务
                // With no stored user, LoginActivity gets MAIN_TO_BUTTON_EXTRA 1 here, 0 for the
                // information entry and 21 on every refuel path, so each entry passes a distinct
                // code.
                if (DatabaseManager.getInstance(context).checkUserExist()) {
                    intent = new Intent(context, HandleBusinessActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                    startActivity(intent);
                }
                break;
            case R.id.tv_informational://各种常用资讯
                if (DatabaseManager.getInstance(context).checkUserExist()) {
                    intent = new Intent(context, InformationActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decision tree keyed on checkUserExist and the stored getUserExist string: no stored user
     * goes to LoginActivity with code 21; -1 shows a dialog; 0 opens MyQRCodeActivity directly;
     * any other value, including null or empty, sends a queryEleUserInfo request whose answer
     * decides the stored value.
     */
    public void addRefuel() {//马上加油
        if (DatabaseManager.getInstance(context).checkUserExist()) {
            //用户已经登录
          /*
          根据userExist分三种情况：
          1、userExist为-1：提示用户开通车联网预存账户。
          2、userExist为0：直接进入我的二维码页面。
          3、其他：调用接口查询账户类型。
           */
            if ("-1".equals(DatabaseManager.getInstance(context).getUserExist())) {
                //关闭车联网预存
                //提醒开通车联网预存
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The positive button opens OpenPreDepositUserActivity; the negative button still
                // leads to the QR code screen, so declining to open the account does not block
                // refuelling.
                builder.setMessage(getResources().getString(R.string.common_need_open_pre))//设置显示的内容
                        .setTitle(getResources().getString(R.string.dialog_title))//弹出框的title
                                /*
                                    android.content.DialogInterface.OnClickListener - the listener to link to the button，就是监听要展示的按钮
                                 */
                        .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(context, OpenPreDepositUserActivity.class);
                                startActivity(intent);
                            }
                        }).setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                    // Login is read again when the button is pressed rather than reused from when
                    // the dialog opened; the dialog is dismissed after whichever activity starts.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //不开户预缴账户，就进入我的二维码页面
                        if (DatabaseManager.getInstance(context).checkUserExist()) {
                            //用户已经登录
                            Intent carRefuelIntent = new Intent(context, MyQRCodeActivity.class);
                            startActivity(carRefuelIntent);
                        } else {
                            //用户未登录，需要跳转至登录页面Actvity，登录后进入我的二维码页面
                            Intent loginIntent = new Intent(context, LoginActivity.class);
                            loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 21);
                            startActivity(loginIntent);
                        }
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            } else {
                if ("0".equals(DatabaseManager.getInstance(context).getUserExist())) {
                    if (DatabaseManager.getInstance(context).checkUserExist()) {
                        //用户已经登录
                        Intent intent = new Intent(context, MyQRCodeActivity.class);
                        startActivity(intent);
                    } else {
                        //用户未登录，需要跳转至登录页Activity，登录后进入我的二维码页面
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 21);
                        startActivity(loginIntent);
                    }
                } else {
                    if (DatabaseManager.getInstance(context).checkUserExist()) {
                        //用户已经登录
                        //获取账户信息
                        try {
                            // Request body holds cmd, phone (the stored user name) and token; if
                            // building it throws a JSONException the trace is printed, no request
                            // is sent and the user sees no message.
                            JSONObject json = new JSONObject();
                            json.put("cmd", "queryEleUserInfo");
                            json.put("phone", DatabaseManager.getInstance(context).getUserName());
                            json.put("token", DatabaseManager.getInstance(context).getUserToken());
                            // HttpAsyncTask sends the JSON to the controller endpoint and passes
                            // the response string to the anonymous onFinished below.
                            new HttpAsyncTask("https://ss.service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                                @Override
                                public void onFinished(String result) {
                                    // A null or empty response only shows the generic no-data
                                    // toast and stores nothing.
                                    if (TextUtils.isEmpty(result)) {
                                        AppUtil.showLongToast(context, context.getResources().getString(R.string.common_server_back_null));
                                    } else {
                                        try {
                                            JSONObject object = new JSONObject(result);
                                            String code = object.optString("code");
                                            String accounttype = object.optString("accounttype");
                                            // Only code 0 counts as success; accounttype 2 is
                                            // stored as userExist -1 and 1 as 0, the same values
                                            // the branches above test, so the next tap no longer
                                            // sends a request. Example: accounttype 1 leads to
                                            // updateUserData(..., "0"), and the next addRefuel
                                            // goes straight to MyQRCodeActivity.
                                            if ("0".equals(code)) {
                                                /*
                                                    登录后，用户信息表中存储账号类型的字段值，立即更新
                                                 */
                                                if ("2".equals(accounttype)) {
                                                    // updateUserData takes every user column, so the
                                                    // stored name, password, token, subsId and userName
                                                    // are read back and passed unchanged; only the last
                                                    // argument changes.
                                                    String name = DatabaseManager.getInstance(context).getUserName();
                                                    String pwd = DatabaseManager.getInstance(context).getUserPwd();
                                                    String token = DatabaseManager.getInstance(context).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(context).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(context).getUserUserName();
                                                    DatabaseManager.getInstance(context).updateUserData(name, pwd, token, subsId, userName, "-1");
                                                    // The QR code screen opens right after saving, so it
                                                    // starts with the new account type already stored.
                                                    Intent intent = new Intent(context, MyQRCodeActivity.class);
                                                    startActivity(intent);
                                                } else if ("1".equals(accounttype)) {
                                                    String name = DatabaseManager.getInstance(context).getUserName();
                                                    String pwd = DatabaseManager.getInstance(context).getUserPwd();
                                                    String token = DatabaseManager.getInstance(context).getUserToken();
                                                    String subsId = DatabaseManager.getInstance(context).getUserSubsId();
                                                    String userName = DatabaseManager.getInstance(context).getUserUserName();
                                                    DatabaseManager.getInstance(context).updateUserData(name, pwd, token, subsId, userName, "0");
                                                    Intent intent = new Intent(context, MyQRCodeActivity.class);
                                                    startActivity(intent);
                                                } else {
                                                    // A success code with an accounttype other than 1 or
                                                    // 2 gets the same toast as an empty response and
                                                    // stores nothing.
                                                    AppUtil.showLongToast(context, context.getResources().getString(R.string.common_server_back_null));
                                                }
                                            } else {
                                                AppUtil.showLongToast(context, context.getResources().getString(R.string.common_server_back_null));
                                            }
                                        } catch (JSONException e) {
                                            // A malformed response body is caught here: the trace
                                            // is printed and the generic toast is shown, so the
                                            // parse error goes no further.
                                            e.printStackTrace();
                                            AppUtil.showLongToast(context, context.getResources().getString(R.string.common_server_back_null));
                                        }
                                    }
                                }
                            }, context).execute();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Same login redirect with code 21 as the other refuel paths.
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 21);
                        startActivity(loginIntent);
                    }
                }
            }
        } else {
            //用户未登录，需要跳转至登录页Activity，登录后进入我的二维码页面
            Intent loginIntent = new Intent(context, LoginActivity.class);
            // Outer case with no stored user; code 21 is the value each refuel path passes to
            // LoginActivity, including the dialog's negative button.
            loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 21);
            startActivity(loginIntent);
        }
    }
}
