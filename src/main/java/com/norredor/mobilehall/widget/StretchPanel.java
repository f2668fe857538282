package com.norredor.mobilehall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel of two views: the first always shows, the second (the stretch view) opens and closes
 * when the view handed to setHandleClikeEventOnThis is tapped. It starts closed.
 */
public class StretchPanel extends LinearLayout {

    public interface StretchListener {
        void isStretch(boolean isOpen);
    }

    private StretchListener mListener;

    public StretchPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getStretchView().setVisibility(View.GONE);
    }

    public View getContentView() {
        return getChildAt(0);
    }

    public View getStretchView() {
        return getChildAt(1);
    }

    public void setHandleClikeEventOnThis(View handle) {
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean open = getStretchView().getVisibility() != View.VISIBLE;
                getStretchView().setVisibility(open ? View.VISIBLE : View.GONE);
                if (mListener != null) {
                    mListener.isStretch(open);
                }
            }
        });
    }

    public void setStretchListener(StretchListener listener) {
        mListener = listener;
    }
}
