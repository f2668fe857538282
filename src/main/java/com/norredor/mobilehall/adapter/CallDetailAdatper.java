/*
 * Binds call detail records into list rows with caller, date, callee, duration and cash, reusing
 * views through a holder kept in the view's tag. Each label's prefix or pattern comes from string
 * resources. The owner can swap the list through either of two accessor pairs on the same field.
 * It can also set a flag that shows an end-of-list footer under the last row.
 */
package com.norredor.mobilehall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.entity.CallDetail;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;

public class CallDetailAdatper extends BaseAdapter {

    /**
     * When true, the footer inside the last row is shown to mark that no more records will follow.
     */
    private boolean isNoMore = false;

    public ArrayList<CallDetail> getData() {
        return callDetails;
    }

    public void setData(ArrayList<CallDetail> data) {
        this.callDetails = data;
    }

    private Context mContext;
    private ArrayList<CallDetail> callDetails;

    public CallDetailAdatper(Context context,ArrayList<CallDetail> list) {
        mContext = context;
        callDetails = list;
    }



    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return callDetails != null ? callDetails.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return callDetails.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View converView, ViewGroup viewGroup) {
        ViewHolder holder;

        if(converView == null) {
            converView = LayoutInflater.from(mContext).inflate(R.layout.item_call_detail,null);
            holder = new ViewHolder();
            holder.caller = (TextView)converView.findViewById(R.id.call_detail_item_caller);
            holder.date = (TextView)converView.findViewById(R.id.call_detail_item_date);
            holder.called = (TextView)converView.findViewById(R.id.call_detail_item_called);
            holder.longTime = (TextView)converView.findViewById(R.id.call_detail_item_long);
            holder.cash = (TextView)converView.findViewById(R.id.call_detail_item_cash);
            holder.noMore = (ViewGroup) converView.findViewById(R.id.item_call_detail_no_more);
            converView.setTag(holder);
        }else {
            holder = (ViewHolder) converView.getTag();
        }

        CallDetail callDetail = (CallDetail) getItem(position);
        holder.caller.setText(mContext.getResources().getText(R.string.call_detail_caller)+callDetail.getCaller());
        holder.date.setText(mContext.getResources().getText(R.string.call_detail_date)+callDetail.getDate());
        holder.called.setText(mContext.getResources().getText(R.string.call_detail_called)+callDetail.getCalled());
        // The resource text is used as a MessageFormat pattern with the duration, as a string, as
        // its single argument.
        holder.longTime.setText(MessageFormat.format(mContext.getResources().getText(R.string.call_detail_long).toString(),""+callDetail.getDuration()));

        // Visibility is set on both branches because rows are recycled. Without the GONE branch, a
        // row reused from the last position would keep showing the footer.
        if(isNoMore&&position==callDetails.size()-1) {
            holder.noMore.setVisibility(View.VISIBLE);
        }else {
            holder.noMore.setVisibility(View.GONE);
        }

        try{
            // Cash is in hundredths, and "#.##" drops trailing zeros: "1234" becomes 12.34 and
            // "1230" becomes 12.3. Unparsable text clears the cash field.
            float cash = Float.parseFloat(callDetail.getCash())/100;
            DecimalFormat df = new DecimalFormat("#.##");
            holder.cash.setText(MessageFormat.format(mContext.getResources().getText(R.string.call_detail_cash).toString(),df.format(cash)));
        }catch (NumberFormatException e) {
            holder.cash.setText("");
            e.printStackTrace();
        }

        return converView;
    }

    /**
     * Reads and writes the same field as getData and setData. The adapter does not notify the list
     * itself after a swap.
     */
    public ArrayList<CallDetail> getCallDetails() {
        return callDetails;
    }

    public void setCallDetails(ArrayList<CallDetail> callDetails) {
        this.callDetails = callDetails;
    }

    public boolean isNoMore() {
        return isNoMore;
    }

    public void setNoMore(boolean isNoMore) {
        this.isNoMore = isNoMore;
    }

    /**
     * Caches each row's child views so that recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView caller;
        TextView date;
        TextView called;
        TextView longTime;
        TextView cash;
        ViewGroup noMore;
    }
}
