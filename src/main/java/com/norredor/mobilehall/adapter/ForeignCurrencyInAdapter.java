/*
 * Shows ForeignCurrencyInItem rows with the begin and end dates cut down to day and month, plus
 * the money amount and the charge reason. Row views are recycled through a ViewHolder tag. The two
 * dates are read in different layouts.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.ForeignCurrencyInItem;

import java.util.List;

public class ForeignCurrencyInAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ForeignCurrencyInItem> mList;
	
	public ForeignCurrencyInAdapter(Context context, List<ForeignCurrencyInItem> list) {
		super();
		mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Yields the boxed index, so casting the result to ForeignCurrencyInItem fails.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ForeignCurrencyInItem mItem = mList.get(position);
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_foreign_currency, null);
			mHolder.txtFirst= (TextView)convertView.findViewById(R.id.txt_first);
			mHolder.txtFirstTail = (TextView)convertView.findViewById(R.id.txt_first_tail);
			mHolder.txtSecond = (TextView)convertView.findViewById(R.id.txt_second);
			mHolder.txtThird= (TextView)convertView.findViewById(R.id.txt_third);
			mHolder.txtFourth = (TextView)convertView.findViewById(R.id.txt_fourth);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		String befinDate = mItem.begindate;
		String endDate = mItem.enddate;
		// begindate is read as compact "YYYYMMDD", so it shows "DD/MM". With fewer than 8
		// characters, substring throws StringIndexOutOfBoundsException, and a null value throws
		// NullPointerException.
		mHolder.txtFirst.setText(befinDate.substring(6, 8) + "/" + befinDate.substring(4, 6));
		// enddate is read as dashed "YYYY-MM-DD": characters 8 and 9 are the day and 5 and 6 the
		// month. It needs at least 10 characters.
		mHolder.txtSecond.setText(endDate.substring(8, 10) + "/" + endDate.substring(5, 7) );
		mHolder.txtThird.setText(mItem.money);
		mHolder.txtFourth.setText(mItem.chargereason);
		return convertView;
	}
	
	private class ViewHolder {
		public TextView txtFirst;
		public TextView txtFirstTail;
		public TextView txtSecond;
		public TextView txtThird;
		public TextView txtFourth;
	}

}
