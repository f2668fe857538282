/*
 * Base class for the recommend screens. It puts a titled toolbar in place, reports resume and
 * pause to the MobclickAgent analytics, and maps the Define screen IDs to activity classes.
 * Subclasses can then navigate by ID with an optional Bundle.
 */
package com.norredor.mobilehall.app.recommend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.Define;
import com.norredor.mobilehall.util.AppUtil;
import com.umeng.analytics.MobclickAgent;

public class ActivityBase extends AppCompatActivity {
    protected Toolbar mGuideTop = null;


    /**
     * The layout must contain tool_bar and tool_bar_title. The toolbar is looked up once and
     * reused on later calls.
     */
    protected void initGuideTop(String title) {
        if (null == mGuideTop) {
            mGuideTop = (Toolbar) findViewById(R.id.tool_bar);
        }
        setSupportActionBar(mGuideTop);
        TextView txtTitle = (TextView) findViewById(R.id.tool_bar_title);
        txtTitle.setText(title);
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Reported after onPostResume and paired with the onPause report below.
        MobclickAgent.onResume(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    /**
     * An unknown ID shows a toast and returns early, so intent is never null below. The Bundle
     * goes under INTENT_KEY_BUNDLE, where receivers read it back with getBundleExtra.
     */
    public void startActivity(int activityID, Bundle data) {
        Intent intent = null;
        switch (activityID) {
            case Define.ACTIVITY_RECOMMEND_LIST:
                intent = new Intent(this, ActivityRecommendChannel.class);
                break;
            case Define.ACTIVITY_RECOMMEND_DETAIL:
                intent = new Intent(this, ActivityRecommendDetail.class);
                break;
            default:
                AppUtil.showLongToast(this, "unknown Activity id.");
                return;
        }

        if (null != data) {
            intent.putExtra(Define.INTENT_KEY_BUNDLE, data);
        }
        startActivity(intent);
    }
}
