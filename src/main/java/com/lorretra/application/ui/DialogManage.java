package com.lorretra.application.ui;

import android.content.Context;

/**
 * Opens the app's picker dialogs; each one is shown at once and returned, so a title can follow.
 */
public class DialogManage {

    private Context context;

    public DialogManage(Context context) {
        this.context = context;
    }

    /**
     * items must not be empty, because the picker's maximum becomes items.length - 1.
     */
    public NumDialog getNumDialog(String[] items, String current, NumDialog.NumDialogListener listener) {
        NumDialog dialog = new NumDialog(context, items, current, listener);
        // The dialog is shown before it is returned, so a caller's setTitle runs on a dialog that
        // is already showing.
        dialog.show();
        return dialog;
    }

    /**
     * @param time the hour and minute the pickers open on
     */
    public TimeDialog getTimeDialog(int[] time, TimeDialog.TimeDialogListener listener) {
        TimeDialog dialog = new TimeDialog(context, time, listener);
        dialog.show();
        return dialog;
    }

    public ListDialog getListDialog(String[] items, ListDialog.ListDialogListener listener) {
        ListDialog dialog = new ListDialog(context, items, listener);
        dialog.show();
        return dialog;
    }
}
