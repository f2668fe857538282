/*
 * Shows DonateHaibiItem rows whose checkboxes may be ticked in any combination. The item list, the
 * selection map, the object map and the selected values are static, so every instance and the
 * static getters share them. A new adapter replaces the list and the selection for all of them.
 * Each change sums the selected haibi strings as whole numbers and sends the total to the Handler
 * as message 1 under the key "stringlist". getObjList turns the selection into DonateHaibi
 * objects.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.DonateHaibi;
import com.norredor.mobilehall.entity.DonateHaibiItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DonateHaibiAdapter extends BaseAdapter{
	
	private Context mContext;
	private static List<DonateHaibiItem> mList;
	private static HashMap<Integer,Boolean> isSelected;
	private static Map<Integer, DonateHaibi> objList = new HashMap<Integer, DonateHaibi>();
	private static HashMap<Integer, String> stringlist = new HashMap<Integer, String>();
	private Handler handler;
	private int sum;
	private DonateHaibi mDonateHaibi;
	
	public DonateHaibiAdapter(Context context, List<DonateHaibiItem> list, Handler handler) {
		super();
		mContext = context;
		DonateHaibiAdapter.mList = list;
		this.handler = handler;
		// Assigned here, so constructing an adapter discards any earlier selection.
		DonateHaibiAdapter.isSelected = new HashMap<Integer,Boolean>();
		this.init();
	}
	
	/**
	 * Every position needs an entry, because getView and getObjList unbox these values and a
	 * missing key throws NullPointerException.
	 */
	private void init(){
		for(int i = 0; i < mList.size(); i++){
			getIsSelected().put(i, false);
		}
		stringlist.clear();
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
		DonateHaibiItem mItem = mList.get(position);
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_donate_haibi, null);
			mHolder.chckBox = (CheckBox)convertView.findViewById(R.id.chck_box);
			mHolder.tvHaibi= (TextView)convertView.findViewById(R.id.tv_haibi);
			mHolder.tvDate = (TextView)convertView.findViewById(R.id.tv_date);
			mHolder.tvAmount = (TextView)convertView.findViewById(R.id.tv_amount);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		mHolder.tvHaibi.setText(mItem.haibi);
		mHolder.tvDate.setText(mItem.endDate);
		mHolder.tvAmount.setText(mItem.restDay);
		mHolder.chckBox.setTag(mItem.haibi);
		
		mHolder.chckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sum = 0;
				if (isChecked){
					getIsSelected().put(position, isChecked);
					String mAmount = mList.get(position).haibi;
					stringlist.put(position, mList.get(position).haibi);
				}else{
					getIsSelected().put(position, false);
					if (stringlist.containsKey(position)) {
						stringlist.remove(position);
					}
				}
				
				// Sum of all selected values: "20" and "30" give 50. A value that is not an
				// integer string makes Long.parseLong throw NumberFormatException.
				Iterator<String> it = stringlist.values().iterator();
				while (it.hasNext()) {
					Object data = it.next();
					sum += Long.parseLong((String) data);
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putInt("stringlist", sum);
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
			}
		});
		// Runs after the new listener is attached, so restoring a recycled checkbox fires this
		// row's listener, and only when the state changes.
		mHolder.chckBox.setChecked(getIsSelected().get(position));
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Only the object map is cleared. The selection and the selected values survive, and
		// getObjList rebuilds the map on its next call.
		objList.clear();
		super.notifyDataSetChanged();
	}
	
	private class ViewHolder {
		public CheckBox chckBox;
		public TextView tvHaibi;
		public TextView tvDate;
		public TextView tvAmount;
	}

	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		DonateHaibiAdapter.isSelected = isSelected;
	}
	
		/**
		 * Updates the shared map in place. A selected position gets a new DonateHaibi that carries
		 * the item's id and haibi under the same index, and an unselected position is removed.
		 */
		public static Map<Integer, DonateHaibi> getObjList() {
			for(int i=0;i<mList.size();i++){
				if(getIsSelected().get(i)){
					DonateHaibi mDonateHaibi=new DonateHaibi();
					mDonateHaibi.id=mList.get(i).id;
					mDonateHaibi.haibi=mList.get(i).haibi;
					objList.put(i, mDonateHaibi);
				}else{
					objList.remove(i);
				}
			}
			return objList;
		}
	
	public static HashMap<Integer, String> getStringlist() {
		return stringlist;
	}
	
	
}
