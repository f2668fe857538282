/*
 * Supplies an endlessly swipeable pager of advert images. Each page inflates a layout, picks an
 * advert by wrapping the position around the list, loads its image asynchronously and attaches a
 * click handler. The handler routes on the advert's page code to a screen. Several codes need a
 * stored user and otherwise open the login screen with a code number. Code 0 opens a web page, and
 * goes through login first only when its URL carries user placeholders and no user is stored. Page
 * views are added to the container on creation and removed on destruction.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evnotro.common.database.DatabaseManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.AddMoneyActivity;
import com.norredor.mobilehall.app.AppConstant;
import com.norredor.mobilehall.app.AuctionActivity;
import com.norredor.mobilehall.app.AwardsRecreationActivity;
import com.norredor.mobilehall.app.ElectronicMarketActivity;
import com.norredor.mobilehall.app.HandleBusinessActivity;
import com.norredor.mobilehall.app.InformationActivity;
import com.norredor.mobilehall.app.LoginActivityNew;
import com.norredor.mobilehall.app.NumberSelectActivity;
import com.norredor.mobilehall.app.OpenPreDepositUserActivity;
import com.norredor.mobilehall.app.PaymentActivity;
import com.norredor.mobilehall.app.ProgressWebViewActivity;
import com.norredor.mobilehall.app.UploadIDcardActivity;
import com.norredor.mobilehall.app.recommend.activity.ActivityRecommendHome;
import com.norredor.mobilehall.entity.Adver;

import java.util.List;

public class AdvertPagerAdapter extends PagerAdapter {
	private List<Adver> mAdverList;
	private Context context;

	public AdvertPagerAdapter(Context context, List<Adver> mAdverList) {
		this.mAdverList = mAdverList;
		this.context = context;
	}

	public int getCount() {
		// The count is Integer.MAX_VALUE so the pager effectively never reaches an end.
		// instantiateItem folds each position back onto the real list with a modulo, so the
		// adverts repeat in a loop.
		return Integer.MAX_VALUE;
	}

	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so identity comparison
		// is enough to match a view to its page.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = View.inflate(context, R.layout.viewpager_home, null);
		final ImageView imageView = (ImageView) view.findViewById(R.id.image);
		// The modulo needs a non-empty list. With 3 adverts, position 7 maps to index 1 and
		// position 9 maps back to index 0.
		final Adver adver = mAdverList.get(position % mAdverList.size());
		String imageUrl = adver.getImageUrl();
		if (imageView != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The page code is read when the tap happens, not when the page is built.
					// Codes with no matching branch do nothing, and so does 99 with an empty
					// action.
					int page = adver.getPage();
					if (0 == page) {
						boolean isNeedLogin = false;
						// A URL holding any of the {userName}, {userID}, {token} or {language}
						// placeholders is treated as needing a logged-in user.
						if (!TextUtils.isEmpty(adver.getNetUrl())
								&& (adver.getNetUrl().contains("{userName}")
										|| adver.getNetUrl().contains("{userID}")
										|| adver.getNetUrl().contains("{token}") || adver
										.getNetUrl().contains("{language}"))) {
							isNeedLogin = true;
						}
						// Login is forced only when the URL needs a user and the local database
						// holds none. Otherwise the web view opens directly, even for URLs without
						// placeholders.
						if (isNeedLogin
								&& !DatabaseManager.getInstance(context)
										.checkUserExist()) {

							// Code 30 is sent together with the advert's URL and title, so the
							// login screen receives everything the web view would have got.
							Intent intent = new Intent(context,
									LoginActivityNew.class);
							intent.putExtra("MAIN_TO_BUTTON_EXTRA", 30);
							intent.putExtra("netUrl", adver.getNetUrl());
							intent.putExtra("title", adver.getTitle());
							context.startActivity(intent);
						} else {
							Intent store = new Intent(context,
									ProgressWebViewActivity.class);
							store.putExtra("netUrl", adver.getNetUrl());
							store.putExtra("title", adver.getTitle());
							store.putExtra("webview_type",
									AppConstant.WEBTYPE.APP_ADVER.toString());
							context.startActivity(store);
						}

					} else if (1 == page) { // 新版选号
						Intent store = new Intent(context,
								NumberSelectActivity.class);
						context.startActivity(store);
					} else if (2 == page) { // 缴费充值

						Intent store = new Intent(context,
								AddMoneyActivity.class);
						context.startActivity(store);

					} else if (3 == page) { // 个人信息

						// Codes 3, 4, 6, 8, 9, 12 and 13 follow the same pattern. With a stored
						// user they open their screen. Otherwise they open login with codes 0, 1,
						// 3, 9, 4, 22 and 17 respectively.
						if (DatabaseManager.getInstance(context)
								.checkUserExist()) {
							Intent intent = new Intent(context,
									InformationActivity.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									LoginActivityNew.class);
							intent.putExtra("MAIN_TO_BUTTON_EXTRA", 0);
							context.startActivity(intent);
						}

					} else if (4 == page) { // 充值服务
						if (DatabaseManager.getInstance(context)
								.checkUserExist()) {
							Intent rechargeServeIntent = new Intent(context,
									HandleBusinessActivity.class);
							context.startActivity(rechargeServeIntent);
						} else {
							Intent intent = new Intent(context,
									LoginActivityNew.class);
							intent.putExtra("MAIN_TO_BUTTON_EXTRA", 1);
							context.startActivity(intent);
						}
					} else if (5 == page) { // 在线商城
						Intent store = new Intent(context,
								ElectronicMarketActivity.class);
						context.startActivity(store);

					} else if (6 == page) { // 在线付款

						if (DatabaseManager.getInstance(context)
								.checkUserExist()) {
							Intent intent = new Intent(context,
									PaymentActivity.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									LoginActivityNew.class);
							intent.putExtra("MAIN_TO_BUTTON_EXTRA", 3);
							context.startActivity(intent);
						}

					} else if (7 == page) { // 活动推广
						Intent store = new Intent(context,
								ActivityRecommendHome.class);
						context.startActivity(store);

					} else if (8 == page) { // 幸运抽奖
						if (DatabaseManager.getInstance(context)
								.checkUserExist()) {
							Intent intent = new Intent(context,
									AwardsRecreationActivity.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									LoginActivityNew.class);
							intent.putExtra("MAIN_TO_BUTTON_EXTRA", 9);
							context.startActivity(intent);
						}

					} else if (9 == page) { // 拍号
						if (DatabaseManager.getInstance(context)
								.checkUserExist()) {
							Intent intent = new Intent(context,
									AuctionActivity.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									LoginActivityNew.class);
							intent.putExtra("MAIN_TO_BUTTON_EXTRA", 4);
							context.startActivity(intent);
						}
					} else if (10 == page) { // 应用市场
						// Codes 10 and 11 open the web view with only a type extra and no URL or
						// title.
						Intent store = new Intent(context,
								ProgressWebViewActivity.class);
						store.putExtra("webview_type",
								AppConstant.WEBTYPE.APP_STORE.toString());
						context.startActivity(store);
					} else if (11 == page) { // 应用优惠
						Intent ann = new Intent(context,
								ProgressWebViewActivity.class);
						ann.putExtra("webview_type",
								AppConstant.WEBTYPE.APP_ANN.toString());
						context.startActivity(ann);
					} else if (12 == page) { // 实名资料上传
						if (DatabaseManager.getInstance(context)
								.checkUserExist()) {
							Intent ann = new Intent(context,
									UploadIDcardActivity.class);
							context.startActivity(ann);
						} else {
							Intent intent = new Intent(context,
									LoginActivityNew.class);
							intent.putExtra("MAIN_TO_BUTTON_EXTRA", 22);
							context.startActivity(intent);
						}
					} else if (13 == page) { // e话通APP在线开户
						if (DatabaseManager.getInstance(context)
								.checkUserExist()) {
							Intent intent = new Intent(context,
									OpenPreDepositUserActivity.class);
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context,
									LoginActivityNew.class);
							intent.putExtra("MAIN_TO_BUTTON_EXTRA", 17);
							context.startActivity(intent);
						}

					} else if (99 == page
							&& !TextUtils.isEmpty(adver.getAction())) {
						try {
							Intent ann = new Intent(adver.getAction());
							context.startActivity(ann);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			// loadImage delivers only a bitmap and is not bound to the view. The image is set by
			// hand in onLoadingComplete, stretched with FIT_XY. On failure or cancellation the
			// image view keeps whatever the layout gave it.
			if (imageUrl != null) {
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.loadImage(imageUrl, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageBitmap(loadedImage);
					}

					public void onLoadingCancelled(String imageUri, View view) {

					}

				});

			}
		}

		// The view must be attached and returned as the key so that isViewFromObject matches it
		// and destroyItem can later remove it.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
