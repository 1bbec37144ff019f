/*
 * Checks that the step ring on the main screen shows the step count the bound watch reports, and
 * that it follows the phone's Bluetooth being switched. Each test stores the bound watch in SPUtil
 * preferences before Launcher hosts the watch and launches the activity, so the app starts already
 * bound. Sport values are set on Launcher.protocol before the app asks for them. Launcher.runUntil
 * then polls the ring's text within a time limit.
 */
package com.lorretra.application.fragment.model;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.ApplicationDB;
import com.lorretra.application.R;
import com.lorretra.application.ui.CircularView;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StepFragmentTest {

    @Test
    public void boundWatchAtStart_itsLiveStepsShowOnTheRing() throws Exception {
        SPUtil.put(RuntimeEnvironment.getApplication(), "device_mac", Launcher.WATCH_MAC);
        SPUtil.put(RuntimeEnvironment.getApplication(), "device_name", Launcher.WATCH_NAME);
        Launcher.host();
        Launcher.protocol.setSport(4321, 2900, 150);
        Activity main = Launcher.launch();

        final CircularView ring = main.findViewById(R.id.cv_step);
        // Polls until the ring shows the watch's step total, and fails once the limit of 20 has
        // passed.
        Launcher.runUntil(() -> "4321".equals(ring.getText().toString()), 20);
        // BleParse stored the answer as today's row
        assertEquals(4321, ApplicationDB.getInstance().getOnDayStep(TimeUtil.getNowYMD()).getStepNum());
    }

    /** What Android does when the phone's Bluetooth is switched: the adapter's state, then its broadcast. */
    private static void switchBluetooth(boolean on) {
        // The adapter's state changes before the broadcast, so receivers that query the adapter
        // while handling it see the new state; idle then lets them run.
        if (on) BluetoothAdapter.getDefaultAdapter().enable();
        else BluetoothAdapter.getDefaultAdapter().disable();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
        Launcher.idle(1);
    }

    @Test
    public void bluetoothOff_theRingOffersToTurnItOn_andShowsTheStepsOnceItIsOn() throws Exception {
        // Only the MAC is stored here, while the first test also stores the device name.
        SPUtil.put(RuntimeEnvironment.getApplication(), "device_mac", Launcher.WATCH_MAC);
        Launcher.host();
        Launcher.protocol.setSport(4321, 2900, 150);
        Activity main = Launcher.launch();
        final CircularView ring = main.findViewById(R.id.cv_step);
        Launcher.runUntil(() -> "4321".equals(ring.getText()), 20);

        switchBluetooth(false);
        assertEquals(main.getString(R.string.hintEnableBluetooth), ring.getText());
        ring.performClick();
        // A click while Bluetooth is off starts the system request to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(main).getNextStartedActivity().getAction());

        // New values are set before Bluetooth comes back on, so a changed number on the ring shows
        // that a fresh request reached the watch.
        Launcher.protocol.setSport(4400, 2950, 152);
        switchBluetooth(true);
        Launcher.runUntil(() -> "4400".equals(ring.getText()), 5);
    }
}
