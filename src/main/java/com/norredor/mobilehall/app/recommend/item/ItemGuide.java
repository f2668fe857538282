/*
 * Row for one SGuide: a round image, a name and a description. The image is requested through the
 * shared ImageLoader, showing ic_default_user while loading and ic_client on error. The container
 * of the last request is kept, so a recycled row cancels its earlier load before starting a new
 * one and an older image cannot land on the reused view.
 */
package com.norredor.mobilehall.app.recommend.item;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.structure.SGuide;
import com.norredor.mobilehall.app.recommend.tools.RoundImageView;
import com.norredor.mobilehall.app.recommend.tools.SysTools;
import com.norredor.mobilehall.app.recommend.trans.VolleyRequestManager;

import java.util.List;

public class ItemGuide extends ItemBase {
    private RoundImageView mImageView = null;
    private TextView mName = null;
    private TextView mDescription = null;
    /**
     * The request from the last bind; null until the first bind.
     */
    private ImageLoader.ImageContainer mImageContainer = null;

    public ItemGuide(Context context, ViewGroup parent) {
        super(context, parent);
        mLayoutID = R.layout.item_recommend_guide;
    }

    @Override
    protected void initViewHolder() {
        mImageView = (RoundImageView) mView.findViewById(R.id.image_guide);
        mName = (TextView) mView.findViewById(R.id.txt_name);
        mDescription = (TextView) mView.findViewById(R.id.txt_description);

        // The image is square at a quarter of the view width; for example, 720 px gives 180 by
        // 180.
        Point point = SysTools.getViewSize(mContext);
        int iImgWidth = point.x / 4;
        mImageView.setMaxWidth(iImgWidth);
        mImageView.setMinimumWidth(iImgWidth);
        mImageView.setMaxHeight(iImgWidth);
        mImageView.setMinimumHeight(iImgWidth);

        // The tag lets ItemFactory reuse this holder, with its pending request, on recycle.
        mView.setTag(this);
    }

    @Override
    public void initViewData(List<Object> list) {
        mList = list;
        // A null or empty list leaves the previous content and request in place.
        if (null != mList && 0 < mList.size()) {
            SGuide pItem = (SGuide) mList.get(0);

            ImageLoader imageLoader = VolleyRequestManager.getInstance().getImageLoader();
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageView, R.mipmap.ic_default_user, R.mipmap.ic_client);
            if (null != mImageContainer) {
                mImageContainer.cancelRequest();
            }
            // get may deliver a cached bitmap to the listener at once, before it returns.
            mImageContainer = imageLoader.get(pItem.getImage(), listener);
            mName.setText(pItem.getName());
            mDescription.setText(pItem.getDesc());
        }
    }
}
