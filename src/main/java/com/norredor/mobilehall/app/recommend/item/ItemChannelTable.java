/*
 * Fills the six channel buttons of the table row, each with an icon, a Chinese title, an English
 * title and a click that opens that channel. Titles come from one string array in pairs, Chinese
 * at 2i and English at 2i+1, matched by order to the rows of RES_ID. A click passes the button's
 * index and Chinese title to the hosting ActivityRecommendHome with code 1, so the context must be
 * that activity.
 */
package com.norredor.mobilehall.app.recommend.item;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.activity.ActivityRecommendHome;
import com.norredor.mobilehall.app.recommend.view.ViewButtonChannel;

import java.util.List;

public class ItemChannelTable extends ItemBase {
    private String[] mTitleList = null;

    public ItemChannelTable(Context context, ViewGroup parent) {
        super(context, parent);
        mLayoutID = R.layout.item_recommend_channel_table;
    }

    @Override
    protected void initViewHolder() {
        mTitleList = mView.getResources().getStringArray(R.array.btn_channels);
        // Each row pairs an icon resource with the button's view id; row order is the channel
        // index.
        final int[][] RES_ID = {
                {R.mipmap.btn_scenic_spots, R.id.btn_scenic_sports},
                {R.mipmap.btn_traffic, R.id.btn_traffic},
                {R.mipmap.btn_delicious, R.id.btn_delicious},
                {R.mipmap.btn_hotel, R.id.btn_hotel},
                {R.mipmap.btn_shopping, R.id.btn_shopping},
                {R.mipmap.btn_entertainment, R.id.btn_entertainment}
        };

        int iLen = RES_ID.length;
        for (int i = 0; iLen > i; i++) {
            try {
                ViewButtonChannel btn = (ViewButtonChannel) mView.findViewById(RES_ID[i][1]);
                btn.getImage().setImageResource(RES_ID[i][0]);
                // Button 2, for example, takes its titles from indexes 4 and 5.
                btn.getChinese().setText(mTitleList[i * 2]);
                btn.getEnglish().setText(mTitleList[i * 2 + 1]);
                // Assumes the button sits in a LinearLayout; equal weights of 1 give the buttons
                // equal shares of the row.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) btn.getLayoutParams();
                layoutParams.weight = 1.0f;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                btn.getEnglish().setTextSize(10);

                // The index stored here is the channel id sent on click.
                btn.setID(i);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle data = new Bundle();
                        // The context is cast only at click time; a host other than
                        // ActivityRecommendHome throws ClassCastException.
                        data.putInt("bundle_key_channel_id", btn.getID());
                        data.putString("bundle_key_channel_name", getChannelName(btn.getID()));
                        ((ActivityRecommendHome)mContext).startActivity(1, data);
                    }
                });
            }
            catch (Exception ex) {
                // A missing view, a wrong view type or a short title array stops the loop, leaving
                // later buttons unset.
                ex.printStackTrace();
                break;
            }
        }

        mView.setTag(this);
    }

    @Override
    public void initViewData(List<Object> list) {
        mList = list;
    }

    /**
     * Returns the Chinese title of channel iID, so 3 gives array entry 6. Returns null for a
     * negative iID or one not below the array length.
     */
    private String getChannelName(int iID) {
        String sName = null;
        int iLen = mTitleList.length;
        if (0 <= iID && iLen > iID) {
            sName = mTitleList[iID * 2];
        }

        return sName;
    }
}
