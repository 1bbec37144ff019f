/*
 * Drives AlertService under Robolectric and checks which frames reach the connected watch for
 * incoming calls and SMS. Each test first hosts the app and connects the watch, then notes how
 * many frames the watch already holds, so sentAfter lists only the frames the alert produced. The
 * reminder switches are preference keys set through SPUtil. A call sends its announcement and its
 * number straight away, while an SMS is only announced, and its sender and text go out one at a
 * time when the watch asks for them.
 */
package com.lorretra.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.standin.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertServiceTest {

    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void boundWatch() throws Exception {
        Launcher.host();
        Launcher.connectBoundWatch();
    }

    /**
     * Renders each frame from index from onward with Arrays.toString, so whole frame sequences
     * compare as one list of strings.
     */
    private List<String> sentAfter(int from) {
        List<String> sent = new ArrayList<>();
        for (byte[] frame : Launcher.watch.getReceived().subList(from, Launcher.watch.getReceived().size())) {
            sent.add(Arrays.toString(frame));
        }
        return sent;
    }

    private void start() {
        // Builds and starts a new service instance on each call; the call test starts a second one
        // after turning phone_alert on.
        Robolectric.buildService(AlertService.class).create().startCommand(0, 1);
    }

    @Test
    public void incomingCall_sendsTheCallerWhilePhoneAlertIsOn() throws Exception {
        Intent ringing = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234");
        start();
        int before = Launcher.watch.getReceived().size();
        app.sendBroadcast(ringing);
        Launcher.idle(1);
        // With phone_alert not yet set, the ringing broadcast must leave the watch's frame count
        // unchanged.
        assertEquals(before, Launcher.watch.getReceived().size());

        SPUtil.put(app, "phone_alert", true);
        start();
        app.sendBroadcast(ringing);
        Launcher.idle(1);
        // Only the first frame from setAlertText is compared: the name frame, which carries the
        // caller's number.
        assertEquals(Arrays.asList(Arrays.toString(BleCmd.setAlert(BleCmd.ALERT_CALL)),
                Arrays.toString(BleCmd.setAlertText(BleCmd.ALERT_CALL, true, "5551234")[0])), sentAfter(before));
    }

    @Test
    public void incomingSms_isAnnouncedAndItsSenderAndTextGoAsTheWatchAsks() throws Exception {
        // the start runs AlertService with both reminders off: it stops itself and answers nothing
        Launcher.launch();
        SPUtil.put(app, "phone_alert", true);
        start();
        int before = Launcher.watch.getReceived().size();
        // an SMS-DELIVER from +15551234567 saying "Hi" (GSM 7-bit)
        byte[] pdu = {0x00, 0x04, 0x0B, (byte) 0x91, 0x51, 0x55, 0x21, 0x43, 0x65, (byte) 0xF7, 0x00, 0x00,
                0x21, 0x21, 0x21, 0x21, 0x21, 0x21, 0x00, 0x02, (byte) 0xC8, 0x34};
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{pdu});
        // running for calls only: SMS reminders off, nothing goes
        app.sendBroadcast(sms);
        Launcher.idle(1);
        assertEquals(before, Launcher.watch.getReceived().size());

        SPUtil.put(app, "sms_alert", true);
        app.sendBroadcast(sms);
        Launcher.idle(1);
        assertEquals(Arrays.asList(Arrays.toString(BleCmd.setAlert(BleCmd.ALERT_SMS))), sentAfter(before));

        // the watch asks for the sender (ALERT_NAME), then for the text
        Launcher.protocol.askAlertText(BleCmd.ALERT_SMS, true);
        // The frame answering the watch's request is waited for with runUntil, limit 5, until the
        // count reaches the expected size.
        Launcher.runUntil(() -> sentAfter(before).size() == 2, 5);
        Launcher.protocol.askAlertText(BleCmd.ALERT_SMS, false);
        Launcher.runUntil(() -> sentAfter(before).size() == 3, 5);
        assertEquals(Arrays.asList(Arrays.toString(BleCmd.setAlert(BleCmd.ALERT_SMS)),
                Arrays.toString(BleCmd.setAlertText(BleCmd.ALERT_SMS, true, "+15551234567")[0]),
                Arrays.toString(BleCmd.setAlertText(BleCmd.ALERT_SMS, false, "Hi")[0])), sentAfter(before));
    }
}
