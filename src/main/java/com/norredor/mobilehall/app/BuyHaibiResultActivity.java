/*
 * Shows the result of a haibi purchase from the code that BuyHaiBiActivity passes as the "message"
 * extra. Both the toolbar's back arrow and the return button open a new purchase screen and finish
 * this one.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.widget.ImageRadioButton;

/**
 * 购买海笔结果
 */
public class BuyHaibiResultActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btnReturn;
	private ImageRadioButton radioResult;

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
				Intent intent = new Intent(BuyHaibiResultActivity.this,
						BuyHaiBiActivity.class);
				startActivity(intent);
				finish();
			}
		});

		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		txtTitle.setText(this.getResources().getString(
				R.string.common_tips));

		radioResult = (ImageRadioButton) findViewById(R.id.radio_result);
		btnReturn = (Button) findViewById(R.id.btn_return);

		btnReturn.setOnClickListener(this);

		// "0" means success and "11" means wrong password. Any other code, or a missing extra,
		// shows the general failure text.
		String code = getIntent().getStringExtra("message");
		if ("0".equals(code)) {
			// Checked state gives the success appearance; unchecked is used for every failure.
			radioResult.setChecked(true);
			radioResult.setText(R.string.buy_haibi_succeed);
		} else if ("11".equals(code)) {
			radioResult.setChecked(false);
			radioResult.setText(R.string.buy_haibi_wrong_password);
		} else {
			radioResult.setChecked(false);
			radioResult.setText(R.string.buy_haibi_fail);
		}
	}

	@Override
	public void onClick(View v) {
		// Starts a fresh purchase screen, because the previous one finished itself before opening
		// this one.
		Intent intent = new Intent(BuyHaibiResultActivity.this,
				BuyHaiBiActivity.class);
		startActivity(intent);
		finish();
	}

}
