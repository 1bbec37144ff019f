/*
 * Robolectric test of HrCorrectActivity with the bound watch connected. It opens the correction
 * row's picker dialog and picks a value. It then checks that the row's text, the stored setting
 * and the last frame the watch received all carry the same correction.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ui.EditItem;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class HrCorrectActivityTest {

    @Test
    public void pickedCorrection_isStoredAndSentToTheWatch() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        HrCorrectActivity screen = Robolectric.buildActivity(HrCorrectActivity.class).setup().get();
        EditItem correction = screen.findViewById(R.id.ei_hr_correct);
        // With nothing stored, the row starts at 0.
        assertEquals("0", correction.getText());

        correction.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) ((ViewGroup) dialog.findViewById(R.id.dialog_pickers)).getChildAt(0);
        assertEquals(21, picker.getDisplayedValues().length);
        // The picker holds 21 entries, and the test expects index 7 to be shown, stored and sent
        // as -3.
        picker.setValue(7);
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Idling lets the command reach the watch before lastReceived is read.
        Launcher.idle(1);

        assertEquals("-3", correction.getText());
        assertEquals(-3, SPUtil.get(screen, Global.DATA_SETTING_HRCORRECT, 0));
        assertArrayEquals(BleCmd.setHrCorrect(-3), Launcher.watch.lastReceived());
    }
}
