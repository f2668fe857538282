/*
 * Exposes two SQLite tables, "user" and "kv", to other components through content URIs under the
 * authority com.evnotro.commonsec. Each call fetches a writable database from DatabaseManager and
 * maps the URI to a table through the shared UriMatcher. It then runs the matching SQLiteDatabase
 * operation and, for writes, notifies observers registered on that URI. Any URI that does not
 * match exactly makes every operation throw IllegalArgumentException.
 */
package com.evnotro.common.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.evnotro.common.database.DatabaseManager;

public class AppContentProvider extends ContentProvider {

    private static final UriMatcher mUriMatcher;
    private static final int FLAG_USER = 1;
    private static final int FLAG_KEY_VALUE =2;
    private static final String AUTHORITH = "com.evnotro.commonsec";
    private static final String USER_PATH = "user";
    private static final String KEY_VALUE_PATH = "kv";

    static{
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITH,USER_PATH,FLAG_USER);
        mUriMatcher.addURI(AUTHORITH,KEY_VALUE_PATH,FLAG_KEY_VALUE);
    }

    @Override
    public boolean onCreate() {
        // No database work happens here, and each operation opens its database lazily through
        // DatabaseManager.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The cursor is returned open, so the caller must close it, and a query never triggers a
        // change notification.
        SQLiteDatabase database = DatabaseManager.getInstance(getContext()).getDBHelper().getWritableDatabase();
        Cursor cursor = null;
        switch (mUriMatcher.match(uri))
        {
            case FLAG_USER:
                cursor = database.query("user",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            case FLAG_KEY_VALUE:
                cursor = database.query("kv",projection,selection,selectionArgs,null,null,sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: "+uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (mUriMatcher.match(uri))
        {
            case FLAG_USER:
                // Both tables report the same MIME type.
                return "vnd.android.cursor.item/single";
            case FLAG_KEY_VALUE:
                return "vnd.android.cursor.item/single";
            default:
                throw new IllegalArgumentException("UnKnown uri: "+uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = DatabaseManager.getInstance(getContext()).getDBHelper().getWritableDatabase();
        Uri uri1=null;
        switch (mUriMatcher.match(uri))
        {
            case FLAG_USER:
                // SQLiteDatabase.insert returns the new row id, or -1 if the insert fails, and
                // that value is appended as-is.
                long id =  database.insert("user",null,values);
                // Observers on the table URI are notified before the result URI is built, whether
                // or not a row was added.
                getContext().getContentResolver().notifyChange(uri,null);
                uri1 = ContentUris.withAppendedId(uri,id);
                break;
            case FLAG_KEY_VALUE:
                long kvid = database.insert("kv",null,values);
                getContext().getContentResolver().notifyChange(uri,null);
                uri1 = ContentUris.withAppendedId(uri,kvid);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: "+uri);
        }

        return uri1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = DatabaseManager.getInstance(getContext()).getDBHelper().getWritableDatabase();
        int i = 0;
        switch (mUriMatcher.match(uri))
        {
            case FLAG_USER:
                String sql = "delete from user where 1=1";
                database.execSQL(sql);
                getContext().getContentResolver().notifyChange(uri,null);
                break;
            case FLAG_KEY_VALUE:
                // Returns the number of rows removed, and a null selection deletes every row in
                // kv.
                i= database.delete("kv",selection,selectionArgs);
                getContext().getContentResolver().notifyChange(uri,null);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: "+uri);
        }
        return i;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase database = DatabaseManager.getInstance(getContext()).getDBHelper().getWritableDatabase();
        int i = 0;
        switch (mUriMatcher.match(uri))
        {
            case FLAG_USER:
                // Returns the count of rows changed, and observers are notified even when that
                // count is 0.
                i =  database.update("user",values,selection,selectionArgs);
                getContext().getContentResolver().notifyChange(uri,null);
                break;
            case FLAG_KEY_VALUE:
                i = database.update("kv",values,selection,selectionArgs);
                getContext().getContentResolver().notifyChange(uri,null);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri: "+uri);
        }
        return i;
    }
}
