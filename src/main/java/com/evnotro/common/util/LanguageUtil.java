/*
 * Works out the app's language code and applies it to the app's resources. getLanguage reads a
 * saved code from the key-value database. Without one, it takes the device locale's language if
 * that is zh, en or km, otherwise en, then saves and applies it. setLauguage maps the code to a
 * Locale, updates the resources' configuration and saves the code again, so each getLanguage call
 * writes to the database.
 */
package com.evnotro.common.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.database.KeyValue;

import java.util.List;
import java.util.Locale;

public class LanguageUtil {

	private String language;

	public static final String SHARE_DEFAULT = "share_default";

	public static final String DATABASE_KEY_LANGUAGE = "KEY_LANGUAGE";

	private static DatabaseManager mDatabaseManager;

	private static List<KeyValue> mList;

	public static String getLanguage(Context context) {
		mDatabaseManager = DatabaseManager.getInstance(context);
		mList = mDatabaseManager.getKeyValueData(DATABASE_KEY_LANGUAGE);
		String language;
		// A stored value wins over the device locale and is returned as stored, even when it is
		// not one of the three codes.
		if (mList.size() > 0) {
			language = mList.get(0).getValue();
			setLauguage(context, language);
		} else {
			Locale locale = context.getResources().getConfiguration().locale;
			language = locale.getLanguage();
			if (language != null
					&& (language.equals("zh") || language.equals("en") || language
							.equals("km"))) {
			} else {
				language = "en";
			}
			mDatabaseManager.setKeyValueData(DATABASE_KEY_LANGUAGE, language);
			// The value is read back from the database after saving, and that stored copy is the
			// one applied.
			KeyValue mKeyValue = mDatabaseManager.getKeyValueData(
					DATABASE_KEY_LANGUAGE).get(0);
			setLauguage(context, mKeyValue.getValue());
		}
		return language;
	}

	public static void setLauguage(Context context, String language) {
		Resources resources = context.getResources();// 获得res资源对象
		Configuration config = resources.getConfiguration();// 获得设置对象
		DisplayMetrics dm = resources.getDisplayMetrics();// 获得屏幕参数：主要是分辨率，像素等。
		if (language.equals("en")) {
			config.locale = Locale.ENGLISH;
		} else if (language.equals("zh")) {
			config.locale = Locale.SIMPLIFIED_CHINESE;
		} else if (language.equals("km")) {
			config.locale = Locale.FRENCH;
		} else {
			config.locale = Locale.ENGLISH;
		}
		// Changes the Resources object obtained from this context, so later lookups through it use
		// the new locale.
		resources.updateConfiguration(config, dm);
		mDatabaseManager = DatabaseManager.getInstance(context);
		mDatabaseManager.setKeyValueData(DATABASE_KEY_LANGUAGE, language);
	}
}
