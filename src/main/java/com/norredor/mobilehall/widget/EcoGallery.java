package com.norredor.mobilehall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.norredor.mobilehall.R;

/**
 * A horizontal strip of gallery items: the selected item in the middle and its neighbours beside
 * it. A fling moves the selection by one; a tap on an item clicks it.
 */
public class EcoGallery extends EcoGalleryAdapterView<SpinnerAdapter> {

    private SpinnerAdapter mAdapter;
    private int mSelected;
    private final int mSpacing;
    private final GestureDetector mGestures;

    public EcoGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (8 * getResources().getDisplayMetrics().density);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        return performItemClick(child, (Integer) child.getTag(R.id.gallery_position));
                    }
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (mAdapter != null && mAdapter.getCount() > 0) {
                    setSelection(Math.max(0, Math.min(mAdapter.getCount() - 1, mSelected + (velocityX < 0 ? 1 : -1))));
                }
                return true;
            }
        });
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        mAdapter = adapter;
        mSelected = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (((Integer) getChildAt(i).getTag(R.id.gallery_position)) == mSelected) {
                return getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public void setSelection(int position) {
        mSelected = position;
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
            View item = measured(mSelected, width, heightMeasureSpec);
            height = item.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
    }

    private View measured(int position, int width, int heightMeasureSpec) {
        View item = mAdapter.getView(position, null, this);
        if (item.getLayoutParams() == null) {
            item.setLayoutParams(generateDefaultLayoutParams());
        }
        item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                        ? MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        item.setTag(R.id.gallery_position, position);
        return item;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        removeAllViewsInLayout();
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return;
        }
        int width = r - l;
        int heightSpec = MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY);
        View selected = measured(mSelected, width, heightSpec);
        int left = (width - selected.getMeasuredWidth()) / 2;
        place(selected, left);
        int x = left;
        for (int p = mSelected - 1; p >= 0 && x > 0; p--) {
            View item = measured(p, width, heightSpec);
            x -= item.getMeasuredWidth() + mSpacing;
            place(item, x);
        }
        x = left + selected.getMeasuredWidth() + mSpacing;
        for (int p = mSelected + 1; p < mAdapter.getCount() && x < width; p++) {
            View item = measured(p, width, heightSpec);
            place(item, x);
            x += item.getMeasuredWidth() + mSpacing;
        }
    }

    private void place(View item, int left) {
        addViewInLayout(item, -1, item.getLayoutParams(), true);
        item.layout(left, getPaddingTop(), left + item.getMeasuredWidth(), getPaddingTop() + item.getMeasuredHeight());
    }
}
