/*
 * Robolectric test of LangueActivity. Tapping the second row of the language list stores index 1,
 * switches the application's configuration to English, and restarts MainActivity with the task
 * cleared. The static getLocale is also checked for its fallback to the system locale.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.widget.ListView;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Global;
import com.lorretra.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LangueActivityTest {

    @Test
    public void chosenLanguage_isStoredAppliedAndTheScreensStartAgain() {
        LangueActivity screen = Robolectric.buildActivity(LangueActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_langue);
        assertEquals(screen.getResources().getStringArray(R.array.langue_names).length, list.getCount());
        // With no stored choice, the first row (index 0) is checked.
        assertEquals(0, list.getCheckedItemPosition());

        shadowOf(list).performItemClick(1);
        assertEquals(1, SPUtil.get(screen, Global.DATA_APP_LANGUE, 0));
        assertEquals(Locale.ENGLISH, screen.getApplicationContext().getResources().getConfiguration().locale);
        // getNextStartedActivity gives the intent the tap started, so the restart must happen
        // within the click itself.
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TASK is set, whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // index 0 and unknown indexes follow the system
        assertEquals(Resources.getSystem().getConfiguration().locale, LangueActivity.getLocale(0));
        assertEquals(Resources.getSystem().getConfiguration().locale, LangueActivity.getLocale(7));
    }
}
