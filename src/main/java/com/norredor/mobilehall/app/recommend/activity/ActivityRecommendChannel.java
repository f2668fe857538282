/*
 * Lists recommendation results for one channel, with optional sub-channel tabs and paged loading.
 * onCreate reads the channel name and ID from the Bundle, then builds the toolbar, pull-to-refresh
 * and list. It then asks DataCenter for the sub-channel map, whose response decides whether tabs
 * are shown and starts the first loadData(0). loadData requests one page from a start index: index
 * 0 replaces mList, while any other index appends to it. Scrolling to the end asks for the next
 * page, and tapping a row opens the detail screen with this channel ID and the row's uuid.
 */
package com.norredor.mobilehall.app.recommend.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.DataCenter;
import com.norredor.mobilehall.app.recommend.Define;
import com.norredor.mobilehall.app.recommend.item.ItemFactory;
import com.norredor.mobilehall.app.recommend.structure.SChannelResult;
import com.norredor.mobilehall.app.recommend.structure.SChannelSub;
import com.norredor.mobilehall.app.recommend.tools.SysTools;
import com.norredor.mobilehall.app.recommend.trans.TChannelRecommend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 搜索推荐结果界面*/
public class ActivityRecommendChannel extends ActivityBase {
    private ListView mListView = null;
    private BaseAdapter mAdapter = null;
    private List<SChannelResult> mList = null;
    private SwipeRefreshLayout mSwipeRefresh = null;
    /**
     * Index of the selected tab in mSubChannelList, or -1 before tabs exist. loadData leaves out
     * the sub-channel when this is out of range.
     */
    private int mSubChannelID = -1;
    private List<SChannelSub> mSubChannelList = null;
    private List<TextView> mSubChannelBtnList = null;

