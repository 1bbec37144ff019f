/*
 * Runs as a started service that listens for phone-state and SMS broadcasts through one receiver,
 * registered on the first start that finds a reminder switched on. A ringing call becomes an alert
 * frame plus name frames at once. An SMS is only stored (sender name and joined text) and
 * announced, and the stored values go out later when the EventBus events ask for them, so smsName
 * and smsText are shared between the broadcast and the event handler. Every frame goes out through
 * the BleService held by Application and is dropped when that service is absent.
 */
package com.lorretra.application;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.ble.BleCmd;
import com.lorretra.application.ble.BleService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Phone and SMS reminders: while "phone_alert" or "sms_alert" is on, an incoming call sends the
 * caller's name to the watch, and an incoming SMS is announced; the watch then asks for the
 * sender's name (event 40007) and the text (event 40008). Each start rereads both switches.
 */
public class AlertService extends Service {

    private BroadcastReceiver receiver;
    /**
     * Last announced SMS; empty until the first SMS arrives, and each new SMS overwrites both.
     */
    private String smsName = "";
    private String smsText = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered for the whole service life so the watch's requests reach onEvent; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean phone = (boolean) SPUtil.get(this, "phone_alert", false);
        boolean sms = (boolean) SPUtil.get(this, "sms_alert", false);
        // With both switches off the service stops itself, and START_NOT_STICKY keeps the system
        // from recreating it.
        if (!phone && !sms) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Only the first qualifying start registers the receiver; later starts reuse it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    onAlert(intent);
                }
            };
            IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction("android.provider.Telephony.SMS_RECEIVED");
            registerReceiver(receiver, filter);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (receiver != null) unregisterReceiver(receiver);
    }

    private void onAlert(Intent intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            // The switch is reread for each broadcast, so turning it off takes effect without
            // restarting the service.
            if ((boolean) SPUtil.get(this, "phone_alert", false)
                    && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
                String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
                // Without an incoming number nothing is sent to the watch.
                if (number == null) return;
                send(BleCmd.setAlert(BleCmd.ALERT_CALL));
                sendText(BleCmd.ALERT_CALL, true, contactName(number));
            }
        } else if ((boolean) SPUtil.get(this, "sms_alert", false)) {
            // Reached for any broadcast other than phone state, which with this filter is
            // SMS_RECEIVED; an empty or missing PDU array is ignored.
            Object[] pdus = (Object[]) intent.getSerializableExtra("pdus");
            if (pdus == null || pdus.length == 0) return;
            StringBuilder text = new StringBuilder();
            String number = null;
            // A long SMS arrives as several PDUs: their bodies are joined in order and the sender
            // comes from the last one.
            for (Object pdu : pdus) {
                SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
                number = message.getOriginatingAddress();
                text.append(message.getMessageBody());
            }
            smsName = contactName(number);
            smsText = text.toString();
            send(BleCmd.setAlert(BleCmd.ALERT_SMS));
        }
    }

    /**
     * The watch's requests for the SMS it was told of: 40007 the sender, 40008 the text.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(MessageEvent event) {
        if (event.getWhat() == EventMsg.ACTION_SEND_SMS_NAME) {
            sendText(BleCmd.ALERT_SMS, true, smsName);
        } else if (event.getWhat() == EventMsg.ACTION_SEND_SMS_CONTEXT) {
            sendText(BleCmd.ALERT_SMS, false, smsText);
        }
    }

    /**
     * The contact's name for a number, or the number when there is none or no permission.
     */
    private String contactName(String number) {
        // A null number gives an empty name; a failed query falls through to the number itself.
        if (number == null) return "";
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return number;
    }

    private void sendText(int type, boolean isName, String text) {
        // Each frame setAlertText returns is sent in order.
        for (byte[] frame : BleCmd.setAlertText(type, isName, text)) {
            send(frame);
        }
    }

    private boolean send(byte[] cmd) {
        BleService bleService = Application.getInstance().getService();
        // False when the service is not running or sendCmd refuses the frame.
        return bleService != null && bleService.sendCmd(cmd);
    }
}
