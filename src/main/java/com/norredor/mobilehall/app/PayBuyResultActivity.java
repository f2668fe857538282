/*
 * Result screen opened by PayBuyActivity after a purchase reply. A NORMAL_KEY of "true" checks the
 * radio and shows the pay_tip text. Any other value, including a missing extra, leaves it
 * unchecked and picks a failure message from the code in "message". The toolbar arrow and the
 * return button both just close the screen.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.widget.ImageRadioButton;

/**
 * Description: 购买手机充值结果
 * 
 */
public class PayBuyResultActivity extends BaseActivity implements View.OnClickListener{
	private ImageRadioButton radioResult;
	private Button btnReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_buy_result);
		initView();
	}

	private void initView() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		txtTitle.setText(getResources().getString(R.string.common_tips));
		radioResult = (ImageRadioButton) findViewById(R.id.radio_result);
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this);
		String intentResult = getIntent().getStringExtra("NORMAL_KEY");
		String code = getIntent().getStringExtra("message");
		// Boolean.valueOf is true only for "true" in any case; null or other text gives false.
		boolean payResult = Boolean.valueOf(intentResult);
		radioResult.setChecked(payResult);
		if (payResult) {
			String tip = getIntent().getStringExtra("pay_tip");
			radioResult.setText(tip);
		} else {
			// Codes other than "11" and "-7", including a null code, fall to the generic failure
			// text.
			if ("11".equals(code)) {//密码错误是11
				radioResult.setText(R.string.buy_haibi_wrong_password);
			} else if ("-7".equals(code)) {//验证码
				radioResult.setText(R.string.common_input_auth_code_fault);
			}else{
				radioResult.setText(R.string.pay_buy_pay_fail);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the return button uses this listener, so any click closes the screen.
		finish();
	}
}
