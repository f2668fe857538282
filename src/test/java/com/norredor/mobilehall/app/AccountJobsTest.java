package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static com.norredor.mobilehall.Screens.logIn;
import static com.norredor.mobilehall.Screens.next;
import static com.norredor.mobilehall.Screens.start;
import static com.norredor.mobilehall.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Logging in through a gate, registering, a forgotten password and changing the password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    @Before
    public void setUp() {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteUserData();
    }

    @Test
    public void aGateBringsTheUserToItsScreenAfterTheLogin() {
        MoreActivity more = start(MoreActivity.class);
        more.findViewById(R.id.layout_user_manager).performClick();
        LoginActivityNew login = next(more, LoginActivityNew.class);

        login.findViewById(R.id.login_confirm).performClick();
        assertEquals(login.getString(R.string.common_input_number), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, login.findViewById(R.id.login_processbar).getVisibility());

        logIn(login, "0181234567", "123456");
        assertTrue(login.isFinishing());
        next(login, UserManagerActivity.class);
    }

    @Test
    public void aNewNumberRegistersWithItsSmsCodeAndThenLogsIn() {
        LoginActivityNew login = start(LoginActivityNew.class);
        login.findViewById(R.id.login_register).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        register(register, "0189876543", "246810");

        waitFor(register::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logIn("0189876543", "246810"));
    }

    @Test
    public void aRegisteredNumberAndAWrongCodeAreRefused() {
        RegisterActivity register = start(RegisterActivity.class);
        register(register, "0181234567", "246810");
        waitFor(() -> "The number is registered already".equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.register_account, "0189876543");
        register.findViewById(R.id.register_sms).performClick();
        waitFor(() -> standIn.server().lastSmsCode("0189876543") != null);
        type(register, R.id.register_code, "wrong");
        register.findViewById(R.id.register_confirm).performClick();
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(register.isFinishing());
        assertFalse(logIn("0189876543", "246810"));
    }

    private void register(RegisterActivity register, String phone, String password) {
        type(register, R.id.register_account, phone);
        register.findViewById(R.id.register_sms).performClick();
        waitFor(() -> standIn.server().lastSmsCode(phone) != null || ShadowToast.getLatestToast() != null);
        type(register, R.id.register_pwd, password);
        type(register, R.id.register_pwd_again, password);
        String code = standIn.server().lastSmsCode(phone);
        type(register, R.id.register_code, code == null ? "123456" : code);
        register.findViewById(R.id.register_confirm).performClick();
    }

    @Test
    public void aForgottenPasswordIsReplacedWithTheSmsCode() {
        LoginActivityNew login = start(LoginActivityNew.class);
        type(login, R.id.login_account, "0181234567");
        login.findViewById(R.id.login_forget).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        forget.findViewById(R.id.forget_sms).performClick();
        waitFor(() -> standIn.server().lastSmsCode("0181234567") != null);
        type(forget, R.id.forget_code, standIn.server().lastSmsCode("0181234567"));
        type(forget, R.id.forget_pwd, "777777");
        type(forget, R.id.forget_pwd_again, "777777");
        forget.findViewById(R.id.forget_confirm).performClick();

        waitFor(forget::isFinishing);
        next(forget, LoginActivityNew.class);
        assertFalse(logIn("0181234567", "123456"));
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(logIn("0181234567", "777777"));
    }

    @Test
    public void theLoginPasswordChangesOnlyWithTheOldOne() {
        assertTrue(logIn("0181234567", "123456"));
        UserManagerActivity manager = start(UserManagerActivity.class);
        manager.findViewById(R.id.layout_reset_password).performClick();
        ResetPasswordActivity reset = next(manager, ResetPasswordActivity.class);
        assertEquals("0181234567", ((android.widget.TextView) reset.findViewById(R.id.txt_account)).getText().toString());

        type(reset, R.id.edit_pwd_old, "000000");
        type(reset, R.id.edit_pwd, "135790");
        type(reset, R.id.edit_pwd_confirm, "135790");
        reset.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> reset.getString(R.string.common_wrong_old_password).equals(ShadowToast.getTextOfLatestToast()));

        type(reset, R.id.edit_pwd_old, "123456");
        reset.findViewById(R.id.btn_confirm).performClick();
        waitFor(reset::isFinishing);
        assertEquals(reset.getString(R.string.common_change_password_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(logIn("0181234567", "135790"));
    }
}
