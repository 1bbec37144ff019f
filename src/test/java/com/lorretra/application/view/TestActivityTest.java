/*
 * Robolectric tests of TestActivity's list menu. Tapping item 0 must put the BleCmd.deviceReset()
 * frame on the bound watch and show a toast. Tapping item 2 must only show a toast while no
 * ota.zip lies in FileUtil.getSdCardPath(), and must start OtaActivity once that file exists.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.lorretra.applib.utils.FileUtil;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

    @Test
    public void factoryReset_reachesTheWatch() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        TestActivity lab = Robolectric.buildActivity(TestActivity.class).setup().get();
        // Position 0 of lv_test is the reset entry this test relies on, and lastReceived() then
        // has to equal the whole reset frame.
        shadowOf((ListView) lab.findViewById(R.id.lv_test)).performItemClick(0);
        Launcher.idle(1);

        assertArrayEquals(BleCmd.deviceReset(), Launcher.watch.lastReceived());
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otaEntry_startsTheUpdateOnlyWithTheDownloadedFile() throws Exception {
        // Neither Launcher.host nor connectBoundWatch is called here, so the OTA entry is checked
        // with no watch linked.
        TestActivity lab = Robolectric.buildActivity(TestActivity.class).setup().get();
        ListView menu = lab.findViewById(R.id.lv_test);
        shadowOf(menu).performItemClick(2);
        Launcher.idle(1);
        assertEquals("OTA升级文件不存在", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lab).getNextStartedActivity());

        // An empty file is enough, because only the file's presence decides whether the update
        // screen starts.
        new File(FileUtil.getSdCardPath(), "ota.zip").createNewFile();
        shadowOf(menu).performItemClick(2);
        assertEquals(OtaActivity.class.getName(), shadowOf(lab).getNextStartedActivity().getComponent().getClassName());
    }
}
