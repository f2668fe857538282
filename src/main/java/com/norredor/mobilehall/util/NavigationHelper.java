/*
 * Routes the app's feature entry points to their screens, gating most of them on user state read
 * through DatabaseManager. A typical start method checks checkUserExist, then the string from
 * getUserExist: "-1" shows a dialog whose positive button opens OpenPreDepositUserActivity and
 * whose negative button continues toward the feature, "0" continues directly, and any other value
 * first posts a queryEleUserInfo request and writes a value derived from the returned accounttype
 * back through updateUserData. Where a login is required, the user goes to LoginActivityNew with a
 * per-feature MAIN_TO_BUTTON_EXTRA integer. getActivity() from Basic supplies every Context, read
 * again inside each dialog and response callback.
 */
package com.norredor.mobilehall.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.BuyHaiBiActivity;
import com.norredor.mobilehall.app.CaptureActivity;
import com.norredor.mobilehall.app.DonateHaiBiActivity;
import com.norredor.mobilehall.app.ElectronicMarketActivity;
import com.norredor.mobilehall.app.ElectronicPaymentActivity;
import com.norredor.mobilehall.app.LoginActivityNew;
import com.norredor.mobilehall.app.MyQRCodeActivity;
import com.norredor.mobilehall.app.OpenPreDepositUserActivity;
import com.norredor.mobilehall.app.PayOnlineActivity;
import com.norredor.mobilehall.app.RefuelDiscountActivity;
import com.norredor.mobilehall.app.h5module.H5ContainerActivity;
import com.norredor.mobilehall.base.Basic;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The statics getActivity() and getResources(), used unqualified throughout and even from static
 * methods, come from Basic. NavigationHelper holds no state of its own beyond the shared instance,
 * so every decision below is made from values reread through DatabaseManager at the moment of the
 * call or callback.
 */
public class NavigationHelper extends Basic {

    /**
     * Set once by getInstance() and kept afterwards; the static start methods do not use it.
     */
    private static NavigationHelper instance = null;

    /**
     * Lazily creates the instance on the first call and returns that same object on later calls.
     * Callers need it for the instance methods such as startCollection, startGathering or
     * startBuyHaibi, whereas startDiscount, startShop and startPay are invoked on the class
     * itself.
     */
    public static NavigationHelper getInstance() {
        if (instance == null) {
            instance = new NavigationHelper();
        }
        return instance;
    }

    /**
     * Target of the unqualified startActivity calls in this class, including those inside the
     * anonymous dialog and HTTP listeners, which resolve to this enclosing-class method.
     * getActivity() is evaluated here at launch time, so a launch from a callback uses whatever
     * Basic returns at that moment rather than the activity present when the flow began.
     */
    private static void startActivity(Intent intent) {
        startActivity(getActivity(), intent);
    }

    /**
     * No intent flags are added, so the Context passed in must be able to start an activity as it
     * is; an Activity can, while a non-activity Context would need FLAG_ACTIVITY_NEW_TASK on the
     * intent.
     */
    private static void startActivity(Context context, Intent intent) {
        context.startActivity(intent);
    }

