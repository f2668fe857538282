/*
 * Adapts PreOutCheckDetailItem records to the same item_check_detail layout used for incoming
 * records, one row per element. Recycled rows are reused through a ViewHolder stored as the view
 * tag. Each row shows the reformatted transfer time, the amount divided by 100, and the item's
 * subject.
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
import com.norredor.mobilehall.entity.PreOutCheckDetailItem;

import java.util.List;

public class PreOutCheckDetailAdapter extends BaseAdapter{
    private Context mContext;
    private List<PreOutCheckDetailItem> mList;
    public PreOutCheckDetailAdapter(Context context,List<PreOutCheckDetailItem> list){
    	mContext=context;
    	mList=list;
    }
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the list element.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PreOutCheckDetailItem mItem=mList.get(position);
		ViewHolder mHolder;
		if(convertView==null){
			mHolder=new ViewHolder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.item_check_detail, null);
			mHolder.txtFirst=(TextView)convertView.findViewById(R.id.txt_first);
			mHolder.txtFirstTail=(TextView)convertView.findViewById(R.id.txt_first_tail);
			mHolder.txtSecond=(TextView)convertView.findViewById(R.id.txt_second);
			mHolder.txtThird=(TextView)convertView.findViewById(R.id.txt_third);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder)convertView.getTag();
		}
		String dateStr=mItem.getTransferTime();
		if(dateStr!=null && dateStr.length()>0){
			String[] resultArray=dateStr.split("\\s+");
			if(resultArray!=null && resultArray.length>0){
				// The date token is trimmed, its first four characters are dropped and the next
				// two pairs are swapped: abcdefgh becomes efgh and is shown as gh/ef. It needs at
				// least eight characters, or substring throws.
				String temp=resultArray[0].trim();
				String targetString=temp.substring(4, temp.length());
				mHolder.txtFirst.setText(targetString.substring(2, 4)+"/"+targetString.substring(0,2));
				// The time token is cut to its first five characters and must have at least that
				// many; when the timestamp has no second token, the tail is cleared.
				mHolder.txtFirstTail.setText(resultArray.length>1 ? resultArray[1].substring(0,5) : "");
			}
		}
		if(mItem.getAmount()!=null && mItem.getAmount().length()>0){
			// The amount is parsed as a float and divided by 100, so 250 shows as 2.5 before
			// StringUtil.trimToStandard formats it. Non-numeric text makes Float.valueOf throw.
			mHolder.txtSecond.setText(StringUtil.trimToStandard(String.valueOf((Float.valueOf(mItem.getAmount())/100f))));
		}
		// The third column shows the transfer subject, where the incoming adapter shows the
		// identification.
		mHolder.txtThird.setText(mItem.getSubject());
		return convertView;
	}

	private class ViewHolder{
		public TextView txtFirst;
		public TextView txtSecond;
		public TextView txtThird;
		public TextView txtFirstTail;
	}
}
