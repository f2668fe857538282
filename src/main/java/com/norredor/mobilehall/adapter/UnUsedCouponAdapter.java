package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.app.DiscountQRCodeActivity;
import com.norredor.mobilehall.entity.Coupon;

import java.util.List;

/**
 * Rows of coupons not used yet: a row shows until when it is valid, and a tap opens the coupon's
 * QR code to use it.
 */
public class UnUsedCouponAdapter extends UsedCouponAdapter {

	public UnUsedCouponAdapter(Context context, List<Coupon> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		final Coupon mItem = mList.get(position);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DiscountQRCodeActivity.class);
				intent.putExtra("id", mItem.getId());
				mContext.startActivity(intent);
			}
		});
		return view;
	}

	@Override
	protected String time(Coupon coupon) {
		return mContext.getString(R.string.discount_coupon_valid_date, coupon.getValid_date());
	}
}
