/*
 * Checks that SPUtil puts string, int and boolean preferences by key and reads each one back,
 * falling back to the given default when a key is absent.
 */
package com.lorretra.applib.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPUtilTest {

    @Test
    public void getReturnsEachStoredTypeAndTheDefaultWhenAbsentOrRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is stored yet, so each get must return the default passed to it.
        assertEquals("", SPUtil.get(context, "device_mac", ""));
        assertEquals(0, SPUtil.get(context, "device_unit", 0));
        assertEquals(true, SPUtil.get(context, "data_alert_wrist", true));

        SPUtil.put(context, "device_mac", "AA:BB:CC:DD:EE:FF");
        SPUtil.put(context, "device_unit", 1);
        SPUtil.put(context, "data_alert_wrist", false);
        assertEquals("AA:BB:CC:DD:EE:FF", SPUtil.get(context, "device_mac", ""));
        assertEquals(1, SPUtil.get(context, "device_unit", 0));
        assertEquals(false, SPUtil.get(context, "data_alert_wrist", true));

        // Only two keys are removed: they go back to their defaults, while the boolean keeps its
        // stored false.
        SPUtil.remove(context, "device_mac");
        SPUtil.remove(context, "device_unit");
        assertEquals("", SPUtil.get(context, "device_mac", ""));
        assertEquals(0, SPUtil.get(context, "device_unit", 0));
        assertEquals(false, SPUtil.get(context, "data_alert_wrist", true));
    }
}
