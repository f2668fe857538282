package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.logIn;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.widget.BadgeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** System messages, and push messages from the push SDK's broadcast to the screen they name. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(app).deleteUserData();
        DatabaseManager.getInstance(app).setKeyValueData("newest_message_id", "0");
        DatabaseManager.getInstance(app).setKeyValueData("last_read_message_id", "0");
    }

    private void push(String model) {
        Intent intent = new Intent("com.igexin.sdk.action.mobilehall")
                .putExtra("action", 10001)
                .putExtra("taskid", "task-1")
                .putExtra("messageid", "message-1")
                .putExtra("payload", ("{\"model\":" + model + "}").getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent tapNotification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    private static int iconOf(MainActivity main) {
        return shadowOf(((ImageView) main.findViewById(R.id.main_messages)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void systemMessagesComeNewestFirstByPageAndClearTheMark() {
        assertTrue(logIn("0181234567", "123456"));
        push("{\"cell\":\"communication\",\"id\":\"12\",\"title\":\"新&&New&&ថ្មី\",\"content\":\"a&&b&&c\"}");
        MainActivity home = start(MainActivity.class);
        assertEquals(R.mipmap.icon_messages_press, iconOf(home));

        home.findViewById(R.id.main_messages).performClick();
        SystemMessageActivity messages = next(home, SystemMessageActivity.class);
        ListView list = messages.findViewById(R.id.system_message_display);
        waitFor(() -> list.getAdapter().getCount() == 10);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Data weekend 12", ((TextView) first.findViewById(R.id.system_message_title)).getText().toString());

        pullUp(messages.findViewById(R.id.system_message_scroll_parent));
        waitFor(() -> list.getAdapter().getCount() == 12);
        View last = list.getAdapter().getView(11, null, list);
        assertEquals("Wallet offer 1", ((TextView) last.findViewById(R.id.system_message_title)).getText().toString());
        assertEquals("12", DatabaseManager.getInstance(app).getValue("last_read_message_id"));

        assertEquals(R.mipmap.icon_messages_normal, iconOf(start(MainActivity.class)));
    }

    /** Drags the list upwards past its end, as a user asks for the next page. */
    private static void pullUp(View view) {
        long time = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x, y - 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void aPushIsStoredNotifiedAndMarkedOnItsHomeTile() throws Exception {
        MainActivity home = start(MainActivity.class);
        push("{\"cell\":\"communication\",\"id\":\"13\",\"title\":\"新套餐&&New plan&&គម្រោងថ្មី\","
                + "\"content\":\"内容&&A plan for you&&ខ្លឹមសារ\"}");

        assertEquals("13", DatabaseManager.getInstance(app).getValue("newest_message_id"));
        assertEquals("communication", DatabaseManager.getInstance(app).finAllCell().get(0).getCell());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New plan", shadowOf(notification).getContentTitle().toString());
        assertEquals("A plan for you", shadowOf(notification).getContentText().toString());
        assertEquals(CommunicationServicesActivity.class.getName(), tapNotification().getComponent().getClassName());
        assertEquals("1", findBadge(home.getWindow().getDecorView()).getText().toString());

        app.sendBroadcast(new Intent("com.igexin.sdk.action.mobilehall").putExtra("action", 10002).putExtra("clientid", "cid-42"));
        shadowOf(Looper.getMainLooper()).idle();
        File saved = new File(Environment.getExternalStorageDirectory(), "mobilehall/clientid.txt");
        assertEquals("cid-42", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    private static BadgeView findBadge(View view) {
        if (view instanceof BadgeView && view.getVisibility() == View.VISIBLE) {
            return (BadgeView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BadgeView badge = findBadge(((ViewGroup) view).getChildAt(i));
                if (badge != null) {
                    return badge;
                }
            }
        }
        return null;
    }

    @Test
    public void pushedPagesOpenDirectlyOrAfterTheLogin() {
        push("{\"cell\":\"web\",\"id\":\"14\",\"content\":\"通知&&Notice&&សេចក្តីជូនដំណឹង\",\"url\":\"http://www.telco.example/en/notice/\"}");
        PushWebActivity page = Robolectric.buildActivity(PushWebActivity.class, tapNotification()).setup().get();
        assertEquals(standIn.server().url() + "/en/notice/",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());

        push("{\"cell\":\"loginweb\",\"id\":\"15\",\"content\":\"账单&&Your bill&&វិក្កយបត្រ\",\"url\":\"http://www.telco.example/bill/?user={userID}\"}");
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, tapNotification()).setup().get();
        com.norredor.mobilehall.Screens.logIn(login, "0181234567", "123456");
        ProgressWebViewActivity bill = next(login, ProgressWebViewActivity.class);
        assertEquals(standIn.server().url() + "/bill/?user=0181234567",
                shadowOf((android.webkit.WebView) bill.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
