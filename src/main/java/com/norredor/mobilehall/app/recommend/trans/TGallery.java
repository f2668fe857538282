/*
 * Requests the photo wall for one uuid and turns the response's list array into SGallery entries
 * (uuid, index, image). initTrans writes cmd photowall, the uuid and a language code into
 * mRequest; getList clears mList, passes the response to analyseResponse and returns the list
 * analyse built.
 */
package com.norredor.mobilehall.app.recommend.trans;

import android.content.Context;

import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.structure.SGallery;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGallery extends TransBase {

	List<SGallery> mList = null;

	public TGallery(Context context) {
		super(context);
		this.mTag = getClass().getSimpleName();
	}

	public int initTrans(String uuid) {
		// Every path overwrites this: 0 on success, -1 if a put throws.
		int ret = 1;
		try {
			mRequest.put("cmd", "photowall");
			mRequest.put("uuid", uuid);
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
		// Returns 1 when list is absent, 2 with a toast when it can't be parsed, and 0 otherwise;
		// an empty array gives an empty list.
		if (field == null) {
			ret = 1;
		} else {
			mList = new ArrayList<SGallery>();
			try {
				JSONArray ja = new JSONArray(field);
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					SGallery sobj = new SGallery();
					JSONObject jo = (JSONObject) ja.get(i);
					sobj.setUuid(jo.getString("uuid"));
					sobj.setIndex(jo.getInt("index"));
					sobj.setImage(jo.getString("image"));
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

	public List<SGallery> getList(JSONObject response) {
		// Cleared first so a response with no list field yields null, not an earlier list.
		mList = null;
		analyseResponse(response);
		return mList;
	}

}
