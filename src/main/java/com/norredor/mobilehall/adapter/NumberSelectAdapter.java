package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.NumberSelectItem;

import java.util.List;

/**
 * Rows of numbers for sale: the number and its price.
 */
public class NumberSelectAdapter extends BaseAdapter {

	private Context mContext;
	private List<NumberSelectItem> mList;

	public NumberSelectAdapter(Context context, List<NumberSelectItem> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_number_select, parent, false);
			mHolder = new ViewHolder();
			mHolder.txtPhone = (TextView) convertView.findViewById(R.id.txt_phone);
			mHolder.txtPrice = (TextView) convertView.findViewById(R.id.txt_price);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		NumberSelectItem mItem = mList.get(position);
		mHolder.txtPhone.setText(mItem.phone);
		mHolder.txtPrice.setText("$" + mItem.price);
		return convertView;
	}

	private class ViewHolder {
		public TextView txtPhone, txtPrice;
	}
}
