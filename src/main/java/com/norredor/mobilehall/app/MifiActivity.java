/*
 * Menu screen whose toolbar back button closes it. Its three entries open MifiRegisterActivity,
 * MifiChargeActivity and MifiFlowActivity.
 */
package com.norredor.mobilehall.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norredor.mobilehall.R;

public class MifiActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mifi);
        initTitle();
        initView();
    }

    /**
     * 初始化标题
     */
    private void initTitle() {
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MifiActivity.this.finish();
            }
        });

        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.mifi_title));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // All three entries share this activity as their click listener, and onClick tells them
        // apart by view id.
        findViewById(R.id.mifi_register).setOnClickListener(this);
        findViewById(R.id.mifi_payonline).setOnClickListener(this);
        findViewById(R.id.mifi_infomation).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each matching id starts its screen on top of this one without finishing it, so Back
        // returns here. Any other id is ignored.
        switch (view.getId()) {
            case R.id.mifi_payonline:
                Intent chargeIntent = new Intent(mActivity, MifiChargeActivity.class);
                startActivity(chargeIntent);
                break;
            case R.id.mifi_register:
                startActivity(new Intent(mActivity, MifiRegisterActivity.class));
                break;
            case R.id.mifi_infomation:
                Intent waterIntent = new Intent(mActivity, MifiFlowActivity.class);
                startActivity(waterIntent);
                break;
            default:
                break;
        }

    }
}
