/*
 * Requests the sort data (cmd sort) and turns the response's list field, a JSON object of named
 * arrays, into a map from each name to a list of SChannelSub entries. initTrans fills mRequest
 * with the command and a language code; getMap clears mMap, passes the response to analyseResponse
 * and returns the map analyse built.
 */
package com.norredor.mobilehall.app.recommend.trans;

import android.content.Context;

import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.structure.SChannelSub;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TChannelSub extends TransBase {

	Map<String, List<SChannelSub>> mMap = null;

	public TChannelSub(Context context) {
		super(context);
		this.mTag = getClass().getSimpleName();
	}

	public int initTrans() {
		// Replaces the simple name set in the constructor with the fully qualified class name.
		mTag = getClass().getName();
		try {
			mRequest.put("cmd", "sort");
			String language = LanguageUtil
					.getLanguage(mContext);
			// zh maps to 1, en to 2 and km to 3; other languages send no langue key.
			if ("zh".equals(language)) {
				mRequest.put("langue", "1");
			} else if ("en".equals(language)) {
				mRequest.put("langue", "2");
			} else if("km".equals(language)){
                mRequest.put("langue", "3");
            }
			return 0;
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
	}

	@Override
	protected int analyse() {
		int ret = 0;
		String field = getField("list");
		// Returns 1 when list is absent, 2 with a toast when list is not a JSON object or a key's
		// value can't be read, and 0 otherwise.
		if (field == null) {
			ret = 1;
		} else {
			mMap = new HashMap<String, List<SChannelSub>>();
			try {
				JSONObject jo = new JSONObject(field);
				Iterator<String> iter = jo.keys();
				while(iter.hasNext()){
					String key = iter.next();
					String subfield = jo.getString(key);
					// generateList returns null for an array it can't parse, so that key maps to
					// null while analyse still returns 0.
					mMap.put(key, generateList(subfield));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				AppUtil.showLongToast(mContext,
						mContext.getResources().getString(R.string.common_server_back_null));
				ret = 2;
			}
		}
		return ret;
	}
	
	/**
	 * Parses one array of code/value/remark objects; on any JSON error it shows a toast and
	 * returns null instead of a partial list.
	 */
	private List<SChannelSub> generateList(String field) {
		List<SChannelSub> list = new ArrayList<SChannelSub>();
		try {
			JSONArray ja = new JSONArray(field);
			int len = ja.length();
			for (int i = 0; i < len; i++) {
				SChannelSub sobj = new SChannelSub();
				JSONObject jo = (JSONObject) ja.get(i);
				sobj.setItemCode(jo.getString("code"));
				sobj.setItemValue(jo.getString("value"));
				sobj.setItemRemark(jo.getString("remark"));
				list.add(sobj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			AppUtil.showLongToast(mContext,
					mContext.getResources().getString(R.string.common_server_back_null));
			list = null;
		}
		return list;
	}

	public Map<String, List<SChannelSub>> getMap(JSONObject response) {
		// Cleared first so a response with no list field yields null, not an earlier map.
		mMap = null;
		analyseResponse(response);
		return mMap;
	}

}
