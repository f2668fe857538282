/*
 * Shows the user's haibi total and expiring amount as text passed in by the caller. It offers buy
 * and donate buttons that hand off to the NavigationHelper singleton.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.NavigationHelper;

public class HaibiActivity extends BaseActivity implements View.OnClickListener
{
    private TextView mTotal;
    private TextView mExpired;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_haibi);
        initView();
        initCommonTitle(R.string.haibi_title);
    }

    private void initView()
    {
        findViewById(R.id.haibi_buy).setOnClickListener(this);
        findViewById(R.id.haibi_donate).setOnClickListener(this);
        mTotal = (TextView)findViewById(R.id.haibi_total);
        mExpired = (TextView)findViewById(R.id.haibi_expired);

        // The values under "haibi_total" and "haibi_expiring" are shown exactly as received; this
        // screen neither formats nor reloads them.
        mTotal.setText(getStringExtra("haibi_total"));
        mExpired.setText(getStringExtra("haibi_expiring"));
    }

    @Override
    public void onClick(View v)
    {
        // Both actions go through NavigationHelper, so this screen never starts an activity
        // itself.
        switch (v.getId())
        {
            case R.id.haibi_buy:
                NavigationHelper.getInstance().startBuyHaibi();
                break;
            case R.id.haibi_donate:
                NavigationHelper.getInstance().startDonatHaibi();
                break;
        }

    }
}
