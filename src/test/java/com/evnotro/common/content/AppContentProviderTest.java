package com.evnotro.common.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evnotro.common.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppContentProviderTest {

    private static final Uri USER = Uri.parse("content://com.evnotro.commonsec/user");
    private static final Uri KV = Uri.parse("content://com.evnotro.commonsec/kv");

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        DatabaseManager.getInstance(context).deleteUserData();
    }

    @Test
    public void userRowsGoInChangeAndGoThroughTheResolver() {
        ContentValues values = new ContentValues();
        values.put("name", "85512345678");
        values.put("pwd", "secret");
        values.put("token", "t1");
        Uri inserted = resolver.insert(USER, values);
        assertTrue(inserted.toString().startsWith(USER.toString() + "/"));
        assertTrue(DatabaseManager.getInstance(context).checkUserExist());

        ContentValues token = new ContentValues();
        token.put("token", "t2");
        assertEquals(1, resolver.update(USER, token, "name=?", new String[]{"85512345678"}));
        try (Cursor cursor = resolver.query(USER, new String[]{"token"}, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("t2", cursor.getString(0));
        }

        // This is how AppBroadcastReceiver clears the user.
        resolver.delete(USER, "1=?", new String[]{"1"});
        assertFalse(DatabaseManager.getInstance(context).checkUserExist());
    }

    @Test
    public void keyValuesGoThroughTheResolver() {
        ContentValues values = new ContentValues();
        values.put("key", "provider_key");
        values.put("value", "v1");
        resolver.insert(KV, values);
        assertEquals("v1", DatabaseManager.getInstance(context).getValue("provider_key"));

        ContentValues changed = new ContentValues();
        changed.put("value", "v2");
        resolver.update(KV, changed, "key=?", new String[]{"provider_key"});
        try (Cursor cursor = resolver.query(KV, new String[]{"value"}, "key=?", new String[]{"provider_key"}, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("v2", cursor.getString(0));
        }

        assertEquals(1, resolver.delete(KV, "key=?", new String[]{"provider_key"}));
        assertEquals("", DatabaseManager.getInstance(context).getValue("provider_key"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void anUnknownPathIsRefused() {
        resolver.query(Uri.parse("content://com.evnotro.commonsec/other"), null, null, null, null);
    }
}
