/*
 * Shows FlowDetail rows, each with a labelled date and a formatted data line. When the no-more
 * flag is set, a footer marks the end of the list on the last row. The caller swaps the list and
 * the flag through setters, and neither setter refreshes the view, so notifyDataSetChanged has to
 * follow.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.FlowDetail;

import java.text.MessageFormat;
import java.util.ArrayList;

public class FlowDetailAdapter extends BaseAdapter {

    private ArrayList<FlowDetail> flowDetails;
    private Context mContext;
    private boolean isNoMore;

    public FlowDetailAdapter(Context ctx, ArrayList<FlowDetail> flowDetails) {
        mContext = ctx;
        this.flowDetails = flowDetails;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return flowDetails != null ? flowDetails.size() : 0;
    }

    /**
     * Unlike the other adapters here, this returns the FlowDetail itself, and getView relies on
     * that when it casts the result.
     */
    @Override
    public Object getItem(int i) {
        return flowDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_flow_detail, null);
            holder = new ViewHolder();
            holder.date = (TextView) convertView.findViewById(R.id.flow_detail_item_date);
            holder.data = (TextView) convertView.findViewById(R.id.flow_detail_item_data);
            holder.noMore = (ViewGroup) convertView.findViewById(R.id.item_flow_detail_no_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FlowDetail flow = (FlowDetail) getItem(position);

        holder.date.setText(mContext.getResources().getText(R.string.flow_detail_date) +
                flow.getDate());
        // The string resource is a MessageFormat pattern, and getData() is passed as its argument
        // 0.
        holder.data.setText(MessageFormat.format(mContext.getResources().getText(R.string.flow_detail_data).toString(), flow.getData()));
        // The footer is hidden on every other row, because a recycled view may still show it from
        // when it was the last row.
        if (isNoMore && position == flowDetails.size() - 1) {
            holder.noMore.setVisibility(View.VISIBLE);
        } else {
            holder.noMore.setVisibility(View.GONE);
        }

        return convertView;
    }

    public ArrayList<FlowDetail> getData() {
        return flowDetails;
    }

    public void setData(ArrayList<FlowDetail> flowDetails) {
        this.flowDetails = flowDetails;
    }

    public boolean isNoMore() {
        return isNoMore;
    }

    public void setNoMore(boolean isNoMore) {
        this.isNoMore = isNoMore;
    }

    private class ViewHolder {
        TextView date;
        TextView data;
        ViewGroup noMore;
    }
}
