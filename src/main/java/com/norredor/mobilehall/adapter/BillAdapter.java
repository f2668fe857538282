/*
 * Binds a list of order items into payment bill rows, reusing each row's views through a holder
 * kept in the view's tag. Each row shows the weekday of the finish time, a slice of that time, the
 * amount divided by ten, a fixed payment label and the business name. A private helper decides
 * whether a row starts a new group by comparing two characters of its finish time with the
 * previous item's.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.OrderListItem;
import com.norredor.mobilehall.util.DateUtil;

import java.util.List;

public class BillAdapter extends BaseAdapter {
	private List<OrderListItem> mList;
	private Context mContext;

	public BillAdapter(Context context, List<OrderListItem> list) {
		this.mContext = context;
		this.mList = list;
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
		OrderListItem mItem = mList.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_payment_bill, null);
			mHolder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			mHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			mHolder.imv_picture = (ImageView) convertView
					.findViewById(R.id.imv_picture);
			mHolder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			mHolder.tv_way = (TextView) convertView.findViewById(R.id.tv_way);
			mHolder.tv_phone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		String money = mItem.getMoney();
		String finishtime = mItem.getFinishtime();
		String businesscode = mItem.getBusinesscode();
		String businessname = mItem.getBusinessname();
		String currentWeek = DateUtil.getWeek(mContext, finishtime);
		// For a finish time laid out as yyyy-MM-dd HH:mm:ss, characters 5 to 15 keep MM-dd HH:mm.
		// A string shorter than 16 characters throws.
		String changeTime = finishtime.substring(5, 16);
		// Money must be integer text. It is divided by 10.0, so "125" becomes "12.5" and "120"
		// becomes "12.0". Non-numeric text throws NumberFormatException.
		String dollar = String.valueOf(Integer.parseInt(money) / 10.0);
		// Keeps only the last three characters of the business code behind a row of asterisks. The
		// code must be at least three characters long, or substring throws.
		String s = "*******"
				+ businesscode.substring(businesscode.length() - 3,
						businesscode.length());
		mHolder.tv_week.setText(currentWeek);
		mHolder.tv_date.setText(changeTime);
		mHolder.tv_money.setText("$ " + dollar);
		mHolder.tv_way.setText("付款");
		mHolder.tv_phone.setText(businessname);
		return convertView;
	}

	private class ViewHolder {
		public TextView tv_week, tv_date, tv_money, tv_way, tv_phone;
		public ImageView imv_picture;
	}

	/**
	 * Position 0 always gets a title and negative positions never do. Otherwise characters 5 and 6
	 * of both finish times are compared, for example "…-03-…" against "…-04-…" returns true, and
	 * equal values return false.
	 */
	private boolean needTitle(int position) {
		if (position == 0) {
			return true;
		}
		if (position < 0) {
			return false;
		} else {
			OrderListItem currentEntity = (OrderListItem) getItem(position);
			OrderListItem previousEntity = (OrderListItem) getItem(position - 1);
			if (null == currentEntity || null == previousEntity) {
				return false;
			}

			String currentTitle = currentEntity.getFinishtime().substring(5, 7);
			String previousTitle = previousEntity.getFinishtime().substring(5,
					7);
			if (null == previousTitle || null == currentTitle) {
				return false;
			}
			return !currentTitle.equals(previousTitle);
		}
	}

}
