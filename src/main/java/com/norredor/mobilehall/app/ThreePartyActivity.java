/*
 * Shows a static screen that loads no data and keeps no state. initView, called once from
 * onCreate, installs the toolbar as the action bar, sets its title text from a string resource and
 * makes the navigation button finish the activity.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norredor.mobilehall.R;

public class ThreePartyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_three_party);
        initView();
    }

    private void initView(){
        Toolbar Toolbar1 = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(Toolbar1);
        Toolbar1.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView text = (TextView) findViewById(R.id.tool_bar_title);
        text.setText(getResources().getString(R.string.handlebusiness_three_party));
    }


}
