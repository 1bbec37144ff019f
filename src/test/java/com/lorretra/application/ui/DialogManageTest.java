/*
 * Exercises the dialogs DialogManage builds on a bare Activity: the number dialog, the time dialog
 * and the list dialog. Each test reaches the NumberPickers by index inside the dialog_pickers
 * group and sets values as a user would. It then clicks OK, Cancel or a list row and checks what
 * the listener handed back through the picked and time fields.
 */
package com.lorretra.application.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorretra.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogManageTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets a fresh activity,
     * DialogManage, picked and time.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DialogManage dialogManage = new DialogManage(activity);
    private String picked;
    private int[] time;

    /**
     * Relies on the pickers being direct children of dialog_pickers in order; in the time dialog
     * index 0 is the hour and index 1 the minute.
     */
    private static NumberPicker picker(android.app.Dialog dialog, int index) {
        return (NumberPicker) ((ViewGroup) dialog.findViewById(R.id.dialog_pickers)).getChildAt(index);
    }

    @Test
    public void numDialogOpensOnTheCurrentItemAndHandsBackThePickedOne() {
        String[] items = {"1000", "2000", "3000"};
        NumDialog dialog = dialogManage.getNumDialog(items, "2000", new NumDialog.NumDialogListener() {
            @Override
            public void getNum(String num) {
                picked = num;
            }
        });
        dialog.setTitle("Set target");
        assertEquals("Set target", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        NumberPicker picker = picker(dialog, 0);
        assertArrayEquals(items, picker.getDisplayedValues());
        // The picker value is an index into the items, so the current "2000" opens at 1, and
        // setting 2 makes OK hand back "3000".
        assertEquals(1, picker.getValue());
        picker.setValue(2);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals("3000", picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void numDialogCancelHandsBackNothingAndAnUnknownCurrentOpensOnTheFirst() {
        NumDialog dialog = dialogManage.getNumDialog(new String[]{"Male", "Female"}, "", new NumDialog.NumDialogListener() {
            @Override
            public void getNum(String num) {
                picked = num;
            }
        });
        // A current value that matches none of the items, here the empty string, opens the picker
        // at index 0.
        assertEquals(0, picker(dialog, 0).getValue());
        dialog.findViewById(R.id.dialog_cancel).performClick();
        // picked is still null, so Cancel closed the dialog without calling the listener.
        assertNull(picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void timeDialogHandsBackHourAndMinute() {
        TimeDialog dialog = dialogManage.getTimeDialog(new int[]{9, 5}, new TimeDialog.TimeDialogListener() {
            @Override
            public void getTime(int hour, int minute) {
                time = new int[]{hour, minute};
            }
        });
        assertEquals(9, picker(dialog, 0).getValue());
        assertEquals(5, picker(dialog, 1).getValue());
        // The maximums bound the hour to 0..23 and the minute to 0..59.
        assertEquals(23, picker(dialog, 0).getMaxValue());
        assertEquals(59, picker(dialog, 1).getMaxValue());
        picker(dialog, 0).setValue(22);
        picker(dialog, 1).setValue(30);
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertArrayEquals(new int[]{22, 30}, time);
    }

    @Test
    public void listDialogHandsBackItselfAndThePosition() {
        final ListDialog[] clicked = new ListDialog[1];
        ListDialog dialog = dialogManage.getListDialog(new String[]{"Gallery", "Camera"}, new ListDialog.ListDialogListener() {
            @Override
            public void onItemClick(ListDialog listDialog, int position) {
                clicked[0] = listDialog;
                picked = "" + position;
                // The dismissal happens in this listener, so the later isShowing check confirms
                // that it took effect.
                listDialog.dismiss();
            }
        });
        // The ListView is taken as the first child of the dialog's content frame.
        ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        // Position 1 with id 1 and no row view acts as a tap on the second row, "Camera".
        list.performItemClick(null, 1, 1);
        assertEquals(dialog, clicked[0]);
        assertEquals("1", picked);
        assertFalse(dialog.isShowing());
    }
}
