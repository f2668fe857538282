/*
 * Feeds a ViewPager advertising carousel from two lists matched by index: the ImageView pages and
 * the Adver entries behind them. instantiateItem attaches the page's ImageView to the pager. It
 * gives the view a click handler that routes by the entry's page code to an activity, and it
 * starts an asynchronous download of the entry's image through the shared Universal Image Loader
 * instance. destroyItem detaches that same view, so each position keeps one ImageView that is
 * reused whenever the pager brings it back. Both lists are read by position, so the Adver list
 * must be at least as long as the view list.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnotro.common.database.DatabaseManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norredor.mobilehall.app.AddMoneyActivity;
import com.norredor.mobilehall.app.AppConstant;
import com.norredor.mobilehall.app.AuctionActivity;
import com.norredor.mobilehall.app.AwardsRecreationActivity;
import com.norredor.mobilehall.app.ElectronicMarketActivity;
import com.norredor.mobilehall.app.HandleBusinessActivity;
import com.norredor.mobilehall.app.InformationActivity;
import com.norredor.mobilehall.app.LoginActivityNew;
import com.norredor.mobilehall.app.NumberSelectActivity;
import com.norredor.mobilehall.app.PaymentActivity;
import com.norredor.mobilehall.app.ProgressWebViewActivity;
import com.norredor.mobilehall.app.recommend.activity.ActivityRecommendHome;
import com.norredor.mobilehall.entity.Adver;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;

    /**
     * Page views, one per carousel position; the size of this list alone sets getCount, so it
     * decides how many pages exist.
     */
    private List<ImageView> mViewList;
    /**
     * Advertising entries read with the same index as mViewList; each supplies the image URL, the
     * page code and the web target for its page.
     */
    private List<Adver> mAdverList;

    public ImagePagerAdapter(Context context, List<ImageView> viewList, List<Adver> advers) {
        this.mViewList = viewList;
        mAdverList=advers;
        this.context=context;
    }

    @Override
    public int getCount() {
        return mViewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough to match a child view to its page.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the stored view for this position rather than the passed object; both are the
        // same ImageView, because instantiateItem returns it as the key.
        container.removeView(mViewList.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Keeps PagerAdapter's default of POSITION_UNCHANGED, so notifyDataSetChanged does not
        // rebuild pages that are already instantiated.
        return super.getItemPosition(object);
    }

    @SuppressWarnings("deprecation")
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The view comes from the prebuilt list rather than being inflated here; the null check
        // below only skips the listener and the image load.
        final ImageView mImageView = mViewList.get(position);
        if (null != mImageView) {
            String imageUrl = mAdverList.get(position).getImageUrl();
            // The handler reads mAdverList at click time using the captured position, so a tap
            // follows whatever entry sits at that index when it happens.
            View.OnClickListener listener=new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page codes: 0 opens the entry's own web link with its title; 1, 2, 5 and 7
                    // open fixed screens; 10 and 11 open the web view by type only; 3, 4, 6, 8 and
                    // 9 first require a stored user. Any other code does nothing.
                    int page=mAdverList.get(position).getPage();
                    if(page==0){
                        Intent store = new Intent(context, ProgressWebViewActivity.class);
                        store.putExtra("netUrl", mAdverList.get(position).getNetUrl());
                        store.putExtra("title",mAdverList.get(position).getTitle());
                        store.putExtra("webview_type", AppConstant.WEBTYPE.APP_ADVER.toString());
                        context.startActivity(store);
                    }else if(1==page){
                        Intent store = new Intent(context, NumberSelectActivity.class);
                        context.startActivity(store);
                    }else if(2==page){
                        Intent store = new Intent(context, AddMoneyActivity.class);
                        context.startActivity(store);
                    }else if(3==page){
                        // Login gate: when DatabaseManager finds no stored user, the login screen
                        // opens instead. The MAIN_TO_BUTTON_EXTRA value differs per code: 0 here,
                        // 1 for code 4, 3 for code 6, 9 for code 8 and 4 for code 9.
                        boolean isLogin = DatabaseManager.getInstance(context).checkUserExist();
                        if(isLogin){
                            Intent intent = new Intent(context, InformationActivity.class);
                            context.startActivity(intent);
                        }else{
                            Intent intent = new Intent(context, LoginActivityNew.class);
                            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
                            context.startActivity(intent);
                        }
                    }else if(4==page){
                        boolean isLogin = DatabaseManager.getInstance(context).checkUserExist();
                        if(isLogin){
                            Intent rechargeServeIntent=new Intent(context, HandleBusinessActivity.class);
                            context.startActivity(rechargeServeIntent);
                        }else{
                            Intent intent = new Intent(context, LoginActivityNew.class);
                            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
                            context.startActivity(intent);
                        }
                    }else if(5==page){
                        Intent store = new Intent(context,ElectronicMarketActivity.class);
                        context.startActivity(store);
                    }else if(6==page){
                        boolean isLogin = DatabaseManager.getInstance(context).checkUserExist();
                        if(isLogin){
                            Intent intent=new Intent(context, PaymentActivity.class);
                            context.startActivity(intent);
                        }else{
                             Intent intent=new Intent(context, LoginActivityNew.class);
                             intent.putExtra("MAIN_TO_BUTTON_EXTRA", 3);
                             context.startActivity(intent);
                        }
                    }else if(7==page){
                        Intent store = new Intent(context, ActivityRecommendHome.class);
                        context.startActivity(store);
                    }else if(8==page){
                        boolean isLogin = DatabaseManager.getInstance(context).checkUserExist();
                        if(isLogin){
                            Intent intent=new Intent(context, AwardsRecreationActivity.class);
                            context.startActivity(intent);
                        }else{
                            Intent intent=new Intent(context, LoginActivityNew.class);
                            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 9);
                            context.startActivity(intent);
                        }
                    }else if(9==page){
                        boolean isLogin = DatabaseManager.getInstance(context).checkUserExist();
                        if(isLogin){
                            Intent intent=new Intent(context, AuctionActivity.class);
                            context.startActivity(intent);
                        }else{
                            Intent intent=new Intent(context, LoginActivityNew.class);
                            intent.putExtra("MAIN_TO_BUTTON_EXTRA", 4);
                            context.startActivity(intent);
                        }
                    }else if(10==page){
                        // Unlike code 0, codes 10 and 11 pass no netUrl or title; the web view
                        // receives only the APP_STORE or APP_ANN type.
                        Intent store = new Intent(context, ProgressWebViewActivity.class);
                        store.putExtra("webview_type", AppConstant.WEBTYPE.APP_STORE.toString());
                        context.startActivity(store);
                    }else if(11==page){
                        Intent ann=new Intent(context, ProgressWebViewActivity.class);
                        ann.putExtra("webview_type", AppConstant.WEBTYPE.APP_ANN.toString());
                        context.startActivity(ann);
                    }

                }
            };
            mImageView.setOnClickListener(listener);
            // A null URL keeps the click handler but leaves the view showing whatever image it
            // already holds.
            if (imageUrl != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();
                // loadImage fetches without binding to a view, so the bitmap is placed by hand in
                // onLoadingComplete. Start, failure and cancel are ignored, so a failed load
                // leaves the previous image in place.
                imageLoader.loadImage(imageUrl, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // FIT_XY stretches the bitmap to fill the page on both axes without
                        // keeping its aspect ratio.
                        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        mImageView.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
            }

        }
        // The view is added to the container and returned as the page key that isViewFromObject
        // and destroyItem rely on.
        container.addView(mImageView);
        return mImageView;
    }

}
