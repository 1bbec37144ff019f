/*
 * Checks that AppAdapter binds each row's name and switch to the Menu it shows, and that a reused
 * row follows its new item. A click on the switch writes straight into that Menu's menuCheck
 * field.
 */
package com.lorretra.application.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.lorretra.application.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppAdapterTest {

    @Test
    public void theSwitchSetsTheCheckOfTheAppItShows() {
        AppAdapter.Menu mail = new AppAdapter.Menu("com.example.mail", "Mail", false);
        AppAdapter.Menu chat = new AppAdapter.Menu("com.example.chat", "Chat", true);
        AppAdapter adapter = new AppAdapter(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Arrays.asList(mail, chat)));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        View row = adapter.getView(0, null, parent);
        assertEquals("Mail", ((TextView) row.findViewById(R.id.item_app_name)).getText().toString());
        Switch check = (Switch) row.findViewById(R.id.item_app_check);
        // Mail starts unticked, so one click ticks it.
        check.performClick();
        assertTrue(mail.menuCheck);

        // the row reused for the second app shows and changes that app only
        assertEquals(row, adapter.getView(1, row, parent));
        assertTrue(check.isChecked());
        check.performClick();
        assertFalse(chat.menuCheck);
        assertTrue(mail.menuCheck);
    }
}
