/*
 * Shows FluxCheckDetailItem rows with a reformatted creation date and time, the data amount and a
 * remark. Each new row stores its child views in a ViewHolder tag, so recycled rows skip the
 * lookups. Every field is rewritten on each bind, because views are reused across positions.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.FluxCheckDetailItem;

import java.util.List;

public class FluxCheckDetailAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<FluxCheckDetailItem> mList;
	
	public FluxCheckDetailAdapter(Context context, List<FluxCheckDetailItem> list) {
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
		// Yields the boxed position, not a FluxCheckDetailItem, so casting the result to the item
		// type fails.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		FluxCheckDetailItem mItem = mList.get(position);
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_detail, null);
			mHolder.txtFirst= (TextView)convertView.findViewById(R.id.txt_first);
			mHolder.txtFirstTail = (TextView)convertView.findViewById(R.id.txt_first_tail);
			mHolder.txtSecond = (TextView)convertView.findViewById(R.id.txt_second);
			mHolder.txtThird= (TextView)convertView.findViewById(R.id.txt_third);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		// created_date is expected as a dashed date and a time separated by whitespace.
		// "YYYY-MM-DD hh:mm" shows "MM/YYYY" and "hh:mm". A missing time token leaves the time
		// empty, and a date without "-" throws ArrayIndexOutOfBoundsException. When the date is
		// null or empty, both date fields are cleared.
		String created_date = mItem.getCreated_date();
		if (created_date!=null && created_date.length()>0){
			String[] resultArray = created_date.split("\\s+");
			if (resultArray!=null && resultArray.length>0){
				 String[] first = resultArray[0].trim().split("-");
				 mHolder.txtFirst.setText(first[1]+"/"+first[0]);
				 mHolder.txtFirstTail.setText(resultArray.length>1 ? resultArray[1] : "");
			}
		} else {
			// Without this, a recycled row would keep the date of the item it showed before.
			mHolder.txtFirst.setText("");
			mHolder.txtFirstTail.setText("");
		}
	    // Shown exactly as given, with no unit or formatting added.
	    mHolder.txtSecond.setText(mItem.getData_byte());
		mHolder.txtThird.setText(mItem.getRemark());
		return convertView;
	}
	
	private class ViewHolder {
		public TextView txtFirst;
		public TextView txtFirstTail;
		public TextView txtSecond;
		public TextView txtThird;
	}

}
