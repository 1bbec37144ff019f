package com.lorretra.application.ble;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * BleCmd
 * The commands the app writes to the watch. Every command is one 20-byte frame:
 * [0] HEAD (0xFC), [1] the type, [2..19] the parameters (PARAM is the first one).
 * The watch answers with frames of the same type: [0] the type (bit7 = 0), [1..18] the body that
 * BleParse reads, [19] the check byte. For a setting the watch acks with the parameters it stored,
 * so each setting's parameters are laid out like the body of its answer (body[i] = frame[PARAM+i]).
 * The watch's own requests (find phone, end call, HR test, camera) come as HEAD frames with a
 * type at [1] and their values from [2] on, the same shape as the commands.
 * Numbers are big-endian unsigned; dates are binary YY MM DD hh mm ss, year 2000 + YY; alarm
 * times are BCD.
 */
public class BleCmd {

    public static final byte HEAD = (byte) 0xFC;
    public static final int LENGTH = 20;
    public static final int PARAM = 2;

    public static final int TYPE_TIME = 0x00;
    public static final int TYPE_ALARM = 0x01;
    public static final int TYPE_STEP = 0x03;
    public static final int TYPE_RESET = 0x04;
    public static final int TYPE_REPAIR = 0x05;
    public static final int TYPE_USER = 0x06;
    public static final int TYPE_TARGET = 0x07;
    /** Watch request: [2] CALL_END, [3] 0x00 ends the phone call. */
    public static final int TYPE_CALL = 0x08;
    /** HR test: [2] HR_TESTING = start, HR_TESTED = stop, both ways. */
    public static final int TYPE_HR_TEST = 0x09;
    public static final int TYPE_HR = 0x0A;
    public static final int TYPE_HR_SET = 0x0B;
    public static final int TYPE_SLEEP = 0x0C;
    public static final int TYPE_NAME = 0x0D;
    public static final int TYPE_INFO = 0x0F;
    public static final int TYPE_FIND = 0x10;
    public static final int TYPE_BP = 0x11;
    public static final int TYPE_BO = 0x12;
    public static final int TYPE_WRIST = 0x15;
    public static final int TYPE_SEDENTARY = 0x16;
    public static final int TYPE_UNIT = 0x17;
    public static final int TYPE_HOUR = 0x18;
    /** Watch request: [2] CAMERA_EXIT, or CAMERA_SHOOT to start the camera and take a picture. */
    public static final int TYPE_CAMERA = 0x19;
    public static final int TYPE_SECTION = 0x1A;
    public static final int TYPE_RUN = 0x1B;
    public static final int TYPE_WINDOWS = 0x1C;

    public static final int CALL_END = 0x03;
    public static final int HR_TESTING = 2;
    public static final int HR_TESTED = 0;
    public static final int CAMERA_EXIT = 0x80;
    public static final int CAMERA_SHOOT = 0x81;

    /** [2] of TYPE_INFO: brightness (then [3] the level), firmware, battery. */
    public static final int INFO_LIGHT = 4;
    public static final int INFO_FIRMWARE = 5;
    public static final int INFO_BATTERY = 6;
    /** [2] of TYPE_FIND: the anti-lost setting ([3] on, [4] delay), find the watch ([3] 3 = start, 0 = cancel), find the phone ([3] > 0 start, 0 stop or found). */
    public static final int FIND_LOST = 1;
    public static final int FIND_WATCH = 2;
    public static final int FIND_PHONE = 3;
    /** [2] of TYPE_STEP asking for the history; the answers carry STEP_COUNT then STEP_RECORD. */
    public static final int STEP_COUNT = 0x80;
    public static final int STEP_RECORD = 0xC0;
    /** [2] of TYPE_HR_SET: automatic measuring, test mode; [3] the switch. */
    public static final int HR_SET_AUTO = 1;
    public static final int HR_SET_TEST = 2;
    /** [2] of TYPE_HR/TYPE_SLEEP/TYPE_BP/TYPE_BO: latest, history records, history count. */
    public static final int DATA_LATEST = 0;
    public static final int DATA_HISTORY = 1;
    public static final int DATA_COUNT = 2;
    /** [2] of TYPE_SECTION/TYPE_RUN asking for the records; the answer flags are COUNT then RECORD. */
    public static final int SECTION_HISTORY = 0x08;
    public static final int SECTION_RECORD = 0x04;
    public static final int SECTION_COUNT = 0x02;
    /** [2] of TYPE_WINDOWS: the number of windows, one window's setting ([3] the window), their relation. */
    public static final int WINDOWS_NUM = 1;
    public static final int WINDOWS_SET = 2;
    public static final int WINDOWS_RELATION = 3;

    /**
     * Each parameter is cut to its low byte; unused bytes stay 0. More than 18 parameters overrun
     * the frame and throw.
     */
    private static byte[] frame(int type, int... params) {
        byte[] cmd = new byte[LENGTH];
        cmd[0] = HEAD;
        cmd[1] = (byte) type;
        for (int i = 0; i < params.length; i++) {
            cmd[PARAM + i] = (byte) params[i];
        }
        return cmd;
    }

