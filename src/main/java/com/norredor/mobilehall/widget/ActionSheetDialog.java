package com.norredor.mobilehall.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norredor.mobilehall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet of choices at the bottom of the screen with a cancel button under them.
 */
public class ActionSheetDialog {

    public interface MenuListener {
        void onItemSelected(int position, String item);

        void onCancel();
    }

    private final Activity mActivity;
    private final List<String> mItems = new ArrayList<>();
    private MenuListener mListener;

    public ActionSheetDialog(Activity activity) {
        mActivity = activity;
    }

    public void addMenuItem(String item) {
        mItems.add(item);
    }

    public void setMenuListener(MenuListener listener) {
        mListener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(mActivity, R.style.NoBorderNoTitleDialogTheme);
        LinearLayout sheet = new LinearLayout(mActivity);
        sheet.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < mItems.size(); i++) {
            final int position = i;
            sheet.addView(button(mItems.get(i), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.onItemSelected(position, mItems.get(position));
                    }
                }
            }));
        }
        sheet.addView(button(mActivity.getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        }));
        dialog.setContentView(sheet);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(mActivity);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }
}
