/*
 * Final step of opening a pre-deposit wallet: an optional ID-card type and number are added to
 * values received through the launching Intent. getData runs before any view is wired, so the
 * fields hold the phone, name, question, answer, password and auth code, plus the stored token, by
 * the time Confirm is pressed. sendRequest builds a "wregister" JSON command, shows a progress
 * layout, disables the button and starts an HttpAsyncTask with this activity as listener.
 * onFinished re-enables the button and branches on the returned "code". On "0" it rewrites the
 * stored user record and moves to MainActivity.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.widget.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通充值：选填身份证类型和号码
 */
public class OpenPreDepositVerifyActivity extends BaseActivity implements HttpAsyncTask.HttpListener  {

    private EditText mSelectType,mIdCardNum;
    private TextView mTitle;
    private ImageView mBack;
    private TextView mPass;
    private Button mConfirm;
    /**
     * idcardType holds "1" or "2" after a pick in the type dialog, and Confirm sets it to "-1"
     * when no type text is present.
     */
    private String idcardNumber,token,authCode,selectType,idcardType;
    private LinearLayout mProgressBar;
    private String phoneNum,name,question,answer,password,passwordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_predeposit_verify);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // Runs first so the Intent values and token are in place before any listener can call
        // sendRequest.
        getData();
        mBack = (ImageView) findViewById(R.id.imv_back);
        mBack.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                         finish();
                                     }
                                 }
        );
        mTitle = (TextView) findViewById(R.id.tv_title);
        mTitle.setText(getResources().getString(R.string.open_predeposit));
        mPass = (TextView) findViewById(R.id.tv_pass);
        // The skip control is hidden, and its click listener below does nothing.
        mPass.setVisibility(View.INVISIBLE);
        mProgressBar = (LinearLayout) findViewById(R.id.layout_progressBar);
        mConfirm = (Button) findViewById(R.id.btn_confirm);
        mIdCardNum = (EditText) findViewById(R.id.edt_idcard_number);
        mSelectType= (EditText) findViewById(R.id.edt_idcard_type);
        // Not focusable, so a tap opens the type dialog instead of the keyboard.
        mSelectType.setFocusable(false);
        mSelectType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogFactory dialogFactory = new DialogFactory();
                final String[] datas = getResources().getStringArray(R.array.idcardtype);
                dialogFactory.getListViewDialog(OpenPreDepositVerifyActivity.this,
                        getResources().getString(R.string.open_predeposit_select_idcard_type),
                        getResources().getString(R.string.common_cancel),
                        datas,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialogFactory.dismissDialog();
                                // Position 0 stores "1" and position 1 stores "2". Any other
                                // position changes neither the text nor idcardType.
                                if(position==0){
                                    mSelectType.setText(datas[position]);
                                    idcardType="1";
                                }else if(1==position){
                                    mSelectType.setText(datas[position]);
                                    idcardType="2";
                                }
                            }
                        });

            }
        });

        //确认-请求开通钱包
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Only the combination "type chosen, number empty" is blocked. For example, with
                  // no type and no number it sends certtype -1 and an empty certnum, and with a
                  // number but no type it still sends -1.
                  selectType=mSelectType.getText().toString().trim();
                  idcardNumber=mIdCardNum.getText().toString().trim();
                if(TextUtils.isEmpty(selectType)){
                    idcardType="-1";
                }
                if(TextUtils.isEmpty(idcardNumber)&&!TextUtils.isEmpty(selectType)){
                    AppUtil.showLongToast(OpenPreDepositVerifyActivity.this, getResources().getString(R.string.open_predeposit_input_idcard_number));
                }else{
                    sendRequest();
                }

            }
        });
        //暂不设置
        mPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    /**
     * 接收跳转页面上传过来的全部参数
     */
    public void getData(){
        // Every value is read as a string extra, and any extra the caller did not set stays null.
        phoneNum=getIntent().getStringExtra("phoneNum");
        name=getIntent().getStringExtra("name");
        question=getIntent().getStringExtra("question");
        answer=getIntent().getStringExtra("answer");
        password=getIntent().getStringExtra("password");
        authCode=getIntent().getStringExtra("authCode");
        token = DatabaseManager.getInstance(this).getUserToken();
    }

    public void sendRequest() {
        // Shows progress and disables Confirm so no second request starts; onFinished restores
        // both.
        mProgressBar.setVisibility(View.VISIBLE);
        mConfirm.setBackgroundColor(getResources().getColor(R.color.text_colora));
        mConfirm.setClickable(false);
        try {
            JSONObject json = new JSONObject();
            json.put("cmd", "wregister");
            json.put("token", token);
            json.put("phone", phoneNum);
            json.put("verifycode", authCode);
            json.put("password", password);
            json.put("custname", name);
            // When reached from Confirm, idcardType is "1", "2" or "-1", so parseInt yields a
            // number for certtype.
            json.put("certtype",Integer.parseInt(idcardType));
            json.put("certnum",idcardNumber);
            json.put("question", Integer.parseInt(question));    //密码提示问题ID
            json.put("answer",answer);

            /**
             * 请求开通钱包
             */
            new HttpAsyncTask("https://server.example/rqInvokeController", json, OpenPreDepositVerifyActivity.this, this).execute();

        } catch (JSONException e) {
            // A JSON build failure is only logged, and the progress layout and disabled button are
            // left as they are.
            e.printStackTrace();
        }
    }


    @Override
    public void onFinished(String result) {
        // Undoes the busy state from sendRequest before reading the result, whatever the outcome.
        mProgressBar.setVisibility(View.GONE);
        mConfirm.setBackgroundColor(getResources().getColor(R.color.text_colorb));
        mConfirm.setClickable(true);
        if(result==null){
            AppUtil.showLongToast(OpenPreDepositVerifyActivity.this,getResources().getString(R.string.common_server_back_null));
        }else{

            String code;
            try {
                // optString returns an empty string when "code" is missing, so a reply without a
                // code ends in the final open-failed branch.
                code=new JSONObject(result).optString("code");

                /**
                 * 返回码:
                 * 0 成功
                 * -4 验证码错误
                 * -7 用户名存在
                 * 其他 开通失败
                 */
                if(code==null){
                    AppUtil.showLongToast(OpenPreDepositVerifyActivity.this, getResources().getString(R.string.common_server_back_null));
                }else{

                    if(code.equals("0")){

                        // On success, re-reads each stored user field and writes them back
                        // unchanged except the last argument, which is set to "0".
                        AppUtil.showLongToast(this, getResources().getString(R.string.open_predeposit_succeed));
                        String name = DatabaseManager.getInstance(this).getUserName();
                        String pwd = DatabaseManager.getInstance(this).getUserPwd();
                        String token = DatabaseManager.getInstance(this).getUserToken();
                        String subsId = DatabaseManager.getInstance(this).getUserSubsId();
                        String userName = DatabaseManager.getInstance(this).getUserUserName();
                        DatabaseManager.getInstance(this).updateUserData(name,pwd, token, subsId, userName, "0");
                        DatabaseManager.getInstance(this).getUserExist();
                        DatabaseManager.getInstance(this).getUserId();
                        // Opens MainActivity and finishes this screen, so Back does not return to
                        // the completed form.
                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();

                    }else if(code.equals("-4")){
                        // -4 and -7 get their own messages. Every other code, including an empty
                        // one, shows the generic failure toast.
                        AppUtil.showLongToast(OpenPreDepositVerifyActivity.this, getResources().getString(R.string.common_input_auth_code_fault));
                    }else if(code.equals("-7")){
                        AppUtil.showLongToast(OpenPreDepositVerifyActivity.this, getResources().getString(R.string.common_this_user_isexists));
                    }else{
                        AppUtil.showLongToast(OpenPreDepositVerifyActivity.this, getResources().getString(R.string.open_predeposit_fail));
                    }

                }
            } catch (JSONException e) {
                // A reply that is not valid JSON is logged and reported with the same failure
                // toast as an unknown code.
                e.printStackTrace();
                AppUtil.showLongToast(OpenPreDepositVerifyActivity.this, getResources().getString(R.string.open_predeposit_fail));
            }

        }
    }


    /**
     * 隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Same behaviour as the first step: a touch no child view handled hides the keyboard when
        // a view has focus, and otherwise goes to the default handler.
        boolean flag = false;
        if (getCurrentFocus() != null){
            InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            flag = mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
        }
        else {
            flag = super.onTouchEvent(event);
        }
        return flag;
    }

}
