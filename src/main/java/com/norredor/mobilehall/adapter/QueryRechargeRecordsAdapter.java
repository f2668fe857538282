/*
 * Shows recharge records as rows of trade date, trade time, remark and amount, converting the
 * amount from cents to a two-decimal string. getView splits getTradeTime on whitespace to fill the
 * first two text views. Row views are reused through a ViewHolder kept in each row's tag.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.QueryRechargeRecordsItem;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @Description: 充值记录列表adapter
 */
public class QueryRechargeRecordsAdapter extends BaseAdapter {

	private Context mContext;
	private List<QueryRechargeRecordsItem> mList;
	/**
	 * @Description: constructor
	 * @param context
	 * @param list
	 */
	public QueryRechargeRecordsAdapter(Context context, List<QueryRechargeRecordsItem> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, rather than the record. getView reads
		// the record from mList directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		QueryRechargeRecordsItem mItem = mList.get(position);
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_query_recharge_records, null);
			mHolder.txtFirst = (TextView) convertView.findViewById(R.id.txt_first);
			mHolder.txtFirstTail = (TextView) convertView.findViewById(R.id.txt_first_tail);
			mHolder.txtSecond   = (TextView) convertView.findViewById(R.id.txt_second);
			mHolder.txtThird    = (TextView) convertView.findViewById(R.id.txt_third);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// DateTime
		String dateTime = mItem.getTradeTime();
		// Both date views are cleared before filling, so a recycled row whose trade time is null
		// or empty shows nothing rather than the previous record's values.
		mHolder.txtFirst.setText("");
		mHolder.txtFirstTail.setText("");

		// 将yy-MM-dd HH:mm:dd格式的时间分离出为yy-MM-dd和HH:mm:dd
		if (null != dateTime && dateTime.length() > 0) {
			// When the date and time are separated by one or more spaces, as in a yyyy-MM-dd
			// HH:mm:ss value, element 0 is the date and element 1 the time.
			String[] resultArray = dateTime.split("\\s+");//正则，匹配多个空格的情况

			if (null != resultArray && resultArray.length > 0) {
				mHolder.txtFirst.setText(resultArray[0]);
				// A value with no whitespace fills only txtFirst and leaves txtFirstTail
				// empty.
				if (resultArray.length > 1) {
					mHolder.txtFirstTail.setText(resultArray[1]);
				}
			}
		}
		String remark = mItem.getRemark();
		mHolder.txtSecond.setText(remark);

		//将 分 转换为 元
		float f_inactMoney = Float.parseFloat(mItem.getAmount()) / 100;
		// getAmount is in cents, so 1999 prints as 19.99 and 5 as 0.05. A non-numeric amount makes
		// parseFloat throw NumberFormatException.
		DecimalFormat decimalFormat = new DecimalFormat("##0.00");
		String money = decimalFormat.format(f_inactMoney);

		mHolder.txtThird.setText(money);
		return convertView;
	}

	private class ViewHolder {
		public TextView txtFirst;
		public TextView txtFirstTail;
		public TextView txtSecond;
		public TextView txtThird;
	}

}
