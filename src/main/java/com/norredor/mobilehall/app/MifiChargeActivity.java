/*
 * Sets up a toolbar that closes the screen and a NumSelectView that reports its selections to this
 * activity. Each selected number is written into the charge_real text through the
 * charge_readl_pay_msg pattern.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.widget.NumSelectView;

import java.text.MessageFormat;

public class MifiChargeActivity extends BaseActivity implements View.OnClickListener,NumSelectView.NumSelectListener {

    private TextView mReadl;
    private NumSelectView mNumSelectView;
    private Button mConfirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mifi_charge);
        initTitle();
        findViewById();
    }

    private void findViewById() {
        mReadl = (TextView)findViewById(R.id.charge_real);
        mNumSelectView = (NumSelectView)findViewById(R.id.numselect_display);
        // The listener is registered only after mReadl has been found above, so onSelect always
        // has a view to write into.
        mNumSelectView.setNumSelectListener(this);
        mConfirm = (Button)findViewById(R.id.charge_confirm_order);
        mConfirm.setOnClickListener(this);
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
                MifiChargeActivity.this.finish();
            }
        });

        TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
        txtTitle.setText(getResources().getString(R.string.mifi_payonline));
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onSelect(String number) {
        // MessageFormat fills the resource pattern's placeholders, with number as argument 0. The
        // text is replaced on every selection.
        mReadl.setText(MessageFormat.format(getString(R.string.charge_readl_pay_msg),number));
    }
}
