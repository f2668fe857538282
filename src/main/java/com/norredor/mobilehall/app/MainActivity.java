/*
 * Shows the shop's main screen with a bottom bar of three tabs over one container. Two tabs swap
 * fragments; the third only shows a note. The Mine tab first requires a stored user: without one
 * it starts LoginActivityNew for a result with code 37, and on RESULT_OK it retries the same tab.
 * currentFragment tracks which fragment is visible, and each switch hides it and then adds or
 * shows the target. The activity restarts itself when the app language changed while it was
 * paused, or on the next resume after a logout event.
 */
package com.norredor.mobilehall.app;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.AnyEventType;
import com.norredor.mobilehall.util.AppUtil;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 商城主界面
 */
public class MainActivity extends BaseActivity {

    /**
     * Request code for the login started from the Mine tab; onActivityResult uses it to reopen
     * that tab.
     */
    public static final int REQUEST_MINE = 0x01;
    public static final int REQUEST_MAIN = 0x02;

    /**
     * Set by the logout event and read in onResume, so the restart waits until the activity is in
     * front again.
     */
    private boolean isNeedUpdate = false;

    private RelativeLayout layoutMain;
    private ImageView imgMain;
    private TextView tvMain;

    private RelativeLayout layoutClassify;
    private ImageView imgClassify;
    private TextView tvClassify;

    private RelativeLayout layoutMine;
    private ImageView imgMine;
    private TextView tvMine;

    /**
     * Fragment currently shown in R.id.main; hideAndAddOtherFragment hides it before showing the
     * next.
     */
    private BaseFragment currentFragment;
    private MainFragment mMainFragment;
    private ClassifyFragment mClassifyFragment;
    private MineFragment mMineFragment;

