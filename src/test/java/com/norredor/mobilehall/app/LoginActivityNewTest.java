package com.norredor.mobilehall.app;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.evnotro.common.database.DatabaseManager;
import com.norredor.mobilehall.OperatorStandIn;
import com.norredor.mobilehall.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityNewTest {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    private LoginActivityNew login;

    @Before
    public void setUp() {
        DatabaseManager.getInstance(RuntimeEnvironment.getApplication()).deleteUserData();
        login = Robolectric.buildActivity(LoginActivityNew.class).setup().get();
    }

    private void logIn(String account, String password) {
        ((TextView) login.findViewById(R.id.login_account)).setText(account);
        ((TextView) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_confirm).performClick();
    }

    @Test
    public void anEmptyPasswordIsAskedForAndNothingIsStored() {
        logIn("0181234567", "  ");
        assertEquals(login.getString(R.string.common_input_password), ShadowToast.getTextOfLatestToast());
        assertFalse(DatabaseManager.getInstance(login).checkUserExist());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageAndStoresNoUser() {
        logIn("0181234567", "000000");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertFalse(DatabaseManager.getInstance(login).checkUserExist());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aMifiAccountLogsInWithItsOwnCommand() {
        logIn("13800138000", "888888");
        waitFor(login::isFinishing);
        assertEquals("13800138000", DatabaseManager.getInstance(login).getUserName());
        assertEquals("Li Ming", DatabaseManager.getInstance(login).getUserUserName());
    }
}
