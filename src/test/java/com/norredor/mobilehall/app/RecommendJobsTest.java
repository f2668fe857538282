package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.activity.ActivityGallery;
import com.norredor.mobilehall.app.recommend.activity.ActivityRecommendChannel;
import com.norredor.mobilehall.app.recommend.activity.ActivityRecommendDetail;
import com.norredor.mobilehall.app.recommend.activity.ActivityRecommendHome;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The member offers: recommended places, a channel's places by sort, a place and its pictures. */
@RunWith(RobolectricTestRunner.class)
public class RecommendJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteUserData();
    }

    private static String caption(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text_cn)).getText().toString();
    }

    private ActivityRecommendHome offers() {
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_member_discount).performClick();
        ActivityRecommendHome offers = next(home, ActivityRecommendHome.class);
        ListView list = offers.findViewById(R.id.list_home);
        waitFor(() -> list.getAdapter().getCount() == 4);
        return offers;
    }

    @Test
    public void aRecommendedPlaceShowsItsDetailAndPictures() {
        ActivityRecommendHome offers = offers();
        ListView list = offers.findViewById(R.id.list_home);
        assertEquals("Angkor Wat", caption(list, 2));
        list.performItemClick(list.getChildAt(2), 2, 2);
        ActivityRecommendDetail detail = next(offers, ActivityRecommendDetail.class);
        android.webkit.WebView page = detail.findViewById(R.id.web_view);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals(standIn.server().url() + "/places/R001", shadowOf(page).getLastLoadedUrl());

        detail.findViewById(R.id.btn_camera).performClick();
        ActivityGallery gallery = next(detail, ActivityGallery.class);
        ViewPager pictures = gallery.findViewById(R.id.view_pager_gallery);
        waitFor(() -> pictures.getAdapter().getCount() == 2);
    }

    @Test
    public void aChannelListsItsOwnPlacesBySort() {
        ActivityRecommendHome offers = offers();
        offers.findViewById(R.id.btn_scenic_sports).performClick();
        ActivityRecommendChannel channel = next(offers, ActivityRecommendChannel.class);
        ListView places = channel.findViewById(R.id.list_result);
        LinearLayout sorts = channel.findViewById(R.id.layout_classic_bar);
        waitFor(() -> sorts.getChildCount() == 2 && places.getAdapter().getCount() == 2);
        assertEquals("Angkor Wat", caption(places, 0));
        assertEquals("Bayon", caption(places, 1));

        sorts.getChildAt(1).performClick();
        waitFor(() -> places.getAdapter().getCount() == 1);
        assertEquals("Otres Beach", caption(places, 0));
    }
}
