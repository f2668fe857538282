/*
 * Shows one row with a name, a description and an optional icon. The row is inflated from
 * view_rowview and filled from constructor arguments or from the rowview XML attributes. setName
 * relabels the row later through the kept view.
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

public class RowView extends LinearLayout {

	private View view;

	public RowView(Context context, String name, String desc, int rowicon) {
		super(context);
		ininView(name, desc, rowicon);
	}

	public RowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.rowview);
		// Attributes are read by index: 0 is the name, 2 the description and 1 the icon resource,
		// with -1 when the icon is absent.
		String name = typedArray.getString(0);
		String desc = typedArray.getString(2);
		int rowicon = typedArray.getResourceId(1, -1);
		typedArray.recycle();
		ininView(name, desc, rowicon);
	}

	private void ininView(String name, String desc, int rowicon) {
		// Inflated without a parent, so the layout's own root is added as the only child.
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_rowview,
				null);
		TextView nametv = (TextView) view.findViewById(R.id.rowview_name);
		nametv.setText(name);
		TextView desctv = (TextView) view.findViewById(R.id.rowview_desc);
		desctv.setText(desc);
		ImageView iconiv = (ImageView) view.findViewById(R.id.rowview_icon);
		// -1 hides the icon rather than loading a drawable.
		if (rowicon == -1) {
			iconiv.setVisibility(View.GONE);
		} else {
			iconiv.setImageDrawable(getResources().getDrawable(rowicon));
		}
		addView(view);
	}

	/**
	 * Relies on view being set by ininView, which both constructors call.
	 */
	public void setName(String name) {
		TextView nametv = (TextView) view.findViewById(R.id.rowview_name);
		nametv.setText(name);
	}
}
