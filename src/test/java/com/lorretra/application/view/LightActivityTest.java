/*
 * Robolectric test of LightActivity with the bound watch connected. Choosing the low level selects
 * only its item, stores level 1 and sends exactly one setLight(1) frame. Choosing it again sends
 * nothing more.
 */
package com.lorretra.application.view;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Global;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ui.UnitItem;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

    @Test
    public void chosenLevel_isStoredAndSentToTheWatch() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        LightActivity screen = Robolectric.buildActivity(LightActivity.class).setup().get();
        UnitItem low = screen.findViewById(R.id.unit_light_low);
        // nothing stored: the middle level 2, as the settings sync sends it
        assertTrue(((UnitItem) screen.findViewById(R.id.unit_light_middle)).isSelect());
        // The frame count before the click is kept because setup may already have sent frames, so
        // only what the click adds is checked.
        int before = Launcher.watch.getReceived().size();

        low.performClick();
        Launcher.idle(1);
        assertTrue(low.isSelect());
        assertFalse(((UnitItem) screen.findViewById(R.id.unit_light_middle)).isSelect());
        // The default of 2 passed here applies only when nothing is stored, so reading 1 proves
        // that the click wrote the level.
        assertEquals(1, SPUtil.get(screen, Global.DATA_SETTING_LIGHT, 2));
        List<byte[]> sent = Launcher.watch.getReceived();
        assertEquals(before + 1, sent.size());
        // The newest frame is at the end of the received list.
        assertArrayEquals(BleCmd.setLight(1), sent.get(sent.size() - 1));

        // the level already shown is not sent again
        low.performClick();
        Launcher.idle(1);
        assertEquals(before + 1, Launcher.watch.getReceived().size());
    }
}
