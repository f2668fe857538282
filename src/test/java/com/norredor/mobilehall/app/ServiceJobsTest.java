package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.logIn;
import static com.norredor.mobilehall.Screens.mineTab;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.rows;
import static com.norredor.mobilehall.Screens.start;
import static com.norredor.mobilehall.Screens.text;
import static com.norredor.mobilehall.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** MiFi, choosing a number, ID verification and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    /** The device's media store, as far as handing a camera a file to write needs it. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        org.robolectric.Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        DatabaseManager.getInstance(app).deleteUserData();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    private CommunicationServicesActivity communication(String phone, String password) {
        assertTrue(logIn(phone, password));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_communication_services).performClick();
        return next(home, CommunicationServicesActivity.class);
    }

    @Test
    public void aMifisDataItsPriceAndItsRegistration() {
        CommunicationServicesActivity services = communication("0181234567", "123456");
        services.findViewById(R.id.layout_mifi).performClick();
        MifiActivity mifi = next(services, MifiActivity.class);

        mifi.findViewById(R.id.mifi_infomation).performClick();
        MifiFlowActivity flow = next(mifi, MifiFlowActivity.class);
        type(flow, R.id.flow_phone, "0187654321");
        flow.findViewById(R.id.flow_confirm).performClick();
        waitFor(() -> "This is not a MiFi number".equals(ShadowToast.getTextOfLatestToast()));
        type(flow, R.id.flow_phone, "13800138000");
        flow.findViewById(R.id.flow_confirm).performClick();
        waitFor(() -> (flow.getString(R.string.mifi_infomation_remain) + "2048M").equals(text(flow, R.id.flow_balance)));

        mifi.findViewById(R.id.mifi_payonline).performClick();
        MifiChargeActivity charge = next(mifi, MifiChargeActivity.class);
        RadioGroup amounts = charge.findViewById(R.id.numselect_display);
        amounts.getChildAt(1).performClick();
        assertEquals(charge.getString(R.string.charge_readl_pay_msg).replace("{0}",
                ((TextView) amounts.getChildAt(1)).getText()), text(charge, R.id.charge_real));

        mifi.findViewById(R.id.mifi_register).performClick();
        MifiRegisterActivity register = next(mifi, MifiRegisterActivity.class);
        type(register, R.id.register_username, "Keo Mony");
        type(register, R.id.register_phone, "13900001111");
        type(register, R.id.register_pwd, "135790");
        type(register, R.id.register_again_pwd, "135790");
        type(register, R.id.register_randomcode, "000000");
        register.findViewById(R.id.register_submit).performClick();
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));

        register.findViewById(R.id.register_get_randomcode).performClick();
        waitFor(() -> standIn.server().lastSmsCode("13900001111") != null);
        type(register, R.id.register_randomcode, standIn.server().lastSmsCode("13900001111"));
        register.findViewById(R.id.register_submit).performClick();
        waitFor(register::isFinishing);
        assertTrue(logIn("13900001111", "135790"));
        assertEquals("Keo Mony", DatabaseManager.getInstance(app).getUserUserName());
        type(flow, R.id.flow_phone, "13900001111");
        flow.findViewById(R.id.flow_confirm).performClick();
        waitFor(() -> (flow.getString(R.string.mifi_infomation_remain) + "0M").equals(text(flow, R.id.flow_balance)));
    }

    @Test
    public void freeNumbersAreOfferedUntilOneIsTaken() {
        CommunicationServicesActivity services = communication("0181234567", "123456");
        services.findViewById(R.id.layout_number_select).performClick();
        NumberSelectActivity numbers = next(services, NumberSelectActivity.class);
        ListView list = numbers.findViewById(R.id.listview);
        waitFor(() -> rows(list) == 6);
        type(numbers, R.id.edit_number, "6666");
        numbers.findViewById(R.id.tv_search).performClick();
        waitFor(() -> rows(list) == 1);

        RegisterActivity register = start(RegisterActivity.class);
        type(register, R.id.register_account, "0189996666");
        register.findViewById(R.id.register_sms).performClick();
        waitFor(() -> standIn.server().lastSmsCode("0189996666") != null);
        type(register, R.id.register_pwd, "246810");
        type(register, R.id.register_pwd_again, "246810");
        type(register, R.id.register_code, standIn.server().lastSmsCode("0189996666"));
        register.findViewById(R.id.register_confirm).performClick();
        waitFor(register::isFinishing);

        numbers.findViewById(R.id.tv_search).performClick();
        waitFor(() -> numbers.getString(R.string.common_no_qualified_number).equals(ShadowToast.getTextOfLatestToast()));
        type(numbers, R.id.edit_number, "");
        numbers.findViewById(R.id.tv_search).performClick();
        waitFor(() -> rows(list) == 5);
    }

    /** The user takes a picture of one side: the camera writes it where the screen asked. */
    private static void photograph(UploadIDcardActivity upload, int select, int perform, int color) throws Exception {
        upload.findViewById(select).performClick();
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(android.R.id.content);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(0).performClick();
        Intent camera = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File output = new File(android.os.Environment.getExternalStorageDirectory(), "filename.jpg");
        Bitmap picture = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(output)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(upload).receiveResult(camera, Activity.RESULT_OK, null);
        assertFalse(output.exists());
        upload.findViewById(perform).performClick();
        waitFor(() -> upload.getString(R.string.upload_success).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void anIdIsUploadedAndVerifiedOnce() throws Exception {
        assertTrue(logIn("0181234567", "123456"));
        UserManagerActivity manager = start(UserManagerActivity.class);
        manager.findViewById(R.id.layout_upload_idcard).performClick();
        UploadIDcardActivity upload = next(manager, UploadIDcardActivity.class);
        upload.findViewById(R.id.upload_idcard_type).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        types.performItemClick(types.getChildAt(1), 1, 1);
        type(upload, R.id.upload_idcard, "N0123456");
        type(upload, R.id.upload_name, "Sok Dara");
        photograph(upload, R.id.upload_select_fir, R.id.upload_perform_fir, Color.BLUE);
        photograph(upload, R.id.upload_select_sec, R.id.upload_perform_sec, Color.GREEN);
        upload.findViewById(R.id.upload_confirm).performClick();

        UploadCardDetailActivity detail = next(upload, UploadCardDetailActivity.class);
        assertEquals("N0123456", text(detail, R.id.upload_detail_number));
        detail.findViewById(R.id.upload_detail_send_sms).performClick();
        waitFor(() -> standIn.server().lastSmsCode("0181234567") != null);
        type(detail, R.id.upload_detail_sms, standIn.server().lastSmsCode("0181234567"));
        detail.findViewById(R.id.sell_card_detail_submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.content) != null);
        assertEquals(detail.getString(R.string.upload_detail_success),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.content)).getText().toString());

        detail.findViewById(R.id.upload_detail_send_sms).performClick();
        waitFor(() -> detail.getString(R.string.common_this_user_isexists).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void wifiPackagesAreListedAndTheNumberRegistersOnce() {
        assertTrue(logIn("0181234567", "123456"));
        MainActivity home = mineTab();
        home.findViewById(R.id.mine_wifi).performClick();
        WifiDetailActivity wifi = next(home, WifiDetailActivity.class);
        ListView packages = wifi.findViewById(R.id.list_wifi_package);
        waitFor(() -> rows(packages) == 3);

        wifi.findViewById(R.id.btn_wifi_register).performClick();
        UserRegisterActivity register = next(wifi, UserRegisterActivity.class);
        type(register, R.id.edit_pwd, "wifi2026");
        type(register, R.id.edit_pwd_confirm, "wifi2026");
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        assertEquals(register.getString(R.string.common_user_register_succeed), ShadowToast.getTextOfLatestToast());

        wifi.findViewById(R.id.btn_wifi_register).performClick();
        UserRegisterActivity again = next(wifi, UserRegisterActivity.class);
        type(again, R.id.edit_pwd, "wifi2027");
        type(again, R.id.edit_pwd_confirm, "wifi2027");
        again.findViewById(R.id.btn_register).performClick();
        waitFor(() -> again.getString(R.string.common_user_register_fail).equals(ShadowToast.getTextOfLatestToast()));
    }
}
