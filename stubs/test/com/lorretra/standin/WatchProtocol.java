package com.lorretra.standin;

import com.lorretra.application.ble.BleCmd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * WatchProtocol: the stand-in watch's side of the byte protocol. A host-side stand-in for the
 * wristband's firmware, not the device's code. It reads each command written to StandInWatch
 * through BleCmd's layout and answers with the frames BleParse and BleService's settings sync
 * read: [0] the type (bit7 = 0), [1..18] the body, [19] left 0 (the check byte BleVerify's
 * crcCheck accepts). Every answer comes from state a caller sets here (sport values, the stored
 * records, battery, firmware) or from the settings the app sent; history requests hand the
 * stored records over and forget them, as the watch's own memory would. Commands with no answer
 * (HR settings, repair, find-phone confirm, the name) are only kept in StandInWatch.getReceived(). It also
 * starts the watch's own requests (find phone, end call, HR test, camera) as 0xFC frames.
 */
public class WatchProtocol implements StandInWatch.Responder {

    private StandInWatch watch;
    private int steps, mileage, calories;
    private int battery;
    private boolean charging;
    private String firmwareVersion = "";
    private String firmwareType = "";
    private boolean ringing;
    private byte[] windows = new byte[0];
    private final List<byte[]> stepDays = new ArrayList<>();
    private final Map<Integer, List<byte[]>> records = new HashMap<>();
    private final Map<Integer, byte[]> latest = new HashMap<>();

    public WatchProtocol(StandInWatch watch) {
        this.watch = watch;
        watch.setResponder(this);
    }

    public void setSport(int steps, int mileage, int calories) {
        this.steps = steps;
        this.mileage = mileage;
        this.calories = calories;
    }

    public void setBattery(int level, boolean charging) {
        this.battery = level;
        this.charging = charging;
    }

    /** version "x.y.z"; typeId a BCD type such as "8011", or "" for none. */
    public void setFirmware(String version, String typeId) {
        this.firmwareVersion = version;
        this.firmwareType = typeId;
    }

    public void setWindows(byte... windows) {
        this.windows = windows;
    }

    /** A day's steps, day "yyyy-MM-dd". */
    public void addStepDay(String day, int steps) {
        byte[] body = new byte[18];
        put(body, 3, date(day), 3);
        putInt(body, 8, steps, 3);
        stepDays.add(body);
    }

    /** dateTime "yyyy-MM-dd HH:mm:ss". */
    public void addHeart(String dateTime, int bpm) {
        byte[] body = dated(dateTime);
        body[11] = (byte) bpm;
        add(BleCmd.TYPE_HR, body);
    }

    /** start and end "yyyy-MM-dd HH:mm", deep and light sleep in minutes. */
    public void addSleep(String start, String end, int deep, int light) {
        byte[] body = new byte[18];
        put(body, 3, date(start), 5);
        put(body, 8, date(end), 5);
        putInt(body, 13, deep, 2);
        putInt(body, 15, light, 2);
        add(BleCmd.TYPE_SLEEP, body);
    }

    public void addBp(String dateTime, int systolic, int diastolic, int heartRate) {
        byte[] body = dated(dateTime);
        body[11] = (byte) systolic;
        body[12] = (byte) diastolic;
        body[13] = (byte) heartRate;
        add(BleCmd.TYPE_BP, body);
    }

    public void addBo(String dateTime, int rate) {
        byte[] body = dated(dateTime);
        body[11] = (byte) rate;
        add(BleCmd.TYPE_BO, body);
    }

    /** A sport section (TYPE_SECTION) or run (TYPE_RUN) record; the time in epoch seconds. */
    public void addSection(int type, long seconds, int steps, int calories, int mileage, int sportType) {
        byte[] body = new byte[18];
        putInt(body, 4, steps, 3);
        putInt(body, 7, calories, 3);
        putInt(body, 10, mileage, 3);
        putInt(body, 13, seconds, 4);
        body[17] = (byte) sportType;
        add(type, body);
    }

    /** The watch asks the phone to ring (or to stop). */
    public void findPhone(boolean start) {
        request(BleCmd.TYPE_FIND, BleCmd.FIND_PHONE, start ? 1 : 0);
    }

    /** The watch asks for the name (isName) or the text of the alert of the ALERT_* type it was told of. */
    public void askAlertText(int type, boolean isName) {
        byte[] body = new byte[18];
        body[0] = (byte) type;
        body[1] = (byte) (isName ? BleCmd.ALERT_NAME : 0);
        answer(BleCmd.TYPE_CALL, body);
    }

