/*
 * Checks that AppActivity lists each launcher app once and keeps each app's switch across leaving
 * and returning. setUp registers launcher entries with the Robolectric package manager, and
 * switchOf finds an app's switch by its shown name. The test reads ApplicationDB between the two
 * screens to see what was saved.
 */
package com.lorretra.application.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.lorretra.application.ApplicationDB;
import com.lorretra.application.R;
import com.lorretra.application.model.AppModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Before
    public void setUp() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // the chat app has two launcher entries and is listed once
        for (String[] app : new String[][]{{"com.example.mail", "Mail"}, {"com.example.chat", "Chat"},
                {"com.example.chat", "Chat"}}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = app[0];
            info.activityInfo.name = app[0] + ".Main";
            // nonLocalizedLabel gives the entry a fixed label, which the list shows as the app
            // name.
            info.nonLocalizedLabel = app[1];
            // Each entry is added for the same launcher intent, so a query for that intent returns
            // all three.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, info);
        }
    }

    /**
     * Builds every row from the adapter and returns the switch of the row showing name, or null
     * when no row has that name.
     */
    private static Switch switchOf(ListView list, String name) {
        Adapter adapter = list.getAdapter();
        Switch found = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            android.view.View row = adapter.getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.item_app_name)).getText().toString())) {
                // A second row with the same name fails here, which is how the test checks that
                // the chat app is not listed twice.
                assertNull(name + " is listed once", found);
                found = (Switch) row.findViewById(R.id.item_app_check);
            }
        }
        return found;
    }

    @Test
    public void theSwitchesAreSavedOnLeavingAndReadBack() {
        ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
        ListView list = (ListView) first.get().findViewById(R.id.lv_app);
        assertFalse(switchOf(list, "Mail").isChecked());
        switchOf(list, "Chat").performClick();
        // Leaving the screen is what saves the switches, so the database is only read after
        // destroy.
        first.pause().stop().destroy();

        Map<String, Boolean> saved = new HashMap<>();
        for (AppModel model : ApplicationDB.getInstance().getAppList()) {
            saved.put(model.getMenuId(), model.isMenuCheck());
        }
        // Both apps are saved under their package names, with the untouched Mail switch stored as
        // false.
        assertEquals(Boolean.TRUE, saved.get("com.example.chat"));
        assertEquals(Boolean.FALSE, saved.get("com.example.mail"));

        ActivityController<AppActivity> second = Robolectric.buildActivity(AppActivity.class).setup();
        list = (ListView) second.get().findViewById(R.id.lv_app);
        assertTrue(switchOf(list, "Chat").isChecked());
        assertFalse(switchOf(list, "Mail").isChecked());
    }
}
