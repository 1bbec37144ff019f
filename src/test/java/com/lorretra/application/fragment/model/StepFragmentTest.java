package com.lorretra.application.fragment.model;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
        Launcher.runUntil(() -> "4321".equals(ring.getText().toString()), 20);
        // BleParse stored the answer as today's row
        assertEquals(4321, ApplicationDB.getInstance().getOnDayStep(TimeUtil.getNowYMD()).getStepNum());
    }
}
