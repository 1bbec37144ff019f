/*
 * Feeds watch frames through BleVerify and then BleParse, as the receive helper describes, and
 * checks what comes out: EventBus MessageEvent codes and objects, callback results, and database
 * rows. The test registers itself on the default EventBus, so every MessageEvent posted during a
 * test lands in events, and callbacks append to results in call order. frame builds a 20-byte
 * frame from a header and body bytes, and at patches body bytes at a later offset. Multi-byte
 * fields in these frames are read big-endian and unsigned, as the worked values in each test show.
 */
package com.lorretra.application.ble;

import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.callback.OnResultCallBack;
import com.lorretra.application.callback.OnTypeResultCallback;
import com.lorretra.application.model.BoModel;
import com.lorretra.application.model.BpModel;
import com.lorretra.application.model.ClockModel;
import com.lorretra.application.model.HeartModel;
import com.lorretra.application.model.SleepModel;
import com.lorretra.application.model.StepModel;
import com.lorretra.application.model.UserModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BleParseTest {

    private final BleParse parse = BleParse.getInstance();
    private final List<MessageEvent> events = new ArrayList<>();
    /**
     * Callback values in arrival order; typed callbacks add their type, then the value.
     */
    private final List<Object> results = new ArrayList<>();

    @Subscribe
    public void onEvent(MessageEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    /** A frame as the watch sends it: the header, then body bytes from body offset 0. */
    private static byte[] frame(int header, int... body) {
        // Body bytes that are not given stay 0, so short calls give zero-padded frames.
        byte[] frame = new byte[20];
        frame[0] = (byte) header;
        for (int i = 0; i < body.length; i++) frame[1 + i] = (byte) body[i];
        return frame;
    }

    /** Sets body bytes from a body offset. */
    private static byte[] at(byte[] frame, int offset, int... values) {
        for (int i = 0; i < values.length; i++) frame[1 + offset + i] = (byte) values[i];
        return frame;
    }

    /** What BleService does with a received frame. */
    private void receive(byte[] data) {
        BleVerify.getInstance().dataVerify(data, new OnResultCallBack<byte[]>() {
            @Override
            public void onResult(boolean suc, byte[] data) {
                // A frame that passes verification goes to bodyParse; a failing one goes to
                // parseOther only if its first byte is 0xFC, and is dropped otherwise.
                if (suc) parse.bodyParse(data);
                else if (data[0] == (byte) 0xFC) parse.parseOther(data);
            }
        });
    }

    private int[] codes() {
        int[] codes = new int[events.size()];
        for (int i = 0; i < codes.length; i++) codes[i] = events.get(i).getWhat();
        // Clearing events means the next call returns only the codes posted after this one.
        events.clear();
        return codes;
    }

    private <T> OnResultCallBack<T> collect() {
        return new OnResultCallBack<T>() {
            @Override
            public void onResult(boolean isSuccess, T t) {
                results.add(t);
            }
        };
    }

    private <T> OnTypeResultCallback<T> collectTyped() {
        return new OnTypeResultCallback<T>() {
            @Override
            public void onResult(int type, T t) {
                results.add(type);
                results.add(t);
            }
        };
    }

    @Test
    public void headerBitRoutesWatchRequestsToParseOtherAndEventFrames() {
        receive(new byte[]{(byte) 0xFC, 0x10, 3, 1});
        receive(new byte[]{(byte) 0xFC, 0x10, 3, (byte) 0x80});
        receive(new byte[]{(byte) 0xFC, 0x08, 3, 0});
        receive(new byte[]{(byte) 0xFC, 0x09, 2, 0});
        receive(new byte[]{(byte) 0xFC, 0x09, 0, 0});
        receive(new byte[]{(byte) 0xFC, 0x19, (byte) 0x80, 0});
        receive(new byte[]{(byte) 0xFC, 0x19, (byte) 0x81, 0});
        // Seven 0xFC frames give seven codes in order; the second and third bytes choose the code,
        // for example 1 and 0x80 in the third byte give different codes.
        assertArrayEquals(new int[]{40000, 40001, 40014, 40015, 40016, 40012, 40011}, codes());
        // bit7 set without 0xFC: dropped, not read as type 0x04
        receive(frame(0x84));
        receive(frame(0x04));
        receive(frame(0x10));
        receive(frame(0x08, 2));
        receive(frame(0x08, 1, 0x80));
        receive(frame(0x08, 1, 0x7F));
        // Six frames give five codes because the 0x84 frame is dropped; body bytes 1, 0x80 and 1,
        // 0x7F give different codes, so the top bit of that byte counts.
        assertArrayEquals(new int[]{40010, 40003, 40013, 40007, 40008}, codes());
    }

    @Test
    public void stepsLiveSavedForTodayAndHistoryCountThenRecords() {
        parse.setOnStepCallback(this.<StepModel>collect());
        parse.setmOnStepHistoryNumCallback(this.<Integer>collect());
        parse.setmOnStepHistoryCallback(this.<StepModel>collect());
        // Steps 0x0186A0 = 100000, mileage 0x001F40 = 8000 and calories 0x0001F4 = 500, three
        // bytes each.
        receive(frame(0x03, 3, 0x01, 0x86, 0xA0, 0x00, 0x1F, 0x40, 0x00, 0x01, 0xF4));
        StepModel live = (StepModel) results.get(0);
        assertEquals(100000, live.getStepNum());
        assertEquals(8000, live.getStepMileage());
        assertEquals(500, live.getStepCalorie());
        // The live reading is also saved under today's day.
        List<StepModel> saved = DataSupport.where("stepDay = ?", TimeUtil.getNowYMD()).find(StepModel.class);
        assertEquals(1, saved.size());
        assertEquals(100000, saved.get(0).getStepNum());

        // Body byte 0x80 marks the history count, here 5.
        receive(frame(0x03, 0x80, 5));
        // Body byte 0xC0 marks a history record: length 5, index 4, the date bytes, and steps
        // 0x002710 = 10000 at body offset 8.
        receive(at(frame(0x03, 0xC0, 5, 4, 26, 12, 1), 8, 0x00, 0x27, 0x10));
        // A record frame with all-zero data still reaches the callback, with length 0.
        receive(frame(0x03, 0xC0));
        assertEquals(5, results.get(1));
        StepModel record = (StepModel) results.get(2);
        assertEquals("2026-12-01", record.getStepDay());
        assertEquals(5, record.getHisLength());
        assertEquals(4, record.getHisCount());
        assertEquals(10000, record.getStepNum());
        StepModel empty = (StepModel) results.get(3);
        assertEquals("1999-11-30", empty.getStepDay());
        assertEquals(0, empty.getHisLength());
    }

    @Test
    public void heartSavedUnlessEmptyAndLatestOnlyToTheListener() {
        parse.setOnHeartCallback(this.<HeartModel>collectTyped());
        // Type 1 with length 0x012C = 300, number 0x012B = 299, the time bytes and rate 0xB4 = 180
        // read unsigned.
        receive(frame(0x0A, 1, 0x01, 0x2C, 0x01, 0x2B, 26, 12, 12, 8, 30, 15, 0xB4));
        // Type 1 with no data is neither passed on nor saved.
        receive(frame(0x0A, 1));
        // Type 0 with rate 77 reaches the listener but is not saved, so one row remains.
        receive(frame(0x0A, 0, 0, 1, 0, 0, 26, 12, 12, 9, 0, 0, 77));
        assertEquals(4, results.size());
        assertEquals(1, results.get(0));
        HeartModel heart = (HeartModel) results.get(1);
        assertEquals("2026-12-12 08:30:15", heart.getHeartDate());
        assertEquals(180, heart.getHeartRate());
        assertEquals(0, results.get(2));
        assertEquals(77, ((HeartModel) results.get(3)).getHeartRate());
        assertEquals(1, DataSupport.where("heartDay = ? and hrLength = ? and hrNum = ?",
                "2026-12-12", "300", "299").count(HeartModel.class));
        assertEquals(1, DataSupport.findAll(HeartModel.class).size());
    }

    @Test
    public void sleepDayIsTheEndDayMovedOnAfterTwentyOClockAndEmptyIsDropped() {
        parse.setOnSleepCallback(this.<SleepModel>collectTyped());
        // Start and end date and time bytes, then deep 0x012C = 300 and light 0x005A = 90.
        receive(frame(0x0C, 1, 2, 0, 26, 12, 11, 23, 10, 26, 12, 12, 7, 5, 0x01, 0x2C, 0x00, 0x5A));
        // This session ends at 21:00, after 20 o'clock, so its sleepDay moves to the next day and
        // both rows share one day.
        receive(frame(0x0C, 1, 2, 1, 26, 12, 11, 19, 0, 26, 12, 11, 21, 0, 0, 30, 0, 0));
        // An empty type 1 frame gives no callback: two sessions, two typed results.
        receive(frame(0x0C, 1));
        assertEquals(4, results.size());
        SleepModel sleep = (SleepModel) results.get(1);
        assertEquals("2026-12-11 23:10", sleep.getSleepStartTime());
        assertEquals("2026-12-12 07:05", sleep.getSleepEndTime());
        assertEquals(300, sleep.getSleepDeep());
        assertEquals(90, sleep.getSleepLight());
        assertEquals(2, DataSupport.where("sleepDay = ?", "2026-12-12").count(SleepModel.class));
        assertEquals(2, DataSupport.findAll(SleepModel.class).size());
    }

    @Test
    public void bloodPressureAndOxygenCurrentHistoryAndCount() {
        // Type 0 is the current reading, posted but not saved: high 0xA0 = 160 read unsigned, low
        // 90, rate 70.
        receive(frame(0x11, 0, 0, 0, 0, 0, 26, 12, 12, 10, 5, 0, 0xA0, 90, 70));
        // Type 1 is a history record, saved on the day given by its date bytes.
        receive(frame(0x11, 1, 0, 2, 0, 1, 26, 12, 11, 22, 0, 0, 120, 80, 60));
        // An empty history frame is still posted, with zero date bytes, but not saved.
        receive(frame(0x11, 1));
        // Type 2 carries the record count, 0x012C = 300.
        receive(frame(0x11, 2, 0x01, 0x2C));
        // Oxygen frames use the same three types, and the rate is kept as a string.
        receive(frame(0x12, 0, 0, 0, 0, 0, 26, 12, 12, 10, 6, 0, 98));
        receive(frame(0x12, 1, 0, 1, 0, 0, 26, 12, 10, 23, 0, 0, 95));
        receive(frame(0x12, 1));
        receive(frame(0x12, 2, 0, 7));
        assertEquals(8, events.size());
        BpModel bp = (BpModel) events.get(0).getObject();
        assertEquals("2026-12-12 10:05:00", bp.getBpDate());
        assertEquals(160, bp.getBpHp());
        assertEquals(90, bp.getBpLp());
        assertEquals(70, bp.getBpHr());
        assertEquals("1999-11-30", ((BpModel) events.get(2).getObject()).getBpDay());
        assertEquals(300, events.get(3).getObject());
        BoModel bo = (BoModel) events.get(4).getObject();
        assertEquals("2026-12-12", bo.getboDay());
        assertEquals("2026-12-12 10:06:00", bo.getboDate());
        assertEquals("98", bo.getboRate());
        assertEquals(7, events.get(7).getObject());
        // Each type has its own code, so the two empty history frames repeat their type's code.
        assertArrayEquals(new int[]{110, 111, 111, 112, 120, 121, 121, 122}, codes());
        List<BpModel> bps = DataSupport.findAll(BpModel.class);
        assertEquals(1, bps.size());
        assertEquals("2026-12-11", bps.get(0).getBpDay());
        List<BoModel> bos = DataSupport.findAll(BoModel.class);
        assertEquals(1, bos.size());
        assertEquals("95", bos.get(0).getboRate());
    }

    @Test
    public void deviceInfoFirmwareTypeIdBatteryAndLog() {
        // Type 5: version bytes 2, 1, 7 are joined with dots, and the two bytes after 'U' are
        // written as hex, so 0x80 0x11 gives 8011.
        receive(frame(0x0F, 5, 0, 0, 0, 0, 0, 2, 1, 7, 'U', 0x80, 0x11));
        receive(frame(0x0F, 5, 0, 0, 0, 0, 0, 2, 3, 3, 'U', 0x00, 0x12));
        // Without the 'U' byte the second string is empty.
        receive(frame(0x0F, 5, 0, 0, 0, 0, 0, 1, 9, 0));
        // Type 6: 200 is read unsigned and posted as the object, and the next byte becomes the
        // message.
        receive(frame(0x0F, 6, 0, 0, 0, 0, 0, 0, 200, 1));
        // Type 10: the seconds 0x693B9A00 = 1765513728 appear in the posted object's text.
        receive(frame(0x0F, 10, 2, 0, 0x69, 0x3B, 0x9A, 0x00, 'h', 'i'));
        assertArrayEquals(new String[]{"2.1.7", "8011"}, (String[]) events.get(0).getObject());
        assertArrayEquals(new String[]{"2.3.3", "0012"}, (String[]) events.get(1).getObject());
        assertArrayEquals(new String[]{"1.9.0", ""}, (String[]) events.get(2).getObject());
        assertEquals("1", events.get(3).getMsg());
        assertEquals(200, events.get(3).getObject());
        assertTrue(events.get(4).getObject().toString().contains("time=1765513728"));
        assertArrayEquals(new int[]{40004, 40004, 40004, 40006, 130}, codes());
    }

    @Test
    public void settingAcksTimeAlarmsWithBcdTimesAndUnsignedUserInfo() {
        parse.setOnClockCallback(this.<List<ClockModel>>collect());
        parse.setmOnUserInfoCallback(this.<UserModel>collect());
        parse.setmOnTimeCallback(this.collect());
        // The year counted from 2000, month, day, hour, minute and second give the time string;
        // the last byte is not part of it.
        receive(frame(0x00, 26, 12, 12, 21, 7, 5, 6));
        assertEquals("2026-12-12 21:07:05", results.remove(0));
        // Alarm times are BCD: 0x21 0x05 reads as 21:05, not as 33:05.
        receive(frame(0x01, 3, 1, 2, 0, 1, 3, 0x08, 0x30, 0x21, 0x05, 0x09, 0x00, 0x06, 0x00, 0x07, 0x00));
        // 200 and 180 are read unsigned into the weight and height strings.
        receive(frame(0x06, 200, 180));
        @SuppressWarnings("unchecked")
        List<ClockModel> clocks = (List<ClockModel>) results.get(0);
        assertEquals(3, clocks.size());
        assertEquals(Arrays.asList("08:30", "21:05", "06:00"), Arrays.asList(clocks.get(0).getClockTime(),
                clocks.get(1).getClockTime(), clocks.get(2).getClockTime()));
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(clocks.get(0).isClockOnOFF(),
                clocks.get(1).isClockOnOFF(), clocks.get(2).isClockOnOFF()));
        UserModel user = (UserModel) results.get(1);
        assertEquals("200", user.getUserWeight());
        assertEquals("180", user.getUserHeight());
    }

    @Test
    public void stepSectionPacksOffsetAndCountInTwelveBitsAndFlagsSelectTheMessage() {
        long seconds = 1765500000L;
        // Flag 0x04: bytes 0x12 0x34 0x56 hold two 12-bit values, 0x123 and 0x456; then steps
        // 0x0003E8 = 1000, calories 50, mileage 0x000258 = 600 and seconds 0x693B6460 =
        // 1765500000.
        receive(frame(0x1A, 0x04, 0x12, 0x34, 0x56, 0, 0x03, 0xE8, 0, 0, 50, 0, 0x02, 0x58,
                0x69, 0x3B, 0x64, 0x60, 2));
        // Flag 0x02 carries a count, 0x00 0x00 0x0C = 12.
        receive(frame(0x1A, 0x02, 0x00, 0x00, 0x0C));
        receive(frame(0x1A, 0x01));
        receive(frame(0x1A, 0x08));
        // 0x1B uses the same layout with stepType 1, and 0x00 0x10 0x02 splits into 1 and 2.
        receive(frame(0x1B, 0x04, 0, 0x10, 0x02, 0, 0, 9));
        receive(frame(0x1B, 0x08));
        StepModel section = (StepModel) events.get(0).getObject();
        assertEquals(0x123, section.getHisLength());
        assertEquals(0x456, section.getHisCount());
        assertEquals(1000, section.getStepNum());
        assertEquals(50, section.getStepCalorie());
        assertEquals(600, section.getStepMileage());
        assertEquals(TimeUtil.getYMD(new Date(seconds * 1000)), section.getStepDay());
        assertEquals(12, events.get(1).getObject());
        StepModel run = (StepModel) events.get(3).getObject();
        assertEquals(1, run.getHisLength());
        assertEquals(2, run.getHisCount());
        assertTrue(run.toString().contains("stepType=1"));
        // Six frames give five codes, and the fourth event is the 0x1B record.
        assertArrayEquals(new int[]{133, 134, 135, 133, 135}, codes());
    }
}
