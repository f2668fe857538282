package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.DisportAdvert;

import java.util.List;

/**
 * Items of the home screen's gallery strip. The strip goes round without end: positions run far
 * past the list and wrap onto it.
 */
public class HomeContentAdapter extends BaseAdapter {

	private Context mContext;
	private List<DisportAdvert> mList;

	public HomeContentAdapter(Context context, List<DisportAdvert> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position % mList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_content, parent, false);
			mHolder = new ViewHolder();
			mHolder.imgContent = (ImageView) convertView.findViewById(R.id.img_content);
			mHolder.txtTitle = (TextView) convertView.findViewById(R.id.txt_title);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		DisportAdvert mItem = (DisportAdvert) getItem(position);
		mHolder.txtTitle.setText(mItem.getTitle());
		ImageLoader.getInstance().displayImage(mItem.getImageUrl(), mHolder.imgContent);
		return convertView;
	}

	private class ViewHolder {
		public ImageView imgContent;
		public TextView txtTitle;
	}
}
