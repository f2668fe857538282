/*
 * Builds a two-pane business menu screen: a left list of categories and a right list whose rows
 * and click handler are replaced each time a category is tapped. Row data are built once in
 * initView as lists of maps with "nametext" and "iconid" keys, and a SimpleAdapter binds them to
 * the row's text and image views. Most rows start another activity directly. Once the first
 * category has been tapped, its third and fourth rows first check the user state stored in
 * DatabaseManager, and may query the server and rewrite that state before navigating. The second
 * category asks the server for the plan code and picks a destination from the reply, showing
 * mProgressBar while waiting and reporting failures through showError.
 */
package com.norredor.mobilehall.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.HandleBusinessLeftAdapter;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NavigationHelper;
import com.norredor.mobilehall.util.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen with no state beyond view references; every menu list is local to initView and reaches
 * the click listeners only through capture by the anonymous classes.
 */
public class HandleBusinessActivity extends BaseActivity {

    private ListView leftListView;
    private ListView rightListView;
    private TextView text;
    /**
     * Loading overlay, shown just before a plan-code request is sent and hidden first thing in
     * that request's onFinished.
     */
    private RelativeLayout mProgressBar;
    /**
     * Container whose visibility is switched by setCurrentLanguageVisible and
     * setCurrentLanguageGone.
     */
    private LinearLayout layoutCurrentLanguage;
    private ImageView imgPicture;
    private TextView currentLanguage;

