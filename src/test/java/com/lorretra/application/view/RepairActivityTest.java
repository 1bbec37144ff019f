/*
 * Robolectric tests of RepairActivity's repair button. The deviceRepair(true) command goes out
 * only when the stored firmware type and version qualify and the bound watch is connected, and a
 * toast confirms it. Version parts are compared as numbers, so 2.10.0 qualifies against 2.2.2.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.widget.Button;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RepairActivityTest {

    @Test
    public void repairCommand_isSentOnlyForAQualifyingWatch() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        Context app = RuntimeEnvironment.getApplication();
        // the X9Pro with firmware type 8035 qualifies from version 2.2.2 on
        SPUtil.put(app, "firmware_type", "8035");
        SPUtil.put(app, "firmware_version", "2.2.1");
        // A click on a screen made while the version is 2.2.1 sends nothing, which the exact count
        // of 1 below proves.
        Robolectric.buildActivity(RepairActivity.class).setup().get().findViewById(R.id.bt_repair).performClick();
        SPUtil.put(app, "firmware_version", "2.2.2");
        // A new screen is built after the version changes, so the stored 2.2.2 is in place when it
        // is made.
        RepairActivity repair = Robolectric.buildActivity(RepairActivity.class).setup().get();
        Button button = repair.findViewById(R.id.bt_repair);
        assertEquals("开始修复", button.getText().toString());
        button.performClick();
        Launcher.idle(1);

        // Counting matching frames, rather than reading the last one, would catch a repair command
        // from either click.
        assertEquals(1, Launcher.watch.getReceived().stream().filter(f -> Arrays.equals(f, BleCmd.deviceRepair(true))).count());
        assertEquals("修复指令发送成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTwoDigitVersionPartQualifies_andNoSuccessShowsWhileTheWatchIsAway() throws Exception {
        Launcher.host();
        Context app = RuntimeEnvironment.getApplication();
        SPUtil.put(app, "device_name", Launcher.WATCH_NAME);
        SPUtil.put(app, "device_mac", Launcher.WATCH_MAC);
        SPUtil.put(app, "firmware_type", "8035");
        SPUtil.put(app, "firmware_version", "2.10.0");
        // bound but not connected: nothing is sent
        Robolectric.buildActivity(RepairActivity.class).setup().get().findViewById(R.id.bt_repair).performClick();
        // No toast at all, since the success message only follows a sent command.
        assertNull(ShadowToast.getTextOfLatestToast());

        Launcher.connectBoundWatch();
        // After connecting, a freshly built screen's click sends the command.
        Robolectric.buildActivity(RepairActivity.class).setup().get().findViewById(R.id.bt_repair).performClick();
        Launcher.idle(1);
        assertArrayEquals(BleCmd.deviceRepair(true), Launcher.watch.lastReceived());
    }
}
