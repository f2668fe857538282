package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.Screens;
import com.norredor.mobilehall.widget.EcoGallery;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteUserData();
    }

    @Test
    public void theHomeScreenShowsTheServersAdvertsAndGallery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout dots = main.findViewById(R.id.layout_dot);
        EcoGallery gallery = main.findViewById(R.id.vp_content);
        waitFor(() -> dots.getChildCount() == 3 && gallery.getAdapter() != null);

        ViewPager carousel = main.findViewById(R.id.viewpager);
        // An advert's image, once loaded, is stretched over its page.
        waitFor(() -> carousel.getChildCount() > 0
                && ((ImageView) carousel.getChildAt(0)).getScaleType() == ImageView.ScaleType.FIT_XY);

        View item = gallery.getAdapter().getView(0, null, gallery);
        assertEquals("Video", ((TextView) item.findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void theMineTabAsksForALoginAndThenShowsTheBalance() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layout_mine).performClick();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());

        LoginActivityNew loginActivity = Robolectric.buildActivity(LoginActivityNew.class, login).setup().get();
        ((TextView) loginActivity.findViewById(R.id.login_account)).setText("0181234567");
        ((TextView) loginActivity.findViewById(R.id.login_pwd)).setText("123456");
        loginActivity.findViewById(R.id.login_confirm).performClick();
        waitFor(loginActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());

        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> main.findViewById(R.id.mine_balance) != null);
        TextView balance = main.findViewById(R.id.mine_balance).findViewById(R.id.rowview_mine_value);
        waitFor(() -> balance.getText().length() > 0);
        assertEquals("$12.5", balance.getText().toString());
        TextView haibi = main.findViewById(R.id.mine_haibi).findViewById(R.id.rowview_mine_value);
        assertEquals("300", haibi.getText().toString());
        assertEquals("Sok Dara", ((TextView) main.findViewById(R.id.mine_name)).getText().toString());
        assertTrue(DatabaseManager.getInstance(main).checkUserExist());
    }

    @Test
    public void anAdvertNeedingALoginOpensItsPageOnceTheUserLogsIn() {
        MainActivity main = Screens.start(MainActivity.class);
        ViewPager carousel = main.findViewById(R.id.viewpager);
        waitFor(() -> carousel.getAdapter() != null);
        carousel.setCurrentItem(2, false); // swiped to the lucky wheel, whose page names the user
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < carousel.getChildCount(); i++) {
            if (carousel.getChildAt(i).getLeft() == carousel.getScrollX()) {
                carousel.getChildAt(i).findViewById(R.id.image).performClick();
            }
        }
        LoginActivityNew login = Screens.next(main, LoginActivityNew.class);
        Screens.logIn(login, "0181234567", "123456");
        ProgressWebViewActivity wheel = Screens.next(login, ProgressWebViewActivity.class);
        assertEquals(standIn.server().url() + "/?user=0181234567", Screens.loaded(wheel));
    }
}
