/*
 * Collects the first-step details for opening a pre-deposit wallet and hands them to
 * OpenPreDepositPwdActivity. The phone number and a masked form of the stored user name are read
 * from DatabaseManager and shown read-only, while the user picks a security question from a dialog
 * and types an answer. The Next button checks the fields in a fixed order and shows a toast for
 * the first one that fails. When all checks pass, it puts the phone number, the unmasked stored
 * name, the question id and the answer into the Intent extras. Touches that no view consumes hide
 * the soft keyboard.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.AppUtil;
import com.norredor.mobilehall.widget.DialogFactory;

/**
 * 开通充值STEP1：输入身份信息
 */
public class OpenPreDepositUserActivity extends BaseActivity implements HttpAsyncTask.HttpListener  {

    private EditText mNumber,mName,mAnswer;
    private TextView mTitle;
    private EditText mQuestion;
    private Button mNext;
    /**
     * Filled from the text fields each time Next is pressed, so they always reflect the latest
     * input before the checks run.
     */
    private String phoneNum,name,answer;
    /**
     * Stays null until a question is picked in the dialog, and a null value stops the Next button
     * at the question check.
     */
    private String question;    //密码提示问题ID（1-13）
    private RelativeLayout mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_predeposit_user);
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {

        // The toolbar navigation icon acts as back by finishing this screen.
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mTitle = (TextView) findViewById(R.id.tool_bar_title);
        mTitle.setText(getResources().getString(R.string.open_predeposit));
        mNext = (Button) findViewById(R.id.btn_next);
        mNumber = (EditText) findViewById(R.id.edt_phone);
        // Both fields are made non-focusable because their values come from DatabaseManager rather
        // than from typing.
        mNumber.setFocusable(false);
        mName = (EditText) findViewById(R.id.edt_name);
        mName.setFocusable(false);
        mNumber.setText(DatabaseManager.getInstance(this).getUserName());  //用户号码

        String name1 = DatabaseManager.getInstance(this).getUserUserName(); //用户姓名
        // The field shows the masked name, but the Intent built later reads the stored name again
        // instead of this text.
        mName.setText(formatName(name1));

        mAnswer=(EditText)findViewById(R.id.edt_answer);
        mQuestion = (EditText) findViewById(R.id.edt_question);
        // Not focusable, so a tap runs the click listener and opens the question list instead of
        // raising the keyboard.
        mQuestion.setFocusable(false);
        mQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DialogFactory dialogFactory = new DialogFactory();
                final String[] datas = getResources().getStringArray(R.array.securityquestion);
                dialogFactory.getListViewLeftDialog(OpenPreDepositUserActivity.this,
                        getResources().getString(R.string.open_predeposit_input_security_question),
                        getResources().getString(R.string.common_cancel),
                        datas,
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                dialogFactory.dismissDialog();
                                // Each branch maps the zero-based list position to the one-based
                                // question id as a string, e.g. position 4 shows datas[4] and
                                // stores "5". Positions past 12 leave both the text and the id
                                // unchanged.
                                if(position==0){
                                    mQuestion.setText(datas[position]);
                                    question="1";
                                }else if(1==position){
                                    mQuestion.setText(datas[position]);
                                    question="2";
                                }else if(2==position){
                                    mQuestion.setText(datas[position]);
                                    question="3";
                                }else if(3==position){
                                    mQuestion.setText(datas[position]);
                                    question="4";
                                }else if(4==position){
                                    mQuestion.setText(datas[position]);
                                    question="5";
                                }else if(5==position){
                                    mQuestion.setText(datas[position]);
                                    question="6";
                                }else if(6==position){
                                    mQuestion.setText(datas[position]);
                                    question="7";
                                }else if(7==position){
                                    mQuestion.setText(datas[position]);
                                    question="8";
                                }else if(8==position){
                                    mQuestion.setText(datas[position]);
                                    question="9";
                                }else if(9==position){
                                    mQuestion.setText(datas[position]);
                                    question="10";
                                }else if(10==position){
                                    mQuestion.setText(datas[position]);
                                    question="11";
                                }else if(11==position){
                                    mQuestion.setText(datas[position]);
                                    question="12";
                                }else if(12==position){
                                    mQuestion.setText(datas[position]);
                                    question="13";
                                }
                            }
                        });

            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: number, name, question id, answer present, then answer
                // length, and only the first failure is reported.
                phoneNum=mNumber.getText().toString().trim();
                name=mName.getText().toString().trim();
                answer=mAnswer.getText().toString().trim();
                if(TextUtils.isEmpty(phoneNum)){
                    AppUtil.showLongToast(OpenPreDepositUserActivity.this, getResources().getString(R.string.common_input_number));
                }else if(TextUtils.isEmpty(mName.getText().toString().trim())){
                    AppUtil.showLongToast(OpenPreDepositUserActivity.this, getResources().getString(R.string.open_predeposit_input_name));
                }else if(TextUtils.isEmpty(question)){
                    AppUtil.showLongToast(OpenPreDepositUserActivity.this,getResources().getString(R.string.open_predeposit_input_security_question));
                }else if(TextUtils.isEmpty(answer)){
                    AppUtil.showLongToast(OpenPreDepositUserActivity.this, getResources().getString(R.string.open_predeposit_input_answer));
                }else if(answer.length()<3){
                    AppUtil.showLongToast(OpenPreDepositUserActivity.this, getResources().getString(R.string.open_predeposit_input_more_than_two));
                }else{
                    Intent intent = new Intent(OpenPreDepositUserActivity.this,OpenPreDepositPwdActivity.class);
                    intent.putExtra("phoneNum",phoneNum);
                    // Sends the full stored name from DatabaseManager, not the masked text shown
                    // in mName.
                    intent.putExtra("name", DatabaseManager.getInstance(OpenPreDepositUserActivity.this).getUserUserName());
                    intent.putExtra("question",question);
                    intent.putExtra("answer",answer);
                    startActivity(intent);

                }
            }
        });
    }

    @Override
    public void onFinished(String result) {

    }

    /**
     * 隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called only for touches that no child view handled. If a view has focus, it hides the
        // keyboard for that view's window and returns whether it was hidden; otherwise the default
        // handling runs.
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

    /**
     * 用户姓名格式处理
     * @param name 姓名
     * @return 隐去部分字符后的姓名
     */
    public String formatName(String name) {
        // Keeps the first character and, for three or more characters, the last one. For example
        // "a" gives "*", "ab" gives "a*", "abcd" gives "a***d", and an empty string gives "".
        return name.length() == 1 ? "*" : name.length() == 2 ? name.substring(0, 1) + "*" : name.length() >= 3 ? name.substring(0, 1) + "***" + name.substring(name.length() - 1, name.length()) : "";
    }

}
