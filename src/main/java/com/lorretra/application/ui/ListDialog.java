/*
 * Shows the given strings in a plain list inside a dialog without a title, and passes each tap to
 * the listener together with the dialog itself. The constructor is package-private, so the dialog
 * is built through DialogManage.
 */
package com.lorretra.application.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * List of choices; a tap hands the dialog and the position to the listener, which dismisses it.
 */
public class ListDialog extends Dialog {

    public interface ListDialogListener {
        void onItemClick(ListDialog dialog, int position);
    }

    ListDialog(Context context, String[] items, final ListDialogListener listener) {
        super(context);
        // Has to come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Nothing here dismisses the dialog, so a listener that does not call dismiss
                // leaves it open after the tap.
                listener.onItemClick(ListDialog.this, position);
            }
        });
        setContentView(listView);
    }
}
