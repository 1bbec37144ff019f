package com.lorretra.application.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ListView;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.standin.Launcher;
import com.lorretra.standin.StandInWatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BindActivityTest {

    @Test
    public void bindingAStandInWatch_endsInTheSettingsSync() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Launcher.host();
        StandInWatch watch = Launcher.watch;
        final BindActivity bind = Robolectric.buildActivity(BindActivity.class).setup().get();

        bind.findViewById(R.id.tb_menu).performClick();
        final ListView devices = bind.findViewById(R.id.lv_device);
        Launcher.runUntil(() -> devices.getAdapter().getCount() > 0, 5);
        shadowOf(devices).performItemClick(0);
        bind.findViewById(R.id.bt_bind).performClick();
        final String done = bind.getString(R.string.hint_sync_suc);
        Launcher.runUntil(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10);

        assertEquals(watch.getMac(), SPUtil.get(bind, "device_mac", ""));
        assertEquals(watch.getName(), SPUtil.get(bind, "device_name", ""));
        // firmware "1.0.0" is below 2.0.0: the sync ends after the alarms (D.5)
        byte[][] sync = {BleCmd.setTime(), BleCmd.getFirmware(), BleCmd.setUserInfo(65, 170),
                BleCmd.setSportTarget(10000), BleCmd.setSedentaryAlert(0, 0, 60, 100, new String[]{"12:00", "14:00", "09:00", "21:00"}),
                BleCmd.setLostDeviceAlert(0, 20), BleCmd.setAlarm(new String[]{"8:00", "9:00", "10:00"}, new int[]{2, 2, 2})};
        List<byte[]> sent = watch.getReceived();
        assertEquals(sync.length, sent.size());
        // the time is the phone's: its type only
        assertEquals(sync[0][1], sent.get(0)[1]);
        for (int i = 1; i < sync.length; i++) {
            assertEquals("command " + i, Arrays.toString(sync[i]), Arrays.toString(sent.get(i)));
        }
        assertEquals(false, SPUtil.get(bind, "bind_connect", true));
    }
}
