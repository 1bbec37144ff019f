/*
 * Robolectric test of TimeActivity with a bound watch: tapping the 12-hour item must select it and
 * deselect the 24-hour item. It must also store 1 under device_hour and send the watch a frame of
 * 0xFC, 0x18, 1 padded with zeros to 20 bytes.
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
public class TimeActivityTest {

    @Test
    public void twelveHourClock_isStoredAndSentToTheWatch() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        TimeActivity screen = Robolectric.buildActivity(TimeActivity.class).setup().get();
        UnitItem hour12 = screen.findViewById(R.id.unit_hour_12);

        hour12.performClick();
        Launcher.idle(1);
        assertTrue(hour12.isSelect());
        assertFalse(((UnitItem) screen.findViewById(R.id.unit_hour_24)).isSelect());
        // SPUtil.get is given a default of 0, so this only passes if the tap actually wrote 1.
        assertEquals(1, SPUtil.get(screen, "device_hour", 0));
        // TYPE_HOUR 0x18, 1 = 12-hour clock
        assertArrayEquals(Arrays.copyOf(new byte[]{(byte) 0xFC, 0x18, 1}, 20), Launcher.watch.lastReceived());
    }
}
