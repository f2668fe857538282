package com.norredor.mobilehall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norredor.mobilehall.R;

/**
 * A row of amounts (R.array.num_select_amounts) of which the user picks one; the listener hears
 * the amount picked.
 */
public class NumSelectView extends RadioGroup {

    public interface NumSelectListener {
        void onSelect(String number);
    }

    private NumSelectListener mListener;

    public NumSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (final String amount : getResources().getStringArray(R.array.num_select_amounts)) {
            RadioButton button = new RadioButton(context);
            button.setId(View.generateViewId());
            button.setText(amount);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelect(amount);
                    }
                }
            });
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setNumSelectListener(NumSelectListener listener) {
        mListener = listener;
    }
}
