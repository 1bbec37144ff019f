/*
 * Adds two number pickers to the shared dialog_picker layout: hours 0 to 23, then minutes 0 to 59.
 * Each picker opens on the given value and labels its rows through TimeUtil.zero. Cancel only
 * dismisses. OK dismisses and then passes both picked ints to the listener.
 */
package com.lorretra.application.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;

import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.R;

/**
 * Hour (0-23) and minute pickers opened on the given time; OK hands both to the listener.
 */
public class TimeDialog extends Dialog {

    public interface TimeDialogListener {
        void getTime(int hour, int minute);
    }

    TimeDialog(Context context, int[] time, final TimeDialogListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);
        // time must hold at least two entries, hour at index 0 and minute at index 1. The hour
        // picker is added to the layout first, so it comes before the minutes.
        final NumberPicker hour = picker(context, 23, time[0]);
        final NumberPicker minute = picker(context, 59, time[1]);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing does not reset the pickers, so their values can still be read after
                // it.
                dismiss();
                listener.getTime(hour.getValue(), minute.getValue());
            }
        });
    }

    private NumberPicker picker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // The value is set after the range, since NumberPicker fits the value into the range it
        // has at that moment.
        picker.setValue(value);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Only the displayed label changes; getValue still returns the plain int.
                return TimeUtil.zero(value);
            }
        });
        ((ViewGroup) findViewById(R.id.dialog_pickers)).addView(picker);
        return picker;
    }
}
