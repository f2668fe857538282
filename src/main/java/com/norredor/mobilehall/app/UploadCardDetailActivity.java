/*
 * Shows the identity details held in the shared IDCardBean, together with the logged-in user's
 * phone number. It lets the user request an SMS code and then submits the full authentication
 * request to the same controller URL. A successful send-code reply starts a daemon Timer that
 * posts a message every second to a Handler created with the activity, and that Handler counts the
 * button label down from the shared time field. Submit sends the certificate data, both uploaded
 * image URLs from the bean and the typed code. Reply code "0" opens a success dialog that leads to
 * MainActivity, and any other reply shows the server's message.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.IDCardBean;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.util.CommonDialogView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadCardDetailActivity extends BaseActivity {
    private TextView mIDCardType, mIDCard, mName, mPhone, mPictureFront, mPictureBack;
    private EditText mVerifycode;
    private Button btnSendCode, mSubmit;
    /**
     * The process-wide bean that UploadIDcardActivity resets and fills before starting this
     * screen. It is only read here, never reset.
     */
    private IDCardBean idCardBean;
    private ViewGroup mProcess;
    private Timer mTimer;// 验证码倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_detail);
        idCardBean = IDCardBean.getInstance();
        initView();
    }

    /**
     * The views are looked up before the listeners are set and before the labels are filled,
     * because both of those steps use the fields.
     */
    private void initView() {
        initTitle();
        findViewById();
        setListener();
        init();
    }

    private void findViewById() {
        mPictureFront = (TextView) findViewById(R.id.upload_detail_pic_front);
        mPictureBack = (TextView) findViewById(R.id.upload_detail_pic_back);
        mIDCardType = (TextView) findViewById(R.id.upload_detail_type);
        mIDCard = (TextView) findViewById(R.id.upload_detail_number);
        mName = (TextView) findViewById(R.id.upload_detail_name);
        mPhone = (TextView) findViewById(R.id.upload_detail_phone);
        mVerifycode = (EditText) findViewById(R.id.upload_detail_sms);
        btnSendCode = (Button) findViewById(R.id.upload_detail_send_sms);
        mSubmit = (Button) findViewById(R.id.sell_card_detail_submit);
        mProcess = (ViewGroup) findViewById(R.id.layout_progressBar);
    }

    private void setListener() {
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is requested for the logged-in user name, which is sent as the phone
                // number and is also shown in mPhone.
                JSONObject json1 = new JSONObject();
                try {
                    json1.put("cmd", "authenticationVerify");
                    json1.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                    new HttpAsyncTask("https://ss.telecom.example/rqInvokeController", json1, new HttpAsyncTask.HttpListener() {
                        @Override
                        public void onFinished(String result) {
                            if (result == null) {
                                AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
                            } else {
                                try {
                                    JSONObject jsonObj = new JSONObject(result);
                                    String code = jsonObj.optString("code");
                                    // optString gives "" when "code" is absent. A missing code
                                    // therefore falls through to the last branch, not to the "-1"
                                    // branch.
                                    if (code.equals("0")) {
                                        // Resetting the count here lets a second successful send
                                        // restart the countdown from 160 rather than carry on from
                                        // where the last one stopped.
                                        time = 160;
                                        // A Timer that has been cancelled cannot be scheduled
                                        // again. The Handler cancels the timer at the end of a
                                        // countdown but keeps the reference, so a later send
                                        // always goes through the replace branch.
                                        if (mTimer == null) {
                                            mTimer = new Timer(true);
                                        } else {
                                            mTimer.purge();
                                            mTimer.cancel();
                                            mTimer = null;
                                            mTimer = new Timer(true);
                                        }
                                        // Ticks start at once and repeat every 1000 ms. The timer
                                        // thread only posts message 1, and the label changes
                                        // happen in the Handler.
                                        mTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                Message message = new Message();
                                                message.what = 1;
                                                handler.sendMessage(message);
                                            }
                                        }, 0, 1000);
                                        btnSendCode.setText("" + time);
                                        // The button stays unclickable until the Handler reaches
                                        // the end of the countdown, so repeated taps cannot send
                                        // more codes meanwhile.
                                        btnSendCode.setClickable(false);
                                    } else if (code.equals("-1")){
                                        btnSendCode.setClickable(true);
                                        AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_this_user_isexists));
                                    } else {
                                        btnSendCode.setClickable(true);
                                        AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_send_auth_code_more_than_limit));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, mActivity).execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commit();
            }
        });
    }

    private void init() {
        mIDCardType.setText(idCardBean.getCertTypeName());
        mIDCard.setText(idCardBean.getCertId());
        mName.setText(idCardBean.getName());
        mPhone.setText(DatabaseManager.getInstance(mContext).getUserName());
        // The pictures are labelled as uploaded when the bean holds a bitmap for that side.
        // UploadIDcardActivity sets that bitmap when an upload starts and clears it when the
        // upload fails.
        if (idCardBean.getImageFir() != null) {
            mPictureFront.setText(getResources().getString(R.string.upload_detail_pic_uploaded));
        } else {
            mPictureFront.setText(getResources().getString(R.string.upload_detail_pic_unupload));
        }
        if (idCardBean.getImageSec() != null) {
            mPictureBack.setText(getResources().getString(R.string.upload_detail_pic_uploaded));
        } else {
            mPictureBack.setText(getResources().getString(R.string.upload_detail_pic_unupload));
        }
    }

    private void initTitle() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tool_bar_title);
        title.setText(getResources().getString(R.string.upload_idcard));
    }

    private void commit() {
        if (TextUtils.isEmpty(mVerifycode.getText().toString())) {
            AppUtil.showLongToast(mActivity, getResources().getString(R.string.upload_detail_sms_empty));
        } else {
            // The progress view is hidden again in onFinished, whatever the reply.
            mProcess.setVisibility(View.VISIBLE);
            JSONObject json1 = new JSONObject();
            try {
                json1.put("cmd", "authentication");
                json1.put("phone", DatabaseManager.getInstance(mActivity).getUserName());
                json1.put("token", DatabaseManager.getInstance(mActivity).getUserToken());
                json1.put("certId", idCardBean.getCertId());
                json1.put("certType", idCardBean.getCertType());
                // These are the URLs that the image upload replies stored in the bean, with image1
                // for the front and image2 for the back.
                json1.put("imageUrlFront", idCardBean.getImage1());
                json1.put("imageUrlBack", idCardBean.getImage2());
                json1.put("name", idCardBean.getName());
                json1.put("verifycode", mVerifycode.getText().toString().trim());
                new HttpAsyncTask("https://ss.telecom.example/rqInvokeController", json1, new HttpAsyncTask.HttpListener() {
                    @Override
                    public void onFinished(String result) {
                        mProcess.setVisibility(View.GONE);
                        // Unlike the send-code reply, both a null and an empty reply count as no
                        // answer here.
                        if (TextUtils.isEmpty(result)) {
                            AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                String code = jsonObject.optString("code");
                                if ("0".equals(code)) {
                                    startSuccess();
                                } else {
                                    // getString throws when "msg" is absent. The catch below then
                                    // shows the generic no-reply text.
                                    showError(jsonObject.getString("msg"));
                                }
                            } catch (JSONException e) {
                                showError();
                            }
                        }
                    }
                }, mActivity).execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A call with no arguments passes an empty array, so the generic no-reply text is shown. Only
     * the first message is used when several are passed.
     */
    private void showError(String... msgs) {
        if(null != msgs && msgs.length > 0){
            AppUtil.showLongToast(mActivity, msgs[0]);
        } else {
            AppUtil.showLongToast(mActivity, getResources().getString(R.string.common_server_back_null));
        }
    }

    private void startSuccess() {
        // Confirming the dialog closes this screen and starts MainActivity.
        CommonDialogView.show(mActivity, getString(R.string.upload_detail_success), new CommonDialogView.DialogClickListener() {
            @Override
            public void doConfirm() {
                finish();
                Intent intent = new Intent(mActivity, MainActivity.class);
                startActivity(intent);
            }
        }, false, false, "", "");
    }

    /**
     * The count is shared by the send-code reply, which sets it to 160, and the Handler, which
     * lowers it by one on each tick.
     */
    private int time = 160;
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The postfix decrement shows the value before lowering it. Starting at 160,
                    // the ticks show 160 down to 0, and the next tick sees -1 and restores the
                    // button, which is about 161 seconds after the send.
                    if (time >= 0) {
                        btnSendCode.setText(time-- + "");
                    } else {
                        btnSendCode.setText(getResources().getString(R.string.common_get_auth_code));
                        btnSendCode.setClickable(true);
                        // The reference is kept after cancelling, so it is not null on the next
                        // send or in onDestroy.
                        mTimer.purge();
                        mTimer.cancel();
                    }
                    break;
                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks once the screen is gone. mTimer is null only if no code
        // was ever sent successfully.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