    /**
     * Inflates the layout before initView runs, because every findViewById in initView needs the
     * content view to exist; otherwise each lookup returns null and the first setter call throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_handle_business);
        initView();
    }

    /**
     * Wires the toolbar, looks up the views, builds the four right-hand row lists, shows the rate
     * list by default and installs the left-list handler that swaps the right pane.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes this screen, going back to whatever activity
        // started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        text = (TextView) findViewById(R.id.tool_bar_title);
        text.setText(getResources().getString(R.string.handlebusiness));
        leftListView = (ListView) findViewById(R.id.left_listview);
        rightListView = (ListView) findViewById(R.id.right_listview);
        mProgressBar = (RelativeLayout) findViewById(R.id.layout_progressBar);
        layoutCurrentLanguage = (LinearLayout) findViewById(R.id.layout_current_language);
        imgPicture = (ImageView) findViewById(R.id.imv_picture);
        currentLanguage = (TextView) findViewById(R.id.tv_text);
        // Rows shown when the left item at position 3 is tapped. The order of add calls sets the
        // row positions that the matching click switch relies on: roaming is 0 and calls is 1.
        List<Map<String, Object>> openfunction = new ArrayList<>();
        // Each row map must use exactly the keys "nametext" and "iconid", because every
        // SimpleAdapter here maps those two keys, in that order, to R.id.tv_text and
        // R.id.imv_picture.
        Map<String, Object> map4 = new HashMap<>();
        map4.put("nametext", getResources().getString(R.string.handlebusiness_international_roaming));
        map4.put("iconid", R.mipmap.icon_international_roaming);

        Map<String, Object> map5 = new HashMap<>();
        map5.put("nametext", getResources().getString(R.string.handlebusiness_international_calls));
        map5.put("iconid", R.mipmap.icon_international_calls);

        openfunction.add(map4);
        openfunction.add(map5);

        // Rows for left position 2. The additions give English position 0, Chinese 1 and Cambodian
        // 2, which matches the language click switch.
        List<Map<String, Object>> servelanguage = new ArrayList<>();
        Map<String, Object> map6 = new HashMap<>();
        map6.put("nametext", getResources().getString(R.string.handlebusiness_english));
        map6.put("iconid", R.mipmap.icon_english);

        Map<String, Object> map7 = new HashMap<>();
        map7.put("nametext", getResources().getString(R.string.handlebusiness_chinese));
        map7.put("iconid", R.mipmap.icon_chinese);

        Map<String, Object> map8 = new HashMap<>();
        map8.put("nametext", getResources().getString(R.string.handlebusiness_cambodian));
        map8.put("iconid", R.mipmap.icon_cambodian);

        servelanguage.add(map6);
        servelanguage.add(map7);
        servelanguage.add(map8);

        // Rows for left position 0 and the initial right pane. Buy rate is 0, give rate 1, buy
        // haibi 2 and give haibi 3; both click handlers for this list depend on that order.
        List<Map<String, Object>> rate = new ArrayList<>();

        Map<String, Object> map9 = new HashMap<>();
        map9.put("nametext", getResources().getString(R.string.handlebusiness_buy_rate));
        map9.put("iconid", R.mipmap.icon_buy_rate);

        Map<String, Object> map10 = new HashMap<>();
        map10.put("nametext", getResources().getString(R.string.handlebusiness_give_rate));
        map10.put("iconid", R.mipmap.icon_give_rate);

        Map<String, Object> map11 = new HashMap<>();
        map11.put("nametext", getResources().getString(R.string.handlebusiness_buy_haibi));
        map11.put("iconid", R.mipmap.icon_buy_haibi);

        Map<String, Object> map12 = new HashMap<>();
        map12.put("nametext", getResources().getString(R.string.handlebusiness_give_haibi));
        map12.put("iconid", R.mipmap.icon_give_haibi);

        rate.add(map9);
        rate.add(map10);
        rate.add(map11);
        rate.add(map12);

        // Single-row list for left position 4, whose only row shows a toast.
        List<Map<String, Object>> reportingtheloss = new ArrayList<>();
        Map<String, Object> map13 = new HashMap<>();
        map13.put("nametext", getResources().getString(R.string.handlebusiness_reporting_the_loss));
        map13.put("iconid", R.mipmap.icon_reporting_the_loss);
        reportingtheloss.add(map13);

        // Fills the right pane before any left item is tapped, so the screen opens on the rate
        // rows. Its handler sends rows 2 and 3 through NavigationHelper, unlike the handler
        // installed when left position 0 is tapped later.
        setDefaultSelect(rate);

        // Left labels come from a string array resource. The switch below assumes this order: 0
        // rate, 1 plan check, 2 languages, 3 open functions, 4 reporting. Any further position
        // matches no case and does nothing.
        String[] items = getResources().getStringArray(R.array.handlebusiness);
        HandleBusinessLeftAdapter handleBusinessLeftAdapter = new HandleBusinessLeftAdapter(HandleBusinessActivity.this, items);
        leftListView.setAdapter(handleBusinessLeftAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Each case except 1 builds a new adapter and a new listener for the right list,
                // and the new listener replaces the old one. Case 1 leaves the right list
                // unchanged and only starts a network request.
                switch (position) {
                    case 0:
                        // A fresh SimpleAdapter is built on every tap. Tapping the same category
                        // twice rebinds the same rows, and the list resets to show them again.
                        rightListView.setAdapter(new SimpleAdapter(getBaseContext(), rate, R.layout.item_handle_business_right, new String[]{"nametext", "iconid"}, new int[]{R.id.tv_text, R.id.imv_picture}));
                        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // Row positions follow the add order of the rate list. Rows 0 and
                                // 1 navigate at once; rows 2 and 3 go through the stored
                                // user-state check.
                                switch (position) {
                                    case 0:
                                        Intent buyFluxIntent = new Intent(HandleBusinessActivity.this,
                                                BuyFluxActivity.class);
                                        startActivity(buyFluxIntent);
                                        break;
                                    case 1:
                                        Intent donateIntent = new Intent(HandleBusinessActivity.this,
                                                DonateActivity.class);
                                        startActivity(donateIntent);
                                        break;
                                    case 2:
                                        // Three-way branch on the stored state string: "-1" shows
                                        // a dialog, "0" navigates at once, and any other value,
                                        // including null because equals on a literal never throws,
                                        // queries the server first.
                                        if ("-1".equals(DatabaseManager.getInstance(HandleBusinessActivity.this).getUserExist())){
                                            // The dialog offers two paths: the positive button
                                            // opens OpenPreDepositUserActivity, and the negative
                                            // button continues to buying haibi if a user is
                                            // stored, or to login otherwise.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(HandleBusinessActivity.this);
                                            builder.setMessage(getResources().getString(R.string.common_need_open_pre))
                                                    .setTitle(getResources().getString(R.string.dialog_title))
                                                    .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(HandleBusinessActivity.this, OpenPreDepositUserActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    })
                                                    .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // checkUserExist is read when the button is pressed,
                                                            // not when the dialog was built, so a login that
                                                            // happens meanwhile is seen here.
                                                            if (DatabaseManager.getInstance(HandleBusinessActivity.this).checkUserExist()) {
                                                                Intent buyHaiBiIntent = new Intent(HandleBusinessActivity.this,
                                                                        BuyHaiBiActivity.class);
                                                                startActivity(buyHaiBiIntent);
                                                            } else {
                                                                Intent intent = new Intent(HandleBusinessActivity.this, LoginActivityNew.class);
                                                                // The extra is read by LoginActivityNew, which is
                                                                // not in this file; the value 1 is the same for
                                                                // every login redirect on this screen.
                                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                                                                startActivity(intent);
                                                            }
                                                            // Dismissed after starting the next activity; the
                                                            // positive button does the same steps in the
                                                            // opposite order.
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.create().show();
                                        } else if ("0".equals(DatabaseManager.getInstance(HandleBusinessActivity.this).getUserExist())) {
                                            if (DatabaseManager.getInstance(HandleBusinessActivity.this).checkUserExist()) {
                                                Intent buyHaiBiIntent = new Intent(HandleBusinessActivity.this,
                                                        BuyHaiBiActivity.class);
                                                startActivity(buyHaiBiIntent);
                                            } else {
                                                Intent intent = new Intent(HandleBusinessActivity.this, LoginActivityNew.class);
                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                                                startActivity(intent);
                                            }
                                        } else {
                                            // Fallback for any state other than "-1" or "0". A
                                            // logged-in user triggers a queryEleUserInfo request,
                                            // whose reply decides both the stored state and
                                            // navigation; otherwise the user is sent to login.
                                            if (DatabaseManager.getInstance(HandleBusinessActivity.this).checkUserExist()) {
                                                try {

                                                    // The request carries the command name plus the
                                                    // stored phone and token. If the stored values are
                                                    // null, JSONObject.put removes or omits the key
                                                    // rather than failing.
                                                    JSONObject json = new JSONObject();
                                                    json.put("cmd", "queryEleUserInfo");
                                                    json.put("phone", DatabaseManager.getInstance(HandleBusinessActivity.this).getUserName());
                                                    json.put("token", DatabaseManager.getInstance(HandleBusinessActivity.this).getUserToken());

                                                    // The reply is handed to onFinished as a string.
                                                    // Nothing here shows progress for this request, so
                                                    // the user gets no feedback until a toast or
                                                    // navigation happens.
                                                    new HttpAsyncTask("https://ss.service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                                                        @Override
                                                        public void onFinished(String result) {
                                                            // A null or empty reply counts as a server failure
                                                            // and produces the generic toast, with no
                                                            // navigation.
                                                            if (TextUtils.isEmpty(result)) {
                                                                AppUtil.showLongToast(HandleBusinessActivity.this, getResources().getString(R.string.common_server_back_null));
                                                            } else {
                                                                try {
                                                                    JSONObject json = new JSONObject(result);
                                                                    // optString returns "" for a missing key, so a reply
                                                                    // without "code" falls through to the failure toast
                                                                    // instead of throwing.
                                                                    String code = json.optString("code");
                                                                    String accounttype = json.optString("accounttype");
                                                                    if ("0".equals(code)) {
                                                                        // Maps the server's account type onto the stored
                                                                        // state. For example, a reply of
                                                                        // {"code":"0","accounttype":"1"} stores "0", so the
                                                                        // next tap on this row takes the "0" branch and
                                                                        // skips the query. A reply with "2" stores "-1", so
                                                                        // the next tap shows the dialog.
                                                                        if ("2".equals(accounttype)) {
                                                                            // Every other stored field is read back and passed
                                                                            // unchanged; only the last argument of
                                                                            // updateUserData differs between the two
                                                                            // account-type branches.
                                                                            String name = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserName();
                                                                            String pwd = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserPwd();
                                                                            String token = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserToken();
                                                                            String subsId = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserSubsId();
                                                                            String userName = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserUserName();
                                                                            DatabaseManager.getInstance(HandleBusinessActivity.this).updateUserData(name, pwd, token, subsId, userName, "-1");
                                                                            Intent buyHaiBiIntent = new Intent(HandleBusinessActivity.this,
                                                                                    BuyHaiBiActivity.class);
                                                                            startActivity(buyHaiBiIntent);
                                                                        } else if ("1".equals(accounttype)) {
                                                                            String name = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserName();
                                                                            String pwd = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserPwd();
                                                                            String token = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserToken();
                                                                            String subsId = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserSubsId();
                                                                            String userName = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserUserName();
                                                                            DatabaseManager.getInstance(HandleBusinessActivity.this).updateUserData(name, pwd, token, subsId, userName, "0");
                                                                            Intent buyHaiBiIntent = new Intent(HandleBusinessActivity.this,
                                                                                    BuyHaiBiActivity.class);
                                                                            startActivity(buyHaiBiIntent);
                                                                        } else {
                                                                            AppUtil.showLongToast(HandleBusinessActivity.this, getResources().getString(R.string.common_server_back_null));
                                                                        }
                                                                    } else {
                                                                        AppUtil.showLongToast(HandleBusinessActivity.this, getResources().getString(R.string.common_server_back_null));
                                                                    }
                                                                } catch (JSONException e) {
                                                                    // A reply that is not valid JSON is only logged: no
                                                                    // toast is shown and nothing is navigated to.
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }, HandleBusinessActivity.this).execute();
                                                } catch (JSONException e) {
                                                    // The puts declare JSONException. If one is thrown
                                                    // here, it is logged and no request is sent.
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Intent intent = new Intent(HandleBusinessActivity.this, LoginActivityNew.class);
                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                                                startActivity(intent);
                                            }
                                        }
                                        break;
                                    case 3:
                                        // Mirrors the row 2 branch step for step, including the
                                        // dialog, the state rewrite and the login redirect, but
                                        // every success path opens DonateHaiBiActivity.
                                        if ("-1".equals(DatabaseManager.getInstance(HandleBusinessActivity.this).getUserExist())){
                                            AlertDialog.Builder builder = new AlertDialog.Builder(HandleBusinessActivity.this);
                                            builder.setMessage(getResources().getString(R.string.common_need_open_pre))
                                                    .setTitle(getResources().getString(R.string.dialog_title))
                                                    .setPositiveButton(getResources().getString(R.string.dialog_open), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                            Intent intent = new Intent(HandleBusinessActivity.this, OpenPreDepositUserActivity.class);
                                                            startActivity(intent);
                                                        }
                                                    })
                                                    .setNegativeButton(getResources().getString(R.string.dialog_close), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            if (DatabaseManager.getInstance(HandleBusinessActivity.this).checkUserExist()) {
                                                                Intent donateHaiBiIntent = new Intent(HandleBusinessActivity.this,
                                                                        DonateHaiBiActivity.class);
                                                                startActivity(donateHaiBiIntent);
                                                            } else {
                                                                Intent intent = new Intent(HandleBusinessActivity.this, LoginActivityNew.class);
                                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                                                                startActivity(intent);
                                                            }
                                                            dialog.dismiss();
                                                        }
                                                    });
                                            builder.create().show();
                                        } else if ("0".equals(DatabaseManager.getInstance(HandleBusinessActivity.this).getUserExist())) {
                                            if (DatabaseManager.getInstance(HandleBusinessActivity.this).checkUserExist()) {
                                                Intent donateHaiBiIntent = new Intent(HandleBusinessActivity.this,
                                                        DonateHaiBiActivity.class);
                                                startActivity(donateHaiBiIntent);
                                            } else {
                                                Intent intent = new Intent(HandleBusinessActivity.this, LoginActivityNew.class);
                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                                                startActivity(intent);
                                            }
                                        } else {
                                            if (DatabaseManager.getInstance(HandleBusinessActivity.this).checkUserExist()) {
                                                try {

                                                    JSONObject json = new JSONObject();
                                                    json.put("cmd", "queryEleUserInfo");
                                                    json.put("phone", DatabaseManager.getInstance(HandleBusinessActivity.this).getUserName());
                                                    json.put("token", DatabaseManager.getInstance(HandleBusinessActivity.this).getUserToken());

                                                    new HttpAsyncTask("https://ss.service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                                                        @Override
                                                        public void onFinished(String result) {
                                                            if (TextUtils.isEmpty(result)) {
                                                                AppUtil.showLongToast(HandleBusinessActivity.this, getResources().getString(R.string.common_server_back_null));
                                                            } else {
                                                                try {
                                                                    JSONObject json = new JSONObject(result);
                                                                    String code = json.optString("code");
                                                                    String accounttype = json.optString("accounttype");
                                                                    // Same reply handling as row 2: "2" stores "-1", "1"
                                                                    // stores "0", and anything else shows the failure
                                                                    // toast.
                                                                    if ("0".equals(code)) {
                                                                        if ("2".equals(accounttype)) {
                                                                            String name = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserName();
                                                                            String pwd = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserPwd();
                                                                            String token = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserToken();
                                                                            String subsId = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserSubsId();
                                                                            String userName = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserUserName();
                                                                            // Writes the state back before navigating, so the
                                                                            // donate screen and later taps see the updated
                                                                            // value.
                                                                            DatabaseManager.getInstance(HandleBusinessActivity.this).updateUserData(name, pwd, token, subsId, userName, "-1");
                                                                            Intent donateHaiBiIntent = new Intent(HandleBusinessActivity.this,
                                                                                    DonateHaiBiActivity.class);
                                                                            startActivity(donateHaiBiIntent);
                                                                        } else if ("1".equals(accounttype)) {
                                                                            String name = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserName();
                                                                            String pwd = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserPwd();
                                                                            String token = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserToken();
                                                                            String subsId = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserSubsId();
                                                                            String userName = DatabaseManager.getInstance(HandleBusinessActivity.this).getUserUserName();
                                                                            DatabaseManager.getInstance(HandleBusinessActivity.this).updateUserData(name, pwd, token, subsId, userName, "0");
                                                                            Intent donateHaiBiIntent = new Intent(HandleBusinessActivity.this,
                                                                                    DonateHaiBiActivity.class);
                                                                            startActivity(donateHaiBiIntent);
                                                                        } else {
                                                                            AppUtil.showLongToast(HandleBusinessActivity.this, getResources().getString(R.string.common_server_back_null));
                                                                        }
                                                                    } else {
                                                                        AppUtil.showLongToast(HandleBusinessActivity.this, getResources().getString(R.string.common_server_back_null));
                                                                    }
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }, HandleBusinessActivity.this).execute();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            } else {
                                                Intent intent = new Intent(HandleBusinessActivity.this, LoginActivityNew.class);
                                                intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                                                startActivity(intent);
                                            }
                                        }
                                        break;
                                }
                            }
                        });
                        break;
                    case 1:
                        // The right pane is left as it was, so whatever rows and handler were last
                        // shown stay active while the plan-code request runs.
                        checkMealType();
                        break;
                    case 2:
                        // Language rows. Each opens a dedicated activity, and no language change
                        // happens on this screen.
                        rightListView.setAdapter(new SimpleAdapter(getBaseContext(), servelanguage, R.layout.item_handle_business_right, new String[]{"nametext", "iconid"}, new int[]{R.id.tv_text, R.id.imv_picture}));
                        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                // Positions follow the add order of servelanguage: 0 English, 1
                                // Chinese, 2 Cambodian.
                                switch (position) {
                                    case 0:
                                        Intent changeLanguageEnglishIntent = new Intent(HandleBusinessActivity.this,
                                                ChangeLanguageEnglishActivity.class);
                                        startActivity(changeLanguageEnglishIntent);
                                        break;
                                    case 1:
                                        Intent changeLanguageChineseIntent = new Intent(HandleBusinessActivity.this,
                                                ChangeLanguageChineseActivity.class);
                                        startActivity(changeLanguageChineseIntent);
                                        break;
                                    case 2:
                                        Intent changeLanguageCambodianIntent = new Intent(HandleBusinessActivity.this,
                                                ChangeLanguageCambodianActivity.class);
                                        startActivity(changeLanguageCambodianIntent);
                                        break;
                                }
                            }
                        });
                        break;
                    case 3:
                        // Open-function rows. Position 0 opens roaming and position 1 opens
                        // international calls, matching the add order of openfunction.
                        rightListView.setAdapter(new SimpleAdapter(getBaseContext(), openfunction, R.layout.item_handle_business_right, new String[]{"nametext", "iconid"}, new int[]{R.id.tv_text, R.id.imv_picture}));
                        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                switch (position) {
                                    case 0:
                                        Intent internationalRoamingIntent = new Intent(HandleBusinessActivity.this,
                                                InternationalRoamingActivity.class);
                                        startActivity(internationalRoamingIntent);
                                        break;
                                    case 1:
                                        Intent internationalCallsIntent = new Intent(HandleBusinessActivity.this,
                                                InternationalCallsActivity.class);
                                        startActivity(internationalCallsIntent);
                                        break;
                                }
                            }
                        });
                        break;
                    case 4:
                        // A single row, so only position 0 can be clicked.
                        rightListView.setAdapter(new SimpleAdapter(getBaseContext(), reportingtheloss, R.layout.item_handle_business_right, new String[]{"nametext", "iconid"}, new int[]{R.id.tv_text, R.id.imv_picture}));
                        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                switch (position) {
                                    case 0:
                                        // The only response is a toast built from the
                                        // common_developing string.
                                        AppUtil.showLongToast(getBaseContext(), getResources().getString(R.string.common_developing));
                                        break;
                                }
                            }
                        });
                        break;
                }
            }
        });

    }

    /**
     * Sends the same basicPricePlanCode request as checkMealType. A success reply only hides the
     * progress overlay; a null or empty reply, a non-"0" code or no network shows the error toast.
     */
    private void requestOpenfunction() {
        // With no network, the error toast is shown right away and the progress overlay is never
        // made visible.
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            try {
                json.put("cmd", "basicPricePlanCode");
                // mActivity is inherited from BaseActivity and serves as the context for the
                // DatabaseManager lookups.
                json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());

                // The empty braces after the constructor create an anonymous subclass that
                // overrides nothing, so it behaves like a plain HttpAsyncTask.
                new HttpAsyncTask("https://ss.service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        // Hidden before the reply is checked, so every path through onFinished,
                        // including a parse failure, removes the overlay.
                        mProgressBar.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(result)) {
                            showError();
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                String code = json.optString("code");
                                // Only a failure code is reported; a "0" code needs no further
                                // action.
                                if (!"0".equals(code)) {
                                    showError();
                                }
                            } catch (JSONException e) {
                                // Invalid JSON is logged without a toast, so the user sees the
                                // overlay disappear with no message.
                                e.printStackTrace();
                            }
                        }
                    }
                }, this) {
                }.execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showError();
        }
    }


    /**
     * Fetches the user's plan code and opens the matching screen. The flow runs: network check,
     * show overlay, request, hide overlay, then choose TariffSelectionActivity or ComboActivity
     * from the code.
     */
    private void checkMealType() {
        // With no network, the error toast is shown and nothing else happens.
        if (NetUtil.checkNetStatus(this)) {
            mProgressBar.setVisibility(View.VISIBLE);
            JSONObject json = new JSONObject();
            try {
                // Uses the same command and credentials as requestOpenfunction; only the handling
                // of the reply differs.
                json.put("cmd", "basicPricePlanCode");
                json.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json.put("token", DatabaseManager.getInstance(mActivity).getUserToken());

                new HttpAsyncTask("https://ss.service.example/rqInvokeController", json, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        // Removed before any branch, so the overlay never stays on screen once a
                        // reply, even an empty one, arrives.
                        mProgressBar.setVisibility(View.GONE);
                        if (TextUtils.isEmpty(result)) {
                            showError();
                        } else {
                            try {
                                JSONObject json = new JSONObject(result);
                                String code = json.optString("code");
                                // Only code "0" can lead to navigation. Any other value, including
                                // a missing code read as "", ends in the error toast.
                                if ("0".equals(code)) {
                                    // getString, unlike optString, throws when "pricePlanCode" is
                                    // absent. A reply with code "0" but no plan code is therefore
                                    // only logged, with no toast and no navigation.
                                    String priceType = json.getString("pricePlanCode");
                                    // Regular prepaid plans go to tariff selection, all others to the combo page
                                    if ("Sea_Regular(Prepaid)_Subsplan".equals(priceType)) {
                                        Intent intent = new Intent(HandleBusinessActivity.this, TariffSelectionActivity.class);
                                        startActivity(intent);

                                    } else {
                                        Intent comboIntent = new Intent(HandleBusinessActivity.this,
                                                ComboActivity.class);
                                        startActivity(comboIntent);
                                    }
                                } else {
                                    showError();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, this) {
                }.execute();
            } catch (JSONException e) {
                // A failing put is only logged. In that case the overlay, already made visible, is
                // not hidden by this method.
                e.printStackTrace();
            }
        } else {
            showError();
        }
    }

    /**
     * Puts the given rows into the right pane with the same bindings as the category handlers.
     * Rows 0 and 1 start their activities directly, while rows 2 and 3 are handed to the
     * NavigationHelper singleton instead of the stored-state checks used after a left tap.
     */
    private void setDefaultSelect(List<Map<String, Object>> rate) {
        rightListView.setAdapter(new SimpleAdapter(getBaseContext(), rate, R.layout.item_handle_business_right, new String[]{"nametext", "iconid"}, new int[]{R.id.tv_text, R.id.imv_picture}));
        rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions assume the list passed in is ordered like rate: buy rate, give rate,
                // buy haibi, give haibi. A list with fewer rows leaves the later cases
                // unreachable.
                switch (position) {
                    case 0:
                        Intent buyFluxIntent = new Intent(HandleBusinessActivity.this,
                                BuyFluxActivity.class);
                        startActivity(buyFluxIntent);
                        break;
                    case 1:
                        Intent donateIntent = new Intent(HandleBusinessActivity.this,
                                DonateActivity.class);
                        startActivity(donateIntent);
                        break;
                    case 2:
                        NavigationHelper.getInstance().startBuyHaibi2();
                        break;
                    case 3:
                        NavigationHelper.getInstance().startDonatHaibi();
                        break;
                }
            }
        });

    }

    /**
     * Shared failure message for the plan-code requests: a long toast with the generic
     * server-reply string, using the inherited mActivity as the context.
     */
    private void showError() {
        AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
    }

    /**
     * Makes the current-language container visible again after it has been hidden.
     */
    private void setCurrentLanguageVisible() {
        layoutCurrentLanguage.setVisibility(View.VISIBLE);
    }

    /**
     * GONE hides the container and also removes its space from the layout, so the views around it
     * move up.
     */
    private void setCurrentLanguageGone() {
        layoutCurrentLanguage.setVisibility(View.GONE);
    }
}