    /**
     * Language code saved in onPause; empty until the first pause, so the first onResume never
     * restarts.
     */
    private String language = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main);
        initView();
    }

    private void initView() {
        layoutMain = (RelativeLayout) findViewById(R.id.layout_main);
        imgMain = (ImageView) findViewById(R.id.img_main);
        tvMain = (TextView) findViewById(R.id.tv_main);
        layoutClassify = (RelativeLayout) findViewById(R.id.layout_classify);
        imgClassify = (ImageView) findViewById(R.id.img_classify);
        tvClassify = (TextView) findViewById(R.id.tv_classify);
        layoutMine = (RelativeLayout) findViewById(R.id.layout_mine);
        imgMine = (ImageView) findViewById(R.id.img_mine);
        tvMine = (TextView) findViewById(R.id.tv_mine);

        // On a fresh onCreate this is always null. A fragment restored from saved state is reused.
        if (mMainFragment == null) {
            mMainFragment = (MainFragment) getFragmentManager().findFragmentByTag(MainFragment.class.getName());
        }
        if (mMainFragment == null) {
            mMainFragment = new MainFragment();
        }
        // The Mine fragment is only looked up here, not created; it stays null until the Mine tab
        // is first used without a restored copy.
        if (mMineFragment == null) {
            mMineFragment = (MineFragment) getFragmentManager().findFragmentByTag(MineFragment.class.getName());
        }

        //初始化第一个加载的fragment
        initShowFirstFragment();
    }

    /**
     * The home fragment is added, or shown again if restored, without changing the bottom-tab
     * visuals. Those change only when a tab is clicked.
     */
    private void initShowFirstFragment() {
        currentFragment = mMainFragment;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // A restored home fragment is already attached, so it is shown and any restored Mine
        // fragment hidden, instead of being added a second time.
        if (!currentFragment.isAdded()) {
            ft.add(R.id.main, currentFragment, MainFragment.class.getName()).commit();
        } else {
            if (mMineFragment != null && mMineFragment.isAdded()) {
                ft.hide(mMineFragment);
            }
            ft.show(currentFragment).commit();
        }
    }


    /**
     * Click handler for the tab layouts. The Classify tab only shows a toast and returns before
     * the tab visuals or fragments change.
     */
    public void bottomItemOnClick(View view) {
        BaseFragment fragment = null;

        switch (view.getId()) {
            case R.id.layout_main:
                if (mMainFragment == null) {
                    mMainFragment = new MainFragment();
                }
                fragment = mMainFragment;
                break;
            case R.id.layout_classify:
                AppUtil.showShortToast(mActivity, R.string.main_classify_explain);
                return;
            case R.id.layout_mine:
                if (mMineFragment == null) {
                    mMineFragment = new MineFragment();
                }
                // Without a stored user the click ends here and the login flow takes over. For
                // example, the login returns RESULT_OK, onActivityResult calls this method with
                // layoutMine, and this check now passes.
                boolean usernameExist = DatabaseManager.getInstance(this).checkUserExist();
                if (!usernameExist) {
                    Intent loginIntent = new Intent(mActivity, LoginActivityNew.class);
                    loginIntent.putExtra("MAIN_TO_BUTTON_EXTRA", 37);
                    startActivityForResult(loginIntent, REQUEST_MINE);
                    return;
                } else {
                    fragment = mMineFragment;
                }
                break;
        }
        // Tab visuals are updated first, then the fragment switch runs.
        disableAndEnable(view.getId());
        hideAndAddOtherFragment(currentFragment, fragment);
    }

    /**
     * fragment切换
     * @param currentFragment
     * @param fragment
     */
    private void hideAndAddOtherFragment(BaseFragment currentFragment, BaseFragment fragment) {
        // An unattached target is added under its class name as tag, which is the tag initView
        // looks up after a restore. An attached target is shown and refreshed.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (!fragment.isAdded()) { // 先判断是否被add过
            ft.hide(currentFragment).add(R.id.main, fragment, fragment.getClass().getName()).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            if (currentFragment == null) {
                ft.show(fragment).commit(); // 显示下一个
            } else {
                ft.hide(currentFragment).show(fragment).commit(); // 隐藏当前的fragment，显示下一个
            }
            // Refresh runs only for a fragment that was already attached; a newly added one builds
            // its view on its own. Tapping the current tab lands here too, since hide then show of
            // the same fragment keeps it visible.
            fragment.refreshView();
        }
        this.currentFragment = fragment;
    }

    /**
     * Disables the chosen tab so it can't be tapped again, enables the other two, and switches
     * icons and text colours to the pressed or normal set.
     */
    private void disableAndEnable(int id) {
        switch (id) {
            case R.id.layout_main:
                layoutMain.setEnabled(false);
                layoutClassify.setEnabled(true);
                layoutMine.setEnabled(true);

                imgMain.setImageDrawable(getResources().getDrawable(R.mipmap.icon_main_pressed));
                tvMain.setTextColor(getResources().getColor(R.color.text_colorb));
                imgClassify.setImageDrawable(getResources().getDrawable(R.mipmap.icon_classify_normal));
                tvClassify.setTextColor(getResources().getColor(R.color.font_color_3));
                imgMine.setImageDrawable(getResources().getDrawable(R.mipmap.icon_mine_normal));
                tvMine.setTextColor(getResources().getColor(R.color.font_color_3));
                break;
            case R.id.layout_classify:
                layoutMain.setEnabled(true);
                layoutClassify.setEnabled(false);
                layoutMine.setEnabled(true);

                imgMain.setImageDrawable(getResources().getDrawable(R.mipmap.icon_main_normal));
                tvMain.setTextColor(getResources().getColor(R.color.font_color_3));
                imgClassify.setImageDrawable(getResources().getDrawable(R.mipmap.icon_classify_pressed));
                tvClassify.setTextColor(getResources().getColor(R.color.text_colorb));
                imgMine.setImageDrawable(getResources().getDrawable(R.mipmap.icon_mine_normal));
                tvMine.setTextColor(getResources().getColor(R.color.font_color_3));
                break;
            case R.id.layout_mine:
                layoutMain.setEnabled(true);
                layoutClassify.setEnabled(true);
                layoutMine.setEnabled(false);

                imgMain.setImageDrawable(getResources().getDrawable(R.mipmap.icon_main_normal));
                tvMain.setTextColor(getResources().getColor(R.color.font_color_3));
                imgClassify.setImageDrawable(getResources().getDrawable(R.mipmap.icon_classify_normal));
                tvClassify.setTextColor(getResources().getColor(R.color.font_color_3));
                imgMine.setImageDrawable(getResources().getDrawable(R.mipmap.icon_mine_pressed));
                tvMine.setTextColor(getResources().getColor(R.color.text_colorb));
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The language check comes before the logout check. Either one can call updateView, which
        // starts a new MainActivity and finishes this one.
        updateLanguage();

        //退出登录后更新首页
        if (isNeedUpdate) {
            updateView();
            isNeedUpdate = false;
        }
    }

    /**
     * 刷新界面
     */
    private void updateView() {
        // Starting a new instance and finishing this one rebuilds every view and fragment, which
        // is how language and login changes take effect.
        Intent intent = new Intent(mActivity, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Captures the language at pause; updateLanguage compares it with the current one on
        // resume.
        language = LanguageUtil.getLanguage(this);
    }

    private void updateLanguage() {
        if (!TextUtils.isEmpty(language) && !language.equals(LanguageUtil.getLanguage(this))) {
            updateView();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored. For example, leaving the login with back keeps
        // the current tab.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_MINE:
                    bottomItemOnClick(layoutMine);
                    break;
                case REQUEST_MAIN:
                    break;
            }
        }
    }

    /**
     * MainFragment asks for its permissions through this activity, so their answers are handed on
     * to it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mMainFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs on the main thread for any posted AnyEventType. Only the type "logout" is acted on, by
     * flagging a restart for the next onResume.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(AnyEventType event) {
        switch (event.getEventType()) {
            case "logout":
                isNeedUpdate = true;
                break;
        }
    }
}