    private String mTitle = null;
    /**
     * Stays -1 when no Bundle was passed.
     */
    private int mChannelID = -1;
    /**
     * Holds the start index last sent by loadData.
     */
    private int mPageID = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_channel);

        Intent intent = getIntent();
        Bundle data = intent.getBundleExtra(Define.INTENT_KEY_BUNDLE);
        if (null != data) {
            mTitle = data.getString(Define.BUNDLE_EEY_CHANNEL_NAME);
            mChannelID = data.getInt(Define.BUNDLE_KEY_CHANNEL_ID);
        }

        initView();
        refreshSubChannelSelector();
    }


    private void initView() {
        if (TextUtils.isEmpty(mTitle)) {
            mTitle = getString(R.string.title_home_channel);
        }
        initGuideTop(mTitle);
        mGuideTop.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSwipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloading from index 0 replaces the list and stops the refresh spinner when the
                // response arrives.
                loadData(0);
            }
        });
        initGridView();
    }


    private void initGridView() {
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return null != mList ? mList.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                // Assumes mList is non-null. The list only asks for rows when getCount is above
                // zero.
                return mList.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // ItemFactory gets a one-element list holding this row's result, and its returned
                // view is what the list shows.
                List<Object> data = new ArrayList<Object>();
                data.add(getItem(position));
                convertView = ItemFactory.createItemView(ActivityRecommendChannel.this, data, 4, convertView, parent);
                return convertView;
            }
        };

        mListView = (ListView) findViewById(R.id.list_result);
        mListView.setDividerHeight(0);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The detail screen reads back this channel ID and the clicked row's uuid from the
                // Bundle.
                SChannelResult data = (SChannelResult) mAdapter.getItem(position);
                if (null != data) {
                    Bundle b = new Bundle();
                    b.putInt(Define.BUNDLE_KEY_CHANNEL_ID, mChannelID);
                    b.putString(Define.BUNDLE_KEY_UUID, data.getItemUuid());
                    startActivity(Define.ACTIVITY_RECOMMEND_DETAIL, b);
                }
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when scrolling stops with the last row visible and a list exists.
                if (scrollState == SCROLL_STATE_IDLE && mListView.getLastVisiblePosition() == mAdapter.getCount() - 1 && null != mList) {
                    int size = mList.size();
                    // With 20 rows, 20 % 20 is 0, so the next page is requested. With 35 rows the
                    // remainder is 15, meaning the last page came back short, so nothing more is
                    // asked. Fewer than 20 rows never pages.
                    if (Define.SIZE_PAGE <= size && size % Define.SIZE_PAGE == 0) {
                        // 可以加载更多数据
                        int index = mList.get(size - 1).getItemIndex();
                        // The next page starts from the last row's getItemIndex, not from the row
                        // count.
                        loadData(index);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }


    private void loadData(final int index) {
        final TChannelRecommend trans = new TChannelRecommend(this);
        // The city is always sent as "1". The DataCenter city fields are not read here.
        String cityID = "1";
        String subChannelID = null;
        // Sends the selected tab's item code. Without tabs, or with an out-of-range selection,
        // subChannelID stays null.
        if (null != mSubChannelList && mSubChannelID >= 0 && mSubChannelList.size() > mSubChannelID) {
            SChannelSub item = mSubChannelList.get(mSubChannelID);
            if (null != item) {
                subChannelID = String.valueOf(item.getItemCode());
            }
        }
        mPageID = index;
        trans.initTrans(mChannelID, mPageID, Define.SIZE_PAGE, cityID, subChannelID);
        trans.doTrans(new Response.Listener<JSONObject>() {
                          @Override
                          public void onResponse(JSONObject response) {
                              List<SChannelResult> list = trans.getList(response);
                              // The first page replaces the list and stops the spinner. Later
                              // pages are appended only when they bring rows, which relies on
                              // mList already holding the earlier pages.
                              if (0 == index) {
                                  mList = trans.getList(response);
                                  mSwipeRefresh.setRefreshing(false);
                              } else {
                                  if (null != list && list.size() > 0) {
                                      mList.addAll(trans.getList(response));
                                  }
                              }
                              mAdapter.notifyDataSetChanged();
                          }
                      },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a first-page failure needs the spinner stopped. A failed later page
                        // leaves the list unchanged, and the next idle scroll to the end asks
                        // again.
                        if (0 == index) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }
                });
    }


    private void refreshSubChannelSelector() {
        final LinearLayout bar = (LinearLayout) findViewById(R.id.layout_sub_channel);
        // The bar stays hidden until the sub-channel response decides whether tabs exist.
        bar.setVisibility(View.GONE);

        DataCenter.getInstance().getSubChannelList(new Response.Listener<Map<String, List<SChannelSub>>>() {
            @Override
            public void onResponse(Map<String, List<SChannelSub>> response) {
                // The map is keyed by the channel ID plus one, as a string. Channel 2 looks up
                // "3", and a missing Bundle (ID -1) looks up "0".
                mSubChannelList = response.get(String.valueOf(mChannelID+1));
                if (null == mSubChannelList) {
                    bar.setVisibility(View.GONE);
                    // With no sub-channels for this key, the unfiltered first page is loaded.
                    loadData(0);
                } else {
                    int size = mSubChannelList.size();
                    if (size > 0) {
                        bar.setVisibility(View.VISIBLE);
                        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_classic_bar);
                        // The old tabs are cleared before rebuilding. mSubChannelBtnList is filled
                        // in the same order, so tab i, button i and sub-channel i always match.
                        layout.removeAllViews();
                        mSubChannelBtnList = new ArrayList<TextView>();
                        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        for (int i = 0; i < size; i++) {
                            // Each tab's listener captures its own index.
                            final int id = i;
                            final Context context = ActivityRecommendChannel.this;
                            if (null == context) {
                                return;
                            }
                            TextView classicBtn = new TextView(ActivityRecommendChannel.this);
                            classicBtn.setTextSize(18);
                            classicBtn.setText(mSubChannelList.get(id).getItemValue());
                            classicBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Highlights the tapped tab and records it before reloading,
                                    // because loadData reads mSubChannelID to pick the filter.
                                    onSubChannelChanged(id);
                                    mSubChannelID = id;
                                    loadData(0);
                                }
                            });
                            // One params object is shared by every tab, so all tabs are centered
                            // with wrap-content size.
                            params.gravity = Gravity.CENTER;
                            final int paddingLeft = SysTools.dip2px(context, 18);
                            final int paddingTop = SysTools.dip2px(context, 10);
                            classicBtn.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                            layout.addView(classicBtn, params);
                            mSubChannelBtnList.add(classicBtn);
                        }
                        // The first tab is selected before the initial load, so that load is
                        // already filtered by it.
                        mSubChannelID = 0;
                        onSubChannelChanged(mSubChannelID);
                        loadData(0);
                    } else {
                        bar.setVisibility(View.GONE);
                        // An empty sub-channel list is treated like a missing one.
                        loadData(0);
                    }
                }
            }
        });
    }


    /**
     * Resets every tab to the unselected style, then enlarges, recolors and focuses the chosen
     * one. An id at or past the tab count changes nothing.
     */
    private void onSubChannelChanged(int id) {
        if (null != mSubChannelBtnList) {
            int size = mSubChannelBtnList.size();
            if (id < size) {
                for (int i = 0; i < size; ++i) {
                    TextView btn = mSubChannelBtnList.get(i);
                    btn.setTextColor(0xAA050505);
                    btn.setTextSize(15);
                    btn.setFocusable(false);
                    btn.setFocusableInTouchMode(false);
                }
                TextView findBtn = mSubChannelBtnList.get(id);
                findBtn.setTextColor(0xAAEE0505);
                findBtn.setTextSize(18);
                findBtn.setFocusable(true);
                findBtn.setFocusableInTouchMode(true);
                // Only the chosen tab stays focusable, so focus can land nowhere else in the bar.
                findBtn.requestFocus();
            }
        }
    }
}
