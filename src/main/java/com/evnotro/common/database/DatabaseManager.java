/*
 * Wraps the shared DBHelper with synchronized read and write helpers for four tables: the stored
 * user, key/value pairs, cell messages with a read flag, and module status rows. Most setters
 * first read the matching rows and then choose between an insert and an update. All user reads go
 * through checkUserData, which maps every user row into User objects; the getters then return a
 * field of the first one. The module, kv and cell methods each query their own table directly.
 */
package com.evnotro.common.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {

    /**
     * Replaced on every getInstance call and used only for Toast messages, so toasts appear on the
     * most recent caller's context.
     */
    private static Context mContext;
    private static DBHelper mHelper;
    private static DatabaseManager ourInstance;

    /*单例模式*/
    private DatabaseManager(Context context) {
        // This is a static field set through the instance; because DBHelper is itself a singleton,
        // all access shares one helper.
        this.mHelper = DBHelper.getInstance(context);
    }

    /*单例模式*/
    public synchronized static DatabaseManager getInstance(Context context) {
        mContext = context;
        if (ourInstance == null) {
            // The first caller's context builds the helper; later contexts only update mContext.
            ourInstance = new DatabaseManager(context);
        }
        return ourInstance;
    }

    /*创建数据表*/
    public synchronized void createTalbes() {
        // This user definition has the seven columns read by checkUserData. It only takes effect
        // when the table is missing, for example after dropTables or dropUserTable.
        String create_user = "CREATE TABLE IF NOT EXISTS user(_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,pwd TEXT,token TEXT,subsId TEXT,userName TEXT,exist TEXT);";
        mHelper.getWritableDatabase().execSQL(create_user);
        String kv_table = "CREATE TABLE IF NOT EXISTS kv(_id INTEGER PRIMARY KEY AUTOINCREMENT,key TEXT,value TEXT);";
        mHelper.getWritableDatabase().execSQL(kv_table);
        String cell_table = "CREATE TABLE IF NOT EXISTS cell(_id INTEGER PRIMARY KEY AUTOINCREMENT,cell TEXT,content TEXT,is_read TEXT );";
        mHelper.getWritableDatabase().execSQL(cell_table);
        String module_table = "CREATE TABLE IF NOT EXISTS module(_id INTEGER PRIMARY KEY AUTOINCREMENT,module TEXT,name TEXT,status TEXT );";
        mHelper.getWritableDatabase().execSQL(module_table);
    }

    /*删除所有数据表*/
    public synchronized void dropTables() {
        // The module table is not dropped here; dropMoubleTable does that. After dropping,
        // createTalbes must run before other methods touch these tables, or their queries fail on
        // a missing table.
        dropTable("user");
        dropTable("kv");
        dropTable("cell");
    }

    /*删除数据表*/
    public synchronized void dropTable(String tableName) {
        mHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
    }

    // 清除能是为了去释放数据库操作后的一些资源,
    // 如果手动调清除方法的话，再次使用的时候就必须重新初始化。
    public synchronized void close() {
        mHelper.close();
    }


    /*得到数据库版本*/
    public int getVersion() {
        // Returns the SQLite user_version, which SQLiteOpenHelper sets to versionCode once the
        // database has been opened.
        return mHelper.getReadableDatabase().getVersion();
    }

    // 获取表
    public List<String> getAllTableName() {
        List<String> mList = new ArrayList<>();
        // sqlite_master also lists internal tables such as sqlite_sequence, which SQLite creates
        // for AUTOINCREMENT columns, so the list is not limited to the app's tables.
        Cursor cursor = mHelper.getReadableDatabase().rawQuery("select name from sqlite_master where type='table' order by name", null);
        while (cursor.moveToNext()) {
            //遍历出表名
            String name = cursor.getString(0);
            mList.add(name);
        }
        cursor.close();
        return mList;
    }

    // 获取字段
    public List<String> getAllFieldName(String tableName) {
        List<String> mList = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().rawQuery("PRAGMA table_info(" + tableName + ")", null);
        while (cursor.moveToNext()) {
            //遍历出字段名（第0列为cid，第1列为name）
            String name = cursor.getString(1);
            mList.add(name);
        }
        cursor.close();
        return mList;
    }

    /*得到DBHelper*/
    public DBHelper getDBHelper() {
        return mHelper;
    }

    /*检查本地用户数据是否存在*/
    private synchronized List<User> checkUserData() {
        // Null columns means every column is selected, so indexes 0 to 6 below follow the column
        // order in the user CREATE TABLE statement; a reordered schema would shift every field.
        Cursor mCursor = mHelper.getWritableDatabase().query(DBHelper.USER_TABLE_NAME, null, null, null, null, null, null);
        List<User> userList = new ArrayList<>();
        // This only warns; all rows are still returned, and callers use just the first.
        if (mCursor.getCount() > 1) {
            Toast.makeText(mContext, "本地用户个数大于1", Toast.LENGTH_LONG).show();
        }
        //游标从下标为-1的行开始移动，如果mCursor.moveToNext()返回false，说明已经到了结果集的最后位置
        while (mCursor.moveToNext()) {
            String _id = mCursor.getString(0);
            String name = mCursor.getString(1);
            String pwd = mCursor.getString(2);
            String token = mCursor.getString(3);
            String subsId = mCursor.getString(4);
            String userName = mCursor.getString(5);
            String exist = mCursor.getString(6);
            User user = new User();
            // _id is an INTEGER PRIMARY KEY, so it is never null and parses as an integer.
            user.set_id(Integer.valueOf(_id));
            user.setName(name);
            user.setPwd(pwd);
            user.setToken(token);
            user.setSubsId(subsId);
            user.setUserName(userName);
            user.setExist(exist);
            userList.add(user);
        }
        mCursor.close();
        return userList;
    }

    /*修改用户表中的数据*/
    public synchronized void updateUserData(String name, String pwd, String token, String subsId, String userName, String exist) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pwd", pwd);
        values.put("token", token);
        values.put("subsId", subsId);
        values.put("userName", userName);
        values.put("exist", exist);
        // A null where clause updates every row, so when several users are stored, all of them
        // receive these values.
        mHelper.getWritableDatabase().update(DBHelper.USER_TABLE_NAME, values, null, null);
    }

    /*插入用户表中的数据*/
    public synchronized void insertUserData(String name, String pwd, String token, String subsId, String userName, String exist) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("pwd", pwd);
        values.put("token", token);
        values.put("subsId", subsId);
        values.put("userName", userName);
        values.put("exist", exist);
        mHelper.getWritableDatabase().insert(DBHelper.USER_TABLE_NAME, null, values);
    }

    /*得到本地用户姓名*/
    public synchronized String getUserName() {
        // Each getter reads the whole table again; with no row it returns null, otherwise the
        // first row's field.
        List<User> userList = checkUserData();
        return userList != null && userList.size() > 0 ? userList.get(0).getName() : null;
    }

    /*得到本地用户id*/
    public synchronized String getUserId() {
        List<User> userList = checkUserData();
        // The int id becomes a String by concatenation; for example, 3 becomes "3".
        return userList != null && userList.size() > 0 ? userList.get(0).get_id() + "" : null;
    }

    /*得到本地用户token*/
    public synchronized String getUserToken() {
        List<User> userList = checkUserData();
        return userList != null && userList.size() > 0 ? userList.get(0).getToken() : null;
    }


    public synchronized String getUserSubsId() {
        List<User> userList = checkUserData();
        return userList != null && userList.size() > 0 ? userList.get(0).getSubsId() : null;
    }
    public synchronized String getUserExist() {
        List<User> userList = checkUserData();
        return userList != null && userList.size() > 0 ? userList.get(0).getExist() : null;
    }
    public synchronized String getUserUserName() {
        List<User> userList = checkUserData();
        return userList != null && userList.size() > 0 ? userList.get(0).getUserName() : null;
    }
    public synchronized String getUserPwd() {
        List<User> userList = checkUserData();
        return userList != null && userList.size() > 0 ? userList.get(0).getPwd() : null;
    }

    /*注销本地用户数据*/
    public synchronized void deleteUserData() {
        // Removes all rows but keeps the table; AUTOINCREMENT keeps counting ids upward, so a new
        // user does not reuse an old id.
        mHelper.getWritableDatabase().execSQL("delete from user where 1=1");
    }

    /*检查用户在本地是否存在*/
    public synchronized boolean checkUserExist() {
        List<User> list = checkUserData();
        boolean exist = false;
        // A user counts as present only when the first row has non-null, non-empty name, pwd and
        // token; subsId, userName and exist are not checked. Example: name "a", pwd "b", token ""
        // gives false.
        if (list.size() > 0) {
            User mUser = list.get(0);
            String name = mUser.getName();
            String pwd = mUser.getPwd();
            String token = mUser.getToken();
            if (name != null && pwd != null && token != null) {
                if (name.length() > 0 && pwd.length() > 0 && token.length() > 0) {
                    exist = true;
                }
            }
        }
        return exist;
    }

    /*设置本地用户数据*/
    public synchronized void setUserData(String name, String pwd, String token, String subsId, String userName, String exist) {
        // Zero rows leads to an insert. One or more rows lead to updateUserData, which overwrites
        // every row, so repeated calls leave the row count unchanged.
        List<User> list = checkUserData();
        if (list == null) {
            Toast.makeText(mContext, "数据库查询错误", Toast.LENGTH_LONG).show();
        } else if (list.size() < 0) {
            Toast.makeText(mContext, "数据库数据个数小于0", Toast.LENGTH_LONG).show();
        } else if (list.size() == 0) {
            insertUserData(name, pwd, token, subsId, userName, exist);
        } else if (list.size() == 1) {
            updateUserData(name, pwd, token, subsId, userName, exist);
        } else {
            updateUserData(name, pwd, token, subsId, userName, exist);
        }
    }

    public synchronized void updateUserDataExist(String exist) {
        ContentValues values = new ContentValues();
        values.put("exist", exist);
        // As in updateUserData, the stored user's row is changed whatever its _id.
        mHelper.getWritableDatabase().update(DBHelper.USER_TABLE_NAME, values, null, null);
    }

    /*删除用户表*/
    public synchronized void dropUserTable() {
        dropTable("user");
    }

    /*插入kv中的数据*/
    private synchronized void insertKeyValueData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", value);
        mHelper.getWritableDatabase().insert(DBHelper.KEY_VALUE_TABLE_NAME, null, values);
    }

    /*修改kv中的数据*/
    private synchronized void updateKeyValueData(String key, String value) {
        ContentValues values = new ContentValues();
        values.put("value", value);
        // Every row with this key gets the new value.
        mHelper.getWritableDatabase().update(DBHelper.KEY_VALUE_TABLE_NAME, values, "key=?", new String[]{key});
    }

    /*通过key获取kv中的数据*/
    public synchronized List<KeyValue> getKeyValueData(String mKey) {
        // Only the value column is read, so the returned KeyValue objects carry no key or id.
        Cursor mCursor = mHelper.getWritableDatabase().query(DBHelper.KEY_VALUE_TABLE_NAME, new String[]{"value"}, "key=?", new String[]{mKey}, null, null, null);
        List<KeyValue> kvList = new ArrayList<>();
        if (mCursor.getCount() > 1) {

        }
        //游标从下标为-1的行开始移动，如果mCursor.moveToNext()返回false，说明已经到了结果集的最后位置
        while (mCursor.moveToNext()) {
            String value = mCursor.getString(0);
            // Null or empty values are dropped here, so a key stored with value "" looks absent to
            // getValue and setKeyValueData.
            if (value == null || value.length() < 1) {
                continue;
            }
            KeyValue kv = new KeyValue();
            kv.setValue(value);
            kvList.add(kv);
        }
        mCursor.close();
        return kvList;
    }

    /*根据key获取value*/
    public synchronized String getValue(String key) {
        List<KeyValue> list = getKeyValueData(key);
        // Returns "" rather than null for a missing key, and the first non-empty value when
        // several rows match.
        return list.size() > 0 ? list.get(0).getValue() : "";
    }

    /*设置kv中的数据*/
    public synchronized void setKeyValueData(String key, String value) {
        List<KeyValue> mList = getKeyValueData(key);
        // Size 0 also occurs when the key exists only with empty values; a second row with the
        // same key is then inserted instead of the existing one being updated.
        if (mList.size() == 0) {
            insertKeyValueData(key, value);
        } else if (mList.size() == 1) {
            updateKeyValueData(key, value);
        } else {
            updateKeyValueData(key, value);
        }
    }

    /*插入cell*/
    public synchronized void insertCell(String cell, String content) {
        ContentValues values = new ContentValues();
        values.put("cell", cell);
        values.put("content", content);
        // is_read holds the text "false" or "true", not a number, and finAllCell filters on that
        // exact text.
        values.put("is_read", "false");
        mHelper.getWritableDatabase().insert(DBHelper.CELL_TABLE_NAME, null, values);
    }

    public synchronized void updateCell(String cell) {
        ContentValues values = new ContentValues();
        values.put("is_read", "true");
        // Marks every row with this cell value as read, not just one.
        mHelper.getWritableDatabase().update(DBHelper.CELL_TABLE_NAME, values, "cell=?", new String[]{cell});
    }

    public synchronized List<PushBean> finAllCell(){
        // Only unread rows are returned, and only their cell column; the content column is not
        // loaded.
        Cursor mCursor = mHelper.getWritableDatabase().query(DBHelper.CELL_TABLE_NAME, new String[]{"cell"}, "is_read=?", new String[]{"false"}, null, null, null);
        List<PushBean> pushBeens = new ArrayList<>();
        //游标从下标为-1的行开始移动，如果mCursor.moveToNext()返回false，说明已经到了结果集的最后位置
        while (mCursor.moveToNext()) {
            String value = mCursor.getString(0);
            if (value == null || value.length() < 1) {
                continue;
            }
            PushBean bean = new PushBean();
            bean.setCell(value);
            pushBeens.add(bean);
        }
        mCursor.close();
        return pushBeens;
    }

    private synchronized void insertPushBean(String cell, String content){

    }

    public synchronized void deleteKeyValueData(String key) {

    }

    /*删除kv表*/
    public synchronized void dropKeyValueTable() {
        dropTable("kv");
    }

    public synchronized void insertModuleData(String module, String name, String status) {
        ContentValues values = new ContentValues();
        values.put("module", module);
        values.put("name", name);
        values.put("status", status);
        mHelper.getWritableDatabase().insert(DBHelper.MODULE_SHOW_OR_HIDE, null, values);
    }

    public synchronized void updateModuleData(String module, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        mHelper.getWritableDatabase().update(DBHelper.MODULE_SHOW_OR_HIDE, values, "module=?", new String[]{module});
    }

    public synchronized List<Module> getModuleData(String module) {
        Cursor mCursor = mHelper.getWritableDatabase().query(DBHelper.MODULE_SHOW_OR_HIDE, null, "module=?", new String[]{module}, null, null, null);
        List<Module> kvList = new ArrayList<>();
        // This uses if rather than while, so at most the first matching row is read and the list
        // has size 0 or 1 even when several rows share the module.
        if (mCursor.moveToNext()) {
            String _id = mCursor.getString(0);
            String cModule = mCursor.getString(1);
            String cName = mCursor.getString(2);
            String cStatus = mCursor.getString(3);
            Module md = new Module();
            md.set_id(Integer.valueOf(_id));
            md.setModule(cModule);
            md.setName(cName);
            md.setStatus(cStatus);
            kvList.add(md);
        }
        mCursor.close();
        return kvList;
    }

    public synchronized void setModuleData(String module, String name, String status) {
        List<Module> mList = getModuleData(module);
        if (mList.size() == 0) {
            insertModuleData(module, name, status);
        } else if (mList.size() == 1) {
            // Only status changes: the name passed in is ignored once a row for the module exists,
            // and every row with this module is updated.
            updateModuleData(module, status);
        }
    }

    public synchronized void dropMoubleTable() {
        // As with dropTables, the table must be recreated through createTalbes before the module
        // methods are used again.
        dropTable("module");
    }

}
