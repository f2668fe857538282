/*
 * Row view for one SRecommend: a square image, Chinese and English names, a remark, a five-star
 * rating, a discount badge and an mMpay badge. initViewHolder looks up the child views once per
 * inflated row and tags the view so ItemFactory can rebind it. initViewData overwrites every field
 * from the first list element on each display, and it also hides the discount badge when no user
 * is stored.
 */
package com.norredor.mobilehall.app.recommend.item;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evnotro.common.database.DatabaseManager;
import com.evnotro.common.util.LanguageUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.structure.SRecommend;
import com.norredor.mobilehall.app.recommend.tools.SysTools;
import com.norredor.mobilehall.app.recommend.trans.VolleyRequestManager;

import java.util.List;

public class ItemRecommend extends ItemBase {
    private NetworkImageView mImageView = null;
    private TextView mCaptionCn = null;
    private TextView mCaptionEn = null;
    private LinearLayout mStar = null;
    private TextView mAddress = null;
    private ImageView mDiscount = null;
    private ImageView mMpay = null;

    public ItemRecommend(Context context, ViewGroup parent) {
        super(context, parent);
        mLayoutID = R.layout.item_recommend_list;
    }

    @Override
    protected void initViewHolder() {
        mImageView = (NetworkImageView) mView.findViewById(R.id.img_help);
        mCaptionCn = (TextView) mView.findViewById(R.id.text_cn);
        mCaptionEn = (TextView) mView.findViewById(R.id.text_en);
        mStar = (LinearLayout) mView.findViewById(R.id.layout_star);
        mAddress = (TextView) mView.findViewById(R.id.txt_address);
        mDiscount = (ImageView) mView.findViewById(R.id.img_discount);
        mMpay = (ImageView) mView.findViewById(R.id.img_mpay);

        Point point = SysTools.getViewSize(mContext);
        // The image is square at a quarter of the view width; a 1440 px view gives 360 by 360.
        int iImgWidth = point.x / 4;
        mImageView.setMaxWidth(iImgWidth);
        mImageView.setMinimumWidth(iImgWidth);
        mImageView.setMaxHeight(iImgWidth);
        mImageView.setMinimumHeight(iImgWidth);

        String language = LanguageUtil.getLanguage(mContext);
        // Any language other than "zh" swaps in the English discount icon, once per inflated row.
        if (!"zh".equals(language)) {
            mDiscount.setImageResource(R.mipmap.ic_discount_en);
        }

        // The tag is how ItemFactory finds this holder on a recycled row.
        mView.setTag(this);
    }

    @Override
    public void initViewData(List<Object> list) {
        mList = list;
        // A null or empty list binds nothing and keeps the previous content.
        if (null != mList && 0 < mList.size()) {
            SRecommend pItem = (SRecommend)mList.get(0);

            mImageView.setImageUrl(pItem.getItemImage(), VolleyRequestManager.getInstance().getImageLoader());
            mCaptionCn.setText(pItem.getItemNameCn());
            mCaptionEn.setText(pItem.getItemNameEn());
            mCaptionEn.setTextSize(10);
            mAddress.setText(pItem.getItemRemark());
            mAddress.setTextSize(10);

            // Clearing first keeps a recycled row at exactly five stars.
            mStar.removeAllViews();
            // A rating such as "4.5" becomes 45: tens are full stars, a remainder adds a half star
            String sRecommand = pItem.getItemRecommend();
            int iValue = 0;
            if (!TextUtils.isEmpty(sRecommand)) {
                // A rating without a point gains a trailing zero, so "2" becomes 20: two full
                // stars and three empty.
                if (-1 == sRecommand.indexOf(".")) {
                    sRecommand += "0";
                }
                else {
                    sRecommand = sRecommand.replace(".", "");
                }

                // Needs digits with at most one point; a null or empty rating leaves 0 and five
                // empty stars.
                iValue = Integer.valueOf(sRecommand);
            }

            int iFullStar = iValue / 10;
            int iHalfOnly = 0;
            // A nonzero last digit adds one half star; "3.5" gives 35, so three full stars, a half
            // at index 3 and one empty.
            if (0 != iValue % 10) {
                iHalfOnly = 1;
            }

            // Five icons are always added; 50 or more fills all five.
            for (int i = 0; 5 > i; i++) {
                int iIconID = R.mipmap.ic_emptystar;
                if (iFullStar > i) {
                    iIconID = R.mipmap.ic_fullstar;
                }
                else if (0 != iHalfOnly && iFullStar == i) {
                    iIconID = R.mipmap.ic_halfstar;
                }

                ImageView imageStar = new ImageView(mContext);
                imageStar.setBackgroundResource(iIconID);
                mStar.addView(imageStar);
            }

            // With a stored user, the badge follows getItemFavour; without one, it is always
            // hidden.
            if (DatabaseManager.getInstance(mContext).checkUserExist()){
                if (1 == pItem.getItemFavour()) {
                    mDiscount.setVisibility(View.VISIBLE);
                }
                else {
                    mDiscount.setVisibility(View.GONE);
                }
            } else {
                mDiscount.setVisibility(View.GONE);
            }

            // The mMpay badge is visible only for the string "1"; null or anything else hides it.
            if ("1".equals(pItem.getMpaytype())) {
                mMpay.setVisibility(View.VISIBLE);
            } else {
                mMpay.setVisibility(View.GONE);
            }
        }
    }
}
