/*
 * Checks that NotificationService forwards notifications only from apps ticked in the stored app
 * list. A ticked app's notification first sends the watch an ALERT_APP announcement. Its text, the
 * title and body joined by a colon, goes out only after the watch asks for it.
 */
package com.lorretra.application;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.lorretra.application.adapter.AppAdapter;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * Wraps a notification with the given title and text on channel chat as posted by pkg, with id
     * 1 and post time 0.
     */
    private static StatusBarNotification posted(String pkg, String title, String text) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "chat")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, n, Process.myUserHandle(), null, 0);
    }

    @Test
    public void checkedAppsNotification_isAnnouncedAndItsTextGoesWhenTheWatchAsks() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
        List<AppAdapter.Menu> apps = new ArrayList<>();
        apps.add(new AppAdapter.Menu("com.example.chat", "Chat", true));
        apps.add(new AppAdapter.Menu("com.example.news", "News", false));
        // News is stored unticked, so its notifications must send nothing.
        ApplicationDB.getInstance().saveAppList(apps);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // The same received list is read after each step, so its size shows what each notification
        // added.
        List<byte[]> sent = Launcher.watch.getReceived();
        int before = sent.size();

        service.onNotificationPosted(posted("com.example.news", "Today", "Headlines"));
        // Checked without idling: the unticked app must leave the count as it was.
        assertEquals(before, sent.size());
        service.onNotificationPosted(posted("com.example.chat", "Ann", "See you"));
        Launcher.idle(1);
        assertEquals(before + 1, sent.size());
        assertEquals(Arrays.toString(BleCmd.setAlert(BleCmd.ALERT_APP)), Arrays.toString(sent.get(before)));

        Launcher.protocol.askAlertText(BleCmd.ALERT_APP, false);
        // The text frame is waited for with runUntil, limit 5, until one more frame has arrived.
        Launcher.runUntil(() -> sent.size() == before + 2, 5);
        assertEquals(Arrays.toString(BleCmd.setAlertText(BleCmd.ALERT_APP, false, "Ann:See you")[0]), Arrays.toString(sent.get(before + 1)));
    }
}
