/*
 * Shows the donate layout with a toolbar whose title comes from a string resource and whose
 * navigation icon closes the activity; the class holds no state and sends no requests.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norredor.mobilehall.R;

public class ForeignCurrencyDonateActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foreign_currency_donate);
		
		initView();
	}
	
	
	private void initView(){
		Toolbar mToolBar = (Toolbar) this.findViewById(R.id.tool_bar);
		this.setSupportActionBar(mToolBar);
		// The navigation icon only finishes this activity, returning to the screen that started
		// it.
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForeignCurrencyDonateActivity.this.finish();
			}
		});

		TextView txtTetle = (TextView) this.findViewById(R.id.tool_bar_title);
		txtTetle.setText(getResources().getString(R.string.foreign_currency_donate));
	}
}
