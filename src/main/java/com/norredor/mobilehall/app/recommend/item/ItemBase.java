/*
 * Base for list rows: a subclass constructor sets mLayoutID, initView inflates that layout and
 * calls initViewHolder, and initViewData then binds a list whose first element holds the row's
 * data, once per display.
 */
package com.norredor.mobilehall.app.recommend.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class ItemBase {
    protected Context mContext = null;
    protected ViewGroup mParent = null;
    /**
     * -1 means no layout is set; initView then does nothing and getView returns null.
     */
    protected int mLayoutID = -1;
    protected View mView = null;
    protected List<Object> mList = null;

    public ItemBase(Context context, ViewGroup parent) {
        mContext = context;
        mParent = parent;
    }

    public void initView() {
        if (null != mContext && null != mParent && -1 != mLayoutID) {
            try {
                mView = LayoutInflater.from(mContext).inflate(mLayoutID, mParent, false);
                initViewHolder();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public View getView() {
        return mView;
    }

    abstract protected void initViewHolder();
    abstract public void initViewData(List<Object> list);
}
