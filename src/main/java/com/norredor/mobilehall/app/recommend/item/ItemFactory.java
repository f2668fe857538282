/*
 * Creates or reuses the view for one list row and binds its data. With no convertView, a new item
 * of the class chosen by iID is built and inflated. Otherwise the item stored in convertView's tag
 * by its initViewHolder is reused, so callers must keep each id's views in separate recycle pools.
 * Both paths then bind the list and return the item's view.
 */
package com.norredor.mobilehall.app.recommend.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ItemFactory {
    /**
     * Row kind ids passed by callers; any other value falls to ItemNull.
     */
    public static final int ITEM_CHANNEL_TABLE = 1;
    public static final int ITEM_RECOMMEND_HEADER = 2;
    public static final int ITEM_RECOMMEND = 3;
    public static final int ITEM_CHANNEL_RESULT = 4;
    public static final int ITEM_GUIDE = 5;

    public static View createItemView(Context context, List<Object> list, int iID, View convertView, ViewGroup parent) {
        ItemBase pItem = null;
        if (null == convertView) {
            switch (iID) {
                case ITEM_CHANNEL_TABLE:
                    pItem = new ItemChannelTable(context, parent);
                    break;
                case ITEM_RECOMMEND_HEADER:
                    pItem = new ItemRecommendHeader(context, parent);
                    break;
                case ITEM_RECOMMEND:
                    pItem = new ItemRecommend(context, parent);
                    break;
                case ITEM_CHANNEL_RESULT:
                    pItem = new ItemChannelResult(context, parent);
                    break;
                case ITEM_GUIDE:
                    pItem = new ItemGuide(context, parent);
                    break;
                default:
                    pItem = new ItemNull(context, parent);
                    break;
            }

            pItem.initView();
        }
        else {
            // iID is ignored on this path; the tagged item's class decides how the list is bound.
            pItem = (ItemBase) convertView.getTag();
        }

        // Runs on every call, so a recycled row shows the new data.
        pItem.initViewData(list);
        return pItem.getView();
    }
}
