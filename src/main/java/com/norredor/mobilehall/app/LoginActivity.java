/*
 * Signs a user in with an account and password, then forwards them to the screen that sent them
 * here. A click on the login button checks the network and the trimmed inputs, locks the button
 * behind a progress overlay and posts a JSON request through HttpAsyncTask, with this activity as
 * the listener. The reply arrives in onFinished, which unlocks the form and, on success, stores
 * the returned token and profile. It then routes on the integer extra "MAIN_TO_BUTTON_EXTRA" held
 * in mExtra. The credentials are copied into strAccount and strPwd when the login button is
 * clicked and read again in onFinished, so that click must come before the callback. The register
 * and forgot-password controls open their screens on top without closing this one.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.h5module.Game21PointActivity;
import com.norredor.mobilehall.app.h5module.H5ContainerActivity;
import com.norredor.mobilehall.app.h5module.game.H5Game;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.PushUtil;
import com.norredor.mobilehall.widget.EditTextWithDelete;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login interface
 */
public class LoginActivity extends BaseActivity implements
        View.OnClickListener, HttpAsyncTask.HttpListener {
    /**
     * Trimmed account captured when the request is sent; onFinished stores this value, not the
     * current text box contents, so edits typed while the request is in flight never reach the
     * user record.
     */
    private String strAccount;
    /**
     * Trimmed password from the same click; it is both stored locally on success and passed to
     * updateMessageAC.
     */
    private String strPwd;
    /**
     * Code of the screen to open after a successful login, read from the launching intent; any
     * negative value, including the -2 default applied in onCreate, means only close this screen.
     */
    private int mExtra;

    private EditTextWithDelete editAccount;
    private EditText editPwd;
    /**
     * Overlay made visible when a request is sent and hidden again at the top of onFinished.
     */
    private LinearLayout mLayoutProgressBar;
    private TextView txtForgetPwd;
    private Button btnLogin;
    private Button btnRegister;
    /**
     * Launching intent kept from initView so case 34 can later read its serializable "game" extra.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Runs after initView, so this read replaces the value initView stored; when the extra is
        // absent mExtra ends as -2 rather than -1, and either negative takes the plain finish path
        // after login.
        mExtra = getIntent().getIntExtra("MAIN_TO_BUTTON_EXTRA", -2);
    }

    /**
     * Control binding
     */
    private void initView() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);//Find Toolbar Controls
        setSupportActionBar(mToolBar);//Set up Toolbar as the current Activity ActionBar
        // The back arrow closes the screen without logging in, so no redirect to the requested
        // module happens.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);//Find the title of Toolbar
        txtTetle.setText(getResources().getString(R.string.common_login));
        // The progress overlay starts in whatever visibility the layout gives it; only the login
        // flow toggles it.
        mLayoutProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        txtForgetPwd = (TextView) findViewById(R.id.txt_forget_pwd);
        editAccount = (EditTextWithDelete) findViewById(R.id.edit_account);
        editPwd = (EditText) findViewById(R.id.edit_pwd);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        txtForgetPwd.setOnClickListener(this);
        // Draws the forgot-password label underlined so it reads as a link.
        txtForgetPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mIntent = getIntent();
        // getIntent normally returns the launching intent, and the guard only matters for the
        // extra read below.
        if (mIntent != null) {
            int module = mIntent.getIntExtra("MAIN_TO_BUTTON_EXTRA", -1);
            mExtra = module;
        }
    }

    @Override
    public void onFinished(String result) {
        // Called by HttpAsyncTask with the raw response body; the overlay and button are restored
        // before any branch, so every outcome (empty body, parse error, server rejection or
        // success) leaves the form usable again.
        mLayoutProgressBar.setVisibility(View.GONE);
        btnLogin.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        btnLogin.setClickable(true);
        // A null or empty body gets the same generic message as a parse failure below.
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(LoginActivity.this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                // Text that is not a JSON object throws here and jumps to the catch, which shows
                // the empty-response message.
                JSONObject response = new JSONObject(result);
                // optString returns an empty string for an absent key, so a reply without "code"
                // never equals "0" and falls to the error toast, whose msg may itself be empty.
                String code = response.optString("code");
                String msg = response.optString("msg");
                if ("0".equals(code)) {
                    // The server's message is shown on success too, before the token is checked.
                    AppUtil.showLongToast(LoginActivity.this, msg);
                    String mToken = response.optString("token");
                    String mSubsId = response.optString("SubsId");
                    String userName = response.optString("CustName");
                    String mExist = response.optString("exist");

                    // Because optString gives an empty string for a missing "token", the length
                    // test is what catches it; nothing is stored and the user stays on the form to
                    // try again.
                    if (mToken == null || mToken.length() == 0) {
                        AppUtil.showLongToast(LoginActivity.this, getResources().getString(R.string.common_token_fault_login_again));
                    } else {
                        //Update User Information
                        DatabaseManager.getInstance(LoginActivity.this).setUserData(strAccount, strPwd, mToken, mSubsId, userName, mExist);
                        //Set tags after logging in successfully
                        MobclickAgent.onProfileSignIn(userName);
                        // Reads the name back from the store that was just written;
                        // PushUtil.setTag runs only when that value is non-empty.
                        String tag = DatabaseManager.getInstance(LoginActivity.this).getUserName();
                        Set<String> tags = new HashSet<>();
                        if (!TextUtils.isEmpty(tag)) {
                            PushUtil.setTag(LoginActivity.this);
                        }
                        // Runs with the submitted password and the fixed value "4" before any
                        // navigation, so it happens whether or not a target screen follows.
                        updateMessageAC(strPwd, "4");

                        //Open the module that asked for the login
                        if (mExtra >= 0) {
                            Intent intent;
                            // Each case starts its target and then finishes this activity, so
                            // pressing back on the target skips the login form. Codes with no case
                            // here, such as 8, 21 or anything above 36, reach default and only
                            // close. Codes 6 and 23 open the same Wifi detail screen, as do 12 and
                            // 18 with MyQRCode.
                            switch (mExtra) {
                                case 20:
                                    //Donate Haibi
                                    intent = new Intent(LoginActivity.this, DonateHaiBiActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 19:
                                    //News
                                    intent = new Intent(LoginActivity.this, ProgressWebViewActivity.class);
                                    // The web view type tells ProgressWebViewActivity how to treat
                                    // the page, and "webUrl" is copied from the caller; if the
                                    // caller sent none, the extra is null.
                                    intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_PUSH.toString());
                                    intent.putExtra("webUrl", getIntent().getStringExtra("webUrl"));
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 18:
                                    //Scan and charge
                                    intent = new Intent(LoginActivity.this, MyQRCodeActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 17:
                                    //Scan code
                                    intent = new Intent(LoginActivity.this, CaptureActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 16:
                                    //Home menu
                                    intent = new Intent(LoginActivity.this, MainActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 15:
                                    //Set a new payment password
                                    intent = new Intent(LoginActivity.this, UpdatePaymentPasswordActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 14:
                                    //General Settings
                                    intent = new Intent(LoginActivity.this, SettingActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 13:
                                    //Internet access for personal users
                                    intent = new Intent(LoginActivity.this, OpenPreDepositUserActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 12:
                                    //Membership payment code
                                    intent = new Intent(LoginActivity.this, MyQRCodeActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 11:
                                    //Personal information
                                    intent = new Intent(LoginActivity.this, UserManagerActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 10:
                                    //Recharge Haibi
                                    intent = new Intent(LoginActivity.this, BuyHaiBiActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 9:
                                    //Welfare Recreation
                                    intent = new Intent(LoginActivity.this, AwardsRecreationActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;

                                case 7:
                                    //Pay online
                                    intent = new Intent(LoginActivity.this, PayOnlineActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 6:
                                    //Wifi detail
                                    intent = new Intent(LoginActivity.this, WifiDetailActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 5:
                                    //More
                                    intent = new Intent(LoginActivity.this, MoreActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 4:
                                    //Auction
                                    intent = new Intent(LoginActivity.this, AuctionActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 3:
                                    //Refill payment
                                    intent = new Intent(LoginActivity.this, RefuelDiscountActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 2:
                                    //Electronic market
                                    intent = new Intent(LoginActivity.this, ElectronicMarketActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 1:
                                    //Handle business
                                    intent = new Intent(LoginActivity.this, HandleBusinessActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 0:
                                    //Information
                                    intent = new Intent(LoginActivity.this, InformationActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 22:
                                    //Upload ID card
                                    intent = new Intent(mActivity, UploadIDcardActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 23:
                                    //Wifi detail
                                    intent = new Intent(LoginActivity.this, WifiDetailActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 24:
                                    //Share to earn vouchers
                                    intent = new Intent(LoginActivity.this, ProgressWebViewActivity.class);
                                    // Unlike case 19, no URL is forwarded; only the web view type
                                    // is set.
                                    intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVERT_GAME.toString());
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 25:
                                    //Mobile payment
                                    intent = new Intent(LoginActivity.this, ElectronicPaymentActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 26:
                                    //H5 container
                                    intent = new Intent(LoginActivity.this, H5ContainerActivity.class);
                                    // The module name is passed through from the caller, while
                                    // cases 28, 29, 31 and 32 send fixed module names to the same
                                    // container.
                                    intent.putExtra("module", getIntent().getStringExtra("module"));
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 27:
                                    //Login Push
                                    intent = new Intent(LoginActivity.this, LoginPushWebActivity.class);
                                    // Forwards the caller's "webUrl" to the push page; a missing
                                    // extra arrives there as null.
                                    String webUrl = getIntent().getStringExtra("webUrl");
                                    intent.putExtra("webUrl", webUrl);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 28:
                                    //Music H5 Container
                                    intent = new Intent(LoginActivity.this, H5ContainerActivity.class);
                                    intent.putExtra("module", "NorredorMusic");
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 29:
                                    //Video H5 Container
                                    intent = new Intent(LoginActivity.this, H5ContainerActivity.class);
                                    intent.putExtra("module", "NorredorVideo");
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 30:
                                    //open ad
                                    intent = new Intent(LoginActivity.this, ProgressWebViewActivity.class);
                                    // Both netUrl and title come from the launching intent, so the
                                    // caller must have supplied them for the ad page to load.
                                    String netUrl = getIntent().getStringExtra("netUrl");
                                    String title = getIntent().getStringExtra("title");
                                    intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                                    intent.putExtra("netUrl", netUrl);
                                    intent.putExtra("title", title);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 31:
                                    //W-Line
                                    intent = new Intent(LoginActivity.this, H5ContainerActivity.class);
                                    intent.putExtra("module", "WorkerLine");
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 32:
                                    //Pay Lottery
                                    intent = new Intent(LoginActivity.this, H5ContainerActivity.class);
                                    intent.putExtra("module", "NorredorLottery");
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 33:
                                    //System News
                                    intent = new Intent(LoginActivity.this, SystemMessageActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 34:
                                    // Game 21
                                    H5Game h5Game = (H5Game) mIntent.getSerializableExtra("game");
                                    Game21PointActivity.start(h5Game, this);
                                    finish();
                                    break;
                                case 35:
                                    // My service package
                                    intent = new Intent(LoginActivity.this, MyTariffActivity.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case 36:
                                    //service plan
                                    intent = new Intent(LoginActivity.this, ProgressWebViewActivity.class);
                                    // Opens the web view in tariff mode with no URL extra, in
                                    // contrast with cases 19 and 30.
                                    intent.putExtra("webview_type", AppConstant.WEBTYPE.TARIFFY.toString());
                                    startActivity(intent);
                                    finish();
                                    break;
                                default:
                                    // An unknown non-negative code still counts as a completed
                                    // login: the data is already saved and the screen simply
                                    // closes.
                                    finish();
                                    break;
                            }
                        } else {
                            // Negative mExtra: the login is stored and the user returns to
                            // whatever screen lay beneath.
                            finish();
                        }
                    }
                } else {
                    // Any code other than "0" shows the server message and keeps the form open
                    // with the typed credentials intact.
                    AppUtil.showLongToast(LoginActivity.this, msg);
                }
            } catch (JSONException e) {
                // Malformed JSON is treated like an empty reply: the stack trace is logged and the
                // generic message shown.
                e.printStackTrace();
                AppUtil.showLongToast(LoginActivity.this, getResources().getString(R.string.common_server_back_null));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view; login, register and forgot-password are the
        // three controls registered in initView.
        switch (v.getId()) {
            case R.id.btn_login:
                //Sign in
                if (!NetUtil.checkNetStatus(LoginActivity.this)) {
                    AppUtil.showLongToast(LoginActivity.this, getResources().getString(R.string.common_check_net_yes_or_no));
                    break;
                }
                Editable accountTemp = editAccount.getText();
                Editable pwdTemp = editPwd.getText();
                // Both inputs are trimmed before use, so " 1234 " is sent and stored as "1234",
                // and a password made only of spaces becomes empty and is rejected by the check
                // below.
                strAccount = accountTemp.toString().trim();
                strPwd = pwdTemp.toString().trim();
                // The account is validated before the password, so when both are empty only the
                // account prompt is shown.
                if (TextUtils.isEmpty(strAccount)) {
                    AppUtil.showLongToast(LoginActivity.this, getResources().getString(R.string.common_input_number));
                    break;
                }
                if (TextUtils.isEmpty(strPwd)) {
                    AppUtil.showLongToast(LoginActivity.this, getResources().getString(R.string.common_input_password));
                    break;
                }
                // The overlay and the disabled button stay in place until onFinished restores
                // them.
                mLayoutProgressBar.setVisibility(View.VISIBLE);
                //Button state
                btnLogin.setBackgroundColor(getResources().getColor(R.color.text_colora));
                // Making the button unclickable blocks a second request while one is pending,
                // since only onFinished turns it back on.
                btnLogin.setClickable(false);
                JSONObject json;
                try {
                    //Package Parameters
                    json = new JSONObject();
                    // The "cmd" field names the server operation; "phone" carries the trimmed
                    // account and "password" the trimmed password.
                    json.put("cmd", "seatellogin");
                    json.put("phone", strAccount);
                    json.put("password", strPwd);
                    //Send to obtain token
                    new HttpAsyncTask("https://gateway.example/rqInvokeController", json, this, LoginActivity.this).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            // Registration opens on top without finishing this screen, so backing out of it
            // returns to the login form.
            case R.id.btn_register:
                //skip to register
                Intent registerIntent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(registerIntent);
                break;
            case R.id.txt_forget_pwd:
                //Password Forgotten Skip
                Intent forgetIntent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
                // Prefills password recovery with whatever account text is typed now, trimmed and
                // possibly empty, under the key "strAccount".
                forgetIntent.putExtra("strAccount", editAccount.getText().toString().trim());
                startActivity(forgetIntent);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
