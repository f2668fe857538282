package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.Coupon;

import java.util.List;

/**
 * Rows of used coupons: picture, name and when it was used.
 */
public class UsedCouponAdapter extends BaseAdapter {

	protected Context mContext;
	protected List<Coupon> mList;

	public UsedCouponAdapter(Context context, List<Coupon> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_coupon, parent, false);
			mHolder = new ViewHolder();
			mHolder.imgCoupon = (ImageView) convertView.findViewById(R.id.img_coupon);
			mHolder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
			mHolder.txtTime = (TextView) convertView.findViewById(R.id.txt_time);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Coupon mItem = mList.get(position);
		mHolder.txtName.setText(mItem.getName());
		mHolder.txtTime.setText(time(mItem));
		ImageLoader.getInstance().displayImage(mItem.getCoupan_url(), mHolder.imgCoupon);
		return convertView;
	}

	/** The time a row shows: when the coupon was used. */
	protected String time(Coupon coupon) {
		return mContext.getString(R.string.discount_coupon_used_time, coupon.getUsetime());
	}

	private class ViewHolder {
		public ImageView imgCoupon;
		public TextView txtName, txtTime;
	}
}
