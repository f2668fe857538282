/*
 * Shows a screen with four entries that open other activities, plus a banner of adverts fetched
 * from the server. initView posts an advert request through HttpAsyncTask. onFinished parses the
 * reply into mAdverList, adds one indicator dot per advert to layout_dot, and attaches an
 * AdvertPagerAdapter to mViewPager. updateDot enables the dot for the current pager position, once
 * at setup and again on each page change. When there is more than one advert, mHandler advances
 * the pager every 3000 ms and reposts itself until onDestroy clears its queue.
 */
package com.norredor.mobilehall.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnotro.common.net.HttpAsyncTask;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.adapter.AdvertPagerAdapter;
import com.norredor.mobilehall.entity.Adver;
import com.norredor.mobilehall.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefuelDiscountActivity extends BaseActivity implements View.OnClickListener, HttpAsyncTask.HttpListener {

    private ViewPager mViewPager ;
    private LinearLayout layout_dot ;

    private AdvertPagerAdapter mAdapter ;
    /**
     * Only onFinished fills this list, and it only appends to it; the adapter, the dots and
     * updateDot all read this same list.
     */
    private List<Adver> mAdverList = new ArrayList<>() ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refuel_discount);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Clearing every pending message ends the self-reposting auto-scroll loop, so
        // handleMessage no longer moves mViewPager once the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        // title bar
        Toolbar mToolBar = (Toolbar) findViewById(R.id.tool_bar);

        setSupportActionBar(mToolBar);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView txtTetle = ((TextView) findViewById(R.id.tool_bar_title));
        txtTetle.setText(getResources().getString(R.string.refuel_discount));

        // init component
        findViewById(R.id.layout_query_transaction_record).setOnClickListener(this);
        findViewById(R.id.layout_query_bill).setOnClickListener(this);
        findViewById(R.id.layout_add_refuel).setOnClickListener(this);
        findViewById(R.id.layout_location).setOnClickListener(this);

        //广告栏
        mViewPager = (ViewPager) findViewById(R.id.viewpager) ;
        layout_dot = (LinearLayout) findViewById(R.id.layout_dot) ;

        try {
            // The request body asks for adverts of type "3", and the reply arrives in onFinished.
            // If a put throws, no request is sent and the banner stays empty.
            JSONObject json = new JSONObject();
            json.put("cmd", "advert1023");
            json.put("adtype", "3");
            new HttpAsyncTask("https://service.example/rqInvokeController", json, this, RefuelDiscountActivity.this).execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_query_transaction_record: {
                Intent queryOrderIntent = new Intent(RefuelDiscountActivity.this, QueryOrderActivity.class);
                // Both query screens get type "type_vehicle"; the refuel entry starts
                // MyQRCodeActivity with no extras.
                queryOrderIntent.putExtra("type", "type_vehicle");
                startActivity(queryOrderIntent);
            }
            break;
            case R.id.layout_query_bill: {
                Intent queryBillIntent = new Intent(RefuelDiscountActivity.this, QueryBillActivity.class);
                queryBillIntent.putExtra("type", "type_vehicle");
                startActivity(queryBillIntent);
            }
            break;
            case R.id.layout_add_refuel: {
                Intent carRefuelIntent = new Intent(RefuelDiscountActivity.this, MyQRCodeActivity.class);
                startActivity(carRefuelIntent);
            }
            break;
            case R.id.layout_location: {
                //车辆定位
                Intent carLocationIntent = new Intent (RefuelDiscountActivity.this , ProgressWebViewActivity.class) ;
                // ProgressWebViewActivity is told which page to open through the string form of
                // the APP_CAR_LOCATION constant.
                carLocationIntent.putExtra("webview_type",  AppConstant.WEBTYPE.APP_CAR_LOCATION.toString()) ;
                startActivity(carLocationIntent) ;
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onFinished(String result) {
        // TextUtils.isEmpty covers both null and "", so either one shows the "server returned
        // nothing" toast and leaves the banner empty.
        if(TextUtils.isEmpty(result)) {
            AppUtil.showLongToast(RefuelDiscountActivity.this, getResources().getString(R.string.common_server_back_null));
        } else {
            try {
                JSONObject response = new JSONObject(result);
                String code = response.optString("code");
                // Only code "0" counts as success; a missing code comes back from optString as ""
                // and takes the failure branch.
                if(code.equals("0")) {
                    JSONArray array = response.optJSONArray("list") ;
                    if(array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            Adver adver = new Adver() ;
                            // getJSONObject throws if an element is not an object. The catch below
                            // then shows the failure toast, while adverts added before that
                            // element stay in mAdverList.
                            JSONObject obj = array.getJSONObject(i) ;
                            // The opt getters return "" or 0 for absent fields instead of
                            // throwing, so an incomplete entry still becomes an Adver.
                            String imageUrl = obj.optString("image") ;
                            String netUrl = obj.optString("neturl") ;
                            String title = obj.optString("title") ;
                            int page = obj.optInt("page") ;
                            adver.setImageUrl(imageUrl);
                            adver.setNetUrl(netUrl);
                            adver.setTitle(title);
                            adver.setPage(page);
                            mAdverList.add(adver) ;
                        }
                        // The dots must exist before updateDot runs, because updateDot walks
                        // layout_dot's children.
                        initDots(this,mAdverList);
                        mAdapter = new AdvertPagerAdapter(this, mAdverList);
                        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }
                            @Override
                            public void onPageSelected(int position) {
                                updateDot(mAdverList);
                            }
                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }
                        });
                        updateDot(mAdverList);
                        mViewPager.setAdapter(mAdapter);
                        // Pager positions need not match list indexes. updateDot reduces the
                        // position modulo the list size, so with three adverts position 2000 marks
                        // dot 2000 % 3 = 2.
                        mViewPager.setCurrentItem(2000);
                        // A single advert is not auto-scrolled. With two or more, the first
                        // advance is queued 3000 ms after setup.
                        if(mAdverList.size() > 1) {
                            mHandler.sendEmptyMessageDelayed(0, 3000);
                        }
                    } else {
                        AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                    }
                } else {
                    AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
                }

            } catch (Exception e) {
                e.printStackTrace();
                AppUtil.showLongToast(this, getResources().getString(R.string.common_get_datas_fail));
            }
        }
    }

    /**
     * Each message moves the pager one page forward and queues the next message 3000 ms later, so
     * once started the loop runs until onDestroy removes the pending message. The handler is built
     * with the activity, so it runs on the thread that creates the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
            mHandler.sendEmptyMessageDelayed(0 ,3000) ;

        }
    } ;

    /**
     * Builds one 10×10 pixel view per advert, with an 8 pixel left margin on every dot but the
     * first. The selector background lets updateDot mark the current dot by toggling its enabled
     * state. The parameter shadows the field of the same name.
     */
    private void initDots(Context context, List<Adver> mAdverList) {
        for (int i = 0; i < mAdverList.size(); i++) {
            View view = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            if (i != 0) {
                params.leftMargin = 8;
            }
            view.setLayoutParams(params);
            view.setBackgroundResource(R.drawable.selector_advert_dot);
            layout_dot.addView(view);
        }
    }

    /**
     * Enables the dot whose index equals the pager position modulo the list size and disables all
     * the others. The list must not be empty, or the modulo divides by zero; onFinished calls this
     * only after finding at least one advert.
     */
    private void updateDot(List<Adver> mAdverList) {
        int currentPage = mViewPager.getCurrentItem() % mAdverList.size();
        for (int i = 0; i < layout_dot.getChildCount(); i++) {
            layout_dot.getChildAt(i).setEnabled((i == currentPage));
        }
    }

}
