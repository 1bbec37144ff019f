/*
 * Drives AlertSetActivity through Robolectric against the watch that Launcher provides. Each test
 * checks what a reminder control stores in SPUtil or ApplicationDB, and which 20-byte frames reach
 * the watch. Most tests call Launcher.host() and connect the bound watch before building the
 * screen; the switch test also builds it while unconnected. Sent frames are compared with ones
 * built by frame(). A second fresh screen is often built to show that the stored value is read
 * back. The tap helper clicks a row's switch and runs pending work before the result is read.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.AlertService;
import com.lorretra.application.Application;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.NotificationService;
import com.lorretra.application.R;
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
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class AlertSetActivityTest {

    /**
     * The first click only asks for permissions; the switch is stored as on only once the request
     * result comes back granted.
     */
    @Test
    public void phoneAlert_asksForEveryPermissionItNeedsAndThenSwitchesOff() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        AlertSetActivity screen = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        SelectItem phone = screen.findViewById(R.id.si_phone_alert);

        phone.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array holds only zeros, which equals PackageManager.PERMISSION_GRANTED, so
        // every requested permission is reported as granted.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(true, SPUtil.get(screen, "phone_alert", false));

        // all granted now: switching off is stored at once
        phone.performClick();
        assertFalse(phone.getSwitchOnOff());
        assertEquals(false, SPUtil.get(screen, "phone_alert", true));
    }

    /**
     * The interval is picked first and is only sent with the later start-hour change, so one frame
     * carries both values.
     */
    @Test
    public void pickedSedentaryIntervalAndHours_areSentShownAgainAndSynced() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        // Firmware 2.2.2 is at least 1.2.9, so the sedentary row is shown; with the switch stored
        // as on, the sent frame carries the on flag 1.
        SPUtil.put(RuntimeEnvironment.getApplication(), "firmware_version", "2.2.2");
        SPUtil.put(RuntimeEnvironment.getApplication(), "sedentary_alert", true);
        AlertSetActivity screen = Robolectric.buildActivity(AlertSetActivity.class).setup().get();

        // a long press on the title picks the interval, sent with the next change
        screen.findViewById(R.id.tb_title).performLongClick();
        Dialog interval = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) interval.findViewById(R.id.dialog_pickers)).getChildAt(0)).setValue(29);
        // The picker value 29 appears as the interval 30 in the expected frame below.
        interval.findViewById(R.id.dialog_ok).performClick();
        // Tapping the start time opens a second picker dialog; its first picker, set to 8, becomes
        // the reminder start hour, 08:00.
        screen.findViewById(R.id.tv_sedentary_start).performClick();
        Dialog hours = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) hours.findViewById(R.id.dialog_pickers)).getChildAt(0)).setValue(8);
        hours.findViewById(R.id.dialog_ok).performClick();
        // Lets the queued command reach the watch before its received list is read.
        Launcher.idle(1);
        List<byte[]> sent = Launcher.watch.getReceived();
        byte[] sedentary = frame(0x16, 1, 0, 30, 0, 100, 12, 0, 14, 0, 8, 0, 21, 0);
        assertArrayEquals(sedentary, sent.get(sent.size() - 1));

        // A new screen reads the start time back from storage and shows it as 08:00.
        AlertSetActivity again = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        assertEquals("08:00", ((TextView) again.findViewById(R.id.tv_sedentary_start)).getText().toString());

        // the settings sync sends the same
        int before = sent.size();
        Application.getInstance().getService().syncAlert();
        // Waits until at least five frames follow the earlier ones; the fifth, at index before +
        // 4, is the sedentary frame.
        Launcher.runUntil(() -> sent.size() > before + 4, 5);
        assertArrayEquals(sedentary, sent.get(before + 4));
    }

    /** A command as BleCmd lays it out: 0xFC, the type, then the parameters, in 20 bytes. */
    private static byte[] frame(int type, int... params) {
        // Unused bytes stay 0, and more than 18 parameters would run past the 20 bytes and throw
        // ArrayIndexOutOfBoundsException.
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xFC;
        frame[1] = (byte) type;
        for (int i = 0; i < params.length; i++) frame[2 + i] = (byte) params[i];
        return frame;
    }

    /**
     * Runs every switch twice. While unconnected, each tap is refused with a hint; once connected,
     * each tap is stored and sends its frame, if it has one.
     */
    @Test
    public void eachSwitch_isRefusedWhileNotConnectedAndStoredAndSentWhenConnected() throws Exception {
        Launcher.host();
        android.app.Application app = RuntimeEnvironment.getApplication();
        // These grants let the phone and SMS switches turn on directly instead of stopping at a
        // permission request.
        shadowOf(app).grantPermissions("android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE",
                "android.permission.CALL_PHONE", "android.permission.READ_SMS");
        // firmware before 1.2.9 (none known: 1.0.0) has no sedentary reminder
        assertEquals(View.GONE, Robolectric.buildActivity(AlertSetActivity.class).setup().get()
                .findViewById(R.id.si_sedentary_alert).getVisibility());
        SPUtil.put(app, "firmware_version", "2.2.2");
        AlertSetActivity screen = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        // each switch, what it stores, and the frame it sends when turned on (none: null)
        Object[][] cases = {
                {R.id.si_phone_alert, (Supplier<Object>) () -> SPUtil.get(app, "phone_alert", false), null},
                {R.id.si_sms_alert, (Supplier<Object>) () -> SPUtil.get(app, "sms_alert", false), null},
                {R.id.si_lost_alert, (Supplier<Object>) () -> SPUtil.get(app, "lost_alert", false), frame(0x10, 1, 1, 20)},
                // on, disturb off, every 60 min, 100 steps, disturb 12:00-14:00, reminders 09:00-21:00
                {R.id.si_sedentary_alert, (Supplier<Object>) () -> SPUtil.get(app, "sedentary_alert", false),
                        frame(0x16, 1, 0, 60, 0, 100, 12, 0, 14, 0, 9, 0, 21, 0)},
                {R.id.si_not_disturb, (Supplier<Object>) () -> SPUtil.get(app, "sedentary_disturb", false),
                        frame(0x16, 1, 1, 60, 0, 100, 12, 0, 14, 0, 9, 0, 21, 0)},
                // three alarms, the first on (1) and the others off (2), then BCD 08:00 09:00 10:00
                {R.id.si_clock1, (Supplier<Object>) () -> ApplicationDB.getInstance().getClockList().get(0).isClockOnOFF(),
                        frame(0x01, 3, 1, 2, 2, 0, 0, 0x08, 0, 0x09, 0, 0x10, 0)},
        };
        // While unconnected, each tap shows the hintUnConnect dialog and leaves the switch off and
        // its stored value false. The dialog is dismissed so the next tap can open its own.
        for (Object[] c : cases) {
            CheckBox onOff = tap(screen, (int) c[0]);
            Dialog hint = ShadowDialog.getLatestDialog();
            assertTrue(hint.isShowing());
            assertEquals(screen.getString(R.string.hintUnConnect),
                    ((TextView) hint.findViewById(android.R.id.message)).getText().toString());
            hint.dismiss();
            assertFalse(onOff.isChecked());
            assertEquals(false, ((Supplier<?>) c[1]).get());
        }
        // No frame has reached the watch during the unconnected taps.
        assertTrue(Launcher.watch.getReceived().isEmpty());

        Launcher.connectBoundWatch();
        while (shadowOf(app).getNextStartedService() != null) ;
        List<byte[]> sent = Launcher.watch.getReceived();
        for (Object[] c : cases) {
            int before = sent.size();
            assertTrue(tap(screen, (int) c[0]).isChecked());
            assertEquals(true, ((Supplier<?>) c[1]).get());
            // Switches with a null frame must send nothing; each of the others sends exactly one
            // frame, compared by content.
            assertEquals(c[2] == null ? before : before + 1, sent.size());
            if (c[2] != null) assertArrayEquals((byte[]) c[2], sent.get(before));
        }
        // phone and SMS reminders (re)start AlertService, which reads the stored switches
        assertEquals(AlertService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void appReminder_withNotificationAccess_forwardsAndIsShownOnAgain() throws Exception {
        Launcher.host();
        android.app.Application app = RuntimeEnvironment.getApplication();
        ComponentName listener = new ComponentName(app, NotificationService.class);
        // The secure setting lists NotificationService as an enabled listener, so the tap is
        // expected to turn the switch on and enable the listener component.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        AlertSetActivity screen = Robolectric.buildActivity(AlertSetActivity.class).setup().get();

        assertTrue(tap(screen, R.id.si_app_alert).isChecked());
        // The tap also sets the listener component's enabled state in the package manager.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listener));
        AlertSetActivity again = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.si_app_alert).findViewById(R.id.menu_switch)).isChecked());
    }

    /**
     * Finds the row's menu_switch, marks it pressed as a finger would and clicks it, then runs
     * Launcher.idle(1) before the caller reads the result.
     */
    private static CheckBox tap(AlertSetActivity screen, int item) {
        CheckBox onOff = screen.findViewById(item).findViewById(R.id.menu_switch);
        onOff.setPressed(true);
        onOff.performClick();
        Launcher.idle(1);
        return onOff;
    }

    @Test
    public void editedAlarm_isStoredSentAndShownAgain() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        AlertSetActivity screen = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        SelectItem alarms = screen.findViewById(R.id.si_clock_set);
        // Clicking the alarm row opens ll_clock, the list of single alarms.
        alarms.performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_clock).getVisibility());

        // The second alarm row opens a time dialog whose hour and minute pickers are set to 7 and
        // 30.
        screen.findViewById(R.id.si_clock2).performClick();
        Dialog time = ShadowDialog.getLatestDialog();
        ViewGroup pickers = time.findViewById(R.id.dialog_pickers);
        ((NumberPicker) pickers.getChildAt(0)).setValue(7);
        ((NumberPicker) pickers.getChildAt(1)).setValue(30);
        time.findViewById(R.id.dialog_ok).performClick();
        Launcher.idle(1);
        // Only the second alarm's time changes, to 0x07 0x30 in BCD, and all three alarms stay off
        // (2), since nothing switched them on.
        assertArrayEquals(frame(0x01, 3, 2, 2, 2, 0, 0, 0x08, 0, 0x07, 0x30, 0x10, 0), Launcher.watch.lastReceived());
        assertEquals("07:30", ApplicationDB.getInstance().getClockList().get(1).getClockTime());

        // The alarm list stays open on a new screen, with the second row showing 07:30.
        AlertSetActivity again = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_clock).getVisibility());
        assertEquals("07:30", ((SelectItem) again.findViewById(R.id.si_clock2)).getContent());
    }

    @Test
    public void firstAlarmChange_isStoredByTheScreenItself() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        // a watch that answers nothing: the app does not store its alarms back
        Launcher.watch.setResponder((watch, frame) -> { });
        AlertSetActivity screen = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        assertTrue(tap(screen, R.id.si_clock1).isChecked());

        // With the watch silent, only the screen itself can have stored the change, so the new
        // screen must still show alarm 1 on.
        AlertSetActivity again = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.si_clock1).findViewById(R.id.menu_switch)).isChecked());
        // Storing keeps exactly three alarms, none lost or duplicated.
        assertEquals(3, ApplicationDB.getInstance().getClockList().size());
    }
}
