package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ui.SelectItem;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertSetActivityTest {

    @Test
    public void phoneAlert_asksForEveryPermissionItNeedsAndThenSwitchesOff() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        AlertSetActivity screen = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        SelectItem phone = screen.findViewById(R.id.si_phone_alert);

        phone.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(true, SPUtil.get(screen, "phone_alert", false));

        // all granted now: switching off is stored at once
        phone.performClick();
        assertFalse(phone.getSwicthOnOff());
        assertEquals(false, SPUtil.get(screen, "phone_alert", true));
    }

    @Test
    public void pickedSedentaryHours_areSentAndShownAgain() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        SPUtil.put(RuntimeEnvironment.getApplication(), "firmware_version", "2.2.2");
        SPUtil.put(RuntimeEnvironment.getApplication(), "sedentary_alert", true);
        AlertSetActivity screen = Robolectric.buildActivity(AlertSetActivity.class).setup().get();

        screen.findViewById(R.id.tv_sedentary_start).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) hours.findViewById(R.id.dialog_pickers)).getChildAt(0)).setValue(8);
        hours.findViewById(R.id.dialog_ok).performClick();
        Launcher.idle(1);
        List<byte[]> sent = Launcher.watch.getReceived();
        assertArrayEquals(BleCmd.setSedentaryAlert(1, 0, 60, 100, new String[]{"12:00", "14:00", "08:00", "21:00"}),
                sent.get(sent.size() - 1));

        AlertSetActivity again = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        assertEquals("08:00", ((TextView) again.findViewById(R.id.tv_sedentary_start)).getText().toString());
    }
}
