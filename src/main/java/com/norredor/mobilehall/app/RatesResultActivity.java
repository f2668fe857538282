/*
 * Shows the result of cancelling or changing a plan as a checked or unchecked ImageRadioButton
 * with matching text, chosen from the "type" and "message" intent extras.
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
 * 修改套餐，套餐相关提示结果页面
 * 
 */
public class RatesResultActivity extends BaseActivity implements View.OnClickListener
{
	private ImageRadioButton radioResult;
	private Button btnReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rates_result);

		initView();
	}

	private void initView()
	{
		final Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// The toolbar's back action opens MyRatesActivity and closes this page, while the
				// return button goes to MainActivity.
				final Intent intent = new Intent(RatesResultActivity.this, MyRatesActivity.class);
				RatesResultActivity.this.startActivity(intent);
				finish();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
		txtTitle.setText(this.getResources().getString(R.string.common_tips));

		radioResult = (ImageRadioButton) findViewById(R.id.radio_result);
		btnReturn = (Button) findViewById(R.id.btn_return);

		btnReturn.setOnClickListener(this);

		// "message" holds a result code, and it is compared with "0" below.
		String code = getIntent().getStringExtra("message");
		String type = getIntent().getStringExtra("type");
		// Only "0" counts as success. A type other than "cancel" or "order" leaves the result view
		// as the layout set it.
		if ("cancel".equals(type))
		{
			if ("0".equals(code))
			{
				radioResult.setChecked(true);
				radioResult.setText(R.string.myrates_cancel_success);
			}
			else
			{
				radioResult.setChecked(false);
				radioResult.setText(R.string.myrates_cancel_fail);
			}
		}
		else if ("order".equals(type))
		{
			if ("0".equals(code))
			{
				radioResult.setChecked(true);
				radioResult.setText(R.string.myrates_change_success);
			}
			else
			{
				radioResult.setChecked(false);
				radioResult.setText(R.string.myrates_change_error);
			}
		}
	}

	/**
	 * Only btnReturn uses this listener, so the clicked view is not checked.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(mActivity, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
