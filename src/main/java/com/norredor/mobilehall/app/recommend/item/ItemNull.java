/*
 * Placeholder row for unknown ids: it inflates a fixed layout and ignores its data.
 */
package com.norredor.mobilehall.app.recommend.item;

import android.content.Context;
import android.view.ViewGroup;

import com.norredor.mobilehall.R;

import java.util.List;

public class ItemNull extends ItemBase {
    public ItemNull(Context context, ViewGroup parent) {
        super(context, parent);
        mLayoutID = R.layout.item_recommend_null;
    }

    @Override
    protected void initViewHolder() {
        // Tagged so ItemFactory can reuse it when the row is recycled.
        mView.setTag(this);
    }

    @Override
    public void initViewData(List<Object> list) {
        mList = list;
    }
}
