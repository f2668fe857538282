/*
 * Coupon screen with two tabs, unused and used, each backed by a fragment placed in the
 * layout_fragment container. onCreate sets up the toolbar and then calls initView, which shows the
 * unused tab first. Tab clicks arrive in bottomItemOnClick. It picks the target fragment, creating
 * it on first use, restyles the two labels with disableAndEnable and swaps fragments with
 * hideAndAddOtherFragment. currentFragment records the visible fragment and must change with every
 * swap, because the next swap hides it.
 */
package com.norredor.mobilehall.app;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.norredor.mobilehall.R;

public class DiscountCouponActivity extends BaseActivity {
    /**
     * Fragment now on screen; set first by initShowFirstFragment and replaced on every swap.
     */
    private BaseFragment currentFragment;
    private TextView tvUnUsed;
    private TextView tvUsed;
    private UnUsedCouponFragment mUnUsedCouponFragment;
    private UseCouponFragment mUseCouponFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_coupon);
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DiscountCouponActivity.this.finish();
            }
        });
        TextView txtTetle = (TextView) findViewById(R.id.tool_bar_title);
        txtTetle.setText(getResources().getString(R.string.discount_coupon));
        initView();
    }


    private void initView() {
        tvUnUsed = (TextView) findViewById(R.id.tv_not_used);
        tvUsed = (TextView) findViewById(R.id.tv_used);
        // The disabled label marks the selected tab, drawn in text_colorb, while the other label
        // stays enabled in text_colora. The unused tab starts selected, matching the fragment
        // shown first.
        tvUnUsed.setEnabled(false);
        tvUsed.setEnabled(true);

        tvUnUsed.setTextColor(getResources().getColor(R.color.text_colorb));
        tvUsed.setTextColor(getResources().getColor(R.color.text_colora));

        if (mUnUsedCouponFragment == null) {
            mUnUsedCouponFragment = new UnUsedCouponFragment();
        }
        initShowFirstFragment();
    }

    /**
     * init show home fragment
     */
    private void initShowFirstFragment() {
        // add is used rather than replace, so that later swaps can hide and show this same
        // instance.
        currentFragment = mUnUsedCouponFragment;
        FragmentManager fmanager = getFragmentManager();
        FragmentTransaction ft = fmanager.beginTransaction();
        ft.add(R.id.layout_fragment, currentFragment).commit();
    }

    /**
     * Receives the tapped tab label and maps its id to that tab's fragment, creating each fragment
     * only once and reusing it afterwards.
     */
    public void bottomItemOnClick(View v) {
        BaseFragment fragment = null;
        switch (v.getId()) {
            case R.id.tv_not_used:
                if (mUnUsedCouponFragment == null) {
                    mUnUsedCouponFragment = new UnUsedCouponFragment();
                }
                fragment = mUnUsedCouponFragment;
                break;
            case R.id.tv_used:
                if (mUseCouponFragment == null) {
                    mUseCouponFragment = new UseCouponFragment();
                }
                fragment = mUseCouponFragment;
                break;
        }

        // Labels are restyled before the fragment swap, using the same id that chose the fragment.
        disableAndEnable(v.getId());
        hideAndAddOtherFragment(currentFragment, fragment);

    }

    /**
     * 隐藏与添加其他fragment
     *
     * @param currentFragment 现在的Fragment
     * @param targetfragment  将要显示的target fragment
     */
    private void hideAndAddOtherFragment(BaseFragment currentFragment, BaseFragment targetfragment) {
        FragmentManager fmanager = getFragmentManager();
        FragmentTransaction ft = fmanager.beginTransaction();
        // A fragment not yet added is added to the container. One already added was hidden by an
        // earlier swap, so it is shown again and refreshView is called on it.
        if (!targetfragment.isAdded()) {
            ft.hide(currentFragment).add(R.id.layout_fragment, targetfragment).commit();
        } else {
            ft.hide(currentFragment).show(targetfragment).commit();
            targetfragment.refreshView();
        }
        // Must follow the transaction so that the next swap hides the fragment shown now.
        this.currentFragment = targetfragment;
    }

    /**
     * Repeats the styling from initView for whichever tab id is given: that tab becomes disabled
     * in text_colorb and the other enabled in text_colora.
     */
    private void disableAndEnable(int id) {
        switch (id) {
            case R.id.tv_not_used:
                tvUnUsed.setEnabled(false);
                tvUsed.setEnabled(true);
                tvUnUsed.setTextColor(getResources().getColor(R.color.text_colorb));
                tvUsed.setTextColor(getResources().getColor(R.color.text_colora));
                break;
            case R.id.tv_used:
                tvUnUsed.setEnabled(true);
                tvUsed.setEnabled(false);
                tvUnUsed.setTextColor(getResources().getColor(R.color.text_colora));
                tvUsed.setTextColor(getResources().getColor(R.color.text_colorb));
                break;
        }
    }

}
