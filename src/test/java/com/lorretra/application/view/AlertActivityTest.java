/*
 * Checks which target fragment AlertActivity shows in its content container for each "alert_type"
 * extra: no extra or 0 gives the step target, and 1 gives the sleep target.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lorretra.application.R;
import com.lorretra.application.fragment.alert.SleepTargetFragment;
import com.lorretra.application.fragment.alert.StepTargetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    /**
     * Sets up a fresh activity for the intent and returns the class of the fragment then held in
     * fl_content.
     */
    private Class<?> shown(Intent intent) {
        AlertActivity screen = Robolectric.buildActivity(AlertActivity.class, intent).setup().get();
        return screen.getSupportFragmentManager().findFragmentById(R.id.fl_content).getClass();
    }

    @Test
    public void alertType_choosesTheStepOrTheSleepTarget() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertActivity.class);
        assertEquals(StepTargetFragment.class, shown(intent));
        // putExtra changes and returns the same intent, so the next line replaces this 0 with 1.
        assertEquals(StepTargetFragment.class, shown(intent.putExtra("alert_type", 0)));
        assertEquals(SleepTargetFragment.class, shown(intent.putExtra("alert_type", 1)));
    }
}
