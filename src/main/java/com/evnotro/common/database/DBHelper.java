/*
 * Owns the one SQLite open helper for the app database. getInstance builds a single shared
 * instance. The framework calls onCreate on a new database and onUpgrade when the stored version
 * is lower than versionCode. Both paths end with the same four CREATE TABLE IF NOT EXISTS
 * statements, so tables that survive an upgrade keep their rows.
 */
package com.evnotro.common.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Main.db";
    /**
     * Passed to SQLiteOpenHelper as the schema version; onUpgrade compares the stored version with
     * 56 to 58.
     */
    private static final int versionCode = 60;
    private static DBHelper helper;

    public static final String USER_TABLE_NAME = "user";
    public static final String RENAME_USER_TABLE_NAME = "_user";
    public static final String KEY_VALUE_TABLE_NAME = "kv";
    public static final String MODULE_SHOW_OR_HIDE = "module";
    public static final String CELL_TABLE_NAME = "cell";

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /*单例模式*/
    public synchronized static DBHelper getInstance(Context context) {
        if (helper == null) {
            // Only the first caller's context is kept; later callers get this same instance
            // whatever context they pass.
            helper = new DBHelper(context, DATABASE_NAME, null, versionCode);
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String create_user = "CREATE TABLE IF NOT EXISTS user(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,pwd TEXT,token TEXT,subsId TEXT,userName TEXT,exist TEXT);";
        db.execSQL(create_user);
        String kv_table = "CREATE TABLE IF NOT EXISTS kv(_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,value TEXT);";
        db.execSQL(kv_table);
        String cell_table = "CREATE TABLE IF NOT EXISTS cell(_id INTEGER PRIMARY KEY AUTOINCREMENT,cell TEXT,content TEXT,is_read TEXT );";
        db.execSQL(cell_table);
        String module_table = "CREATE TABLE IF NOT EXISTS module(_id INTEGER PRIMARY KEY AUTOINCREMENT,module TEXT,name TEXT,status TEXT );";
        db.execSQL(module_table);
    }

    /*数据库升级:旧版本,新版本，注意==>修改的都是user表*/
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 56) {
            db.execSQL("ALTER TABLE " + USER_TABLE_NAME + " ADD COLUMN subsId TEXT");
            db.execSQL("ALTER TABLE " + USER_TABLE_NAME + " ADD COLUMN userName TEXT");
            db.execSQL("ALTER TABLE " + USER_TABLE_NAME + " ADD COLUMN exist TEXT");
        }
        // Trace: from 55 all three columns are added; from 57 only exist, because the other two
        // are already present; from 59 no column is added.
        if(oldVersion == 56 || oldVersion == 57 || oldVersion == 58){
            db.execSQL("ALTER TABLE " + USER_TABLE_NAME + " ADD COLUMN exist TEXT");
        }
        // The cell table is rebuilt empty on every upgrade, while user, kv and module rows are
        // kept because onCreate skips existing tables.
        db.execSQL("DROP TABLE IF EXISTS cell");
        onCreate(db);
    }

}
