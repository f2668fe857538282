/*
 * Shows a coupon detail screen whose toolbar back button finishes the activity and whose text is a
 * fixed coupon label followed by the position extra.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norredor.mobilehall.R;

public class CouponDetailActivity extends BaseActivity {
	private TextView mTextView;
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		Toolbar mToolBar = (Toolbar) this.findViewById(R.id.tool_bar);
		setSupportActionBar(mToolBar);
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
		txtTetle.setText(this.getResources().getString(
				R.string.discount_coupon_detail));
		mTextView = (TextView) findViewById(R.id.tv_coupon);
		// Falls back to 0 when the caller supplies no position, so the label then ends in 0.
		position = getIntent().getIntExtra("position", 0);
		mTextView.setText("15元代金券" + position);
	}
}
