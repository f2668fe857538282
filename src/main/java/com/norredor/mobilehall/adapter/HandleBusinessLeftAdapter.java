package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;

/**
 * The business categories of the left list (R.array.handlebusiness).
 */
public class HandleBusinessLeftAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mItems;

	public HandleBusinessLeftAdapter(Context context, String[] items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.length;
	}

	@Override
	public Object getItem(int position) {
		return mItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_handle_business_left, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_text)).setText(mItems[position]);
		return convertView;
	}
}
