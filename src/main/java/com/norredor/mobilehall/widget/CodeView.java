package com.norredor.mobilehall.widget;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Entry of the verification code that the SMS brings (up to six digits).
 */
public class CodeView extends EditText {

    private static final int CODE_LENGTH = 6;

    public CodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
    }

    /** The code as typed, without surrounding spaces. */
    public String getVerificationCode() {
        return getText().toString().trim();
    }
}
