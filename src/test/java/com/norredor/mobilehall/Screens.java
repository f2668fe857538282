package com.norredor.mobilehall;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.app.LoginActivityNew;
import com.norredor.mobilehall.app.MainActivity;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives screens as a user does: types into fields and goes on to the screen a click started.
 */
public final class Screens {

    private Screens() {
    }

    public static <T extends Activity> T start(Class<T> screen) {
        return show(Robolectric.buildActivity(screen));
    }

    /** Sets a screen up; its first answers arrive once it is laid out, as on a real network. */
    private static <T extends Activity> T show(ActivityController<T> screen) {
        OperatorStandIn standIn = OperatorStandIn.current();
        if (standIn != null) {
            standIn.server().hold(true);
        }
        try {
            return screen.setup().get();
        } finally {
            if (standIn != null) {
                standIn.server().hold(false);
            }
        }
    }

    /** The launcher screen with its mine tab shown, which a logged-in user has. */
    public static MainActivity mineTab() {
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_mine).performClick();
        waitFor(() -> home.findViewById(R.id.mine_balance) != null);
        return home;
    }

    /**
     * Builds the screen of that class that the app starts next, from the Intent it was started
     * with, waiting for it; the screens started before it are passed over.
     */
    public static <T extends Activity> T next(Activity caller, Class<T> screen) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(caller).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        return show(Robolectric.buildActivity(screen, found[0]));
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The address the screen's web view loaded, once it has loaded one. */
    public static String loaded(Activity screen) {
        WebView page = screen.findViewById(R.id.webView);
        waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
        return shadowOf(page).getLastLoadedUrl();
    }

    /** Clicks a view as a user can: one the screen shows. */
    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        Assert.assertTrue("not shown: " + screen.getResources().getResourceEntryName(id), view.isShown());
        view.performClick();
    }

    public static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    /** Logs in on the login screen given, and waits for its answer. */
    public static void logIn(LoginActivityNew login, String account, String password) {
        ShadowToast.reset();
        type(login, R.id.login_account, account);
        type(login, R.id.login_pwd, password);
        login.findViewById(R.id.login_confirm).performClick();
        waitFor(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
    }

    /** Logs in from a fresh login screen; true when the account is then stored. */
    public static boolean logIn(String account, String password) {
        LoginActivityNew login = start(LoginActivityNew.class);
        logIn(login, account, password);
        return login.isFinishing() && account.equals(DatabaseManager.getInstance(login).getUserName());
    }

    /** The rows a list shows, without the headers and footers it adds. */
    public static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter == null ? 0 : adapter.getCount();
    }
}
