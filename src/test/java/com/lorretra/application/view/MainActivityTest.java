/*
 * Robolectric tests of MainActivity and the screens it opens, run with the watch that Launcher
 * connects. The live pager's five pages each send a query when selected and show the watch's
 * answer. Pull-to-refresh asks for the steps again. The bottom history sheet opens on the current
 * metric and reloads on a month pick or a swipe. The alert icon, device-lost handling, find-phone
 * and find-watch are also covered. Most tests seed the watch's data through Launcher.protocol,
 * launch, wait with Launcher.runUntil for a ring's text, and compare the first frame the watch
 * received after clearing its list.
 */
package com.lorretra.application.view;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Vibrator;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baoyz.widget.PullRefreshLayout;
import com.lorretra.applib.common.AppManage;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.Application;
import com.lorretra.application.R;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;
import com.lorretra.application.model.BpModel;
import com.lorretra.application.ui.CircularView;
import com.lorretra.blelib.conn.BleConnectCallback;
import com.lorretra.blelib.exception.BleException;
import com.lorretra.standin.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void start_bindsBleServiceAndShowsTheFiveLivePages() throws Exception {
        // The activity Launcher.start returns must also be the one AppManage tracks as current.
        Activity main = Launcher.start();

        assertSame(main, AppManage.getInstance().currentActivity());
        BleService service = Application.getInstance().getService();
        assertNotNull(service);
        // the Application's connection got the service Android created for the manifest entry
        assertEquals(BleService.class, service.getClass());

        // no watch bound yet: the step ring offers binding
        CircularView ring = main.findViewById(R.id.cv_step);
        assertEquals(main.getString(R.string.hintInBind), ring.getText().toString());

        ViewPager pages = main.findViewById(R.id.vp_view);
        TextView title = main.findViewById(R.id.tb_title);
        assertEquals(5, pages.getAdapter().getCount());
        int[] titles = {R.string.step, R.string.sleep, R.string.heart, R.string.blood, R.string.bo};
        // Going from the last page down makes every setCurrentItem a real change of page, page 0
        // included, since the pager starts on page 0.
        for (int i = titles.length - 1; i >= 0; i--) {
            pages.setCurrentItem(i, false);
            Launcher.idle(1);
            assertEquals(main.getString(titles[i]), title.getText().toString());
            assertNotNull(page(pages, i));
        }
    }

    /** The live pages' rings, the commands their selection sends and the answers they show. */
    /** The pager's page at the given index, as the pager made it. */
    private static View page(ViewPager pager, int index) {
        // Fragment.getView stays null until the fragment's view is made, which the first test
        // checks with assertNotNull. The cast expects the adapter's items to be support fragments.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    @Test
    public void livePages_askTheWatchAsTheyAreSelectedAndShowItsAnswer() throws Exception {
        Launcher.host();
        // The sleep, heart, pressure and oxygen records are dated today, which the texts expected
        // on the live pages below depend on.
        String today = TimeUtil.getNowYMD();
        Launcher.protocol.setSport(4321, 2900, 150);
        Launcher.protocol.addSleep(today + " 01:00", today + " 07:00", 120, 300);
        Launcher.protocol.addHeart(today + " 08:30:00", 72);
        Launcher.protocol.addBp(today + " 08:40:00", 128, 82, 70);
        Launcher.protocol.addBo(today + " 08:50:00", 97);
        Activity main = Launcher.launch();
        Launcher.connectBoundWatch();
        Launcher.idle(5);

        ViewPager pages = main.findViewById(R.id.vp_view);
        int[] rings = {R.id.cv_step, R.id.cv_sleep, R.id.cv_heart, R.id.cv_bp, R.id.cv_bo};
        byte[][] asked = {BleCmd.getSport(3), BleCmd.getSleep(1), BleCmd.getHrData(1), BleCmd.getBloodPressure(1), BleCmd.getBloodOxygen(1)};
        String[] shown = {"4321", "7.0", "72", "128/82", "97%"};
        // Page 0 is visited last because it is already current after launch. Starting at 1 makes
        // each visit a change of page, so each visit sends its page's query.
        for (int i : new int[] {1, 2, 3, 4, 0}) {
            // Clearing before each selection makes get(0) the first frame sent after it, which
            // must be that page's query, e.g. getSport(3) for steps or getSleep(1) for sleep.
            Launcher.watch.getReceived().clear();
            pages.setCurrentItem(i, false);
            CircularView ring = pages.findViewById(rings[i]);
            // The ring is looked up after the selection, through the pager, since each page's ring
            // lives in its own fragment view.
            Launcher.runUntil(() -> shown[i].equals(ring.getText()), 5);
            assertArrayEquals(asked[i], Launcher.watch.getReceived().get(0));
        }
    }

    @Test
    public void pullToRefresh_asksTheWatchForTheStepsAgain() throws Exception {
        Launcher.host();
        Activity main = Launcher.launch();
        Launcher.connectBoundWatch();
        Launcher.idle(5);
        Launcher.protocol.setSport(5000, 3500, 180);
        // The new sport values are set and the list is cleared after the launch exchanges. So the
        // ring can only reach 5000, and get(0) can only be the step query, through the pull.
        Launcher.watch.getReceived().clear();

        PullRefreshLayout pull = main.findViewById(R.id.prl_refresh);
        int y = 100;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Four events at x = 100 with y at 100, 500, 900 and 1300: a press, two moves of 400
            // pixels downward each, and a release.
            pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, y, 0));
            y += 400;
        }
        Launcher.idle(1);
        // the pull started the spinner's animation; Robolectric runs it but never calls
        // View.onAnimationEnd, from which SwipeRefreshLayout calls the listener: called here as
        // the spinner's parent calls it when the animation is over
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        // onAnimationEnd is protected in View, so it is reached by reflection with access turned
        // on.
        end.setAccessible(true);
        end.invoke(pull.getChildAt(1));
        CircularView ring = main.findViewById(R.id.cv_step);
        Launcher.runUntil(() -> "5000".equals(ring.getText()), 5);
        assertArrayEquals(BleCmd.getSport(3), Launcher.watch.getReceived().get(0));
        // the spinner stops two seconds later
        Launcher.idle(2);
        assertFalse(pull.isRefreshing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void historySheet_opensOnTheLiveMetric_itsMonthPickReloads_andSoDoesASwipe() throws Exception {
        Launcher.host();
        // other is the previous month, or February when the current month is January, so it always
        // stays in the current year, whose prefix is reused. In May, for example, other is 4 and
        // the first record falls on the 3rd of April.
        int month = TimeUtil.getNowMonth(), other = month == 1 ? 2 : month - 1;
        // The first five characters of getNowYMD are the year and its dash, which the format
        // string below builds on.
        String year = TimeUtil.getNowYMD().substring(0, 5);
        Launcher.protocol.addBp(String.format("%s%02d-03 08:00:00", year, other), 110, 70, 60);
        Launcher.protocol.addBp(TimeUtil.getNowYMD() + " 08:00:00", 128, 82, 70);
        Launcher.protocol.addSleep(TimeUtil.getNowYMD() + " 01:00", TimeUtil.getNowYMD() + " 07:00", 120, 300);
        Activity main = Launcher.launch();
        Launcher.connectBoundWatch();
        ViewPager pages = main.findViewById(R.id.vp_view);
        // the sleep arrives after the sleep history page was made
        pages.setCurrentItem(1, false);
        CircularView sleep = pages.findViewById(R.id.cv_sleep);
        Launcher.runUntil(() -> "7.0".equals(sleep.getText()), 5);
        pages.setCurrentItem(3, false);
        CircularView live = pages.findViewById(R.id.cv_bp);
        Launcher.runUntil(() -> "128/82".equals(live.getText()), 5);

        main.findViewById(R.id.tb_history).performClick();
        Launcher.idle(1);
        ViewPager history = main.findViewById(R.id.vp_history);
        // The sheet opens on the page of the live metric that was current: pressure, at index 3.
        assertEquals(3, history.getCurrentItem());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(main.findViewById(R.id.bottom_sheet)).getState());
        View page = page(history, 3);
        CircularView ring = page.findViewById(R.id.cv_bp);
        Launcher.runUntil(() -> "128/82".equals(ring.getText()), 5);

        page.findViewById(R.id.tv_month).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        Launcher.idle(1);
        // on a 360 dp phone both buttons keep their word on one line
        assertEquals(1, ((Button) pick.findViewById(R.id.dialog_cancel)).getLineCount());
        ((NumberPicker) ((ViewGroup) pick.findViewById(R.id.dialog_pickers)).getChildAt(0)).setValue(other - 1);
        // Picker values are zero-based while months start at 1, hence other - 1 (month 4 is index
        // 3). OK then reloads the page for that month, whose only record is 110/70.
        pick.findViewById(R.id.dialog_ok).performClick();
        Launcher.runUntil(() -> "110/70".equals(ring.getText()), 5);
        // The month label is the month number followed by the unit string.
        assertEquals(other + main.getString(R.string.unitMonth), ((TextView) page.findViewById(R.id.tv_month)).getText().toString());

        // The sleep history page was made before the sleep arrived, yet swiping to it must still
        // show the sleep.
        history.setCurrentItem(1, false);
        CircularView sleepHistory = page(history, 1).findViewById(R.id.cv_sleep);
        Launcher.runUntil(() -> "7.0".equals(sleepHistory.getText()), 5);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void bpHistory_showsTheFirstDaysBars_andATappedBarShowsItsOwnDay() throws Exception {
        // The first eight characters are the current year and month with their dashes, so the two
        // records fall on the 1st and 2nd of this month.
        String month = TimeUtil.getNowYMD().substring(0, 8);
        // The records are saved through the model before start, with no watch connected.
        new BpModel(month + "01 08:00:00", month + "01", 110, 70, 60).save();
        new BpModel(month + "02 08:00:00", month + "02", 128, 82, 70).save();
        Activity main = Launcher.start();
        main.findViewById(R.id.tb_history).performClick();
        Launcher.idle(1);
        ViewPager history = main.findViewById(R.id.vp_history);
        history.setCurrentItem(3, false);
        View page = page(history, 3);
        CircularView ring = page.findViewById(R.id.cv_bp);
        // The ring first shows the month's mean: (110 + 128) / 2 = 119 and (70 + 82) / 2 = 76.
        Launcher.runUntil(() -> "119/76".equals(ring.getText()), 5);

        // a tap in the middle of each drawn systolic (orange) bar, from the left
        View chart = page.findViewById(R.id.bc_bp_history);
        // Native graphics mode and the fixed screen qualifiers let the chart be drawn into a real
        // bitmap with stable pixel sizes.
        Bitmap shot = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(shot));
        List<String> shown = new ArrayList<>();
        int first = -1, bottom = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            // Each column is scanned from the bottom up for the orange color. y reaching 0 means
            // the column has none, since row 0 itself is never tested.
            int y = shot.getHeight() - 1;
            while (y > 0 && shot.getPixel(x, y) != Color.parseColor("#ff9100")) y--;
            // The first orange column opens a bar. bottom is set two pixels above the lowest
            // orange pixel found, so it lies inside the bar.
            if (y > 0 && first < 0) {
                first = x;
                bottom = y - 2;
            } else if (y == 0 && first >= 0) {
                // The first column without orange after a bar closes that bar. The tap lands at
                // the bar's middle column, and the ring's text is recorded before the next bar
                // starts.
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (first + x) / 2f, bottom, 0));
                }
                shown.add(ring.getText());
                first = -1;
            }
        }
        // Bars are met from the left, so the days appear in order: the 1st, then the 2nd.
        assertEquals("[110/70, 128/82]", shown.toString());
    }

    @Test
    public void stepHistory_keepsEachDayTheWatchSends() throws Exception {
        Launcher.host();
        int month = TimeUtil.getNowMonth(), other = month == 1 ? 2 : month - 1;
        String year = TimeUtil.getNowYMD().substring(0, 5);
        // the watch's history holds today too, first
        Launcher.protocol.addStepDay(TimeUtil.getNowYMD(), 5480);
        Launcher.protocol.addStepDay(String.format("%s%02d-03", year, other), 3000);
        Launcher.protocol.addStepDay(String.format("%s%02d-04", year, other), 4782);
        Launcher.protocol.setSport(5480, 3800, 200);
        Activity main = Launcher.launch();
        Launcher.connectBoundWatch();
        CircularView live = main.findViewById(R.id.cv_step);
        Launcher.runUntil(() -> "5480".equals(live.getText()), 5);

        main.findViewById(R.id.tb_history).performClick();
        Launcher.idle(1);
        ViewPager history = main.findViewById(R.id.vp_history);
        View page = page(history, 0);
        CircularView ring = page.findViewById(R.id.cv_step);
        // The history page first shows this month, whose only day is today with 5480 steps.
        Launcher.runUntil(() -> "5480".equals(ring.getText()), 5);
        page.findViewById(R.id.tv_month).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        ((NumberPicker) ((ViewGroup) pick.findViewById(R.id.dialog_pickers)).getChildAt(0)).setValue(other - 1);
        // Picking the other month reloads the page: (3000 + 4782) / 2 = 3891.
        pick.findViewById(R.id.dialog_ok).performClick();
        // the month's average over its two days
        Launcher.runUntil(() -> "3891".equals(ring.getText()), 5);
    }

    @Test
    public void alertIcon_opensTheStepOrSleepTargetOrTheHeartRateCorrection() throws Exception {
        Activity main = Launcher.start();
        ViewPager pages = main.findViewById(R.id.vp_view);
        String[] opened = new String[3];
        // Pages 0 to 2 are step, sleep and heart. For each, the alert icon's intent is reduced to
        // its class name relative to the package and its alert_type extra, which reads 0 when
        // absent.
        for (int i = 0; i < 3; i++) {
            pages.setCurrentItem(i, false);
            main.findViewById(R.id.iv_alert).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            opened[i] = next.getComponent().getShortClassName() + " " + next.getIntExtra("alert_type", 0);
        }
        assertEquals("[.view.AlertActivity 0, .view.AlertActivity 1, .view.HrCorrectActivity 0]", Arrays.toString(opened));
    }

    /** The bound watch is connected, then out of reach for the 20 s BleService waits. */
    private static void loseWatch() throws Exception {
        // Each call connects the watch first, so loseWatch can be repeated, each time producing
        // one full loss.
        BleService service = Application.getInstance().getService();
        // connected without asking to reconnect: BleService's reconnect thread would outlive the test
        service.connect(service.getDev(Launcher.WATCH_MAC), false, new BleConnectCallback() {
            @Override
            public void onResult(BleException e) {
            }
        });
        Launcher.runUntil(() -> Launcher.watch.isConnected(), 5);
        // The disconnection is reported through the Robolectric shadow of the bound device's GATT,
        // as if the watch had dropped the link.
        shadowOf(service.getBindDevice().getmBluetoothGatt()).notifyDisconnection(Launcher.WATCH_MAC);
        // 21 seconds runs one second past the wait, so whatever the loss triggers has happened
        // before the checks.
        Launcher.idle(21);
    }

    @Test
    public void deviceLost_alertsOnlyWithTheSettingOn_andNotifiesInTheBackground() throws Exception {
        Activity main = Launcher.start();
        SPUtil.put(main, "device_mac", Launcher.WATCH_MAC);
        NotificationManager notes = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        Vibrator vibrator = (Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE);
        // With lost_alert not yet stored, this first loss must show no dialog and not vibrate.
        loseWatch();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(shadowOf(vibrator).isVibrating());

        SPUtil.put(main, "lost_alert", true);
        loseWatch();
        Dialog lost = ShadowDialog.getLatestDialog();
        assertTrue(lost.isShowing());
        assertTrue(((TextView) lost.findViewById(android.R.id.message)).getText().toString().startsWith(main.getString(R.string.hintLost1)));
        assertTrue(shadowOf(vibrator).isVibrating());
        // While the app is in the foreground, the loss shows the dialog and posts no notification
        // with id 10087.
        assertNull(shadowOf(notes).getNotification(10087));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(main.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Reporting the app's only process as cached puts the app in the background for the third
        // loss, which must then post the notification.
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        loseWatch();
        assertEquals(main.getString(R.string.hintLostAlert), shadowOf(notes).getNotification(10087).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void findPhone_ringsUntilConfirmed_whichTellsTheWatch_orUntilTheWatchStops() throws Exception {
        Launcher.start();
        Launcher.connectBoundWatch();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        Launcher.protocol.findPhone(true);
        Launcher.idle(1);
        // The watch's find-phone start shows a dialog and vibrates until it is answered.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(shadowOf(vibrator).isVibrating());
        Launcher.watch.getReceived().clear();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.idle(1);
        // The cleared list makes affirmFind the first frame after the tap.
        assertArrayEquals(BleCmd.affirmFind(), Launcher.watch.getReceived().get(0));
        assertFalse(ask.isShowing());
        assertFalse(shadowOf(vibrator).isVibrating());

        Launcher.protocol.findPhone(true);
        Launcher.idle(1);
        ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // A stop from the watch closes the dialog without a tap.
        Launcher.protocol.findPhone(false);
        Launcher.idle(1);
        assertFalse(ask.isShowing());
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    private static boolean sent(byte[] cmd) {
        // Any frame received so far matches, in any order, since the find-watch test never clears
        // the list.
        return Launcher.watch.getReceived().stream().anyMatch(frame -> Arrays.equals(cmd, frame));
    }

    @Test
    public void findWatch_countsDownTenSeconds_cancelOrTheWatchEndsIt() throws Exception {
        Launcher.start();
        Launcher.connectBoundWatch();
        Activity settings = Robolectric.buildActivity(AlertSetActivity.class).setup().get();
        View find = settings.findViewById(R.id.si_find_device);
        find.performClick();
        AlertDialog finding = (AlertDialog) ShadowDialog.getLatestDialog();
        // The click sends findDevice(3) before any idling.
        assertTrue(sent(BleCmd.findDevice(3)));
        TextView message = finding.findViewById(android.R.id.message);
        // a tick a second from (10) at once: (6) at 4 s, closed at 10 s
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4500));
        // By 4.5 s the count has ticked at 1, 2, 3 and 4 s, from 10 down to 6. Idling 6 s more
        // passes the 10 s mark, at 10.5 s in all.
        assertEquals(settings.getString(R.string.findDeviceing) + "(6)", message.getText().toString());
        Launcher.idle(6);
        assertFalse(finding.isShowing());

        find.performClick();
        finding = (AlertDialog) ShadowDialog.getLatestDialog();
        Launcher.idle(1);
        // Cancel sends findDevice(0) and closes the dialog.
        finding.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Launcher.idle(1);
        assertTrue(sent(BleCmd.findDevice(0)));
        assertFalse(finding.isShowing());

        find.performClick();
        finding = (AlertDialog) ShadowDialog.getLatestDialog();
        Launcher.idle(1);
        // The watch stopping on its own closes the dialog too.
        Launcher.protocol.stopRinging();
        Launcher.idle(1);
        assertFalse(finding.isShowing());
    }
}
