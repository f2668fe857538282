package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.logIn;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.rows;
import static com.norredor.mobilehall.Screens.start;
import static com.norredor.mobilehall.Screens.text;
import static com.norredor.mobilehall.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.util.NaviagetUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** QR payments, merchant orders, refuel, coupons and the member code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(app).deleteUserData();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    /** What the QR code an image view shows says, once it shows one. */
    private static String read(ImageView view) {
        String[] text = new String[1];
        waitFor(() -> (text[0] = decode(view)) != null);
        return text[0];
    }

    private static String decode(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // The screen shows the code whole and square: read as such, no code's own pattern
            // passes for the corner marks the reader looks for otherwise.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                    Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Holds a QR code of the text before the camera, as preview frames (NV21) of it, each a
     * quarter turn on from the last: a frame's pattern can mislead the scanner now and then, and
     * the scanner stops taking frames once it has read one.
     */
    private static void showToCamera(CaptureActivity capture, String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int turn = 0; turn < 4; turn++) {
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            Arrays.fill(frame, (byte) 128);
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    int cx = x - (size.width - 300) / 2;
                    int cy = y - (size.height - 300) / 2;
                    boolean dark = cx >= 0 && cy >= 0 && cx < 300 && cy < 300 && turned(code, turn, cx, cy);
                    frame[y * size.width + x] = (byte) (dark ? 0 : 255);
                }
            }
            shadowOf(camera).invokePreviewCallback(frame);
        }
    }

    /** The module of the code turned a quarter the given number of times that lies at x, y. */
    private static boolean turned(BitMatrix code, int turn, int x, int y) {
        int last = code.getWidth() - 1;
        switch (turn) {
            case 1:
                return code.get(y, last - x);
            case 2:
                return code.get(last - x, last - y);
            case 3:
                return code.get(last - y, x);
            default:
                return code.get(x, y);
        }
    }

    /** Lets the screens' status checks, every four seconds, run. */
    private static void checkAgain() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
    }

    private CaptureActivity scanner(String phone, String password) {
        assertTrue(logIn(phone, password));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_settings).performClick();
        ViewGroup popup = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.layout_scan_pay).performClick();
        return next(home, CaptureActivity.class);
    }

    private String depositOf(String phone, String password) {
        assertTrue(logIn(phone, password));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_electron_pay).performClick();
        ElectronicPaymentActivity hub = next(home, ElectronicPaymentActivity.class);
        waitFor(() -> text(hub, R.id.tv_mpay_balance).startsWith("$"));
        return text(hub, R.id.tv_mpay_balance);
    }

    private MyQRCodeActivity payCode(String phone, String password) {
        assertTrue(logIn(phone, password));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.main_settings).performClick();
        ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).findViewById(R.id.layout_vip_code).performClick();
        return next(home, MyQRCodeActivity.class);
    }

    private static ScanPayResultActivity confirm(Activity payer, String password) {
        PayConfirmActivity confirm = next(payer, PayConfirmActivity.class);
        waitFor(() -> text(confirm, R.id.tv_money).length() > 0);
        type(confirm, R.id.edt_input_password, password);
        confirm.findViewById(R.id.btn_confirm).performClick();
        return next(confirm, ScanPayResultActivity.class);
    }

    @Test
    public void myPayCodeGoesOnToTheOrderAShopMakesForItAndPaysIt() {
        MyQRCodeActivity myCode = payCode("0181234567", "123456");
        String shown = read(myCode.findViewById(R.id.image_qr_code));
        String code = shown.replaceAll("^\\{\"uuid\":\"|\"}$", "");
        assertTrue(standIn.server().scan(code, "S01", 250));
        checkAgain();
        ScanPayResultActivity paid = confirm(myCode, "654321");
        assertEquals("$2.5", text(paid, R.id.tv_money));
        assertEquals("$17.5", depositOf("0181234567", "123456"));
    }

    /** The first account scans the pay code shown and asks $3 of it; its screen then checks for the payment. */
    private ScanGatheringResultActivity collectThreeFrom(MyQRCodeActivity payerCode) throws Exception {
        String shown = read(payerCode.findViewById(R.id.image_qr_code));
        CaptureActivity scanner = scanner("0181234567", "123456");
        showToCamera(scanner, shown);
        ScanGatheringResultActivity collect = next(scanner, ScanGatheringResultActivity.class);
        android.app.Dialog amount = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) amount.findViewById(R.id.edt_input_money)).setText("3");
        amount.findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> "$3".equals(text(collect, R.id.tv_money)));
        return collect;
    }

    @Test
    public void moneyIsCollectedFromAnotherAccountsPayCodeAndShowsAsReceived() throws Exception {
        MyQRCodeActivity payerCode = payCode("0187654321", "112233");
        ScanGatheringResultActivity collect = collectThreeFrom(payerCode);

        assertTrue(logIn("0187654321", "112233"));
        checkAgain();
        ScanPayResultActivity paid = confirm(payerCode, "445566");
        assertEquals("$3.0", text(paid, R.id.tv_money));
        checkAgain();
        waitFor(() -> collect.getString(R.string.scan_pay_succeed).equals(text(collect, R.id.tv_result)));
        assertEquals("$7.0", depositOf("0187654321", "112233"));
        assertEquals("$23.0", depositOf("0181234567", "123456"));
    }

    @Test
    public void aCollectorWhoLeavesNoLongerChecksForThePayment() throws Exception {
        MyQRCodeActivity payerCode = payCode("0187654321", "112233");
        ScanGatheringResultActivity collect = collectThreeFrom(payerCode);
        collect.findViewById(R.id.btn_confirm).performClick();

        assertTrue(logIn("0187654321", "112233"));
        checkAgain();
        confirm(payerCode, "445566");
        checkAgain();
        OperatorStandIn.settle();
        assertEquals(collect.getString(R.string.scan_pay_waiting), text(collect, R.id.tv_result));
    }

    @Test
    public void aCollectionCodeIsScannedAndPaidByAnotherAccount() throws Exception {
        assertTrue(logIn("0187654321", "112233"));
        ScanGatheringActivity collect = org.robolectric.Robolectric.buildActivity(ScanGatheringActivity.class,
                NaviagetUtil.getIntentByCell(app, "scanGathering", "", "", "", "")).setup().get();
        String code = read(collect.findViewById(R.id.img_qrcode));
        collect.findViewById(R.id.scan_gathering_setting).performClick();
        android.app.Dialog amount = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((TextView) amount.findViewById(R.id.edt_input_money)).setText("4");
        amount.findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> "$4".equals(text(collect, R.id.tv_money)));

        CaptureActivity scanner = scanner("0181234567", "123456");
        showToCamera(scanner, code);
        ScanPayResultActivity paid = confirm(scanner, "654321");
        assertEquals("$4.0", text(paid, R.id.tv_money));
        assertEquals("$16.0", depositOf("0181234567", "123456"));
        assertEquals("$14.0", depositOf("0187654321", "112233"));
    }

    @Test
    public void aMerchantOrderIsPaidOnceForItsAmountAndAnUnknownCodeIsRefused() throws Exception {
        CaptureActivity scanner = scanner("0181234567", "123456");
        showToCamera(scanner, "MO2001");
        OrderDetailActivity order = next(scanner, OrderDetailActivity.class);
        waitFor(() -> "12.0".equals(text(order, R.id.txt_price)));
        type(order, R.id.edit_pwd, "654321");
        order.findViewById(R.id.btn_confirm).performClick();
        PayResultActivity result = next(order, PayResultActivity.class);
        assertEquals("MO2001", text(result, R.id.txt_code));
        assertEquals("$8.6", depositOf("0181234567", "123456"));

        CaptureActivity again = scanner("0181234567", "123456");
        showToCamera(again, "MO2001");
        OrderDetailActivity paid = next(again, OrderDetailActivity.class);
        waitFor(() -> paid.getString(R.string.orderdetail_paid_scan).equals(ShadowToast.getTextOfLatestToast()));

        CaptureActivity unknown = scanner("0181234567", "123456");
        showToCamera(unknown, "HELLO");
        OrderDetailActivity neither = next(unknown, OrderDetailActivity.class);
        waitFor(() -> (neither.getString(R.string.orderdetail_exception_code) + "This code is unknown")
                .equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aStationsRefuelOrderForMyPayCodeIsPaid() {
        assertTrue(logIn("0181234567", "123456"));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_refuel_discount).performClick();
        RefuelDiscountActivity refuel = next(home, RefuelDiscountActivity.class);
        refuel.findViewById(R.id.layout_add_refuel).performClick();
        MyQRCodeActivity myCode = next(refuel, MyQRCodeActivity.class);
        String code = read(myCode.findViewById(R.id.image_qr_code)).replaceAll("^\\{\"uuid\":\"|\"}$", "");
        assertTrue(standIn.server().scan(code, "G01", 1500));
        checkAgain();
        CarRefuelOrderDetailNewActivity order = next(myCode, CarRefuelOrderDetailNewActivity.class);
        waitFor(() -> "$15.00".equals(text(order, R.id.txt_price)));
        assertEquals("2A-1234", text(order, R.id.txt_platinum));
        order.findViewById(R.id.btn_confirm).performClick();
        ViewGroup password = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.pwd_view);
        ((TextView) password.getChildAt(0)).setText("654321");
        PayResultActivity result = next(order, PayResultActivity.class);
        assertEquals("Sea Fuel Station", text(result, R.id.txt_platinum));
        assertEquals("$5.0", depositOf("0181234567", "123456"));
    }

    @Test
    public void aCouponShownToAShopMovesFromUnusedToUsed() {
        assertTrue(logIn("0181234567", "123456"));
        Intent cell = NaviagetUtil.getIntentByCell(app, "medicine", "", "", "", "");
        DiscountCouponActivity coupons = org.robolectric.Robolectric.buildActivity(DiscountCouponActivity.class, cell).setup().get();
        ListView unused = coupons.findViewById(R.id.listview);
        waitFor(() -> rows(unused) == 2);
        unused.getAdapter().getView(0, null, unused).performClick();
        DiscountQRCodeActivity qr = next(coupons, DiscountQRCodeActivity.class);
        String code = read(qr.findViewById(R.id.image_qr_code)).replaceAll("^\\{\"uuid\":\"|\"}$", "");
        assertTrue(standIn.server().scan(code, "S01", 0));

        DiscountCouponActivity after = org.robolectric.Robolectric.buildActivity(DiscountCouponActivity.class, cell).setup().get();
        ListView stillUnused = after.findViewById(R.id.listview);
        waitFor(() -> rows(stillUnused) == 1);
        after.findViewById(R.id.tv_used).performClick();
        waitFor(() -> after.getFragmentManager().getFragments().stream().anyMatch(page ->
                page instanceof UseCouponFragment && page.getView() != null
                        && rows((ListView) page.getView().findViewById(R.id.listview)) == 2));
    }

    @Test
    public void theMemberCodeIsCheckedByAShop() {
        assertTrue(logIn("0181234567", "123456"));
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.layout_member).performClick();
        MemberActivity member = next(setting, MemberActivity.class);
        String code = read(member.findViewById(R.id.member_qr_code));
        assertTrue(standIn.server().scan(code, "S01", 0));
        checkAgain();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(member.getString(R.string.member_success),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.content)).getText().toString());
    }
}
