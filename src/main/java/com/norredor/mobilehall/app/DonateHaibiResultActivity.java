/*
 * Shows the outcome of a haibi donation from the code passed as the "message" extra. Both the
 * toolbar navigation and the return button start a fresh DonateHaiBiActivity and finish this
 * screen.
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

public class DonateHaibiResultActivity extends BaseActivity implements View.OnClickListener {
	private ImageRadioButton radioResult;
	private Button btnReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donate_haibi_result);
		initView();
	}

	private void initView() {
		Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new donation screen is started rather than just finishing, because the
				// donation screen finished itself when it opened this one.
				Intent intent = new Intent(DonateHaibiResultActivity.this, DonateHaiBiActivity.class);
				startActivity(intent);
				finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		txtTitle.setText(getResources().getString(R.string.common_tips));
		radioResult = (ImageRadioButton) findViewById(R.id.radio_result);
		btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(this);
		String code = getIntent().getStringExtra("message");
		// "0" marks success and "11" a wrong password; any other code, null included, shows the
		// generic failure text.
		if ("0".equals(code)) {
			radioResult.setChecked(true);
			radioResult.setText(R.string.foreign_currency_haibi_donate_succeed);
		} else if ("11".equals(code)) {
			radioResult.setChecked(false);
			radioResult.setText(R.string.buy_haibi_wrong_password);
		} else {
			radioResult.setChecked(false);
			radioResult.setText(R.string.foreign_currency_haibi_donate_fail);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, DonateHaiBiActivity.class);
		startActivity(intent);
		finish();
	}
}
