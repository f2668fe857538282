/*
 * Static helpers that inflate a layout resource into a PopupWindow, show it at a chosen place and
 * return a PopView holding both the window and the inflated root. Callers look up child views
 * through PopView.view and close the window with closePop. Every variant makes the window
 * focusable and outside-touchable with a background set, so a tap outside dismisses it.
 */
package com.norredor.mobilehall.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.norredor.mobilehall.R;

public class PopupWindowUtil {

	/**
	 * Pairs the window with its inflated content so that callers can reach both from one return
	 * value.
	 */
	public static class PopView {
		public PopupWindow popupwindow;
		public View view;
	}

	/**
	 * Drops down under anchor, sized to its content.
	 */
	public static PopView showPopupWindow(Context context, int id, View anchor) {
		View view = View.inflate(context, id, null);
		PopupWindow popupwindow = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		popupwindow.showAsDropDown(anchor);
		PopView pv = new PopView();
		pv.view = view;
		pv.popupwindow = popupwindow;
		return pv;
	}
	
	/**
	 * Same as the drop-down above, but sized by the given width and height, which may be pixels or
	 * LayoutParams constants.
	 */
	public static PopView showPopupWindow(Context context, int id, View anchor,int width,int height) {
		View view = View.inflate(context, id, null);
		PopupWindow popupwindow = new PopupWindow(view,
				width, height);
		popupwindow.setBackgroundDrawable(new BitmapDrawable());
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		popupwindow.showAsDropDown(anchor);
		PopView pv = new PopView();
		pv.view = view;
		pv.popupwindow = popupwindow;
		return pv;
	}

	/**
	 * Full width at the bottom of parent's window, over a translucent dark background, with the
	 * bottom-bar animation.
	 */
	public static PopView showPopupWindowButtom(Context context, int id,
			View parent) {
		View view = View.inflate(context, id, null);
		PopupWindow popupwindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		popupwindow.setBackgroundDrawable(dw);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		popupwindow.setAnimationStyle(R.style.anim_menu_bottombar);
		popupwindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		PopView pv = new PopView();
		pv.view = view;
		pv.popupwindow = popupwindow;
		return pv;
	}

	/**
	 * Fills parent's window and is centred there, with a fully transparent background.
	 */
	public static PopView showPopupWindowCenter(Context context, int id,
			View parent) {
		View view = View.inflate(context, id, null);
		PopupWindow popupwindow = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupwindow.setBackgroundDrawable(dw);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		popupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		PopView pv = new PopView();
		pv.view = view;
		pv.popupwindow = popupwindow;
		return pv;
	}

	/**
	 * Content-sized and placed yoff pixels down from the top-left, since NO_GRAVITY measures
	 * offsets from that corner.
	 */
	public static PopView showPopupWindowAnyWhere(Context context, int id,
			View parent, int yoff) {
		View view = View.inflate(context, id, null);
		PopupWindow popupwindow = new PopupWindow(view,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0x66000000);
		popupwindow.setBackgroundDrawable(dw);
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		popupwindow.setAnimationStyle(R.style.anim_menu_bar);
		popupwindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, yoff);
		PopView pv = new PopView();
		pv.view = view;
		pv.popupwindow = popupwindow;
		return pv;
	}

	/**
	 * Ignores a null window or one that is already hidden.
	 */
	public static void closePop(PopupWindow popupwindow) {
		if (popupwindow != null && popupwindow.isShowing()) {
			popupwindow.dismiss();
		}
	}
}
