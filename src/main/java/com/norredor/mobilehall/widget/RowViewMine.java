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

/**
 * Row of the "mine" tab holding an icon, a name and a value from view_rowview_mine.
 */
public class RowViewMine extends LinearLayout {

	private View view;

	public RowViewMine(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Styleable index 0 is the name and 1 the icon resource; a missing icon reads as -1.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.rowviewmine);
		String name = typedArray.getString(0);
		int rowicon = typedArray.getResourceId(1, -1);
		typedArray.recycle();
		view = LayoutInflater.from(getContext()).inflate(R.layout.view_rowview_mine, this, false);
		((TextView) view.findViewById(R.id.rowview_mine_name)).setText(name);
		ImageView iconiv = (ImageView) view.findViewById(R.id.rowview_mine_icon);
		if (rowicon == -1) {
			iconiv.setVisibility(View.GONE);
		} else {
			iconiv.setImageResource(rowicon);
		}
		addView(view);
	}

	public void setValue(String value) {
		((TextView) view.findViewById(R.id.rowview_mine_value)).setText(value);
	}
}
