package com.norredor.mobilehall.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norredor.mobilehall.R;

/**
 * Builds and shows the app's dialogs; one factory holds one dialog, which dismissDialog closes.
 */
public class DialogFactory {

    private Dialog mDialog;

    /** Shows {@code view} as a dialog in the given theme. */
    public Dialog getDialog(Context context, int themeResId, View view, boolean cancelable) {
        mDialog = new Dialog(context, themeResId);
        mDialog.setContentView(view);
        mDialog.setCancelable(cancelable);
        mDialog.show();
        return mDialog;
    }

    /**
     * The offer of a new version: its title and what is new, a "do not remind me" box shown with
     * {@code checkVisibility}, and the download and cancel buttons.
     */
    public Dialog getUpdateDialog(Context context, int checkVisibility, String title, String content,
                                  CompoundButton.OnCheckedChangeListener checkListener,
                                  View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_content)).setText(content);
        CheckBox check = (CheckBox) view.findViewById(R.id.dialog_check);
        check.setVisibility(checkVisibility);
        check.setOnCheckedChangeListener(checkListener);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(confirmListener);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(cancelListener);
        return getDialog(context, R.style.NoBorderNoTitleDialogTheme, view, false);
    }

    /** A list of choices, centred, with a cancel button. */
    public Dialog getListViewDialog(Context context, String title, String cancel, String[] datas,
                                    AdapterView.OnItemClickListener listener) {
        return listDialog(context, title, cancel, datas, listener, R.layout.item_dialog_list);
    }

    /** A list of choices aligned to the left (for long texts such as questions), with a cancel button. */
    public Dialog getListViewLeftDialog(Context context, String title, String cancel, String[] datas,
                                        AdapterView.OnItemClickListener listener) {
        return listDialog(context, title, cancel, datas, listener, R.layout.item_dialog_list_left);
    }

    private Dialog listDialog(Context context, String title, String cancel, String[] datas,
                              AdapterView.OnItemClickListener listener, int itemLayout) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_list, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ListView list = (ListView) view.findViewById(R.id.dialog_list);
        list.setAdapter(new ArrayAdapter<>(context, itemLayout, datas));
        list.setOnItemClickListener(listener);
        Button cancelButton = (Button) view.findViewById(R.id.dialog_cancel);
        cancelButton.setText(cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return getDialog(context, R.style.NoBorderNoTitleDialogTheme, view, true);
    }

    /** An input (the given view) under a title, with cancel and confirm buttons. */
    public Dialog getEditTextDialog(Context context, View content, String title,
                                    View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        return editDialog(context, content, title, cancelListener, null, confirmListener, true);
    }

    /** Like getEditTextDialog, but only its own buttons close it; the first one reads {@code cancelText}. */
    public Dialog getUnCancelEditTextDialog(Context context, View content, String title,
                                            View.OnClickListener cancelListener, String cancelText,
                                            View.OnClickListener confirmListener) {
        return editDialog(context, content, title, cancelListener, cancelText, confirmListener, false);
    }

    private Dialog editDialog(Context context, View content, String title, View.OnClickListener cancelListener,
                              String cancelText, View.OnClickListener confirmListener, boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((FrameLayout) view.findViewById(R.id.dialog_content_frame)).addView(content,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Button cancel = (Button) view.findViewById(R.id.dialog_cancel);
        if (cancelText != null) {
            cancel.setText(cancelText);
        }
        cancel.setOnClickListener(cancelListener);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(confirmListener);
        return getDialog(context, R.style.NoBorderNoTitleDialogTheme, view, cancelable);
    }

    /**
     * Sums up a change of packages before it is sent: the packages given up (the voice and data
     * packages whose flag is set) and the ones taken (voice, data, roaming), with the confirm
     * button that sends it.
     */
    public Dialog getThreeTextDialog(Context context, String voiceCancelText, boolean voiceCancel,
                                     String dataCancelText, boolean dataCancel, String roamName, boolean roamOn,
                                     String voiceText, String dataText, String roamText,
                                     View.OnClickListener confirmListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_three_text, null);
        StringBuilder cancelled = new StringBuilder();
        appendLine(cancelled, voiceCancel ? voiceCancelText : null);
        appendLine(cancelled, dataCancel ? dataCancelText : null);
        StringBuilder ordered = new StringBuilder();
        appendLine(ordered, voiceText);
        appendLine(ordered, dataText);
        appendLine(ordered, roamText);
        appendLine(ordered, roamOn ? roamName : null);
        showSection(view.findViewById(R.id.dialog_cancel_section), (TextView) view.findViewById(R.id.dialog_cancel_text), cancelled);
        showSection(view.findViewById(R.id.dialog_order_section), (TextView) view.findViewById(R.id.dialog_order_text), ordered);
        view.findViewById(R.id.dialog_confirm).setOnClickListener(confirmListener);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        return getDialog(context, R.style.NoBorderNoTitleDialogTheme, view, true);
    }

    private static void appendLine(StringBuilder builder, String line) {
        if (!TextUtils.isEmpty(line)) {
            if (builder.length() > 0) {
                builder.append('\n');
            }
            builder.append(line);
        }
    }

    private static void showSection(View section, TextView text, CharSequence lines) {
        section.setVisibility(lines.length() > 0 ? View.VISIBLE : View.GONE);
        text.setText(lines);
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
