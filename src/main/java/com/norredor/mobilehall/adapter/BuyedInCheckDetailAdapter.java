/*
 * Binds trade records into four-field rows, reusing views through a holder kept in the view's tag.
 * The trade time is split into a leading part and a tail, the amount is scaled down by a hundred
 * and tidied by a shared string helper, and the remark is shown as is.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnotro.common.util.StringUtil;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.BuyedInCheckDetailItem;

import java.util.List;

public class BuyedInCheckDetailAdapter extends BaseAdapter {
	private List<BuyedInCheckDetailItem> mList;
	private Context mContext;

	public BuyedInCheckDetailAdapter(Context c, List<BuyedInCheckDetailItem> list) {
		this.mContext = c;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		BuyedInCheckDetailItem mItem = mList.get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_check_detail, null);
			mHolder = new ViewHolder();
			mHolder.txtFirst = (TextView) convertView.findViewById(R.id.txt_first);
			mHolder.txtFirstTail = (TextView) convertView.findViewById(R.id.txt_first_tail);
			mHolder.txtSecond = (TextView) convertView.findViewById(R.id.txt_second);
			mHolder.txtThird = (TextView) convertView.findViewById(R.id.txt_third);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		String time = mItem.getTradeTime();
		if (null != time && time.length() > 0) {
			// Splitting on runs of whitespace turns "A  B" into ["A", "B"]. A time without
			// whitespace fills only the first field and blanks the tail. Extra parts beyond the
			// second are ignored.
			String timeStr[] = time.split("\\s+");
			if (null != timeStr && timeStr.length > 0) {
				mHolder.txtFirst.setText(timeStr[0]);
				if (timeStr.length > 1) {
					mHolder.txtFirstTail.setText(timeStr[1]);
				} else {
					mHolder.txtFirstTail.setText("");
				}
			}
		}

		if (null != mItem.getAmount() && mItem.getAmount().length() > 0) {
			// The amount is in hundredths, so "1250" becomes 12.5 before formatting. Text that is
			// not a number makes Float.valueOf throw.
			String amount = StringUtil.trimToStandard(String.valueOf(Float.valueOf(mItem.getAmount()) / 100));
			mHolder.txtSecond.setText(amount);
		} else {
			mHolder.txtSecond.setText("");
		}

		mHolder.txtThird.setText(mItem.getRemark());
		return convertView;
	}

	private class ViewHolder {
		public TextView txtFirst, txtFirstTail, txtSecond, txtThird;
	}

}
