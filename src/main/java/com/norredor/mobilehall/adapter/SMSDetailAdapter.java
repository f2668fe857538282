/*
 * Lists SMS detail records with the called number, start time and a cash amount, and can show a
 * "no more" block inside the last row. setData swaps the list and setNoMore switches the block.
 * Both only change fields that getView reads at the next bind, so the list view shows the change
 * after notifyDataSetChanged. Row views are reused through a ViewHolder kept in each row's tag.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.SMSDetail;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

public class SMSDetailAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<SMSDetail> smsDetails;
    /**
     * When true, the last position shows the noMore group and every other row hides it.
     */
    private boolean isNoMore;
    
    public SMSDetailAdapter(Context context, ArrayList<SMSDetail> list) {
        this.mContext = context;
        this.smsDetails = list;
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows, so the list view asks getView for none.
        return smsDetails != null ? smsDetails.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return smsDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_sms_detail, null);
            holder = new ViewHolder();
            holder.called = (TextView) view
                    .findViewById(R.id.sms_detail_item_called);
            holder.date = (TextView) view.findViewById(R.id.sms_detail_item_date);
            holder.cash = (TextView) view.findViewById(R.id.sms_detail_item_cash);
            holder.noMore = (ViewGroup) view.findViewById(R.id.item_sms_detail_no_more);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        SMSDetail detail = (SMSDetail) getItem(position);
        // Each label is the string resource text followed directly by the value, with no separator
        // added here.
        holder.called.setText(mContext.getResources().getText(R.string.sms_detail_called)+detail.getCalled());
        holder.date.setText(mContext.getResources().getText(R.string.sms_detail_date)+detail.getStartTime());
        if (isNoMore && position == smsDetails.size() - 1) {
            holder.noMore.setVisibility(View.VISIBLE);
        }
        else {
            // Reset on every other row, so a recycled view that showed the block as the last row
            // stops showing it once bound to another position.
            holder.noMore.setVisibility(View.GONE);
        }
        // Cash is in cents. "#.##" drops trailing zeros, so "150" shows as "1.5" and "100" as "1".
        // A non-numeric value is logged and the cash text is cleared.
        try {
            float cash = Float.parseFloat(detail.getCash()) / 100;
            DecimalFormat decimalFormat = new DecimalFormat("#.##");
            // The sms_detail_cash text is used as a MessageFormat pattern, and the formatted
            // amount is its argument 0.
            holder.cash.setText(MessageFormat.format(mContext.getResources().getText(R.string.sms_detail_cash).toString(), decimalFormat.format(cash)));
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
            holder.cash.setText("");
        }
        return view;
    }
    private class ViewHolder {
        TextView called;//对方手机号码
        TextView date;
        TextView cash;
        ViewGroup noMore;
        
    }
    
    public ArrayList<SMSDetail> getData() {
        return this.smsDetails;
    }
    /**
     * Replaces only the reference, and the adapter keeps no copy, so later changes to the passed
     * list show at the next bind.
     */
    public void setData(ArrayList<SMSDetail> list) {
        this.smsDetails = list;
    }

    public boolean isNoMore() {
        return isNoMore;
    }

    public void setNoMore(boolean isNoMore) {
        this.isNoMore = isNoMore;
    }


}
