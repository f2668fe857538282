/*
 * Builds a paged channel-list request and turns the response's list array into SChannelResult
 * objects. initTrans picks the cmd from mListCmd by type and adds paging, optional city and sort
 * codes and a language code to mRequest. getList clears mList, hands the response to
 * analyseResponse and returns whatever list analyse left.
 */
package com.norredor.mobilehall.app.recommend.trans;

import android.content.Context;
import android.text.TextUtils;

import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.structure.SChannelResult;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TChannelRecommend extends TransBase {

	/**
	 * Indexed by the type argument of initTrans: type 2 selects food, and any type outside 0 to 5
	 * is rejected.
	 */
	public static final String[] mListCmd = {
		"places",
		"traffic",
		"food",
		"hotel",
		"shopping",
		"disport"
	};

	List<SChannelResult> mList = null;

	public TChannelRecommend(Context context) {
		super(context);
		this.mTag = getClass().getSimpleName();
	}

	public int initTrans(int type, int pagenow, int pagesize, String citycode, String filtercode) {
		int ret = 1;
		int len = mListCmd.length;
		// Returns 1 with nothing added when type is out of range, 0 on success, and -1 if a put
		// throws.
		if (type >= 0 && len > type) {
			String cmd = mListCmd[type];
			try {
				mRequest.put("cmd", cmd);
				// Paging values are sent as strings, e.g. pagenow 3 becomes "3".
				mRequest.put("pagenow", String.valueOf(pagenow));
				mRequest.put("pagesize", String.valueOf(pagesize));
				if (!TextUtils.isEmpty(citycode)) {
					mRequest.put("citycode", citycode);
				}
				if (!TextUtils.isEmpty(filtercode)) {
					// The filter code goes out under the sortcode key; null or empty codes are
					// left out.
					mRequest.put("sortcode", filtercode);
				}
				String language = LanguageUtil
						.getLanguage(mContext);
				// zh maps to 1, en to 2 and km to 3; any other language sends no langue key.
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
		int ret = 0;
		String field = getField("list");
		// Result codes: 1 when the list field is absent, 2 with a toast when parsing fails, 0
		// otherwise; an empty array gives an empty list.
		if (field == null) {
			ret = 1;
		} else {
			mList = new ArrayList<SChannelResult>();
			try {
				JSONArray ja = new JSONArray(field);
				int len = ja.length();
				for (int i = 0; i < len; i++) {
					SChannelResult sobj = new SChannelResult();
					JSONObject jo = (JSONObject) ja.get(i);
					sobj.setItemUuid(jo.getString("uuid"));
					sobj.setItemIndex(jo.getInt("index"));
					sobj.setItemNameCn(jo.getString("name"));
					sobj.setItemNameEn(jo.getString("ename"));
					sobj.setItemFavour(jo.getInt("favour"));
					sobj.setItemRemark(jo.getString("remark"));
					sobj.setItemRecommend(jo.getString("recommend"));
					sobj.setItemImage(jo.getString("image"));
                    // mpaytype is optional; every other key must be present, or getString/getInt
                    // throws and parsing stops with code 2.
                    if (jo.has("mpaytype")){
                        sobj.setMpaytype(jo.getString("mpaytype"));

                    }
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

	public List<SChannelResult> getList(JSONObject response) {
		// Cleared first so a response with no list field yields null rather than an earlier call's
		// list.
		mList = null;
		analyseResponse(response);
		return mList;
	}

}
