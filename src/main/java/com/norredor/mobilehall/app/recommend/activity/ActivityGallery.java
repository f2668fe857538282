/*
 * Shows a swipeable set of gallery pages for one item. The item's uuid and title arrive as plain
 * extras named "uuid" and "title", not inside the Bundle the other screens use. onCreate sets up
 * the toolbar and attaches an empty pager. A TGallery request then fills mList and notifies the
 * adapter, which builds one FragmentGallery per SGallery entry.
 */
package com.norredor.mobilehall.app.recommend.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.android.volley.Response;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.recommend.fragment.FragmentGallery;
import com.norredor.mobilehall.app.recommend.structure.SGallery;
import com.norredor.mobilehall.app.recommend.trans.TGallery;

import java.util.List;

import org.json.JSONObject;

public class ActivityGallery extends ActivityBase {
    private ViewPager mViewPager = null;
    private GalleryAdapter mAdapter = null;
    private String mUuid = null;
    private String mTitle = null;
    /**
     * Stays null until the response arrives, and getCount reports zero pages meanwhile.
     */
    List<SGallery> mList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_gallery);
        Intent intent = getIntent();
        mUuid = intent.getStringExtra("uuid");
        mTitle = intent.getStringExtra("title");
        initView();
        loadData();
    }

    private void initView() {
        initGuideTop(mTitle);
        mGuideTop.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The adapter is attached before loadData so it exists when the response calls
        // notifyDataSetChanged.
        mAdapter = new GalleryAdapter(getSupportFragmentManager());

        mViewPager = (ViewPager) findViewById(R.id.view_pager_gallery);
        mViewPager.setAdapter(mAdapter);
    }

    private void loadData() {
        final TGallery trans = new TGallery(this);
        trans.initTrans(mUuid);
        // No error listener is passed, so a failed request leaves the pager empty.
        trans.doTrans(new Response.Listener<JSONObject>() {
                          @Override
                          public void onResponse(JSONObject response) {
                              mList = trans.getList(response);
                              mAdapter.notifyDataSetChanged();
                          }
                      },
                null);
    }

    private class GalleryAdapter extends FragmentPagerAdapter {

        public GalleryAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            FragmentGallery fragment = new FragmentGallery();
            // A position outside the list still returns a fragment, but with no data set.
            if (mList != null && position >= 0 && mList.size() > position) {
                fragment.setData(mList.get(position));
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return null == mList ? 0 : mList.size();
        }
    }

}
