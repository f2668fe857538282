/*
 * Static header row above the recommendations: it inflates a fixed layout and keeps no bound data.
 */
package com.norredor.mobilehall.app.recommend.item;

import android.content.Context;
import android.view.ViewGroup;

import com.norredor.mobilehall.R;

import java.util.List;

public class ItemRecommendHeader extends ItemBase {
    public ItemRecommendHeader(Context context, ViewGroup parent) {
        super(context, parent);
        mLayoutID = R.layout.item_recommend_list_header;
    }

    @Override
    protected void initViewHolder() {
        // The tag lets ItemFactory reuse this row on recycle.
        mView.setTag(this);
    }

    @Override
    public void initViewData(List<Object> list) {
        // There is nothing to show, so the list is only stored.
        mList = list;
    }
}
