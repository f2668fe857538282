/*
 * Fragment that shows a swipeable advert banner with one dot per advert below it. onCreateView
 * inflates the layout and creates two empty lists. The host later passes the server's JSON reply
 * to loadData. For each entry of the reply's "list" array, loadData adds a dot RadioButton to the
 * radio group, an Adver record and a blank ImageView, keeping the three at matching indexes, and
 * gives both lists to an ImagePagerAdapter on the ViewPager. The fragment listens to its own pager
 * and checks the dot whose index matches the scrolled page. loadData must run after onCreateView,
 * because it uses the views and lists created there.
 */
package com.norredor.mobilehall.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.ImagePagerAdapter;
import com.norredor.mobilehall.entity.Adver;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CycleImageFragment extends Fragment implements ViewPager.OnPageChangeListener {
    /**
     * Placeholder image, hidden once the reply holds at least one advert.
     */
    private ImageView imgAdver;
    private RadioGroup mRadioGroup;
    private ImagePagerAdapter mAdapter;
    private ViewPager mViewPager;
    /**
     * One ImageView per advert, at the same index as its Adver in mAdverList and its dot in
     * mRadioGroup; only loadData adds to it.
     */
    private List<ImageView> mList;
    private List<Adver> mAdverList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewRoot = inflater.inflate(R.layout.fragment_cycle_image, container, false);
        imgAdver = (ImageView) viewRoot.findViewById(R.id.img_adver);
        mRadioGroup = (RadioGroup) viewRoot.findViewById(R.id.radio_group);
        mViewPager = (ViewPager) viewRoot.findViewById(R.id.view_pager);
        // The lists are created here rather than at declaration, so each new view starts with
        // empty lists, which loadData then appends to.
        mList = new ArrayList<ImageView>();
        mAdverList = new ArrayList<Adver>();
        return viewRoot;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the index of the page at the left of the screen. getChildAt returns null
        // when no dot exists at that index, for example before loadData has added any, so the cast
        // is guarded.
        if (mRadioGroup != null) {
            View v = mRadioGroup.getChildAt(position);
            if (v != null) {
                ((RadioButton) v).setChecked(true);//实现ViewPage与点同步
            }
        }

    }

    /**
     * Left empty because onPageScrolled already keeps the dots in step while swiping.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Takes the raw server reply. A null reply, a code other than "0", a missing or empty list, or
     * a JSONException each ends in a toast built from a string resource.
     */
    public void loadData(String result) {
        if (result == null) {
            AppUtil.showLongToast(getActivity(), getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject json = new JSONObject(result);
                String code = json.optString("code");
                // optString returns "" for a missing code, so only the exact string "0" passes.
                if (code.length() > 0 && code.equals("0")) {
                    JSONArray Array = json.optJSONArray("list");
                    if (Array != null && Array.length() > 0) {
                        imgAdver.setVisibility(View.GONE);
                        for (int i = 0; i < Array.length(); i++) {
                            // Dots and pages are built with the application context, and each dot
                            // uses selector_dot so that its checked state marks the current page.
                            RadioButton btn = new RadioButton(AppApplication.getInstance());
                            btn.setButtonDrawable(R.drawable.selector_dot);
                            mRadioGroup.addView(btn);
                            Adver adver = new Adver();
                            JSONObject jsonObject = Array.getJSONObject(i);
                            String image = jsonObject.optString("image");
                            String neturl = jsonObject.optString("neturl");
                            String title = jsonObject.optString("title");
                            // optInt yields 0 when "page" is absent or not numeric.
                            int page = jsonObject.optInt("page");

                            adver.setImageUrl(image);
                            adver.setNetUrl(neturl);
                            adver.setTitle(title);
                            adver.setPage(page);

                            ImageView iv = new ImageView(AppApplication.getInstance());
                            mList.add(iv);
                            mAdverList.add(adver);
                            // The adapter and the listener are set again on each pass, so after
                            // the loop the pager holds the adapter built from the full lists.
                            mAdapter = new ImagePagerAdapter(getContext(), mList, mAdverList);

                            mViewPager.setOnPageChangeListener(CycleImageFragment.this);
                            mViewPager.setAdapter(mAdapter);

                        }
                        mAdapter.notifyDataSetChanged();
                        // The offscreen limit equals the number of adverts, so pages are kept once
                        // created; with 5 adverts the limit is 5.
                        mViewPager.setOffscreenPageLimit(Array.length());
                    } else {
                        AppUtil.showLongToast(getActivity(), getResources().getString(R.string.common_get_datas_fail));
                    }
                } else {
                    AppUtil.showLongToast(getActivity(), getResources().getString(R.string.common_get_datas_fail));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                AppUtil.showLongToast(getActivity(), getResources().getString(R.string.common_get_datas_fail));
            }
        }

    }
}
