package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.DateFluxItem;

import java.util.List;

/**
 * Rows of daily data use: the day and the MB used.
 */
public class CheckMoneyAdapter extends BaseAdapter {

	private Context mContext;
	private List<DateFluxItem> mList;

	public CheckMoneyAdapter(Context context, List<DateFluxItem> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_date_flux, parent, false);
			mHolder = new ViewHolder();
			mHolder.txtDate = (TextView) convertView.findViewById(R.id.txt_date);
			mHolder.txtFlux = (TextView) convertView.findViewById(R.id.txt_flux);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		DateFluxItem mItem = mList.get(position);
		mHolder.txtDate.setText(mItem.getDate());
		mHolder.txtFlux.setText(mItem.getFlux() + "MB");
		return convertView;
	}

	private class ViewHolder {
		public TextView txtDate, txtFlux;
	}
}
