/*
 * Builds the "recommend" request and turns the server's reply into a list of SRecommend items.
 * initTrans fills the request JSON held by TransBase with the command and a language code, and the
 * base doTrans sends it. getList passes the reply through the base checks in analyseResponse,
 * which call analyse here only when the code field is "0", and then returns whatever list analyse
 * left in mList.
 */
package com.norredor.mobilehall.app.recommend.trans;

import android.content.Context;

import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.structure.SRecommend;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TRecommend extends TransBase
{

    /**
     * Null when the reply was rejected before parsing began; after a parse error it holds the
     * items read before the failing entry.
     */
    List<SRecommend> mList = null;

    public TRecommend(Context context)
    {
        super(context);
        mTag = this.getClass().getSimpleName();
    }

    /**
     * Returns 0 once the fields are set and -1 if a put throws; a language other than zh, en or km
     * adds no langue field, so the request then carries only the command.
     */
    public int initTrans()
    {
        // Replaces the simple name set in the constructor with the full class name, and this is
        // the tag later attached to the Volley request.
        mTag = this.getClass().getName();
        try
        {
            mRequest.put(FIELD_COMMAND, "recommend");
            String language = LanguageUtil.getLanguage(mContext);
            if ("zh".equals(language))
            {
                mRequest.put("langue", "1");
            }
            else if ("en".equals(language))
            {
                mRequest.put("langue", "2");
            }
            else if ("km".equals(language))
            {
                mRequest.put("langue", "3");
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Returns 1 when the reply has no list field, 2 when the list text or an entry fails to parse,
     * and 0 otherwise; every key read below except mpaytype is required, so one missing key ends
     * the loop.
     */
    @Override
    protected int analyse()
    {
        String list = this.getField(FIELD_LIST);
        if (list == null)
        {
            return 1;
        }

        mList = new ArrayList<SRecommend>();
        try
        {
            // getField hands back the field as text, so it is parsed again here; a list value of
            // [] gives an empty list and a result of 0.
            JSONArray listArray = new JSONArray(list);
            for (int i = 0; i < listArray.length(); i++)
            {
                SRecommend sr = new SRecommend();
                JSONObject object = (JSONObject) listArray.get(i);
                sr.setItemUuid(object.getString("uuid"));
                sr.setItemType(object.getInt("type"));
                sr.setItemIndex(object.getInt("indexid"));
                sr.setItemNameCn(object.getString("name"));
                sr.setItemNameEn(object.getString("ename"));
                sr.setItemFavour(object.getInt("favour"));
                sr.setItemRemark(object.getString("remark"));
                sr.setItemRecommend(object.getString("recommend"));
                sr.setItemImage(object.getString("image"));
                sr.setItemUrl(object.getString("url"));
                // mpaytype is optional, and an entry without it never has its setter called.
                if (object.has("mpaytype"))
                {
                    sr.setMpaytype(object.getString("mpaytype"));
                }
                mList.add(sr);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            AppUtil.showLongToast(mContext, mContext.getResources().getString(R.string.common_server_back_null));
            return 2;
        }
        return 0;
    }

    /**
     * The int from analyseResponse is dropped, so a null list is the caller's failure signal, but
     * a parse error still returns the entries read before it.
     */
    public List<SRecommend> getList(JSONObject response)
    {
        mList = null;
        this.analyseResponse(response);
        return mList;
    }


}
