package com.norredor.mobilehall.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with moving water up to a level (0 to 1), with the remaining data written
 * in its middle.
 */
public class WaterWaveView extends View {

    private static final long FRAME_MS = 50;

    private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private float mWaterLevel;
    private float mPhase;
    private String mFlowNum = "";
    private boolean mWaving;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            mPhase += 0.2f;
            invalidate();
            if (mWaving) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWaterPaint.setColor(Color.rgb(0x29, 0x8d, 0xe8));
        mRingPaint.setColor(Color.rgb(0x15, 0x65, 0xc0));
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setFlowNum(String flowNum) {
        mFlowNum = flowNum == null ? "" : flowNum;
        invalidate();
    }

    public void setmWaterLevel(float level) {
        mWaterLevel = Math.max(0f, Math.min(1f, level));
        invalidate();
    }

    public void startWave() {
        if (!mWaving) {
            mWaving = true;
            post(mFrame);
        }
    }

    public void stopWave() {
        mWaving = false;
        removeCallbacks(mFrame);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float radius = size / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.save();
        Path circle = new Path();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.clipPath(circle);
        float surface = cy + radius - size * mWaterLevel;
        float amplitude = size / 30f;
        mPath.reset();
        mPath.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 4) {
            mPath.lineTo(x, surface + amplitude * (float) Math.sin(x / size * 4 * Math.PI + mPhase));
        }
        mPath.lineTo(cx + radius, cy + radius);
        mPath.close();
        canvas.drawPath(mPath, mWaterPaint);
        canvas.restore();
        canvas.drawCircle(cx, cy, radius - mRingPaint.getStrokeWidth() / 2, mRingPaint);
        canvas.drawText(mFlowNum, cx, cy - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopWave();
        super.onDetachedFromWindow();
    }
}
