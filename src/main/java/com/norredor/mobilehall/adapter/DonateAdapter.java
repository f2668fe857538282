/*
 * Shows DonateItem rows with checkboxes and keeps the checked rows as a run that starts at
 * position 0. A position-to-checked map records the selection. A second map holds the balance
 * strings of checked rows that are not already donated. Each checkbox change updates both maps,
 * sums those balances as doubles and sends the total to the Handler as message 1 under the key
 * "stringlist". notifyDataSetChanged rebuilds both maps from the list, so user choices are reset
 * before the rows redraw.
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
import com.norredor.mobilehall.entity.DonateItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DonateAdapter extends BaseAdapter{
	
	private Context mContext;
	private List<DonateItem> mList;
	private Handler handler;
	private double sum;
	/**
	 * Keyed by position. getStringlist hands out this same map, so callers see later changes.
	 */
	private HashMap<Integer, String> stringlist = new HashMap<Integer, String>();
	private HashMap<Integer, Boolean> state;
	private CompoundButton.OnCheckedChangeListener mListener;
	
	public DonateAdapter(Context context, List<DonateItem> list, Handler handler) {
		super();
		mContext = context;
		this.mList = list;
		this.handler = handler;
		this.init();
	}
	
	
	public HashMap<Integer, String> getStringlist() {
		return stringlist;
	}
	
	/**
	 * Position 0 starts checked, and every other row starts checked only if it is already donated.
	 * Only position 0's balance is recorded at start, and only when it is not donated.
	 */
	private void init(){
		state = new HashMap<Integer,Boolean>();
		stringlist.clear();
		for(int i = 0; i < mList.size(); i++){
			if (i == 0) {
				state.put(i, true);
				if (!mList.get(i).isDonate()) {
					stringlist.put(i, mList.get(i).getBalance());
				}
			} else {
				if (mList.get(i).isDonate()) {
					state.put(i, true);
				} else {
					state.put(i, false);
				}
			}
		}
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
		final DonateItem mItem = mList.get(position);
		ViewHolder mHolder = null;
		// Donated rows make their checkbox unclickable, and nothing here sets it back. So when the
		// current row is not donated, a recycled view from such a row is replaced by a fresh
		// inflation.
		if (convertView == null || (!mItem.isDonate() && !((ViewHolder)convertView.getTag()).chckBox.isClickable())) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_donate, null);
			mHolder.chckBox = (CheckBox)convertView.findViewById(R.id.chck_box);
			mHolder.txtFlux = (TextView)convertView.findViewById(R.id.txt_flux);
			mHolder.txtDate = (TextView)convertView.findViewById(R.id.txt_date);
			mHolder.txtAmount = (TextView)convertView.findViewById(R.id.txt_amount);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder)convertView.getTag();
		}
		
		mHolder.txtFlux.setText(mItem.getBalance() + "MB");
		mHolder.txtDate.setText(mItem.getEffDate());
		mHolder.txtAmount.setText(mItem.getStay());
		mHolder.chckBox.setTag(mItem.getBalance());
		
		if (mItem.isDonate()) {
			mHolder.chckBox.setClickable(false);
			mHolder.chckBox.setButtonDrawable(R.mipmap.chck_box_unabled);
		}
		// Attached before setChecked below, so setChecked fires this row's listener and not a
		// recycled row's old one, and only when the checked state actually changes.
		mHolder.chckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				sum = 0;
				// Checking is refused when the row above is unchecked, and unchecking is refused
				// when the row below is checked, which keeps the checked rows a prefix. The
				// reverting setChecked fires this listener again with the opposite value.
				if (isChecked) {
					if (position > 0) {
						if (state.get(position-1).equals(false)) {
							buttonView.setChecked(false);
							return ;
						}
					}
				} else {
					if (position < state.size() -1) {
						if(state.get(position+1).equals(true)){
							buttonView.setChecked(true);
							return ;
						}
					}
				}
				if (isChecked) {
					state.put(position, isChecked);
					if (!mItem.isDonate()) {
						
						stringlist.put(position, mList.get(position).getBalance());
					}
				} else {
					state.put(position, false);
					if (stringlist.containsKey(position)) {
						stringlist.remove(position);
					}
				}
				
				// Recomputed from scratch each time: balances "100" and "50.5" give 150.5. Each
				// balance must parse as a double.
				Iterator<String> it = stringlist.values().iterator();
				while (it.hasNext()) {
					Object data = it.next();
					sum += Double.parseDouble((String) data);
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putDouble("stringlist", sum);
				message.setData(bundle);
				message.what = 1;
				handler.sendMessage(message);
			}
		});
		if (state != null && state.containsKey(position)) {
			mHolder.chckBox.setChecked(state.get(position));
		} else {
			mHolder.chckBox.setChecked(false);
		}
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		init();
		super.notifyDataSetChanged();
	}
	
	private class ViewHolder {
		public CheckBox chckBox;
		public TextView txtFlux;
		public TextView txtDate;
		public TextView txtAmount;
	}

}
