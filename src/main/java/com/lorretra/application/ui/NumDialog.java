package com.lorretra.application.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorretra.application.R;

import java.util.Arrays;

/**
 * Picker of one of the given items, opened on the current one; OK hands the picked item to the
 * listener.
 */
public class NumDialog extends Dialog {

    public interface NumDialogListener {
        void getNum(String num);
    }

    private TextView tvTitle;

    NumDialog(Context context, final String[] items, String current, final NumDialogListener listener) {
        super(context);
        // This must come before setContentView, because a window feature requested after the
        // content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_picker);
        tvTitle = (TextView) findViewById(R.id.dialog_title);
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        // An empty items array would give a maximum of -1, so items must hold at least one entry.
        picker.setMaxValue(items.length - 1);
        picker.setDisplayedValues(items);
        // With wrapping off, the last item does not lead back round to the first.
        picker.setWrapSelectorWheel(false);
        // Keeps focus off the picker's text field, so no keyboard opens and values are chosen only
        // by scrolling.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // A current value that is not among the items leaves the first one chosen.
        int index = Arrays.asList(items).indexOf(current);
        picker.setValue(index < 0 ? 0 : index);
        ((ViewGroup) findViewById(R.id.dialog_pickers)).addView(picker);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Reports the text of the picked item, not its index.
                listener.getNum(items[picker.getValue()]);
            }
        });
    }

    /**
     * Callers set the title after the dialog is shown, so it goes to the layout's own title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }
}
