package com.evnotro.common.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evnotro.common.util.LanguageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private Context context;
    private DatabaseManager manager;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        manager = DatabaseManager.getInstance(context);
        manager.deleteUserData();
    }

    @Test
    public void storesReadsReplacesAndDeletesTheUser() {
        assertFalse(manager.checkUserExist());
        assertNull(manager.getUserName());

        manager.setUserData("85512345678", "secret", "token-1", "S1", "Dara", "1");
        assertTrue(manager.checkUserExist());
        assertEquals("85512345678", manager.getUserName());
        assertEquals("secret", manager.getUserPwd());
        assertEquals("token-1", manager.getUserToken());
        assertEquals("S1", manager.getUserSubsId());
        assertEquals("Dara", manager.getUserUserName());
        assertEquals("1", manager.getUserExist());

        // A second login replaces the one row rather than adding another.
        manager.setUserData("85587654321", "other", "token-2", "S2", "Sok", "0");
        assertEquals("85587654321", manager.getUserName());
        assertEquals("token-2", manager.getUserToken());

        manager.deleteUserData();
        assertFalse(manager.checkUserExist());
        assertNull(manager.getUserToken());
    }

    @Test
    public void aUserWithoutTokenDoesNotCountAsLoggedIn() {
        manager.setUserData("85512345678", "secret", "", null, null, null);
        assertFalse(manager.checkUserExist());
    }

    @Test
    public void keyValuesAreSetReadAndReplaced() {
        assertEquals("", manager.getValue("test_key"));
        manager.setKeyValueData("test_key", "first");
        assertEquals("first", manager.getValue("test_key"));
        manager.setKeyValueData("test_key", "second");
        assertEquals("second", manager.getValue("test_key"));
        assertEquals(1, manager.getKeyValueData("test_key").size());
    }

    @Test
    public void languageDefaultsToTheDeviceLanguageAndIsStored() {
        // The test device speaks English, which the app supports.
        assertEquals("en", LanguageUtil.getLanguage(context));
        assertEquals("en", manager.getValue(LanguageUtil.DATABASE_KEY_LANGUAGE));

        LanguageUtil.setLauguage(context, "km");
        assertEquals("km", LanguageUtil.getLanguage(context));
        LanguageUtil.setLauguage(context, "en");
    }

    @Test
    public void moduleStatusIsStoredAndChangedPerModule() {
        manager.setModuleData("acrossbanner", "banner", "0");
        manager.setModuleData("waterbanner", "banner", "0");
        assertEquals("0", manager.getModuleData("acrossbanner").get(0).getStatus());

        manager.setModuleData("acrossbanner", "banner", "1");
        assertEquals("1", manager.getModuleData("acrossbanner").get(0).getStatus());
        // Changing one module leaves the others as they were.
        assertEquals("0", manager.getModuleData("waterbanner").get(0).getStatus());
        assertEquals(1, manager.getModuleData("acrossbanner").size());
    }
}
