package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.ForeignCurrencyOutItem;

import java.util.List;

/**
 * Adapter for outgoing foreign-currency rows showing transfer time, amount and reason.
 */
public class ForeignCurrencyOutAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<ForeignCurrencyOutItem> mList;
	
	public ForeignCurrencyOutAdapter(Context context, List<ForeignCurrencyOutItem> list) {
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
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ForeignCurrencyOutItem mItem = mList.get(position);
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_foreign_currency_out, null);
			mHolder.txtFirst= (TextView)convertView.findViewById(R.id.txt_first);
			mHolder.txtFirstTail = (TextView)convertView.findViewById(R.id.txt_first_tail);
			mHolder.txtSecond = (TextView)convertView.findViewById(R.id.txt_second);
			mHolder.txtThird= (TextView)convertView.findViewById(R.id.txt_third);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		// transtime must be a compact date, then whitespace, then a time. "YYYYMMDD hh:mm:ss"
		// shows "DD/MM" and "hh:mm". The date token needs at least 8 characters, and the time
		// token at least 5. A missing time token leaves the time empty. When transtime is null
		// or empty, the time fields are cleared.
		String transferTime = mItem.transtime;
		mHolder.txtFirst.setText("");
		mHolder.txtFirstTail.setText("");
		if (transferTime!=null && transferTime.length()>0){
			String[] resultArray = transferTime.split("\\s+");
			if (resultArray!=null && resultArray.length>0){
				 String temp = resultArray[0].trim();
				 mHolder.txtFirst.setText(temp.substring(6, 8) + "/" + temp.substring(4, 6));
				 mHolder.txtFirstTail.setText(resultArray.length>1 ? resultArray[1].substring(0 , 5) : "");
			}
		}
		
		mHolder.txtSecond.setText(mItem.haibi);
		mHolder.txtThird.setText(mItem.reason);
		return convertView;
	}
	
	private class ViewHolder {
		public TextView txtFirst;
		public TextView txtFirstTail;
		public TextView txtSecond;
		public TextView txtThird;
	}

}
