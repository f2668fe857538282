/*
 * Holds app-wide state in one eagerly built singleton with two stores. The first is an in-memory
 * object map that only the synchronized write and read touch. The second is a persisted key/value
 * store reached through PropertiesManager under the app path. init(Context) must run first: before
 * it, get returns null and put does nothing. During init the login flag is restored from a stored
 * date, and updateLogin(false) blanks the stored name, password and date. Sub-channel data comes
 * from a network request, is cached in a field and is then handed to the caller's listener.
 */
package com.norredor.mobilehall.app.recommend;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.norredor.mobilehall.app.recommend.structure.SChannelSub;
import com.norredor.mobilehall.app.recommend.structure.SCity;
import com.norredor.mobilehall.app.recommend.tools.PropertiesManager;
import com.norredor.mobilehall.app.recommend.tools.SysTools;
import com.norredor.mobilehall.app.recommend.trans.TChannelSub;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 数据中心*/
public class DataCenter {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static DataCenter mInstance = new DataCenter();

    public static final String LOGIN_DATE = "login_date";
    public static final String USER_NAME = "user_name";
    public static final String USER_PASSWORD = "user_pwd";


    private Context mContext = null;
    private PropertiesManager mPropertiesMgr = null;


    private Map<String, Object> mMapData = null;
    private List<SCity> mCityList = null;
    private Map<String, List<SChannelSub>> mSubChannelMap = null;
    private SCity mCurrentCity = null;
    private boolean mIsLogin = false;

    private DataCenter() {
        mMapData = new HashMap<>();
    }


    public static DataCenter getInstance() {
        return mInstance;
    }


    /**
     * Sets up the persisted store before reading LOGIN_DATE, since get returns null while
     * mPropertiesMgr is still unset.
     */
    public void init(Context context) {
        mContext = context;
        mPropertiesMgr = new PropertiesManager();
        mPropertiesMgr.initManager(SysTools.getAppPath(mContext));
        String loginDateStr = get(LOGIN_DATE);
        if (!TextUtils.isEmpty(loginDateStr)) {
            // Dates are stored as yyyyMMdd, and a null parse result leaves the user logged out.
            Date loginDate = SysTools.str2date(loginDateStr, "yyyyMMdd");
            if (loginDate != null) {
                int dayPast = SysTools.getDayPassed(loginDate, SysTools.getCurrentTime());
                // The login is kept only for a window of zero to five days. A date stored 3 days
                // ago gives 3 and logs the user in. One 6 days old, or a future date giving a
                // negative count, leaves mIsLogin false.
                if (0 <= dayPast & dayPast <= 5) {
                    updateLogin(true);
                }

            }
        }
    }


    public synchronized void write(String key, Object value) {
        mMapData.put(key, value);
    }


    public synchronized Object read(String key) {
        return mMapData.get(key);
    }


    /**
     * Each call sends a new TChannelSub request and overwrites mSubChannelMap with the parsed map
     * before calling the listener. With no error listener passed, only a successful response
     * reaches the caller.
     */
    public void getSubChannelList(Response.Listener<Map<String, List<SChannelSub>>> listener) {
        final TChannelSub trans = new TChannelSub(mContext);
        trans.initTrans();
        trans.doTrans(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mSubChannelMap = trans.getMap(response);
                if (listener != null) {
                    listener.onResponse(mSubChannelMap);
                }
            }
        }, null);
    }


    public boolean isLogin() {
        return mIsLogin;
    }


    /**
     * Turning on only sets the flag. Turning off also blanks the three persisted keys, which does
     * nothing if init has not run.
     */
    public void updateLogin(boolean on) {
        mIsLogin = on;
        if (!on) {
            put(USER_NAME, "");
            put(USER_PASSWORD, "");
            put(LOGIN_DATE, "");
        }
    }


    public String getAppPath() {
        // Returns an empty string before init supplies a Context.
        return null == mContext ? "" : SysTools.getAppPath(mContext);
    }


    public void put(String key, String value) {
        // Writes are dropped before init.
        if (mPropertiesMgr != null) {
            mPropertiesMgr.setValue(key, value, true);
        }
    }


    public String get(String key) {
        return mPropertiesMgr == null ? null : mPropertiesMgr.getValue(key);
    }

}
