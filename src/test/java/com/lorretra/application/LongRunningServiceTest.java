/*
 * Checks that LongRunningService accepts a null start intent and still returns START_STICKY.
 */
package com.lorretra.application;

import static org.junit.Assert.assertEquals;

import android.app.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongRunningServiceTest {

    @Test
    public void restartedAfterItsProcessWasKilled_takesTheNullIntentAsATick() {
        // Only create runs here; onStartCommand is then called by hand so a null intent can be
        // passed.
        LongRunningService service = Robolectric.buildService(LongRunningService.class).create().get();
        // a sticky service restarted by the system gets no intent
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
    }
}
