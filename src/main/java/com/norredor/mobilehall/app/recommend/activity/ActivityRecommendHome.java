/*
 * Shows a home list whose first row is a channel table, second row a header, and remaining rows
 * one recommendation each, loaded through TRecommend. The list starts with just the two fixed
 * rows, and the response callback fills mListRecommend and refreshes the adapter. The adapter maps
 * positions to ItemFactory ids and shifts positions by ITEM_RECOMMEND to index the data. Tapping a
 * recommendation row, or an intent extra holding a valid index, passes that entry's channel id and
 * uuid to startActivity with code 2.
 */
package com.norredor.mobilehall.app.recommend.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.item.ItemFactory;
import com.norredor.mobilehall.app.recommend.structure.SRecommend;
import com.norredor.mobilehall.app.recommend.trans.TRecommend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityRecommendHome extends ActivityBase {
    /**
     * Adapter positions of the fixed rows. ITEM_RECOMMEND is both the first data position and the
     * number of fixed rows, so position p shows mListRecommend entry p - 2.
     */
    final private int ITEM_CHANNEL_TABLE = 0;
    final private int ITEM_FILLER = 1;
    final private int ITEM_RECOMMEND = 2;

    private ListView mListView = null;
    private BaseAdapter mAdapter = null;
    /**
     * Null until the request answers; getCount treats null like an empty list.
     */
    private List<SRecommend> mListRecommend = null;
    /**
     * Raw "recommendDetail" extra, read again on each response.
     */
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_home);
        // Runs before the request so that mAdapter exists when the callback calls
        // notifyDataSetChanged.
        initView();
        final TRecommend recommend = new TRecommend(ActivityRecommendHome.this);
        recommend.initTrans();
        // Only a success listener is given here, so the list is filled only from onResponse.
        recommend.doTrans(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mListRecommend = recommend.getList(response);
                mAdapter.notifyDataSetChanged();
                // The extra holds a list index as text. For example, "1" with three entries opens
                // the second entry, while "x" parses to -1 and "5" is out of range, so neither one
                // navigates.
                id = getIntent().getStringExtra("recommendDetail");
                if (!TextUtils.isEmpty(id)) {
                    int index;
                    try {
                        index = Integer.parseInt(id);
                    } catch (NumberFormatException e) {
                        index = -1;
                    }
                    SRecommend sRecommend = (0 <= index && index < mListRecommend.size())
                            ? mListRecommend.get(index) : null;
                    if (sRecommend != null) {
                        Bundle bundle = new Bundle();
                        // The channel id is the item type minus one, so type 3 gives channel 2.
                        // Row taps use the same mapping.
                        bundle.putInt("bundle_key_channel_id", sRecommend.getItemType() - 1);
                        bundle.putString("bundle_key_uuid", sRecommend.getItemUuid());
                        startActivity(2, bundle);
                    }
                }
            }
        }, null);
    }

    private void initView() {
        this.initGuideTop(getString(R.string.memberdiscount));
        // The toolbar's navigation icon closes this screen.
        mGuideTop.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initListView();
    }

    private void initListView() {
        mAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                // Two fixed rows plus one per entry: three entries give 5 rows, and no data gives
                // 2.
                int iCount = ActivityRecommendHome.this.ITEM_RECOMMEND;
                if (null != mListRecommend && 0 < mListRecommend.size()) {
                    iCount += mListRecommend.size();
                }

                return iCount;
            }

            @Override
            public Object getItem(int position) {
                // Fixed rows carry no data. For position 4, the entry at index 2 is returned.
                if (ActivityRecommendHome.this.ITEM_RECOMMEND > position) {
                    return null;
                }
                return mListRecommend.get(position - ActivityRecommendHome.this.ITEM_RECOMMEND);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int iItemId = -1;
                // Stays null for the fixed rows and for a null entry, so those rows bind with no
                // data.
                List<Object> list = null;
                // Positions map to ItemFactory ids, which start at 1, not to this class's 0-based
                // constants.
                if (0 == position) {
                    iItemId = ItemFactory.ITEM_CHANNEL_TABLE;
                }
                else if (ITEM_FILLER == position) {
                    iItemId = ItemFactory.ITEM_RECOMMEND_HEADER;
                }
                else if (ITEM_FILLER < position) {
                    iItemId = ItemFactory.ITEM_RECOMMEND;
                    Object object = getItem(position);
                    if (null != object) {
                        list = new ArrayList<Object>();
                        list.add(object);
                    }
                }

                // ItemFactory reuses the item tagged on convertView, so getItemViewType must keep
                // each row kind in its own recycle pool.
                return ItemFactory.createItemView(ActivityRecommendHome.this, list, iItemId, convertView, parent);
            }

            @Override
            public int getViewTypeCount() {
                return 4;
            }

            @Override
            public int getItemViewType(int position) {
                // Position 0 never passes the outer test and returns -1, which ListView treats as
                // a type it does not recycle. Position 1 returns 1 and later positions return 2.
                int type = -1;
                if (ActivityRecommendHome.this.ITEM_CHANNEL_TABLE != position) {
                    if (0 == position) {
                        type = 0;
                    }
                    else if (ITEM_FILLER == position) {
                        type = 1;
                    }
                    else if (ITEM_FILLER < position) {
                        type = 2;
                    }
                }

                return type;
            }
        };

        mListView = (ListView) findViewById(R.id.list_home);
        mListView.setAdapter(mAdapter);
        mListView.setDividerHeight(0);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Taps on the two fixed rows give a negative index and are ignored; the channel
                // table handles its own button clicks.
                int iListID = position - ITEM_RECOMMEND;
                if (0 <= iListID) {
                    SRecommend pItem = (SRecommend)mAdapter.getItem(position);
                    if (null != pItem) {
                        Bundle data = new Bundle();
                        data.putInt("bundle_key_channel_id", pItem.getItemType() - 1);
                        data.putString("bundle_key_uuid", pItem.getItemUuid());
                        startActivity(2, data);
                    }
                }
            }
        });
    }
}
