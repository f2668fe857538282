package com.norredor.mobilehall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.norredor.mobilehall.R;

/**
 * The outcome mark of the result screens: checked shows the success mark, unchecked the failure
 * mark, beside the outcome's text. Only the screen sets it; a tap does not change it.
 */
public class ImageRadioButton extends RadioButton {

    public ImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(R.drawable.selector_result_mark);
    }

    @Override
    public void toggle() {
    }
}
