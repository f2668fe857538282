package com.norredor.mobilehall.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A row of a TitlePopup: an icon, a title and the language it stands for.
 */
public class ActionItem {

    public Drawable mDrawable;
    public CharSequence mTitle;
    private String language;

    public ActionItem(Context context, CharSequence title, int drawableId, String language) {
        this.mTitle = title;
        this.mDrawable = context.getResources().getDrawable(drawableId);
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }
}
