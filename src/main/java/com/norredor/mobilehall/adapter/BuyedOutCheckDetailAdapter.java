package com.norredor.mobilehall.adapter;

import android.content.Context;

import com.norredor.mobilehall.entity.BuyedInCheckDetailItem;
import com.norredor.mobilehall.entity.BuyedOutCheckDetailItem;

import java.util.List;

/**
 * List rows for records of data given away, shown as the purchase records are.
 */
public class BuyedOutCheckDetailAdapter extends BuyedInCheckDetailAdapter {

	@SuppressWarnings("unchecked")
	public BuyedOutCheckDetailAdapter(Context c, List<BuyedOutCheckDetailItem> list) {
		// The list is shared, not copied: the fragment fills it and then notifies this adapter.
		super(c, (List<BuyedInCheckDetailItem>) (List<?>) list);
	}
}