    /** "H:MM" or "HH:MM" as {hour, minute}. */
    private static int[] hourMinute(String time) {
        // Without ":" this throws ArrayIndexOutOfBoundsException, with non-digits
        // NumberFormatException; " 7 : 05 " gives {7, 5}.
        String[] hm = time.trim().split(":");
        return new int[]{Integer.parseInt(hm[0].trim()), Integer.parseInt(hm[1].trim())};
    }

    /**
     * Two decimal digits in one byte, valid for 0 to 99: 23 becomes 0x23.
     */
    private static int bcd(int value) {
        return ((value / 10) << 4) | (value % 10);
    }

    /**
     * The phone's time: YY MM DD hh mm ss, then the weekday (1 = Monday .. 7 = Sunday).
     */
    public static byte[] setTime() {
        Calendar c = Calendar.getInstance();
        // Calendar counts 1 = Sunday .. 7 = Saturday; Sunday gives (1 + 5) % 7 + 1 = 7, Monday (2)
        // gives 1.
        int week = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // Calendar months start at 0, hence + 1; the year becomes YY.
        return frame(TYPE_TIME, c.get(Calendar.YEAR) - 2000, c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND), week);
    }

    public static byte[] getFirmware() {
        return frame(TYPE_INFO, INFO_FIRMWARE);
    }

    public static byte[] getBattery() {
        return frame(TYPE_INFO, INFO_BATTERY);
    }

    public static byte[] setUserInfo(int weight, int height) {
        // One byte each, so values above 255 wrap.
        return frame(TYPE_USER, weight, height);
    }

    public static byte[] setSportTarget(int steps) {
        // Three bytes big-endian: 10000 steps (0x002710) go as 00 27 10; bits above 24 are lost.
        return frame(TYPE_TARGET, steps >> 16, steps >> 8, steps);
    }

    /**
     * On/off, do-not-disturb on/off, the interval in minutes, the step threshold (2 bytes), then
     * hour and minute of the four times: disturb start, disturb end, reminder start, reminder end.
     */
    public static byte[] setSedentaryAlert(int onOff, int disturbOnOff, int spaceMin, int steps, String[] times) {
        // The five leading parameters fill PARAM to PARAM + 4, so the times start at PARAM + 5;
        // times needs at least four entries.
        byte[] cmd = frame(TYPE_SEDENTARY, onOff, disturbOnOff, spaceMin, steps >> 8, steps);
        for (int i = 0; i < 4; i++) {
            int[] hm = hourMinute(times[i]);
            cmd[PARAM + 5 + 2 * i] = (byte) hm[0];
            cmd[PARAM + 6 + 2 * i] = (byte) hm[1];
        }
        return cmd;
    }

    public static byte[] setLostDeviceAlert(int onOff, int delay) {
        return frame(TYPE_FIND, FIND_LOST, onOff, delay);
    }

    /**
     * The alarm count, the state of five slots (1 = on, 2 = off, 0 = none), then from PARAM + 6
     * each slot's BCD hour and minute.
     */
    public static byte[] setAlarm(String[] times, int[] onOff) {
        // The count is times.length, at most five for the five slots; onOff must be at least as
        // long, and slots past the count keep state 0.
        byte[] cmd = frame(TYPE_ALARM, times.length);
        for (int i = 0; i < times.length; i++) {
            int[] hm = hourMinute(times[i]);
            cmd[PARAM + 1 + i] = (byte) onOff[i];
            // 7:30 goes as 0x07 0x30.
            cmd[PARAM + 6 + 2 * i] = (byte) bcd(hm[0]);
            cmd[PARAM + 7 + 2 * i] = (byte) bcd(hm[1]);
        }
        return cmd;
    }

    public static byte[] setWristOnOff(int onOff) {
        return frame(TYPE_WRIST, onOff);
    }

    public static byte[] setLight(int level) {
        return frame(TYPE_INFO, INFO_LIGHT, level);
    }

    public static byte[] setHourSelect(int hour) {
        return frame(TYPE_HOUR, hour);
    }

    public static byte[] setUnit(int unit) {
        return frame(TYPE_UNIT, unit);
    }

    /**
     * Live steps, mileage and calories; the answer's flag is the given value.
     */
    public static byte[] getSport(int type) {
        return frame(TYPE_STEP, type);
    }

    public static byte[] getSportHistoryData() {
        // Asks only for the count; the records then come as STEP_RECORD answers.
        return frame(TYPE_STEP, STEP_COUNT);
    }

    public static byte[] getHrData(int type) {
        return frame(TYPE_HR, type);
    }

    public static byte[] getSleep(int type) {
        return frame(TYPE_SLEEP, type);
    }

    public static byte[] getBloodPressure(int type) {
        return frame(TYPE_BP, type);
    }

    public static byte[] getBloodOxygen(int type) {
        return frame(TYPE_BO, type);
    }

    public static byte[] setHrAuto(int onOff) {
        return frame(TYPE_HR_SET, HR_SET_AUTO, onOff);
    }

    public static byte[] setHrTest(int state) {
        return frame(TYPE_HR_TEST, state);
    }

    public static byte[] setHrTestMode(int onOff) {
        return frame(TYPE_HR_SET, HR_SET_TEST, onOff);
    }

    public static byte[] findDevice(int state) {
        return frame(TYPE_FIND, FIND_WATCH, state);
    }

    /**
     * The phone was found: ends the watch's find-phone request.
     */
    public static byte[] affirmFind() {
        return frame(TYPE_FIND, FIND_PHONE, 0);
    }

    /**
     * The name's UTF-8 length, then its bytes (at most 15, as BindActivity allows).
     */
    public static byte[] setDeviceName(String name) {
        // The cut at 15 bytes can fall inside a multi-byte character.
        byte[] b = name.getBytes(Charset.forName("UTF-8"));
        int length = Math.min(b.length, 15);
        byte[] cmd = frame(TYPE_NAME, length);
        // Name bytes start after the length byte, so 15 bytes end at index 17.
        System.arraycopy(b, 0, cmd, PARAM + 1, length);
        return cmd;
    }

    public static byte[] deviceReset() {
        return frame(TYPE_RESET);
    }

    public static byte[] deviceRepair(boolean repair) {
        return frame(TYPE_REPAIR, repair ? 1 : 0);
    }

    public static byte[] getRunHistoryData() {
        return frame(TYPE_RUN, SECTION_HISTORY);
    }

    public static byte[] getWindowsNum() {
        return frame(TYPE_WINDOWS, WINDOWS_NUM);
    }

    public static byte[] getWindowsSet(int window) {
        return frame(TYPE_WINDOWS, WINDOWS_SET, window);
    }

    public static byte[] getWindowsRelation() {
        return frame(TYPE_WINDOWS, WINDOWS_RELATION);
    }

    /** [2] of TYPE_HR_SET: the heart-rate correction, [3] the offset in bpm (signed). */
    public static final int HR_SET_CORRECT = 3;
    /**
     * [2] of the app's TYPE_CALL alerts (the watch acks with it at body[0]): an SMS, an app's
     * notification, a call. The watch asks for an SMS's sender with ALERT_NAME set in body[1],
     * for its text without.
     */
    public static final int ALERT_SMS = 1;
    public static final int ALERT_APP = 2;
    public static final int ALERT_CALL = CALL_END;
    /**
     * ORed with the part index in [3]; indexes stay below ALERT_PARTS, so they never reach bit 7.
     */
    public static final int ALERT_NAME = 0x80;
    /** An alert text goes in at most ALERT_PARTS frames of ALERT_TEXT UTF-8 bytes. */
    public static final int ALERT_PARTS = 8;
    /**
     * 20 - 2 - 3 = 15 bytes per frame, after the type, index and count bytes.
     */
    public static final int ALERT_TEXT = LENGTH - PARAM - 3;

    public static byte[] setHrCorrect(int offset) {
        // A negative offset goes as its two's-complement byte: -5 becomes 0xFB.
        return frame(TYPE_HR_SET, HR_SET_CORRECT, offset);
    }

    /**
     * Tells the watch of a new alert of the given ALERT_* type.
     */
    public static byte[] setAlert(int type) {
        return frame(TYPE_CALL, type);
    }

    /**
     * A name (ALERT_NAME) or text for an alert: [2] the type, [3] ALERT_NAME | the part's index,
     * [4] the number of parts, then the part's UTF-8 bytes, cut between characters; at least one
     * frame, the text cut after ALERT_PARTS frames.
     */
    public static byte[][] setAlertText(int type, boolean isName, String text) {
        List<byte[]> parts = new ArrayList<>();
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        // Steps by code point so a surrogate pair is never split; stops as soon as ALERT_PARTS
        // full parts are taken, dropping the rest.
        for (int i = 0; i < text.length() && parts.size() < ALERT_PARTS; i += Character.charCount(text.codePointAt(i))) {
            byte[] b = new String(Character.toChars(text.codePointAt(i))).getBytes(Charset.forName("UTF-8"));
            // A character that does not fit starts a new part, so no character spans two frames:
            // with 14 bytes used, a 3-byte character moves on.
            if (part.size() + b.length > ALERT_TEXT) {
                parts.add(part.toByteArray());
                part.reset();
            }
            part.write(b, 0, b.length);
        }
        // The last partial part is added only below the limit; empty text still yields one empty
        // frame with count 1.
        if (parts.size() < ALERT_PARTS && (part.size() > 0 || parts.isEmpty())) parts.add(part.toByteArray());
        byte[][] frames = new byte[parts.size()][];
        for (int i = 0; i < frames.length; i++) {
            // The count in [4] is known only after splitting, hence this second pass: 20 ASCII
            // characters give [3] = 0 and 1, [4] = 2.
            frames[i] = frame(TYPE_CALL, type, (isName ? ALERT_NAME : 0) | i, frames.length);
            // Text starts at PARAM + 3 (index 5); 15 bytes end at index 19, the frame's last byte.
            System.arraycopy(parts.get(i), 0, frames[i], PARAM + 3, parts.get(i).length);
        }
        return frames;
    }
}
