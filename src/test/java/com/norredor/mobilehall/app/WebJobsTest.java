package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.loaded;
import static com.norredor.mobilehall.Screens.logIn;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.rows;
import static com.norredor.mobilehall.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.h5module.Game21PointActivity;
import com.norredor.mobilehall.app.h5module.H5ContainerActivity;
import com.norredor.mobilehall.app.plugin.SeaDocStarter;
import com.norredor.mobilehall.update.UpdateService;
import com.norredor.mobilehall.util.NaviagetUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.zip.ZipFile;

/** Games, web pages and the telemedicine app. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(app).deleteUserData();
        ReflectionHelpers.setStaticField(SeaDocStarter.class, "instance", null);
    }

    @Test
    public void gamesTheLuckyWheelAndTheAuctionLoadTheirPagesFromTheServer() {
        assertTrue(logIn("0181234567", "123456"));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_awardsrecreation).performClick();
        GameActivity games = next(home, GameActivity.class);
        ListView list = games.findViewById(R.id.h5_game_lv);
        waitFor(() -> list.getAdapter() != null && rows(list) == 2);
        waitFor(() -> ((ViewGroup) games.findViewById(R.id.layout_dot)).getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Game21PointActivity blackjack = next(games, Game21PointActivity.class);
        assertTrue(loaded(blackjack).startsWith(standIn.server().url() + "/game/blackjack/index.html"));

        games.findViewById(R.id.layout_game_draw).performClick();
        AwardsRecreationActivity wheel = next(games, AwardsRecreationActivity.class);
        assertTrue(loaded(wheel).startsWith(standIn.server().url() + "/dzp-en/index.html?phone=0181234567"));

        DatabaseManager.getInstance(app).deleteUserData();
        Intent sale = NaviagetUtil.getIntentByCell(app, "sale", "", "", "", "");
        LoginActivityNew login = Robolectric.buildActivity(LoginActivityNew.class, sale).setup().get();
        com.norredor.mobilehall.Screens.logIn(login, "0181234567", "123456");
        AuctionActivity auction = next(login, AuctionActivity.class);
        auction.findViewById(R.id.toh5_music).performClick();
        H5ContainerActivity music = next(auction, H5ContainerActivity.class);
        assertEquals(standIn.server().url() + "/category.php?cat=music", loaded(music));
    }

    @Test
    public void webPagesOpenOnTheServerAndTariffsFromTheAppsAssetsInItsLanguage() {
        assertTrue(logIn("0181234567", "123456"));
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.layout_store_query).performClick();
        ProgressWebViewActivity stores = next(setting, ProgressWebViewActivity.class);
        assertEquals(standIn.server().url() + "/en/app_en_map/", loaded(stores));

        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_communication_services).performClick();
        CommunicationServicesActivity services = next(home, CommunicationServicesActivity.class);
        services.findViewById(R.id.layout_tariff).performClick();
        ProgressWebViewActivity tariff = next(services, ProgressWebViewActivity.class);
        assertEquals("file:///android_asset/index_en.html", loaded(tariff));
        try {
            OperatorStandIn.settle();
            LanguageUtil.setLauguage(app, "km");
            services.findViewById(R.id.layout_tariff).performClick();
            assertEquals("file:///android_asset/index_km.html", loaded(next(services, ProgressWebViewActivity.class)));
        } finally {
            LanguageUtil.setLauguage(app, "en");
        }
    }

    @Test
    public void withoutTheTelemedicineAppItsFileIsDownloadedAndInstalled() throws Exception {
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_telemedicine).performClick();
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        assertTrue(download.getStringExtra("Key_Down_Url").startsWith("https://"));
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null
                && Intent.ACTION_VIEW.equals(shadowOf(app).peekNextStartedActivity().getAction()));
        Intent install = shadowOf(app).getNextStartedActivity();
        try (ZipFile apk = new ZipFile(new File(install.getData().getPath()))) {
            assertNotNull(apk.getEntry("version.txt"));
        }
    }

    @Test
    public void anInstalledTelemedicineAppIsOpenedAndItsInstallAndRemovalAreRecorded() {
        PackageInfo seaDoc = new PackageInfo();
        seaDoc.packageName = SeaDocStarter.SEADOC_PACKNAME;
        shadowOf(app.getPackageManager()).installPackage(seaDoc);
        ComponentName launcher = new ComponentName(SeaDocStarter.SEADOC_PACKNAME, SeaDocStarter.SEADOC_PACKNAME + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_telemedicine).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        while (opened != null && opened.getComponent() != null && !launcher.equals(opened.getComponent())) {
            opened = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(opened);
        assertEquals(SeaDocStarter.SEADOC_PACKNAME, opened.getComponent().getPackageName());

        // The system's broadcasts of an install and a removal, to the receivers the manifest names.
        Uri data = Uri.parse("package:" + SeaDocStarter.SEADOC_PACKNAME);
        for (String action : new String[]{Intent.ACTION_PACKAGE_ADDED, Intent.ACTION_PACKAGE_REMOVED}) {
            Intent broadcast = new Intent(action, data);
            for (android.content.BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(broadcast)) {
                receiver.onReceive(app, broadcast);
            }
            assertEquals(Intent.ACTION_PACKAGE_ADDED.equals(action), app.getSharedPreferences(SeaDocStarter.SP_TAG_SEADOC,
                    Context.MODE_PRIVATE).getBoolean(SeaDocStarter.INSTALLED, false));
        }
    }
}
