/*
 * Keeps a key/value settings store backed by a config.properties file in a directory the caller
 * gives. initManager sets the path and loads the file; getValue reads from memory, and setValue
 * changes memory and writes the whole set back only when save is true. I/O failures are printed
 * and otherwise ignored.
 */
package com.norredor.mobilehall.app.recommend.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class PropertiesManager {

	/**
	 * Preset keys for a city code and name, for callers to pass to getValue and setValue.
	 */
	public static final String LATEST_CITY_CODE = "default_city_code";
	public static final String LATEST_CITY_NAME = "default_city_name";

	private String mFile = null;
	private Properties mProperties = null;

	public PropertiesManager() {
	}

	public void initManager(String path) {
		this.mFile = path + "/config.properties";
		mProperties = new Properties();
		loadConfig();
	}

	private void loadConfig() {
		if (mProperties == null) {
			mProperties = new Properties();
		}
		try {
			File file = new File(mFile);
			// A missing file is not an error: the properties simply stay empty.
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(mFile);
				try {
					mProperties.load(fis);
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void saveConfig() {
		if (mProperties == null) {
			return;
		}
		try {
			File file = new File(mFile);
			if (!file.exists()) {
				file.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(file);
			try {
				mProperties.store(fos, "");
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getValue(String key) {
		if (mProperties == null) {
			loadConfig();
		}
		// Returns null for a key that was never loaded or set.
		return (String) mProperties.get(key);
	}

	public void setValue(String key, String value, boolean save) {
		// Requires initManager to have run first, since mProperties is null before that.
		mProperties.put(key, value);
		if (save) {
			saveConfig();
		}
	}

}
