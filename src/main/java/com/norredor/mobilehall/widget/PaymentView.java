/*
 * Shows one payment option row, a name and an optional icon from layout payment_view, built from
 * constructor arguments or from the paymentview XML attributes. The inflated view is kept so that
 * setName can change the label later.
 */
package com.norredor.mobilehall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norredor.mobilehall.R;

public class PaymentView extends LinearLayout {

	private View view;

	public PaymentView(Context context, String name, int rowicon) {
		super(context);
		ininView(name, rowicon);
	}

	public PaymentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.paymentview);
		String name = typedArray.getString(0);
		// Name is attribute 0 and icon attribute 1; a missing icon yields -1.
		int rowicon = typedArray.getResourceId(1, -1);
		typedArray.recycle();
		ininView(name, rowicon);
	}

	private void ininView(String name, int rowicon) {
		// Inflated without a parent, then added as this layout's child.
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.payment_view, null);
		TextView nametv = (TextView) view.findViewById(R.id.payment_name);
		ImageView iconiv = (ImageView) view.findViewById(R.id.payment_rowicon);
		nametv.setText(name);
		// -1 hides the icon instead of loading a drawable.
		if (rowicon == -1) {
			iconiv.setVisibility(View.GONE);
		} else {
			iconiv.setImageDrawable(getResources().getDrawable(rowicon));
		}
		addView(view);
	}

	public void setName(String name) {
		TextView nametv = (TextView) view.findViewById(R.id.payment_name);
		nametv.setText(name);
	}
}
