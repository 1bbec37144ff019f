/*
 * Robolectric test of UnitActivity with a bound watch: tapping the inch item must select it and
 * deselect the metric item. It must also store 1 under device_unit and send a frame of 0xFC, 0x17,
 * 1 padded with zeros to 20 bytes.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.R;
import com.lorretra.application.ui.UnitItem;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnitActivityTest {

    @Test
    public void imperialUnit_isStoredAndSentToTheWatch() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        UnitActivity screen = Robolectric.buildActivity(UnitActivity.class).setup().get();
        UnitItem inch = screen.findViewById(R.id.unit_inch);

        inch.performClick();
        Launcher.idle(1);
        assertTrue(inch.isSelect());
        assertFalse(((UnitItem) screen.findViewById(R.id.unit_metric)).isSelect());
        // The read uses a default of 0, so only a stored 1 passes; UserInfoActivityTest sets this
        // same key to enter inches and pounds.
        assertEquals(1, SPUtil.get(screen, "device_unit", 0));
        // TYPE_UNIT 0x17, 1 = imperial
        assertArrayEquals(Arrays.copyOf(new byte[]{(byte) 0xFC, 0x17, 1}, 20), Launcher.watch.lastReceived());
    }
}
