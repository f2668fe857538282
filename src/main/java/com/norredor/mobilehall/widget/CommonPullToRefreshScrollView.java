package com.norredor.mobilehall.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * The app's pull-to-refresh ScrollView: when a list has no more pages, onRefreshNoMore ends the
 * refresh and leaves only pulling down to start over.
 */
public class CommonPullToRefreshScrollView extends PullToRefreshScrollView {

    public CommonPullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onRefreshNoMore() {
        onRefreshComplete();
        setMode(Mode.PULL_FROM_START);
    }
}