    /** The watch ends the incoming call. */
    public void endCall() {
        request(BleCmd.TYPE_CALL, BleCmd.CALL_END, 0);
    }

    public void hrTest(boolean start) {
        request(BleCmd.TYPE_HR_TEST, start ? BleCmd.HR_TESTING : BleCmd.HR_TESTED);
    }

    /** The watch opens the camera and takes a picture, or leaves the camera. */
    public void camera(boolean exit) {
        if (exit) request(BleCmd.TYPE_CAMERA, BleCmd.CAMERA_EXIT);
        else request(BleCmd.TYPE_CAMERA, BleCmd.CAMERA_SHOOT);
    }

    /** The user stops the ringing on the watch: the find-watch request ends. */
    public void stopRinging() {
        if (ringing) {
            ringing = false;
            answer(BleCmd.TYPE_FIND, new byte[18]);
        }
    }

    @Override
    public void onCommand(StandInWatch watch, byte[] frame) {
        if (frame.length < BleCmd.LENGTH || frame[0] != BleCmd.HEAD) return;
        int type = frame[1] & 0xff;
        byte[] params = new byte[18];
        System.arraycopy(frame, BleCmd.PARAM, params, 0, params.length);
        int sub = params[0] & 0xff;
        switch (type) {
            case BleCmd.TYPE_TIME:
            case BleCmd.TYPE_ALARM:
            case BleCmd.TYPE_USER:
            case BleCmd.TYPE_TARGET:
            case BleCmd.TYPE_WRIST:
            case BleCmd.TYPE_SEDENTARY:
            case BleCmd.TYPE_UNIT:
            case BleCmd.TYPE_HOUR:
                answer(type, params);
                break;
            case BleCmd.TYPE_INFO:
                if (sub == BleCmd.INFO_LIGHT) {
                    answer(type, params);
                } else if (sub == BleCmd.INFO_FIRMWARE) {
                    answer(type, firmware());
                } else if (sub == BleCmd.INFO_BATTERY) {
                    byte[] body = new byte[18];
                    body[0] = BleCmd.INFO_BATTERY;
                    body[7] = (byte) battery;
                    body[8] = (byte) (charging ? 1 : 0);
                    answer(type, body);
                }
                break;
            case BleCmd.TYPE_FIND:
                if (sub == BleCmd.FIND_LOST) {
                    answer(type, params);
                } else if (sub == BleCmd.FIND_WATCH) {
                    ringing = params[1] > 0;
                    if (!ringing) answer(type, new byte[18]);
                }
                break;
            case BleCmd.TYPE_STEP:
                if (sub == BleCmd.STEP_COUNT) {
                    stepHistory();
                } else {
                    byte[] body = new byte[18];
                    body[0] = params[0];
                    putInt(body, 1, steps, 3);
                    putInt(body, 4, mileage, 3);
                    putInt(body, 7, calories, 3);
                    answer(type, body);
                }
                break;
            case BleCmd.TYPE_HR:
            case BleCmd.TYPE_SLEEP:
            case BleCmd.TYPE_BP:
            case BleCmd.TYPE_BO:
                data(type, sub);
                break;
            case BleCmd.TYPE_SECTION:
            case BleCmd.TYPE_RUN:
                if (sub == BleCmd.SECTION_HISTORY) sections(type);
                break;
            case BleCmd.TYPE_HR_TEST:
                request(type, sub);
                break;
            case BleCmd.TYPE_RESET:
                steps = mileage = calories = 0;
                stepDays.clear();
                records.clear();
                latest.clear();
                answer(type, new byte[18]);
                break;
            case BleCmd.TYPE_WINDOWS:
                byte[] body = new byte[18];
                body[0] = params[0];
                body[1] = params[1];
                System.arraycopy(windows, 0, body, 2, Math.min(windows.length, 16));
                answer(type, body);
                break;
        }
    }

    private byte[] firmware() {
        byte[] body = new byte[18];
        body[0] = BleCmd.INFO_FIRMWARE;
        String[] v = firmwareVersion.split("\\.");
        for (int i = 0; i < 3 && i < v.length; i++) {
            body[6 + i] = (byte) Integer.parseInt(v[i]);
        }
        if (!firmwareType.isEmpty()) {
            body[9] = 'U';
            int id = Integer.parseInt(firmwareType, 16);
            body[10] = (byte) (id >> 8);
            body[11] = (byte) id;
        }
        return body;
    }

