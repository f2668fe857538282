package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.logIn;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.update.UpdateService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.zip.ZipFile;

/** The update check, logging out, the app's language, and the about, share and help pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(app).deleteUserData();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        standIn.server().publishApk(2, "2.0");
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.layout_check_update).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title);
        assertEquals(setting.getString(R.string.update_version_new_version) + "2.0", title.getText().toString());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        Intent download = shadowOf(setting).getNextStartedService();
        assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, download).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        try (ZipFile zip = new ZipFile(apk)) {
            assertNotNull(zip.getEntry("version.txt"));
        }
    }

    @Test
    public void theSameVersionIsTheNewest() {
        assertTrue(logIn("0181234567", "123456"));
        UserManagerActivity manager = start(UserManagerActivity.class);
        manager.findViewById(R.id.layout_check_update).performClick();
        waitFor(() -> manager.getString(R.string.setting_no_update).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loggingOutGoesHomeAndTheMineTabAsksForALoginAgain() {
        assertTrue(logIn("0181234567", "123456"));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.pause().stop();
        SettingActivity setting = start(SettingActivity.class);
        assertEquals(setting.getString(R.string.setting_log_out),
                ((TextView) setting.findViewById(R.id.txt_login)).getText().toString());
        setting.findViewById(R.id.layout_login).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(setting::isFinishing);
        assertFalse(DatabaseManager.getInstance(app).checkUserExist());

        home.restart().resume();
        assertTrue(home.get().isFinishing());
        MainActivity main = next(home.get(), MainActivity.class);
        main.findViewById(R.id.layout_mine).performClick();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivityNew.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void chineseChangesTheScreensAndTheServersAnswers() {
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.layout_change_app_language).performClick();
        ChangeAppLanguageActivity languages = next(setting, ChangeAppLanguageActivity.class);
        ListView list = languages.findViewById(R.id.listview);
        try {
            OperatorStandIn.settle();
            list.performItemClick(list.getChildAt(1), 1, 1);
            assertEquals("zh", LanguageUtil.getLanguage(app));
            assertEquals(MainActivity.class.getName(),
                    shadowOf(languages).getNextStartedActivity().getComponent().getClassName());

            LoginActivityNew login = start(LoginActivityNew.class);
            assertEquals("登录", ((Button) login.findViewById(R.id.login_confirm)).getText().toString());
            assertFalse(logIn("0181234567", "000000"));
            assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        } finally {
            LanguageUtil.setLauguage(app, "en");
        }
    }

    @Test
    public void aboutShareAndHelpOpenFromTheirRows() {
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.layout_about_us).performClick();
        AboutUsActivity about = next(setting, AboutUsActivity.class);
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.txt_version)).getText().toString());

        setting.findViewById(R.id.layout_store_share).performClick();
        ShareActivity share = next(setting, ShareActivity.class);
        ImageView code = share.findViewById(R.id.imv_qrcode);
        waitFor(() -> code.getDrawable() != null);

        setting.findViewById(R.id.layout_help).performClick();
        ProgressWebViewActivity help = next(setting, ProgressWebViewActivity.class);
        assertEquals(help.getString(R.string.setting_help),
                ((TextView) help.findViewById(R.id.tool_bar_title)).getText().toString());
        assertEquals(standIn.server().url() + "/en/app_en_help/",
                shadowOf((android.webkit.WebView) help.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
