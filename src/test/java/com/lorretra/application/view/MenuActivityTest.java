/*
 * Robolectric tests of MenuActivity's settings list. With stored firmware and service versions,
 * each of the 11 rows must start an activity the package manager resolves, the last one being
 * AboutActivity. After an event, only the About row shows its alert mark. A firmware version with
 * a two-digit part must still yield the full list.
 */
package com.lorretra.application.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.R;
import com.lorretra.application.bean.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    @Test
    public void everyRowOpensItsScreenAndOnlyAboutShowsANewVersion() {
        // An activity is built without setup only to get a context for storing the versions,
        // before the screen that reads them is made.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).get();
        SPUtil.put(menu.getApplicationContext(), "firmware_version", "2.2.2");
        SPUtil.put(menu.getApplicationContext(), "service_version", "9.9.9");
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ListView rows = menu.findViewById(R.id.lv_set);
        Adapter adapter = rows.getAdapter();
        assertEquals(11, adapter.getCount());
        Intent started = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            shadowOf(rows).performItemClick(i);
            // Each click's intent is taken before the next click, so started ends as the intent of
            // the last row, index 10.
            started = shadowOf(menu).getNextStartedActivity();
            assertNotNull("row " + i, menu.getPackageManager().resolveActivity(started, 0));
        }
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        EventBus.getDefault().post(new MessageEvent(123));
        // getView is called directly. Passing the About row's view back in for row 0 checks that a
        // reused view has its alert mark hidden again.
        View about = adapter.getView(10, null, rows);
        assertEquals(View.VISIBLE, about.findViewById(R.id.tv_set_alert).getVisibility());
        // the row scrolled out of sight is reused for another entry
        assertEquals(View.GONE, adapter.getView(0, about, rows).findViewById(R.id.tv_set_alert).getVisibility());
    }

    @Test
    public void aTwoDigitFirmwarePart_getsTheFullMenu() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).get();
        // 1.10.0 is after 1.3.4
        SPUtil.put(menu.getApplicationContext(), "firmware_version", "1.10.0");
        // Compared as text, 1.10.0 would sort before 1.3.4; the full 11 rows show that the parts
        // are compared as numbers.
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(11, ((ListView) menu.findViewById(R.id.lv_set)).getAdapter().getCount());
    }
}