    /** The record count, then each record with the count and its index; no record: an empty one. */
    private void stepHistory() {
        int n = stepDays.size();
        byte[] count = new byte[18];
        count[0] = (byte) BleCmd.STEP_COUNT;
        count[1] = (byte) n;
        answer(BleCmd.TYPE_STEP, count);
        for (int i = 0; i < Math.max(n, 1); i++) {
            byte[] body = n == 0 ? new byte[18] : stepDays.get(i);
            body[0] = (byte) BleCmd.STEP_RECORD;
            body[1] = (byte) n;
            body[2] = (byte) i;
            answer(BleCmd.TYPE_STEP, body);
        }
        stepDays.clear();
    }

    /**
     * Heart rate, sleep, BP, BO: the latest record (an empty one with none), every stored record
     * with the count and its index (sleep: one byte each, else two), or the stored count.
     */
    private void data(int type, int sub) {
        List<byte[]> list = list(type);
        int n = list.size();
        if (sub == BleCmd.DATA_COUNT) {
            byte[] body = new byte[18];
            body[0] = BleCmd.DATA_COUNT;
            putInt(body, 1, n, 2);
            answer(type, body);
        } else if (sub == BleCmd.DATA_HISTORY) {
            for (int i = 0; i < Math.max(n, 1); i++) {
                byte[] body = n == 0 ? new byte[18] : list.get(i);
                body[0] = BleCmd.DATA_HISTORY;
                if (type == BleCmd.TYPE_SLEEP) {
                    body[1] = (byte) n;
                    body[2] = (byte) i;
                } else {
                    putInt(body, 1, n, 2);
                    putInt(body, 3, i, 2);
                }
                answer(type, body);
            }
            list.clear();
        } else if (sub == BleCmd.DATA_LATEST) {
            byte[] body = latest.containsKey(type) ? latest.get(type).clone() : new byte[18];
            body[0] = BleCmd.DATA_LATEST;
            answer(type, body);
        }
    }

    /** The count, then each record with its index and the count packed in two 12-bit fields. */
    private void sections(int type) {
        List<byte[]> list = list(type);
        int n = list.size();
        byte[] count = new byte[18];
        count[0] = BleCmd.SECTION_COUNT;
        pack(count, 0, n);
        answer(type, count);
        for (int i = 0; i < n; i++) {
            byte[] body = list.get(i);
            body[0] = BleCmd.SECTION_RECORD;
            pack(body, i, n);
            answer(type, body);
        }
        list.clear();
    }

    private static void pack(byte[] body, int offset, int count) {
        body[1] = (byte) (offset >> 4);
        body[2] = (byte) ((offset & 0x0f) << 4 | (count >> 8) & 0x0f);
        body[3] = (byte) count;
    }

    private List<byte[]> list(int type) {
        if (!records.containsKey(type)) records.put(type, new ArrayList<byte[]>());
        return records.get(type);
    }

    private void add(int type, byte[] body) {
        list(type).add(body);
        latest.put(type, body.clone());
    }

    private void answer(int type, byte[] body) {
        byte[] frame = new byte[BleCmd.LENGTH];
        frame[0] = (byte) type;
        System.arraycopy(body, 0, frame, 1, 18);
        watch.notifyApp(frame);
    }

    private void request(int type, int... values) {
        byte[] frame = new byte[BleCmd.LENGTH];
        frame[0] = BleCmd.HEAD;
        frame[1] = (byte) type;
        for (int i = 0; i < values.length; i++) {
            frame[BleCmd.PARAM + i] = (byte) values[i];
        }
        watch.notifyApp(frame);
    }

    /** A body with the binary date YY MM DD hh mm ss at 5. */
    private static byte[] dated(String dateTime) {
        byte[] body = new byte[18];
        put(body, 5, date(dateTime), 6);
        return body;
    }

    /** "yyyy-MM-dd[ HH:mm[:ss]]" as binary YY MM DD hh mm ss. */
    private static byte[] date(String text) {
        String[] parts = text.trim().split("[^0-9]+");
        byte[] date = new byte[6];
        for (int i = 0; i < parts.length && i < 6; i++) {
            int v = Integer.parseInt(parts[i]);
            date[i] = (byte) (i == 0 ? v - 2000 : v);
        }
        return date;
    }

    private static void put(byte[] body, int at, byte[] src, int length) {
        System.arraycopy(src, 0, body, at, length);
    }

    private static void putInt(byte[] body, int at, long value, int length) {
        for (int i = 0; i < length; i++) {
            body[at + i] = (byte) (value >> (8 * (length - 1 - i)));
        }
    }
}
