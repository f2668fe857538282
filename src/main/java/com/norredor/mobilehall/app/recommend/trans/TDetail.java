/*
 * Requests one item's detail by type and uuid and turns the response's datas object into an
 * SItemDetail. The cmd comes from mListCmd by type, e.g. type 3 gives hoteldetail. getDetail
 * clears mDetail, hands the response to analyseResponse and returns the detail that analyse set.
 */
package com.norredor.mobilehall.app.recommend.trans;

import android.content.Context;
import android.text.TextUtils;

import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.app.recommend.item.SItemDetail;

import org.json.JSONException;
import org.json.JSONObject;

public class TDetail extends TransBase {

	private static final String[] mListCmd = {
		"placesdetail", 
		"trafficdetail",
		"fooddetail",
		"hoteldetail",
		"shoppingdetail",
		"disportdetail"
	};

	private SItemDetail mDetail = null;

	public TDetail(Context context) {
		super(context);
		this.mTag = getClass().getSimpleName();
	}

	public int initTrans(int type, String uuid) {
		int len = mListCmd.length;
		int ret = 1;
		// An out-of-range type returns 1 and adds nothing; success returns 0, and a failed put
		// returns -1.
		if (0 <= type && len > type) {
			String cmd = mListCmd[type];
			// Replaces the constructor's simple name with the fully qualified class name.
			mTag = getClass().getName();
			try {
				mRequest.put("cmd", cmd);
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
		}
		return ret;
	}

	@Override
	protected int analyse() {
		int ret = -1;
		String field = getField("datas");
		// Null or empty datas gives 1; a parse error gives -1 with no toast, unlike the list
		// parsers; 0 once every key is read.
		if (TextUtils.isEmpty(field)) {
			ret = 1;
		} else {
			try {
				JSONObject jo = new JSONObject(field);
				mDetail = new SItemDetail();
				mDetail.setItemUuid(jo.getString("uuid"));
				mDetail.setItemName(jo.getString("name"));
				mDetail.setItemLatitude(jo.getString("lat"));
				mDetail.setItemLongitude(jo.getString("lng"));
				mDetail.setItemLocation(jo.getString("location"));
				mDetail.setItemAudioUrl(jo.getString("audiourl"));
				// favour must be an int, while all other keys, lat and lng included, are read as
				// strings.
				mDetail.setItemFavour(jo.getInt("favour"));
				mDetail.setItemImage(jo.getString("image"));
				mDetail.setItemUrl(jo.getString("url"));
				ret = 0;
			} catch (JSONException e) {
				e.printStackTrace();
				ret = -1;
			}
		}
		return ret;
	}

	public SItemDetail getDetail(JSONObject response) {
		// Cleared first so a response with no datas field yields null rather than an earlier
		// detail.
		mDetail = null;
		analyseResponse(response);
		return mDetail;
	}

}
