package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.loaded;
import static com.norredor.mobilehall.Screens.logIn;
import static com.norredor.mobilehall.Screens.mineTab;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.rows;
import static com.norredor.mobilehall.Screens.start;
import static com.norredor.mobilehall.Screens.text;
import static com.norredor.mobilehall.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The e-wallet: opening one, paying bills and other numbers, scratch cards, Haibi, payment passwords. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteUserData();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Home > the pay entry > the e-wallet hub, once it shows the wallet's state. */
    private ElectronicPaymentActivity hub(String phone, String password) {
        assertTrue(logIn(phone, password));
        MainActivity home = start(MainActivity.class);
        home.findViewById(R.id.layout_electron_pay).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        ElectronicPaymentActivity hub = next(home, ElectronicPaymentActivity.class);
        waitFor(() -> text(hub, R.id.tv_mpay_state).length() > 0);
        return hub;
    }

    private static void confirmPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_confirm).performClick();
    }

    /** Opens the transfer screen as 0181234567 and sends the amount to the target. */
    private PayBuyActivity transfer(String target, String money, String paymentPassword) {
        ElectronicPaymentActivity hub = hub("0181234567", "123456");
        hub.findViewById(R.id.layout_transfer).performClick();
        PayBuyActivity payBuy = next(hub, PayBuyActivity.class);
        type(payBuy, R.id.edit_target, target);
        type(payBuy, R.id.edit_money, money);
        type(payBuy, R.id.edit_pwd, paymentPassword);
        payBuy.findViewById(R.id.btn_confirm).performClick();
        return payBuy;
    }

    private long balanceOf(String phone, String password) {
        assertTrue(logIn(phone, password));
        MainActivity home = mineTab();
        TextView value = home.findViewById(R.id.mine_balance).findViewById(R.id.rowview_mine_value);
        waitFor(() -> value.getText().length() > 0);
        return Math.round(Double.parseDouble(value.getText().toString().substring(1)) * 100);
    }

    @Test
    public void aWalletIsOpenedWithTheSmsCodeAndTheHubThenShowsIt() {
        ElectronicPaymentActivity hub = hub("13800138000", "888888");
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layout_open_mpay).getVisibility());
        hub.findViewById(R.id.layout_open_mpay).performClick();
        OpenPreDepositUserActivity user = next(hub, OpenPreDepositUserActivity.class);
        user.findViewById(R.id.edt_question).performClick();
        ListView questions = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        questions.performItemClick(questions.getChildAt(2), 2, 2);
        type(user, R.id.edt_answer, "Kampot");
        user.findViewById(R.id.btn_next).performClick();
        OpenPreDepositPwdActivity pwd = next(user, OpenPreDepositPwdActivity.class);
        pwd.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> standIn.server().lastSmsCode("13800138000") != null);
        type(pwd, R.id.edt_new_password, "246810");
        type(pwd, R.id.edt_new_pwd_again, "246810");

        type(pwd, R.id.edit_chck_code, "wrong");
        pwd.findViewById(R.id.btn_confirm).performClick();
        OpenPreDepositVerifyActivity refused = next(pwd, OpenPreDepositVerifyActivity.class);
        refused.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> refused.getString(R.string.common_input_auth_code_fault).equals(ShadowToast.getTextOfLatestToast()));

        type(pwd, R.id.edit_chck_code, standIn.server().lastSmsCode("13800138000"));
        pwd.findViewById(R.id.btn_confirm).performClick();
        OpenPreDepositVerifyActivity verify = next(pwd, OpenPreDepositVerifyActivity.class);
        verify.findViewById(R.id.btn_confirm).performClick();
        waitFor(verify::isFinishing);
        assertEquals("0", DatabaseManager.getInstance(verify).getUserExist());

        MainActivity home = next(verify, MainActivity.class);
        home.findViewById(R.id.layout_electron_pay).performClick();
        ElectronicPaymentActivity open = next(home, ElectronicPaymentActivity.class);
        waitFor(() -> "$0.0".equals(text(open, R.id.tv_mpay_balance)));
        assertEquals(View.GONE, open.findViewById(R.id.layout_open_mpay).getVisibility());
    }

    private PayOnlineActivity payOnline() {
        ElectronicPaymentActivity hub = hub("0181234567", "123456");
        hub.findViewById(R.id.layout_recharge_pay).performClick();
        AddMoneyActivity addMoney = next(hub, AddMoneyActivity.class);
        addMoney.findViewById(R.id.txt_pay_way).performClick();
        waitFor(() -> shadowOf(addMoney).peekNextStartedActivity() != null);
        PayOnlineActivity payOnline = next(addMoney, PayOnlineActivity.class);
        waitFor(() -> text(payOnline, R.id.depositBalance).matches("\\$ [1-9].*"));
        type(payOnline, R.id.edit_number, "0187654321");
        payOnline.findViewById(R.id.btn_five).performClick();
        return payOnline;
    }

    private static String payBill(PayOnlineActivity payOnline, String password) {
        type(payOnline, R.id.payment_pwd, password);
        payOnline.findViewById(R.id.btn_confirm).performClick();
        PayOnlineResultActivity result = next(payOnline, PayOnlineResultActivity.class);
        waitFor(() -> !result.getString(R.string.recharge_loading).equals(text(result, R.id.text_payresult)));
        return text(result, R.id.text_payresult);
    }

    @Test
    public void aPhoneBillIsPaidFromTheDepositWithThePaymentPassword() {
        PayOnlineActivity payOnline = payOnline();
        assertEquals("$ 20", text(payOnline, R.id.depositBalance));
        assertEquals(payOnline.getString(R.string.buy_haibi_wrong_password), payBill(payOnline, "000000"));
        assertEquals(payOnline.getString(R.string.recharge_sucess), payBill(payOnline, "654321"));

        payOnline.findViewById(R.id.btn_fifty).performClick();
        payOnline.findViewById(R.id.btn_confirm).performClick();
        assertEquals(payOnline.getString(R.string.payonline_ins_balance), ShadowToast.getTextOfLatestToast());
        PayOnlineActivity again = payOnline();
        assertEquals("$ 15", text(again, R.id.depositBalance));
        assertEquals(5500, balanceOf("0187654321", "112233"));
    }

    @Test
    public void wingAlipayAndUnionPayAnswerUnpaid() {
        PayOnlineActivity payOnline = payOnline();
        payOnline.findViewById(R.id.radio_btn_alipay).performClick();
        payOnline.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> payOnline.getString(R.string.alipay_fail).equals(ShadowToast.getTextOfLatestToast()));

        payOnline.findViewById(R.id.radio_btn_unipay).performClick();
        payOnline.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shadowOf(payOnline).peekNextStartedActivity() != null);
        android.content.Intent unionPay = shadowOf(payOnline).getNextStartedActivityForResult().intent;
        com.unionpay.UPPayAssistEx.PayActivity sdk = org.robolectric.Robolectric
                .buildActivity(com.unionpay.UPPayAssistEx.PayActivity.class, unionPay).setup().get();
        shadowOf(payOnline).receiveResult(unionPay, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertEquals(payOnline.getString(R.string.unipay_fail),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        payOnline.findViewById(R.id.radio_btn_WING).performClick();
        payOnline.findViewById(R.id.btn_confirm).performClick();
        WinPayActivity wing = next(payOnline, WinPayActivity.class);
        assertTrue(loaded(wing).startsWith(standIn.server().url() + "/payment?token="));
        assertEquals(5000, balanceOf("0187654321", "112233"));
    }

    @Test
    public void aDirectPaymentMovesTheAmountBetweenDeposits() {
        PayBuyActivity payBuy = transfer("0187654321", "3", "000000");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        confirmPopup();
        waitFor(() -> shadowOf(payBuy).peekNextStartedActivity() != null);
        PayBuyResultActivity refused = next(payBuy, PayBuyResultActivity.class);
        assertEquals(refused.getString(R.string.buy_haibi_wrong_password), text(refused, R.id.radio_result));

        type(payBuy, R.id.edit_pwd, "654321");
        payBuy.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        confirmPopup();
        waitFor(() -> shadowOf(payBuy).peekNextStartedActivity() != null);
        PayBuyResultActivity paid = next(payBuy, PayBuyResultActivity.class);
        assertTrue(((android.widget.CompoundButton) paid.findViewById(R.id.radio_result)).isChecked());

        ElectronicPaymentActivity payee = hub("0187654321", "112233");
        waitFor(() -> "$13.0".equals(text(payee, R.id.tv_mpay_balance)));
        ElectronicPaymentActivity payer = hub("0181234567", "123456");
        waitFor(() -> "$17.0".equals(text(payer, R.id.tv_mpay_balance)));
    }

    @Test
    public void aDirectPaymentTakesOnlyAnAmountAndMovesEveryCent() {
        PayBuyActivity payBuy = transfer("0187654321", ".", "654321");
        assertEquals(payBuy.getString(R.string.buy_haibi_input_money), ShadowToast.getTextOfLatestToast());

        // 1.17 as a float times 100 is just under 117.
        type(payBuy, R.id.edit_money, "1.17");
        payBuy.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        confirmPopup();
        waitFor(() -> shadowOf(payBuy).peekNextStartedActivity() != null);

        ElectronicPaymentActivity payee = hub("0187654321", "112233");
        waitFor(() -> "$11.17".equals(text(payee, R.id.tv_mpay_balance)));
    }

    @Test
    public void aScratchCardTopsUpOnce() {
        ElectronicPaymentActivity hub = hub("0181234567", "123456");
        hub.findViewById(R.id.layout_recharge_pay).performClick();
        AddMoneyActivity addMoney = next(hub, AddMoneyActivity.class);
        type(addMoney, R.id.txt_number, "0181234567");
        type(addMoney, R.id.txt_card_number, "1111222233334444");
        addMoney.findViewById(R.id.btn_confirm).performClick();
        waitFor(addMoney::isFinishing);
        assertEquals(addMoney.getString(R.string.rechargeserve_recharge_succeed), ShadowToast.getTextOfLatestToast());

        hub.findViewById(R.id.layout_recharge_pay).performClick();
        AddMoneyActivity again = next(hub, AddMoneyActivity.class);
        type(again, R.id.txt_number, "0181234567");
        type(again, R.id.txt_card_number, "1111222233334444");
        again.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> again.getString(R.string.rechargeserve_recharge_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1750, balanceOf("0181234567", "123456"));
    }

    @Test
    public void haibiIsBoughtFromTheBalanceAndGivenToAnotherNumber() {
        ElectronicPaymentActivity hub = hub("0181234567", "123456");
        hub.findViewById(R.id.layout_buy_haibi).performClick();
        waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        BuyHaiBiActivity buy = next(hub, BuyHaiBiActivity.class);
        waitFor(() -> text(buy, R.id.tv_haibi_balance).length() > 0);
        type(buy, R.id.edit_amount, "2");
        type(buy, R.id.edit_password, "654321");
        buy.findViewById(R.id.btn_confirm).performClick();
        confirmPopup();
        waitFor(() -> shadowOf(buy).peekNextStartedActivity() != null);
        BuyHaibiResultActivity bought = next(buy, BuyHaibiResultActivity.class);
        assertEquals(bought.getString(R.string.buy_haibi_succeed), text(bought, R.id.radio_result));

        MainActivity home = mineTab();
        TextView haibi = home.findViewById(R.id.mine_haibi).findViewById(R.id.rowview_mine_value);
        waitFor(() -> "500".equals(haibi.getText().toString()));
        home.findViewById(R.id.mine_haibi).performClick();
        HaibiActivity pages = next(home, HaibiActivity.class);
        pages.findViewById(R.id.haibi_donate).performClick();
        waitFor(() -> shadowOf(pages).peekNextStartedActivity() != null);
        DonateHaiBiActivity give = next(pages, DonateHaiBiActivity.class);
        ListView grants = ((PullToRefreshListView) give.findViewById(R.id.pull_to_refresh_list_view)).getRefreshableView();
        waitFor(() -> rows(grants) == 4);
        View first = grants.getAdapter().getView(grants.getHeaderViewsCount(), null, grants);
        ((CheckBox) first.findViewById(R.id.chck_box)).setChecked(true);
        waitFor(() -> "200".equals(text(give, R.id.tv_haibi_sum)));
        type(give, R.id.edit_target, "0187654321");
        type(give, R.id.edit_pay_passwprd, "654321");
        give.findViewById(R.id.btn_confirm).performClick();
        confirmPopup();
        DonateHaibiResultActivity given = next(give, DonateHaibiResultActivity.class);
        assertEquals(given.getString(R.string.foreign_currency_haibi_donate_succeed), text(given, R.id.radio_result));

        assertTrue(logIn("0187654321", "112233"));
        MainActivity receiver = mineTab();
        TextView received = receiver.findViewById(R.id.mine_haibi).findViewById(R.id.rowview_mine_value);
        waitFor(() -> "200".equals(received.getText().toString()));
    }

    @Test
    public void aChangedPaymentPasswordPaysAndTheOldOneIsRefused() {
        assertTrue(logIn("0181234567", "123456"));
        UserManagerActivity manager = start(UserManagerActivity.class);
        manager.findViewById(R.id.layout_update_payment_password).performClick();
        UpdatePaymentPasswordActivity update = next(manager, UpdatePaymentPasswordActivity.class);
        update.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> standIn.server().lastSmsCode("0181234567") != null);
        type(update, R.id.edit_chck_code, standIn.server().lastSmsCode("0181234567"));
        type(update, R.id.edit_pwd_old, "654321");
        type(update, R.id.edit_pwd, "135246");
        type(update, R.id.edit_pwd_confirm, "135246");
        update.findViewById(R.id.btn_confirm).performClick();
        waitFor(update::isFinishing);

        PayOnlineActivity payOnline = payOnline();
        assertEquals(payOnline.getString(R.string.buy_haibi_wrong_password), payBill(payOnline, "654321"));
        assertEquals(payOnline.getString(R.string.recharge_sucess), payBill(payOnline, "135246"));
    }

    @Test
    public void aForgottenPaymentPasswordIsResetWithTheSecurityAnswerAndTheSmsCode() {
        assertTrue(logIn("0181234567", "123456"));
        UserManagerActivity manager = start(UserManagerActivity.class);
        manager.findViewById(R.id.layout_reset_payment_password).performClick();
        waitFor(() -> shadowOf(manager).peekNextStartedActivity() != null);
        ResetPaymentPasswordFirstActivity first = next(manager, ResetPaymentPasswordFirstActivity.class);
        waitFor(() -> text(first, R.id.edt_idcard_type).length() > 0);
        type(first, R.id.edt_idcard, "Kep");
        first.findViewById(R.id.btn_next).performClick();
        waitFor(() -> first.getString(R.string.reset_payment_password_input_info_illegal).equals(ShadowToast.getTextOfLatestToast()));
        type(first, R.id.edt_idcard, "Phnom Penh");
        first.findViewById(R.id.btn_next).performClick();
        waitFor(() -> shadowOf(first).peekNextStartedActivity() != null);
        ResetPaymentPasswordThirdActivity third = next(first, ResetPaymentPasswordThirdActivity.class);
        third.findViewById(R.id.btn_send_code).performClick();
        waitFor(() -> standIn.server().lastSmsCode("0181234567") != null);
        type(third, R.id.edit_chck_code, standIn.server().lastSmsCode("0181234567"));
        type(third, R.id.edit_pwd, "864213");
        type(third, R.id.edit_confirm_pwd, "864213");
        third.findViewById(R.id.btn_confirm).performClick();
        waitFor(third::isFinishing);

        PayOnlineActivity payOnline = payOnline();
        assertEquals(payOnline.getString(R.string.buy_haibi_wrong_password), payBill(payOnline, "654321"));
        assertEquals(payOnline.getString(R.string.recharge_sucess), payBill(payOnline, "864213"));
    }
}
