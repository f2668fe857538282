/*
 * Shows the About screen: a toolbar whose navigation button closes the activity, a title, the
 * fixed build label from AppConstant.APP_BUILD, and the installed version name read from the
 * package manager.
 */
package com.norredor.mobilehall.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norredor.mobilehall.R;

public class AboutUsActivity extends BaseActivity{

    private TextView txtVersion;
    private TextView txtVersionBuild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about_us);

        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);

        // The toolbar's navigation icon acts as Back by finishing this activity.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                AboutUsActivity.this.finish();
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.setting_about_us));

        txtVersion = (TextView) findViewById(R.id.txt_version);
        txtVersionBuild = (TextView) findViewById(R.id.txt_build);

        txtVersionBuild.setText(AppConstant.APP_BUILD);

        PackageManager pm = getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(getPackageName(),0);
            // The version name gets a "v" prefix, so a versionName of 1.2 is shown as v1.2.
            txtVersion.setText("v"+pi.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, the trace is printed and the version label keeps whatever text
            // the layout gave it.
            e.printStackTrace();
        }
    }

}
