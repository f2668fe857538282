/*
 * Shows app dialogs and a bottom password popup. The dialog methods share the static dlg. Each
 * dismisses a still-showing dialog, creates and shows a new AlertDialog, then swaps in its own
 * layout and wires the buttons, so only one of these dialogs is visible at a time. Confirm buttons
 * dismiss first and then call the optional DialogClickListener.
 */
package com.norredor.mobilehall.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norredor.mobilehall.R;
import com.norredor.mobilehall.widget.PasswordView;

public class CommonDialogView {
    /**
     * Click handlers read this field when they are clicked, not the dialog they were created with,
     * so they act on whichever dialog was shown last.
     */
    private static AlertDialog dlg;
    private DialogClickListener dialogClickListener;

    /**
     * Two-button form with the layout's default labels and plain-text content.
     */
    public static void show(Activity activity, final String content, final DialogClickListener dialogClickListener) {
        show(activity,content,dialogClickListener,true,false,"","");
    }

    /**
     * Single-button message whose confirm only closes the dialog.
     */
    public static void showMsg(Activity activity, final String msg){
        show(activity,msg, new DialogClickListener() {
            @Override
            public void doConfirm() {

            }
        },false,false,"","");
    }

    public static void showMsg(Activity activity, final String msg, final DialogClickListener dialogClickListener){
        show(activity,msg,dialogClickListener,false,false,"","");
    }

    /**
     * isChoice shows and wires the cancel button, and isHtmlContent renders content through
     * Html.fromHtml. An empty cancelText or confirmText keeps the layout's own label.
     */
    public static void show(final Activity activity, final String content, final DialogClickListener dialogClickListener,final boolean isChoice,final boolean isHtmlContent,
                            final String cancelText, final String confirmText) {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        dlg = new AlertDialog.Builder(activity).create();
        // show() comes before setContentView because AlertDialog builds its own content when first
        // shown, which would replace a layout set earlier.
        dlg.show();
        dlg.getWindow().setContentView(R.layout.dialog_style_1);
        dlg.getWindow().findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.doConfirm();
                }
            }
        });
        if(!TextUtils.isEmpty(confirmText)){
            Button button = (Button) dlg.getWindow().findViewById(R.id.btn_confirm);
            button.setText(confirmText);
        }

        if(!TextUtils.isEmpty(cancelText)){
            Button button = (Button) dlg.getWindow().findViewById(R.id.btn_cancel);
            button.setText(cancelText);
        }

        // Cancel only dismisses, without calling the listener. When isChoice is false, the cancel
        // button's visibility stays as the layout sets it.
        if(isChoice){
            dlg.getWindow().findViewById(R.id.btn_cancel).setVisibility(View.VISIBLE);
            dlg.getWindow().findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                }
            });
        }
                TextView content_tv = (TextView) dlg.getWindow().findViewById(R.id.content);
        if(isHtmlContent) {
            content_tv.setText(Html.fromHtml(content));
        } else {
            content_tv.setText(content);
        }
    }

    /**
     * Like show, but themed with R.style.dialog and using a fixed layout with no text to set. Only
     * confirm is wired.
     */
    public static void showLuckySuccess(Context activity, final DialogClickListener dialogClickListener) {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        dlg = new AlertDialog.Builder(activity, R.style.dialog).create();
        dlg.show();
        dlg.getWindow().setContentView(R.layout.dialog_style_2);
        dlg.getWindow().findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.doConfirm();
                }
            }
        });
    }

    public static void showLuckyFail(Context activity, final DialogClickListener dialogClickListener) {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        dlg = new AlertDialog.Builder(activity, R.style.dialog).create();
        dlg.show();
        dlg.getWindow().setContentView(R.layout.dialog_style_3);
        dlg.getWindow().findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.doConfirm();
                }
            }
        });

        // The close image dismisses without notifying the listener, unlike confirm.
        dlg.getWindow().findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
    }

    /**
     * Same pattern as showLuckyFail with another layout. isAlready relabels confirm and disables
     * it, so doConfirm cannot be triggered.
     */
    public static void showNightMeal(Context activity, final DialogClickListener dialogClickListener,boolean isAlready) {
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
        dlg = new AlertDialog.Builder(activity, R.style.dialog).create();
        dlg.show();
        dlg.getWindow().setContentView(R.layout.dialog_style_4);
        dlg.getWindow().findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                if (dialogClickListener != null) {
                    dialogClickListener.doConfirm();
                }
            }
        });

        dlg.getWindow().findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });

        if(isAlready){
            Button confirm = (Button) dlg.getWindow().findViewById(R.id.btn_confirm);
            confirm.setText(R.string.night_already);
            confirm.setEnabled(false);
        }
    }

    /**
     * Shows a full-width popup at the bottom of parent that holds a PasswordView. Both callbacks
     * dismiss the popup before forwarding to listener, so the caller's code runs with the popup
     * already closed.
     */
    public static void showPayDialog(Activity activity, View parent, PasswordView.PasswordListener listener) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_style_5, null);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup can take keyboard input for the password view.
        window.setFocusable(true);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        window.setBackgroundDrawable(dw);
        // 设置popWindow的显示和消失动画
        window.setAnimationStyle(R.style.popwindow_anim_style);
        // 在底部显示
        window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        // This wrapper replaces whatever listener the PasswordView had and is the only route from
        // the view to the caller.
        PasswordView view1 = (PasswordView)view.findViewById(R.id.pwd_view);
        view1.setListener(new PasswordView.PasswordListener() {
            @Override
            public void onPasswordChange(String password) {
                window.dismiss();
                listener.onPasswordChange(password);
            }

            @Override
            public void onCancel() {
                window.dismiss();
                listener.onCancel();
            }
        });
    }

    /**
     * Single callback, run after a confirm button has already dismissed its dialog.
     */
    public interface DialogClickListener {
        void doConfirm();
    }
}
