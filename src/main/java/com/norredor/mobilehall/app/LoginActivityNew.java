/*
 * Runs the login screen and sends the user on to the screen they came to open. onCreate builds the
 * views and language menu, then reads the caller's target code into mExtra. A confirm click checks
 * the network and input, shows the spinner and posts a JSON login command through HttpAsyncTask,
 * with this activity as listener. onFinished hides the spinner, parses the reply and, on success,
 * stores the session. It then picks the next screen from mExtra. strAccount and strPwd carry the
 * typed credentials from onClick to onFinished, so the stored values are those captured at the
 * last click.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.h5module.Game21PointActivity;
import com.norredor.mobilehall.app.h5module.H5ContainerActivity;
import com.norredor.mobilehall.app.h5module.game.H5Game;
import com.norredor.mobilehall.entity.ActionItem;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.NetUtil;
import com.norredor.mobilehall.util.PushUtil;
import com.norredor.mobilehall.util.TextUtil;
import com.norredor.mobilehall.widget.TitlePopup;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivityNew extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    /**
     * Caller's target code from the MAIN_TO_BUTTON_EXTRA extra; -2 when absent. After a successful
     * login, onFinished switches on it to pick the next screen, and any code not listed there,
     * including -2, just finishes.
     */
    private int mExtra;
    /**
     * Launching intent, kept so onFinished can read extra payloads such as the serializable game
     * for code 34.
     */
    private Intent mIntent;
    private EditText mAccount, mPwd;
    private Button mConfirm;
    /**
     * Set on every click and re-set trimmed before a login request; onFinished saves whatever
     * value these hold when the response arrives.
     */
    private String strAccount;
    private ViewGroup mLayoutProgressBar;
    private String strPwd;
    /**
     * Drop-down of the other two languages, anchored to mLangua; filled by initTitlPopup.
     */
    private TitlePopup titlePopup;
    private ImageView mLangua;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_new);
        initView();
        mIntent = getIntent();
        // With no extra the default -2 falls to the default branch in onFinished, which only
        // closes this screen.
        mExtra = mIntent.getIntExtra("MAIN_TO_BUTTON_EXTRA", -2);
    }

    /**
     * Wires the three link buttons and the confirm button to onClick. The language icon gets its
     * own listener, so language taps never reach onClick.
     */
    private void initView() {
        titlePopup = new TitlePopup(this, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mLangua = (ImageView) findViewById(R.id.login_langu);
        mPwd  = (EditText) findViewById(R.id.login_pwd);
        mAccount = (EditText) findViewById(R.id.login_account);
        mConfirm = (Button) findViewById(R.id.login_confirm);
        mLayoutProgressBar = (ViewGroup) findViewById(R.id.login_processbar);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_back).setOnClickListener(this);
        findViewById(R.id.login_forget).setOnClickListener(this);
        mConfirm.setOnClickListener(this);

        mLangua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titlePopup.show(mLangua);
            }

        });
        // Runs after mLangua is found, because initTitlPopup sets its image.
        initTitlPopup();
    }

    private void initTitlPopup() {
        // The icon shows the current language and the popup offers the other two. For a code other
        // than zh, en or km, the icon keeps its layout image and the popup stays empty.
        final String language = LanguageUtil.getLanguage(this);
        //根据当前语种进行标题图标处理
        if ("zh".equals(language)) {
            mLangua.setImageResource(R.mipmap.login_langu_chs);
            titlePopup.addAction(new ActionItem(mActivity, "English", R.mipmap.login_langu_en, "en"));
            titlePopup.addAction(new ActionItem(mActivity, "ខ្មែរ", R.mipmap.login_langu_km, "km"));
        } else if ("en".equals(language)) {
            mLangua.setImageResource(R.mipmap.login_langu_en);
            titlePopup.addAction(new ActionItem(mActivity, "中文", R.mipmap.login_langu_chs, "zh"));
            titlePopup.addAction(new ActionItem(mActivity, "ខ្មែរ", R.mipmap.login_langu_km, "km"));
        } else if ("km".equals(language)) {
            mLangua.setImageResource(R.mipmap.login_langu_km);
            titlePopup.addAction(new ActionItem(mActivity, "中文", R.mipmap.login_langu_chs, "zh"));
            titlePopup.addAction(new ActionItem(mActivity, "English", R.mipmap.login_langu_en, "en"));
        }
        // A language pick switches the locale, then opens a fresh copy of this screen and finishes
        // this one, so every view is rebuilt in the new language.
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                switchLanguage(item.getLanguage());

                // The new intent carries no extras, so after a switch mExtra reads -2 and a later
                // successful login takes the default branch.
                Intent login = new Intent(mActivity, LoginActivityNew.class);
                startActivity(login);
                finish();
            }
        });
    }

    /**
     * Handles the back, confirm, forget and register buttons; all four share this listener.
     */
    @Override
    public void onClick(View v) {
        // Raw, untrimmed text is read on every click, whichever button it was.
        strAccount = mAccount.getText().toString();
        strPwd = mPwd.getText().toString();
        switch (v.getId()) {
            case R.id.login_back:
                finish();
                break;
            case R.id.login_confirm:
                JSONObject jsonObject;
                // Checks run in order: network first, then empty account, then empty password.
                // Only the first failing check shows a toast, and no request is sent.
                if (!NetUtil.checkNetStatus(this)) {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_check_net_yes_or_no));
                } else {
                    Editable accountTemp = mAccount.getText();
                    Editable pwdTemp = mPwd.getText();
                    // Trimming means input of only spaces counts as empty. For example, "  123 "
                    // is sent as "123".
                    strAccount = accountTemp.toString().trim();
                    strPwd = pwdTemp.toString().trim();
                    if (TextUtils.isEmpty(strAccount)) {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_input_number));
                    } else if (TextUtils.isEmpty(strPwd)) {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_input_password));
                    } else {
                        // The spinner turns while the request runs; onFinished hides it again.
                        mLayoutProgressBar.setVisibility(View.VISIBLE);
                        // The account's format picks the command and the key names. When
                        // TextUtil.isMobileNO rejects it, seatellogin is sent with phone/password
                        // keys; otherwise mifilogin is sent with mobile/passwd keys. Both go to
                        // the same endpoint.
                        if (!TextUtil.isMobileNO(strAccount)) {
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put("cmd", "seatellogin");
                                jsonObject.put("phone", strAccount);
                                jsonObject.put("password", strPwd);
                                // The task runs asynchronously and calls back onFinished on this
                                // activity.
                                new HttpAsyncTask("https://ss.mobilehall.example/rqInvokeController", jsonObject, this,
                                        mActivity).execute();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                jsonObject = new JSONObject();
                                jsonObject.put("cmd", "mifilogin");
                                jsonObject.put("mobile", strAccount);
                                jsonObject.put("passwd", strPwd);
                                new HttpAsyncTask("https://ss.mobilehall.example/rqInvokeController", jsonObject, this,
                                        mActivity).execute();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                break;
            case R.id.login_forget://忘记密码
                Intent forgetIntent = new Intent(mActivity, ForgetPasswordActivity.class);
                // The forget-password screen gets the trimmed account under the key strAccount, so
                // it can fill it in.
                forgetIntent.putExtra("strAccount", mAccount.getText().toString().trim());
                startActivity(forgetIntent);
                break;
            case R.id.login_register:
                Intent registerIntent = new Intent(mActivity, RegisterActivity.class);
                startActivity(registerIntent);
                break;
        }
    }

    /**
     * Callback for the login request. It hides the spinner first, so the spinner is gone on every
     * outcome, including empty, failing and malformed replies.
     */
    @Override
    public void onFinished(String result) {
        mLayoutProgressBar.setVisibility(View.GONE);
        // An empty or null body shows the server-empty toast, and parsing is skipped.
        if (TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
            return;
        }

        JSONObject response;
        try {
            response = new JSONObject(result);
            String code = response.optString("code");
            String msg = response.optString("msg");
            // Success is the string code "0"; for any other code only the server's msg is shown
            // and the user stays here. The msg is shown on success as well.
            if ("0".equals(code)) {
                AppUtil.showLongToast(this, msg);
                String mToken = response.optString("token");
                String mSubsId = response.optString("SubsId");

                // When CustName is missing or empty, the typed account stands in as the display
                // name for storage and analytics.
                String userName = response.optString("CustName");
                if (TextUtils.isEmpty(userName)) {
                    userName = strAccount;
                }
                String mExist = response.optString("exist");
                // optString gives "" for a missing token, so a reply with code 0 but no token
                // shows the re-login toast and stores nothing.
                if (mToken == null || mToken.length() == 0) {
                    AppUtil.showLongToast(this,
                            getResources().getString(R.string.common_token_fault_login_again));
                } else {
                    // The session is stored from the captured credentials plus the token, SubsId
                    // and exist values from the reply, before any navigation.
                    DatabaseManager.getInstance(this).setUserData(strAccount, strPwd, mToken,
                            mSubsId, userName, mExist);
                    // Registers the signed-in profile with the analytics agent under the display
                    // name.
                    MobclickAgent.onProfileSignIn(userName);
                    // Reads back the stored user name; the push tag is set only when it is
                    // non-empty.
                    String tag = DatabaseManager.getInstance(this).getUserName();
                    Set<String> tags = new HashSet<>();
                    if (!TextUtils.isEmpty(tag)) {
                        PushUtil.setTag(this);
                    }
                    // Called with the password and the fixed argument "4" after storing, before
                    // leaving this screen.
                    updateMessageAC(strPwd, "4");
                    // Most codes open one screen and finish. Several codes share a target: 12, 18
                    // and 21 all open MyQRCodeActivity, and 6 and 23 both open WifiDetailActivity.
                    switch (mExtra) {
                        //电子市场
                        case 2:
                            Intent electronicMarketIntent = new Intent(mActivity, ElectronicMarketActivity.class);
                            startActivity(electronicMarketIntent);
                            finish();
                            break;
                        case 0:
                            Intent informationIntent = new Intent(mActivity, InformationActivity.class);
                            startActivity(informationIntent);
                            finish();
                            break;
                        //返回调用方并通知登录成功
                        case 37:
                            // Code 37 comes from MainActivity's Mine tab via
                            // startActivityForResult. RESULT_OK makes MainActivity call its tab
                            // handler again, and it now finds a stored user and shows the Mine
                            // fragment.
                            setResult(RESULT_OK);
                            finish();
                            break;
                        //办理wifi
                        case 1:
                            Intent wifiIntent = new Intent(mActivity, HandleBusinessActivity.class);
                            startActivity(wifiIntent);
                            finish();
                            break;
                        //加油折扣
                        case 3:
                            Intent payIntent = new Intent(mActivity, RefuelDiscountActivity.class);
                            startActivity(payIntent);
                            finish();
                            break;
                        //竞拍
                        case 4:
                            Intent auctionIntent = new Intent(mActivity, AuctionActivity.class);
                            startActivity(auctionIntent);
                            finish();
                            break;
                        //设置
                        case 5:
                            Intent settingIntent = new Intent(mActivity, MoreActivity.class);
                            startActivity(settingIntent);
                            finish();
                            break;
                        case 6:
                            Intent userRegisterIntent = new Intent(mActivity, WifiDetailActivity.class);
                            startActivity(userRegisterIntent);
                            finish();
                            break;

                        case 7:
                            Intent payOnlineIntent = new Intent(mActivity, PayOnlineActivity.class);
                            startActivity(payOnlineIntent);
                            finish();
                            break;
                        //不需要界面跳转
                        case 29:
                            // Code 29 neither navigates nor finishes, so the login screen stays
                            // open after a successful login.
                            break;
                        case 9:
                            Intent awardsRecreationIntent = new Intent(mActivity,
                                    AwardsRecreationActivity.class);
                            startActivity(awardsRecreationIntent);
                            finish();
                            break;
                        case 10:
                            Intent buyHaibiIntent = new Intent(mActivity, BuyHaiBiActivity.class);
                            startActivity(buyHaibiIntent);
                            finish();
                            break;
                        case 11:
                            Intent intentUserManger = new Intent(mActivity, UserManagerActivity.class);
                            startActivity(intentUserManger);
                            finish();
                            break;
                        case 12:
                            Intent intentMember = new Intent(mActivity, MyQRCodeActivity.class);
                            startActivity(intentMember);
                            finish();
                            break;
                        case 13:
                            Intent intentOpenPred = new Intent(mActivity, OpenPreDepositUserActivity.class);
                            startActivity(intentOpenPred);
                            finish();
                            break;
                        case 14:
                            Intent intentOptions = new Intent(mActivity, SettingActivity.class);
                            startActivity(intentOptions);
                            finish();
                            break;
                        case 15:
                            Intent resetPayPwdIntent = new Intent(mActivity, UpdatePaymentPasswordActivity.class);
                            startActivity(resetPayPwdIntent);
                            finish();
                            break;
                        case 25:
                            Intent electronicPaymentIntent = new Intent(mActivity, ElectronicPaymentActivity.class);
                            startActivity(electronicPaymentIntent);
                            finish();
                            break;
                        case 16:
                            Intent mainIntent = new Intent(mActivity, MainActivity.class);
                            startActivity(mainIntent);
                            finish();
                            break;
                        case 17:
                            Intent captureIntent = new Intent(mActivity, CaptureActivity.class);
                            startActivity(captureIntent);
                            finish();
                            break;
                        case 18:
                            Intent scanGatheringIntent = new Intent(mActivity, MyQRCodeActivity.class);
                            startActivity(scanGatheringIntent);
                            finish();
                            break;
                        case 19:
                            Intent intent = new Intent(mActivity, ProgressWebViewActivity.class);
                            // Forwards the caller's webUrl extra unchanged; it is null if the
                            // caller set none.
                            intent.putExtra("webview_type", AppConstant.WEBTYPE.APP_PUSH.toString());
                            intent.putExtra("webUrl", getIntent().getStringExtra("webUrl"));
                            startActivity(intent);
                            finish();
                            break;
                        case 20:
                            Intent donateHaiBiIntent = new Intent(mActivity, DonateHaiBiActivity.class);
                            startActivity(donateHaiBiIntent);
                            finish();
                            break;
                        case 21:
                            Intent carRefuelIntent = new Intent(mActivity, MyQRCodeActivity.class);
                            startActivity(carRefuelIntent);
                            finish();
                            break;
                        case 22:
                            Intent intent1 = new Intent(mActivity, UploadIDcardActivity.class);
                            startActivity(intent1);
                            finish();
                            break;
                        case 23:// 办理wifi界面
                            Intent wifiDetailIntent = new Intent(mActivity, WifiDetailActivity.class);
                            startActivity(wifiDetailIntent);
                            finish();
                            break;
                        case 24:
                            Intent advertGame = new Intent(mActivity, ProgressWebViewActivity.class);
                            advertGame.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVERT_GAME.toString());
                            startActivity(advertGame);
                            finish();
                            break;

                        case 26:
                            Intent h5ContainerIntent = new Intent(mActivity, H5ContainerActivity.class);
                            // Passes the caller's module name through to the H5 container. Codes
                            // 28, 31 and 32 instead use fixed module names.
                            h5ContainerIntent.putExtra("module", getIntent()
                                    .getStringExtra("module"));
                            startActivity(h5ContainerIntent);
                            finish();
                            break;
                        case 36:
                            //PUSH跳转资费优惠
                            Intent tariffIntent = new Intent(this, ProgressWebViewActivity.class);
                            tariffIntent.putExtra("webview_type", AppConstant.WEBTYPE.TARIFFY.toString());
                            startActivity(tariffIntent);
                            finish();
                            break;
                        case 27:
                            Intent loginPushWebIntent = new Intent(mActivity, LoginPushWebActivity.class);
                            loginPushWebIntent.putExtra("webUrl", getIntent().getStringExtra("webUrl"));
                            startActivity(loginPushWebIntent);
                            finish();
                            break;
                        case 38:
                            Intent intent2 = new Intent(this, ProgressWebViewActivity.class);
                            intent2.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVERT_GAME.toString());
                            startActivity(intent2);
                            finish();
                            break;
                        //跳转21点h5游戏
                        case 34:
                            // Reads the game object that the caller put under the extra key game
                            // and hands it to the game screen's own start method.
                            Game21PointActivity.start((H5Game) mIntent.getSerializableExtra("game"), this);
                            finish();
                            break;
                        //跳转音乐
                        case 28:
                            Intent musicIntent = new Intent(mActivity, H5ContainerActivity.class);
                            musicIntent.putExtra("module", "NorredorMusic");
                            startActivity(musicIntent);
                            finish();
                            break;
                        //跳转彩票
                        case 32:
                            Intent lotteryIntent = new Intent(mActivity, H5ContainerActivity.class);
                            lotteryIntent.putExtra("module", "NorredorLottery");
                            startActivity(lotteryIntent);
                            finish();
                            break;
                        //跳转手机热线
                        case 31:
                            Intent larboPhoneIntent = new Intent(mActivity, H5ContainerActivity.class);
                            larboPhoneIntent.putExtra("module", "WorkerLine");
                            startActivity(larboPhoneIntent);
                            finish();
                            break;
                        case 30:
                            Intent progressWebViewIntent = new Intent(mActivity, ProgressWebViewActivity.class);
                            // Code 30 forwards both netUrl and title from the launching intent,
                            // together with the APP_ADVER page type.
                            progressWebViewIntent.putExtra("netUrl", getIntent().getStringExtra("netUrl"));
                            progressWebViewIntent.putExtra("title",
                                    getIntent().getStringExtra("title"));
                            progressWebViewIntent
                                    .putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                            startActivity(progressWebViewIntent);
                            finish();
                            break;
                        case 33:
                            Intent messageIntent = new Intent(mActivity, SystemMessageActivity.class);
                            startActivity(messageIntent);
                            finish();
                            break;
                        // Unknown codes, including the -2 default, only close this screen and
                        // return to whatever is below it.
                        default:
                            finish();
                            break;
                    }
                }
            } else {
                // Shows the server message for any non-"0" code; an empty message still shows a
                // toast.
                AppUtil.showLongToast(this, msg);
            }
        } catch (JSONException e) {
            // A malformed body is logged and reported as a server failure. The spinner is
            // already hidden.
            e.printStackTrace();
            AppUtil.showLongToast(this, getResources().getString(R.string.common_server_back_null));
        }
    }
}