    /**
     * Leads to RefuelDiscountActivity; every route that lacks a login ends at LoginActivityNew
     * with extra value 3. The outcome follows the stored state: no login, "-1" (dialog), "0"
     * (direct), or anything else (server lookup first). Example: logged in with a stored value of
     * "5", the request is sent; a reply with code "0" and accounttype "1" calls updateUserData
     * with "0" and then opens RefuelDiscountActivity.
     */
    public static void startDiscount() {
        // Login gate: when checkUserExist is false, none of the stored-state branches run and the
        // final else sends the user to log in.
        if(DatabaseManager.getInstance(getActivity()).checkUserExist()){
            // The stored value is compared as a string with the literal on the left, so a null
            // from getUserExist fails both the "-1" and "0" tests and falls through to the
            // server-lookup branch instead of throwing.
            if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                // The dialog is built on getActivity() and shown at once; this method returns
                // right after show(), and navigation happens only when one of the two buttons is
                // pressed.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(
                        R.string.common_need_open_pre))
                        .setTitle(getResources().getString(R.string.dialog_title))
                        .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positive button: leaves the discount flow and opens
                                // OpenPreDepositUserActivity in its place.
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Negative button still heads for the feature, but checkUserExist
                                // is read again at click time instead of reusing the outer result;
                                // if it now returns false, the user is sent to LoginActivityNew
                                // with the same extra 3.
                                if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                                    Intent refuelDiscountIntent = new Intent(getActivity(),
                                            RefuelDiscountActivity.class);
                                    startActivity(refuelDiscountIntent);
                                } else {
                                    Intent loginIntent = new Intent(getActivity(),
                                            LoginActivityNew.class);
                                    // Extra value 3 matches this method's other login routes; the
                                    // other start methods pass their own values (25, 17, 18, 1 or
                                    // 7), so keep each method's value consistent across all of its
                                    // branches.
                                    loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 3);
                                    startActivity(loginIntent);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                // "0" path: no dialog and no server call; RefuelDiscountActivity opens as long as
                // checkUserExist still returns true, otherwise the login screen with extra 3.
                if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                    Intent intent = new Intent(getActivity(),
                            RefuelDiscountActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(getActivity(),
                            LoginActivityNew.class);
                    loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 3);
                    startActivity(loginIntent);
                }
            }else{
                // Any other stored value, null included: the user's state is looked up on the
                // server first, so this branch navigates only from inside the HTTP listener, and
                // only for a logged-in user.
                if (DatabaseManager.getInstance(getActivity()).checkUserExist()){
                    try {
                        // Request body: cmd carries the fixed value queryEleUserInfo, while phone
                        // and token are taken from the stored login through getUserName and
                        // getUserToken, so the lookup is for whoever is currently stored.
                        final JSONObject json = new JSONObject();
                        json.put("cmd", "queryEleUserInfo");
                        json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                        json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());

                        // HttpAsyncTask posts the body and hands the response text to onFinished;
                        // all handling of the reply, including the write-back and navigation,
                        // lives inside that listener.
                        new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                            @Override
                            public void onFinished(String result) {
                                // A null or empty response, both covered by TextUtils.isEmpty,
                                // ends the flow with the common_server_back_null toast and no
                                // navigation.
                                if (TextUtils.isEmpty(result)) {
                                    AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                } else {
                                    try {
                                        // Only the string fields code and accounttype are read.
                                        // optString does not throw for a missing key and converts
                                        // numbers to their text, so {"code":0,"accounttype":2}
                                        // matches the same branches as the quoted form, while a
                                        // reply without code just fails the "0" test.
                                        final JSONObject responseExchange = new JSONObject(result);
                                        final String code = responseExchange.optString("code");
                                        final String accounttype = responseExchange.optString("accounttype");
                                        if("0".equals(code)){
                                            // accounttype "2" is written back as "-1" and "1" as
                                            // "0", the same strings the getUserExist tests above
                                            // compare against; every start method in this class
                                            // uses this same mapping.
                                            if("2".equals(accounttype)){
                                                // The five current fields are read only to be passed
                                                // straight back to updateUserData, whose sixth
                                                // argument is the one this branch sets.
                                                String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                                String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                                String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                                String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                                String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                                DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");

                                                // Navigation happens right away even though "-1" was
                                                // just passed on; the dialog offering
                                                // OpenPreDepositUserActivity does not appear in this
                                                // call, only in a later call whose getUserExist test
                                                // returns "-1".
                                                Intent intent = new Intent(getActivity(),
                                                        RefuelDiscountActivity.class);
                                                startActivity(intent);
                                            }else if("1".equals(accounttype)){
                                                // accounttype "1": the same write-back with "0" as
                                                // the sixth argument, followed by the same
                                                // destination as the "2" case.
                                                String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                                String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                                String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                                String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                                String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                                DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");

                                                Intent intent = new Intent(getActivity(),
                                                        RefuelDiscountActivity.class);
                                                startActivity(intent);
                                            }else{
                                                // code "0" with an accounttype other than "1" or
                                                // "2", or none at all, writes nothing and stops with
                                                // the toast. Example: {"code":"0","accounttype":"3"}
                                                // gives the toast and no screen.
                                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                            }
                                        }else{
                                            // Any code other than "0" is handled like an empty
                                            // reply: toast, no write-back, no navigation.
                                            AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                        }

                                    } catch (JSONException e) {
                                        // Response text that is not a JSON object lands here: the
                                        // trace is logged and the same toast shown, so the user
                                        // still gets feedback on a malformed reply.
                                        e.printStackTrace();
                                        AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                    }
                                }
                            }
                        },getActivity()).execute();
                    }catch(JSONException e){
                        // Catches the checked exception declared by JSONObject.put while building
                        // the body; this path only logs, so nothing is sent and no screen opens.
                        e.printStackTrace();
                    }
                }else {
                    // Logged out when the lookup branch was reached: no request is attempted,
                    // since phone and token would come from the stored login.
                    Intent loginIntent = new Intent(getActivity(),
                            LoginActivityNew.class);
                    loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 3);
                    startActivity(loginIntent);
                }
            }

        }else{
            // No stored login at all: straight to LoginActivityNew with extra 3, skipping both the
            // dialog and the server lookup.
            Intent loginIntent = new Intent(getActivity(),
                    LoginActivityNew.class);
            loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 3);
            startActivity(loginIntent);
        }


    }

    /**
     * Opens ElectronicMarketActivity and, unlike startDiscount, never asks for a login: a missing
     * login, a non-zero reply code, a parse failure and a body-building failure all still open the
     * market. Only an empty reply (toast) or the positive dialog button
     * (OpenPreDepositUserActivity) keeps the user from reaching it.
     */
    public static void startShop() {

        // Here the login check only decides whether the stored state is consulted; both outcomes
        // can end at the market.
        if(DatabaseManager.getInstance(getActivity()).checkUserExist()){
            if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                // "-1": the same dialog text and buttons as the other flows, but its negative
                // button goes to the market unconditionally.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(
                        R.string.common_need_open_pre))
                        .setTitle(getResources().getString(R.string.dialog_title))
                        .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Negative button opens the market without rereading
                                // checkUserExist, unlike the discount and payment flows.
                                Intent electronicMarketIntent = new Intent(getActivity(), ElectronicMarketActivity.class);
                                startActivity(electronicMarketIntent);
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                // "0": market directly, with no request and no dialog.
                Intent electronicMarketIntent = new Intent(getActivity(), ElectronicMarketActivity.class);
                startActivity(electronicMarketIntent);
            }else{
                // Other stored values: the lookup is sent without a second checkUserExist, relying
                // on the outer check, and every reply except an empty one ends at the market.
                try {
                    final JSONObject json = new JSONObject();
                    json.put("cmd", "queryEleUserInfo");
                    json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                    json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());
                    new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (TextUtils.isEmpty(result)) {
                                // Empty or null response is the one reply in this method that
                                // shows the toast instead of opening the market.
                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                            } else {

                                try {
                                    final JSONObject responseExchange = new JSONObject(result);
                                    final String code = responseExchange.optString("code");
                                    final String accounttype = responseExchange.optString("accounttype");
                                    // The accounttype only chooses what is written back; the
                                    // market opens after the if/else-if either way, so an unknown
                                    // accounttype writes nothing yet still navigates. Example:
                                    // {"code":"0","accounttype":"2"} calls updateUserData with
                                    // "-1", then opens the market.
                                    if("0".equals(code)){
                                        if("2".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");
                                        }else if("1".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");
                                        }
                                        // Reached for every accounttype once code is "0", after
                                        // any write-back above has been issued.
                                        Intent electronicMarketIntent = new Intent(getActivity(), ElectronicMarketActivity.class);
                                        startActivity(electronicMarketIntent);
                                    }else{
                                        // Non-zero code: no write-back, market opens anyway.
                                        Intent electronicMarketIntent = new Intent(getActivity(), ElectronicMarketActivity.class);
                                        startActivity(electronicMarketIntent);
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Malformed reply text is logged and the market still opens,
                                    // in contrast to the toast used by startDiscount and startPay.
                                    Intent electronicMarketIntent = new Intent(getActivity(), ElectronicMarketActivity.class);
                                    startActivity(electronicMarketIntent);
                                }
                            }
                        }
                    },getActivity()).execute();
                }catch(JSONException e){
                    e.printStackTrace();
                    // Body-building failure also falls back to opening the market, so no branch of
                    // this method is left without a destination except the empty reply.
                    Intent electronicMarketIntent = new Intent(getActivity(), ElectronicMarketActivity.class);
                    startActivity(electronicMarketIntent);
                }

            }

        }else{
            // Not logged in: market opens with no dialog and no lookup.
            Intent electronicMarketIntent = new Intent(getActivity(), ElectronicMarketActivity.class);
            startActivity(electronicMarketIntent);
        }
    }


    /**
     * Opens ElectronicPaymentActivity with the same gating as startDiscount; every login route
     * passes extra value 25. Example: logged in with stored "0" opens ElectronicPaymentActivity
     * directly; logged out goes to LoginActivityNew with 25.
     */
    public static void startPay() {
        if(DatabaseManager.getInstance(getActivity()).checkUserExist()){
            // "-1": the dialog defers the decision to the user; nothing is launched until a button
            // is pressed.
            if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(
                        R.string.common_need_open_pre))
                        .setTitle(getResources().getString(R.string.dialog_title))
                        .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Positive button swaps the payment flow for
                                // OpenPreDepositUserActivity.
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                                startActivity(intent);

                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                // Negative button rereads the login at click time; logged in opens
                                // the payment screen, otherwise the login screen with 25.
                                if(DatabaseManager.getInstance(getActivity()).checkUserExist()){
                                    Intent electronicPaymentIntent = new Intent(getActivity(), ElectronicPaymentActivity.class);
                                    startActivity(electronicPaymentIntent);
                                }else{
                                    Intent loginIntent = new Intent(getActivity(), LoginActivityNew.class);
                                    loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                                    startActivity(loginIntent);
                                }

                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                // The "0" path applies the same login test before opening the payment screen.
                if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                    Intent intent = new Intent(getActivity(),
                            ElectronicPaymentActivity.class);
                    startActivity(intent);
                } else {
                    Intent loginIntent = new Intent(getActivity(),
                            LoginActivityNew.class);
                    loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                    startActivity(loginIntent);
                }
            }else{
                // Other stored values: the lookup runs only for a logged-in user, and the reply
                // drives both the write-back and the navigation.
                if (DatabaseManager.getInstance(getActivity()).checkUserExist()){
                    try {
                        final JSONObject json = new JSONObject();
                        json.put("cmd", "queryEleUserInfo");
                        json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                        json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());

                        new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                            @Override
                            public void onFinished(String result) {
                                if (TextUtils.isEmpty(result)) {
                                    AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                } else {
                                    try {
                                        // Reply parsing matches startDiscount: only code and
                                        // accounttype are read, through optString.
                                        final JSONObject responseExchange = new JSONObject(result);
                                        final String code = responseExchange.optString("code");
                                        final String accounttype = responseExchange.optString("accounttype");
                                        if("0".equals(code)){
                                            // Example: {"code":"0","accounttype":"1"} calls
                                            // updateUserData with "0" as the sixth argument, then
                                            // opens ElectronicPaymentActivity; "2" does the same
                                            // with "-1".
                                            if("2".equals(accounttype)){
                                                String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                                String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                                String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                                String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                                String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                                DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");
                                                Intent intent = new Intent(getActivity(), ElectronicPaymentActivity.class);
                                                startActivity(intent);
                                            }else if("1".equals(accounttype)){
                                                String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                                String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                                String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                                String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                                String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                                DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");
                                                Intent intent = new Intent(getActivity(), ElectronicPaymentActivity.class);
                                                startActivity(intent);
                                            }else{
                                                // code "0" with an unrecognised accounttype shows
                                                // the toast without writing anything back.
                                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                            }
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Malformed reply: the trace is logged and the toast
                                        // shown.
                                        AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                    }
                                }
                            }
                        },getActivity()).execute();
                    }catch(JSONException e){
                        // Body-building failure: logged only, no request is sent.
                        e.printStackTrace();
                    }
                } else {
                    // Logged out on the lookup path: login with 25, no request.
                    Intent loginIntent = new Intent(getActivity(), LoginActivityNew.class);
                    loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                    startActivity(loginIntent);
                }
            }

        } else {
            // No login: LoginActivityNew with extra 25.
            Intent loginIntent = new Intent(getActivity(), LoginActivityNew.class);
            loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
            startActivity(loginIntent);
        }

    }

    /**
     * Opens CaptureActivity; login routes pass extra value 17. Some branches call
     * getActivity().startActivity directly and others the private helper; both end in
     * Context.startActivity on the current getActivity().
     */
    public void startCollection() {
        if(DatabaseManager.getInstance(getActivity()).checkUserExist()){
            // "-1": dialog; its negative button checks the login again before opening
            // CaptureActivity.
            if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(
                        R.string.common_need_open_pre))
                        .setTitle(getResources().getString(R.string.dialog_title))
                        .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Click-time login check decides between CaptureActivity and the
                                // login screen with 17.
                                if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                                    getActivity().startActivity(new Intent(getActivity(),
                                            CaptureActivity.class));
                                }else{
                                    Intent intent = new Intent(getActivity(),LoginActivityNew.class);
                                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 17);
                                    getActivity().startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                // "0": CaptureActivity while checkUserExist holds, otherwise login with 17.
                if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                    getActivity().startActivity(new Intent(getActivity(),
                            CaptureActivity.class));
                }else{
                    Intent intent = new Intent(getActivity(),LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 17);
                    getActivity().startActivity(intent);
                }
            }else{
                // Other stored values: the lookup is sent directly, relying on the outer login
                // check rather than a second one.
                try {
                    final JSONObject json = new JSONObject();
                    json.put("cmd", "queryEleUserInfo");
                    json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                    json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());

                    new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (TextUtils.isEmpty(result)) {
                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    final JSONObject responseExchange = new JSONObject(result);
                                    final String code = responseExchange.optString("code");
                                    final String accounttype = responseExchange.optString("accounttype");
                                    // Same accounttype mapping as the other flows; both recognised
                                    // types end at CaptureActivity, an unrecognised one at the
                                    // toast.
                                    if("0".equals(code)){
                                        if("2".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");
                                            getActivity().startActivity(new Intent(getActivity(),
                                                    CaptureActivity.class));
                                        }else if("1".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");
                                            getActivity().startActivity(new Intent(getActivity(),
                                                    CaptureActivity.class));
                                        }else{
                                            AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                        }
                                    }

                                } catch (JSONException e) {
                                    // In this method a parse failure is logged without a toast and
                                    // without navigation.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },getActivity()).execute();
                }catch(JSONException e){
                    // Body-building failure: logged only.
                    e.printStackTrace();
                }
            }

        }else{
            // Not logged in: LoginActivityNew with 17.
            Intent wifiIntent = new Intent(getActivity(),LoginActivityNew.class);
            wifiIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 17);
            startActivity(wifiIntent);
        }
    }

    /**
     * Same branches, destination (CaptureActivity) and login extra (17) as startCollection,
     * written out separately, so a change to one flow has to be repeated in the other to keep the
     * two entry points behaving alike.
     */
    public void startScanPay() {
        if(DatabaseManager.getInstance(getActivity()).checkUserExist()){
            // "-1": dialog offering OpenPreDepositUserActivity, with CaptureActivity behind the
            // negative button.
            if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(
                        R.string.common_need_open_pre))
                        .setTitle(getResources().getString(R.string.dialog_title))
                        .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Negative button rereads the login before opening the scanner
                                // screen.
                                if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                                    getActivity().startActivity(new Intent(getActivity(),
                                            CaptureActivity.class));
                                }else{
                                    Intent intent = new Intent(getActivity(),LoginActivityNew.class);
                                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 17);
                                    getActivity().startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                // "0": CaptureActivity or login with 17, decided by a fresh checkUserExist.
                if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                    getActivity().startActivity(new Intent(getActivity(),
                            CaptureActivity.class));
                }else{
                    Intent intent = new Intent(getActivity(),LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 17);
                    getActivity().startActivity(intent);
                }
            }else{
                // Other stored values: server lookup without a second login check.
                try {
                    final JSONObject json = new JSONObject();
                    json.put("cmd", "queryEleUserInfo");
                    json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                    json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());

                    new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (TextUtils.isEmpty(result)) {
                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    final JSONObject responseExchange = new JSONObject(result);
                                    final String code = responseExchange.optString("code");
                                    final String accounttype = responseExchange.optString("accounttype");
                                    // "2" passes "-1" and "1" passes "0" to updateUserData before
                                    // opening CaptureActivity; any other accounttype with code "0"
                                    // shows the toast.
                                    if("0".equals(code)){
                                        if("2".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");
                                            getActivity().startActivity(new Intent(getActivity(),
                                                    CaptureActivity.class));
                                        }else if("1".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");
                                            getActivity().startActivity(new Intent(getActivity(),
                                                    CaptureActivity.class));
                                        }else{
                                            AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed reply: logged only.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },getActivity()).execute();
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

        }else{
            // Not logged in: LoginActivityNew with 17.
            Intent wifiIntent = new Intent(getActivity(),LoginActivityNew.class);
            wifiIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 17);
            startActivity(wifiIntent);
        }
    }

    /**
     * Opens MyQRCodeActivity following the startCollection pattern, with login routes passing
     * extra value 18 instead of 17.
     */
    public void startGathering() {
        if(DatabaseManager.getInstance(getActivity()).checkUserExist()){
            // "-1": dialog; positive goes to OpenPreDepositUserActivity, negative toward
            // MyQRCodeActivity.
            if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(
                        R.string.common_need_open_pre))
                        .setTitle(getResources().getString(R.string.dialog_title))
                        .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Click-time login check chooses MyQRCodeActivity or login with
                                // 18.
                                if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                                    getActivity().startActivity(new Intent(getActivity(),
                                            MyQRCodeActivity.class));
                                }else{
                                    Intent intent = new Intent(getActivity(),LoginActivityNew.class);
                                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 18);
                                    getActivity().startActivity(intent);
                                }
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                // "0": MyQRCodeActivity if checkUserExist still holds, else login with 18.
                if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                    getActivity().startActivity(new Intent(getActivity(),
                            MyQRCodeActivity.class));
                }else{
                    Intent intent = new Intent(getActivity(),LoginActivityNew.class);
                    intent.putExtra("MAIN_TO_BUTTON_EXTRA", 18);
                    getActivity().startActivity(intent);
                }
            }else{
                // Other stored values: the lookup is sent on the strength of the outer login
                // check.
                try {
                    final JSONObject json = new JSONObject();
                    json.put("cmd", "queryEleUserInfo");
                    json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                    json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());

                    new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (TextUtils.isEmpty(result)) {
                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    final JSONObject responseExchange = new JSONObject(result);
                                    final String code = responseExchange.optString("code");
                                    final String accounttype = responseExchange.optString("accounttype");
                                    // Example: {"code":"0","accounttype":"2"} calls updateUserData
                                    // with "-1", then opens MyQRCodeActivity; "1" passes "0" and
                                    // opens the same screen.
                                    if("0".equals(code)){
                                        if("2".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");
                                            getActivity().startActivity(new Intent(getActivity(),
                                                    MyQRCodeActivity.class));
                                        }else if("1".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");
                                            getActivity().startActivity(new Intent(getActivity(),
                                                    MyQRCodeActivity.class));
                                        }else{
                                            // Unrecognised accounttype with code "0": toast,
                                            // nothing written.
                                            AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed reply: logged only.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },getActivity()).execute();
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

        }else{
            // Not logged in: LoginActivityNew with 18.
            Intent intent = new Intent(getActivity(),LoginActivityNew.class);
            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 18);
            getActivity().startActivity(intent);
        }

    }

    /** Opens the video module. */
    public void startVideo(String... title) {
        // Consults nothing in DatabaseManager and shows no dialog; the only data handed to
        // H5ContainerActivity is the fixed string under the "module" extra.
        Intent intent = new Intent(getActivity(), H5ContainerActivity.class);
        intent.putExtra("module", "NorredorVideo");
        startActivity(intent);
    }

    /**
     * Opens BuyHaiBiActivity, but reads the stored state before any login check: there is no outer
     * checkUserExist, so whether the "-1" dialog appears depends on getUserExist alone, and the
     * login test happens inside each branch. Login routes pass extra value 25.
     */
    public void startBuyHaibi() {

        // "-1": dialog first; its negative button then checks the login.
        if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(
                    R.string.common_need_open_pre))
                    .setTitle(getResources().getString(R.string.dialog_title))
                    .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Click-time login check: BuyHaiBiActivity when logged in, otherwise
                            // LoginActivityNew with 25.
                            if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                                Intent buyHaiBiIntent = new Intent(getActivity(),
                                        BuyHaiBiActivity.class);
                                startActivity(buyHaiBiIntent);
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivityNew.class);
                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                                getActivity().startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
            // "0": the login test here is the first one this method makes.
            if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                Intent buyHaiBiIntent = new Intent(getActivity(),
                        BuyHaiBiActivity.class);
                startActivity(buyHaiBiIntent);
            } else {
                Intent mpayIntent = new Intent(getActivity(),
                        LoginActivityNew.class);
                mpayIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                getActivity().startActivity(mpayIntent);
            }
        }else{
            // Other stored values: the lookup needs the stored phone and token, so it is gated on
            // checkUserExist here rather than by an outer check.
            if (DatabaseManager.getInstance(getActivity()).checkUserExist()){
                try {
                    final JSONObject json = new JSONObject();
                    json.put("cmd", "queryEleUserInfo");
                    json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                    json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());

                    new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (TextUtils.isEmpty(result)) {
                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    final JSONObject responseExchange = new JSONObject(result);
                                    final String code = responseExchange.optString("code");
                                    final String accounttype = responseExchange.optString("accounttype");
                                    // Same mapping: "2" passes "-1", "1" passes "0", each followed
                                    // by BuyHaiBiActivity; code "0" with any other accounttype
                                    // shows the toast.
                                    if("0".equals(code)){
                                        if("2".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");
                                            Intent buyHaiBiIntent = new Intent(getActivity(),
                                                    BuyHaiBiActivity.class);
                                            startActivity(buyHaiBiIntent);
                                        }else if("1".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");
                                            Intent buyHaiBiIntent = new Intent(getActivity(),
                                                    BuyHaiBiActivity.class);
                                            startActivity(buyHaiBiIntent);
                                        }else{
                                            AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed reply: logged only, no toast.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },getActivity()).execute();
                }catch(JSONException e){
                    // Body-building failure: logged only.
                    e.printStackTrace();
                }
            } else {
                // Logged out on the lookup path: login with 25.
                Intent mPayIntent = new Intent(getActivity(),
                        LoginActivityNew.class);
                mPayIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 25);
                getActivity().startActivity(mPayIntent);
            }
        }

    }

    /**
     * Opens DonateHaiBiActivity with the structure of startBuyHaibi (stored state first, login
     * tested inside each branch); login routes pass extra value 1.
     */
    public void startDonatHaibi() {
        // "-1": dialog decided purely by getUserExist, before any login test.
        if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(
                    R.string.common_need_open_pre))
                    .setTitle(getResources().getString(R.string.dialog_title))
                    .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Negative button: DonateHaiBiActivity when logged in, otherwise login
                            // with 1.
                            if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                                Intent donateHaiBiIntent = new Intent(getActivity(),
                                        DonateHaiBiActivity.class);
                                startActivity(donateHaiBiIntent);
                            } else {
                                Intent intent = new Intent(getActivity(),
                                        LoginActivityNew.class);
                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                                getActivity().startActivity(intent);
                            }
                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
            // "0": login test, then DonateHaiBiActivity or the login screen.
            if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                Intent donateHaiBiIntent = new Intent(getActivity(),
                        DonateHaiBiActivity.class);
                startActivity(donateHaiBiIntent);
            } else {
                Intent intent = new Intent(getActivity(),
                        LoginActivityNew.class);
                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                getActivity().startActivity(intent);
            }
        }else{
            // Other stored values: lookup only when logged in.
            if (DatabaseManager.getInstance(getActivity()).checkUserExist()){
                try {
                    final JSONObject json = new JSONObject();
                    json.put("cmd", "queryEleUserInfo");
                    json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                    json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());

                    new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (TextUtils.isEmpty(result)) {
                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    final JSONObject responseExchange = new JSONObject(result);
                                    final String code = responseExchange.optString("code");
                                    final String accounttype = responseExchange.optString("accounttype");
                                    // Example: {"code":"0","accounttype":"1"} calls updateUserData
                                    // with "0", then opens DonateHaiBiActivity; accounttype "2"
                                    // passes "-1" and opens the same screen.
                                    if("0".equals(code)){
                                        if("2".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");

                                            Intent donateHaiBiIntent = new Intent(getActivity(),
                                                    DonateHaiBiActivity.class);
                                            startActivity(donateHaiBiIntent);
                                        }else if("1".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");

                                            Intent donateHaiBiIntent = new Intent(getActivity(),
                                                    DonateHaiBiActivity.class);
                                            startActivity(donateHaiBiIntent);
                                        }else{
                                            // Unrecognised accounttype with code "0": toast,
                                            // nothing written.
                                            AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed reply: logged only.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },getActivity()).execute();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else{
                // Logged out on the lookup path: LoginActivityNew with 1.
                Intent intent = new Intent(getActivity(),
                        LoginActivityNew.class);
                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Opens PayOnlineActivity. Only a missing login diverts the user (to LoginActivityNew with
     * extra 7); once the outer check passes, the negative dialog button and the "0" path open
     * PayOnlineActivity without checking the login again.
     */
    public void startPayOnline() {
        if(DatabaseManager.getInstance(getActivity()).checkUserExist()){
            // "-1": dialog; positive to OpenPreDepositUserActivity, negative to PayOnlineActivity.
            if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getResources().getString(
                        R.string.common_need_open_pre))
                        .setTitle(getResources().getString(R.string.dialog_title))
                        .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Negative button launches PayOnlineActivity directly, with no
                                // click-time login check.
                                Intent payOnlineIntent = new Intent(getActivity(),PayOnlineActivity.class);
                                startActivity(payOnlineIntent);
                                dialog.dismiss();
                            }
                        });
                builder.create().show();
            }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
                // "0": PayOnlineActivity directly.
                Intent payOnlineIntent = new Intent(getActivity(),PayOnlineActivity.class);
                startActivity(payOnlineIntent);
            }else{
                // Other stored values: the lookup is sent relying on the outer login check.
                try {
                    final JSONObject json = new JSONObject();
                    json.put("cmd", "queryEleUserInfo");
                    json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                    json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());

                    new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (TextUtils.isEmpty(result)) {
                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    final JSONObject responseExchange = new JSONObject(result);
                                    final String code = responseExchange.optString("code");
                                    final String accounttype = responseExchange.optString("accounttype");
                                    // "2" passes "-1" and "1" passes "0" to updateUserData, each
                                    // followed by PayOnlineActivity; code "0" with another
                                    // accounttype shows the toast.
                                    if("0".equals(code)){
                                        if("2".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");
                                            Intent payOnlineIntent = new Intent(getActivity(),PayOnlineActivity.class);
                                            startActivity(payOnlineIntent);
                                        }else if("1".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");
                                            Intent payOnlineIntent = new Intent(getActivity(),PayOnlineActivity.class);
                                            startActivity(payOnlineIntent);
                                        }else{
                                            AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed reply: logged only.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },getActivity()).execute();
                }catch(JSONException e){
                    // Body-building failure: logged only, no request.
                    e.printStackTrace();
                }

            }
        }else{
            // Not logged in: LoginActivityNew with extra 7.
            Intent payOnlineIntent = new Intent(getActivity(), LoginActivityNew.class);
            payOnlineIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 7);
            startActivity(payOnlineIntent);
        }
    }

    /**
     * Same flow as startBuyHaibi and the same destination, BuyHaiBiActivity; the two methods
     * differ only in the extra value passed to LoginActivityNew, 1 here instead of 25.
     */
    public void startBuyHaibi2() {
        // "-1": dialog decided by getUserExist alone, before any login test.
        if("-1".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(
                    R.string.common_need_open_pre))
                    .setTitle(getResources().getString(R.string.dialog_title))
                    .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(getActivity(),OpenPreDepositUserActivity.class);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Negative button: BuyHaiBiActivity when logged in, otherwise login
                            // with 1.
                            if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                                Intent buyHaiBiIntent = new Intent(getActivity(),
                                        BuyHaiBiActivity.class);
                                startActivity(buyHaiBiIntent);
                            } else {
                                Intent intent = new Intent(getActivity(), LoginActivityNew.class);
                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                                getActivity().startActivity(intent);
                            }

                            dialog.dismiss();
                        }
                    });
            builder.create().show();
        }else if("0".equals(DatabaseManager.getInstance(getActivity()).getUserExist())){
            // "0": login test, then BuyHaiBiActivity or the login screen with 1.
            if (DatabaseManager.getInstance(getActivity()).checkUserExist()) {
                Intent buyHaiBiIntent = new Intent(getActivity(),
                        BuyHaiBiActivity.class);
                startActivity(buyHaiBiIntent);
            } else {
                Intent intent = new Intent(getActivity(), LoginActivityNew.class);
                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                getActivity().startActivity(intent);
            }
        }else{
            // Other stored values: lookup only when logged in, since phone and token come from the
            // stored login.
            if (DatabaseManager.getInstance(getActivity()).checkUserExist()){
                try {
                    final JSONObject json = new JSONObject();
                    json.put("cmd", "queryEleUserInfo");
                    json.put("phone", DatabaseManager.getInstance(getActivity()).getUserName());
                    json.put("token", DatabaseManager.getInstance(getActivity()).getUserToken());

                    new HttpAsyncTask("https://api.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (TextUtils.isEmpty(result)) {
                                AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    final JSONObject responseExchange = new JSONObject(result);
                                    final String code = responseExchange.optString("code");
                                    final String accounttype = responseExchange.optString("accounttype");
                                    // "2" passes "-1" and "1" passes "0" to updateUserData, each
                                    // then opening BuyHaiBiActivity; code "0" with another
                                    // accounttype shows the toast.
                                    if("0".equals(code)){
                                        if("2".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "-1");
                                            Intent buyHaiBiIntent = new Intent(getActivity(),
                                                    BuyHaiBiActivity.class);
                                            startActivity(buyHaiBiIntent);
                                        }else if("1".equals(accounttype)){
                                            String name = DatabaseManager.getInstance(getActivity()).getUserName();
                                            String pwd = DatabaseManager.getInstance(getActivity()).getUserPwd();
                                            String token = DatabaseManager.getInstance(getActivity()).getUserToken();
                                            String userSubsId = DatabaseManager.getInstance(getActivity()).getUserSubsId();
                                            String userName = DatabaseManager.getInstance(getActivity()).getUserUserName();
                                            DatabaseManager.getInstance(getActivity()).updateUserData(name, pwd, token, userSubsId, userName, "0");
                                            Intent buyHaiBiIntent = new Intent(getActivity(),
                                                    BuyHaiBiActivity.class);
                                            startActivity(buyHaiBiIntent);
                                        }else{
                                            AppUtil.showLongToast(getActivity(), getActivity().getResources().getString(R.string.common_server_back_null));
                                        }
                                    }

                                } catch (JSONException e) {
                                    // Malformed reply: logged only.
                                    e.printStackTrace();
                                }
                            }
                        }
                    },getActivity()).execute();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }else{
                // Logged out on the lookup path: LoginActivityNew with 1.
                Intent intent = new Intent(getActivity(), LoginActivityNew.class);
                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                getActivity().startActivity(intent);
            }
        }

    }

}
