/*
 * Compound button view that inflates a layout holding one image and two captions into this
 * LinearLayout. When XML attributes are given it fills those children from the imageButton
 * styleable. The getters expose the child views so callers can change them, and setID keeps a
 * one-time numeric id separate from View's own id.
 */
package com.norredor.mobilehall.app.recommend.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norredor.mobilehall.R;

public class ViewButtonChannel extends LinearLayout
{

    /**
     * -1 marks it as unset; setID only accepts a value while it still holds -1.
     */
    private int       mID          = -1;

    private ImageView mImage       = null;
    private TextView  mCaptionCN   = null;
    private TextView  mCaptionEN   = null;

    public ViewButtonChannel(Context context)
    {
        super(context);
        this.initView(context, null);
    }

    public ViewButtonChannel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.initView(context, attrs);
    }

    public ViewButtonChannel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.initView(context, attrs);
    }

    /**
     * With a null context nothing is inflated, and the image and caption fields stay null.
     */
    private void initView(Context context, AttributeSet attrs)
    {
        if (null != context)
        {
            LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is true, so the returned view is this layout, and the lookups below
            // search the children just added.
            View view = inflater.inflate(R.layout.button_recommend_channel, this, true);

            mImage = (ImageView) view.findViewById(R.id.image_btn);
            mCaptionCN = (TextView) view.findViewById(R.id.text_chinese);
            mCaptionEN = (TextView) view.findViewById(R.id.text_english);

            if (null != attrs)
            {
                // Attributes are read by position, so these indices depend on the attribute order
                // declared for the imageButton styleable.
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.imageButton);

                // The -1 default means the attribute is absent, and the layout's own image is
                // kept.
                int resourceId = typedArray.getResourceId(0, -1);
                if (-1 != resourceId)
                {
                    mImage.setImageResource(resourceId);
                }

                // A missing or empty caption leaves the layout's text in place.
                String captionCN = typedArray.getString(2);
                if (!TextUtils.isEmpty(captionCN))
                {
                    mCaptionCN.setText(captionCN);
                }

                String captionEN = typedArray.getString(3);
                if (!TextUtils.isEmpty(captionEN))
                {
                    mCaptionEN.setText(captionEN);
                }

                // The array goes back to the shared pool, so this must follow the last read.
                typedArray.recycle();
            }
        }
    }

    public ImageView getImage()
    {
        return mImage;
    }

    public TextView getChinese()
    {
        return mCaptionCN;
    }

    public TextView getEnglish()
    {
        return mCaptionEN;
    }

    /**
     * Only the first value sticks; setID(3) then setID(5) leaves 3, and setID(-1) keeps it unset.
     */
    public void setID(int id)
    {
        if (-1 == mID)
        {
            mID = id;
        }
    }

    public int getID()
    {
        return mID;
    }

}
