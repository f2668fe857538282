/*
 * Requests a paged guide list and parses the response's list array into SGuide entries. initTrans
 * writes cmd guide, pagenow and pagesize, optional citycode and sortcode, and a language code into
 * mRequest. getList clears mList, passes the response to analyseResponse and returns the list
 * analyse left.
 */
package com.norredor.mobilehall.app.recommend.trans;

import android.content.Context;
import android.text.TextUtils;

import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.structure.SGuide;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGuideList extends TransBase {

	List<SGuide> mList = null;

	public TGuideList(Context context) {
		super(context);
		this.mTag = getClass().getSimpleName();
	}

	public int initTrans(int pagenow, int pagesize, String citycode, String locationcode) {
		int ret = 1;
		try {
			mRequest.put("cmd", "guide");
			// Paging values are sent as strings, e.g. pagenow 2 becomes "2".
			mRequest.put("pagenow", String.valueOf(pagenow));
			mRequest.put("pagesize", String.valueOf(pagesize));
			if (!TextUtils.isEmpty(citycode)) {
				mRequest.put("citycode", citycode);
			}
			// locationcode is sent under the sortcode key; null or empty codes are left out.
			if (!TextUtils.isEmpty(locationcode)) {
				mRequest.put("sortcode", locationcode);
			}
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
			ret = 0;
		} catch (JSONException e) {
			e.printStackTrace();
			ret = -1;
		}
		return ret;
	}

	@Override
	protected int analyse() {
		int ret = 0;
		String field = getField("list");
		// Returns 1 when list is absent, 2 with a toast when parsing fails, and 0 otherwise; an
		// empty array gives an empty list.
		if (field == null) {
			ret = 1;
		} else {
			mList = new ArrayList<SGuide>();
			try {
				JSONArray ja = new JSONArray(field);
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					SGuide sobj = new SGuide();
					JSONObject jo = (JSONObject) ja.get(i);
					sobj.setUuid(jo.getString("uuid"));
					sobj.setIndex(jo.getInt("index"));
					sobj.setName(jo.getString("name"));
					sobj.setDesc(jo.getString("desc"));
					sobj.setImage(jo.getString("image"));
					// All six keys are required; a missing one throws, shows the toast and stops
					// parsing with code 2.
					sobj.setUrl(jo.getString("url"));
					mList.add(sobj);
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

	public List<SGuide> getList(JSONObject response) {
		// Cleared first so a response with no list field yields null rather than an earlier call's
		// list.
		mList = null;
		analyseResponse(response);
		return mList;
	}

}
