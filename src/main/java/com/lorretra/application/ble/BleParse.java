/*
 * Decodes notification frames from a BLE wearable into model objects and hands them on, either to
 * listeners registered through the setters or as MessageEvent posts on the default EventBus.
 * bodyParse reads the frame type from the bits of the first byte, copies the next 18 bytes into a
 * body and dispatches to one parser per type. parseOther handles control frames keyed on the
 * second byte instead. Some parsers also persist results through BleDataSave or the models' save
 * method. One lazily created instance holds the listeners, so setting a listener replaces any
 * earlier one for that kind of data.
 */
package com.lorretra.application.ble;

import android.util.Log;

import com.lorretra.applib.utils.BitUtil;
import com.lorretra.applib.utils.LogUtil;
import com.lorretra.applib.utils.TimeUtil;
import com.lorretra.application.EventMsg;
import com.lorretra.application.Global;
import com.lorretra.application.bean.MessageEvent;
import com.lorretra.application.callback.OnResultCallBack;
import com.lorretra.application.callback.OnTypeResultCallback;
import com.lorretra.application.model.BoModel;
import com.lorretra.application.model.BpModel;
import com.lorretra.application.model.ClockModel;
import com.lorretra.application.model.DeviceLog;
import com.lorretra.application.model.HeartModel;
import com.lorretra.application.model.SleepModel;
import com.lorretra.application.model.StepModel;
import com.lorretra.application.model.UserModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * BleParse
 * 蓝牙数据解析类
 */

public class BleParse {
    private final String TAG = BleParse.class.getSimpleName();


    /**
     * Single shared instance, created on the first getInstance call; all listener fields below
     * live on it.
     */
    private static BleParse instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized BleParse getInstance() {
        if (instance == null) instance = new BleParse();
        return instance;
    }

    /**
     * Private so that instances come only from getInstance.
     */
    private BleParse() {

    }

    /**
     * Listeners are null until their setter is called. Each parser checks for null before calling
     * one, and a null clock listener makes parseClock save the list instead.
     */
    private OnResultCallBack<StepModel> mOnStepCallback;
    private OnResultCallBack<List<ClockModel>> mOnClockCallback;
    private OnTypeResultCallback<HeartModel> mOnHeartCallback;
    private OnTypeResultCallback<SleepModel> mOnSleepCallback;
    private OnResultCallBack<UserModel> mOnUserInfoCallback;
    private OnResultCallBack<Integer> mOnStepHistoryNumCallback;
    private OnResultCallBack<StepModel> mOnStepHistoryCallback;
    /**
     * Raw type: parseTime passes it the formatted date string as the result.
     */
    private OnResultCallBack mOnTimeCallback;

    /**
     * 身体通用解析
     *
     * @param data 提取拆分包和长度位的数据
     */
    public synchronized void bodyParse(byte[] data) {
        // The frame type is derived from the bits of byte 0 by BitUtil.getInfoType.
        byte dataTypes[] = BitUtil.getBitArray(data[0]);
        int dataType = BitUtil.getInfoType(dataTypes);
        // Body index n is frame index n + 1, so data must hold at least 19 bytes or the copy
        // throws IndexOutOfBoundsException. The firmware branch below reads data directly and
        // relies on this offset.
        byte[] dataBody = new byte[18];
        System.arraycopy(data, 1, dataBody, 0, dataBody.length);
        switch (dataType) {
            case BleCmd.TYPE_TIME:
                parseTime(dataBody);
                break;
            case BleCmd.TYPE_ALARM:
                parseClock(dataBody);
                break;
            // Vibration setting echo: it is only logged, with a nonzero body byte 0 meaning on.
            case 0x02:
                int shockType = dataBody[0];
                LogUtil.e(TAG, "设置震动：" + (shockType != 0));
                break;
            case BleCmd.TYPE_TARGET:
                parseStepTarget(dataBody);
                break;
            case BleCmd.TYPE_USER:
                parseUserInfo(dataBody);
                break;
            case BleCmd.TYPE_HR:
                parseHeart(dataBody);
                break;
            case BleCmd.TYPE_SLEEP:
                parseSleep(dataBody);
                break;
            case BleCmd.TYPE_BP:
                parseBp(dataBody);
                break;
            case BleCmd.TYPE_BO:
                parseBo(dataBody);
                break;
            case BleCmd.TYPE_STEP:
                parseStep(dataBody);
                break;
            case BleCmd.TYPE_SECTION:
                parseStepSection(dataBody);
                break;
            case BleCmd.TYPE_CALL:
                // Alert type is body byte 0; body byte 1 carries the flag bits used by the SMS
                // case.
                int alertType = dataBody[0];
                int alertPart = dataBody[1];
                switch (alertType) {
                    // For these alert types the frame only triggers a request for the app to send
                    // the alert content; no other body bytes are read.
                    case BleCmd.ALERT_APP:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                    case 0x07:
                        Log.d(TAG, "bodyParse() called with: data = [" + EventMsg.ACTION_SEND_ALERT_CONTEXT + "]");
                        EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_SEND_ALERT_CONTEXT));
                        break;
                    case BleCmd.ALERT_SMS:
                        // Bit 7 of the signed flag byte picks what the device wants next. Example:
                        // flag byte 0x85 becomes -123, shifting right by 7 gives -1, and & 1 gives
                        // 1, so the sender name is requested; 0x05 gives 0 and the SMS content is
                        // requested. The mask keeps the result at 0 or 1.
                        int nameBit = (alertPart >> 7) & 1;
                        if (nameBit == 0) {
                            EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_SEND_SMS_CONTEXT));
                        } else if (nameBit == 1) {
                            EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_SEND_SMS_NAME));
                        }
                        break;

                }
                break;
            case BleCmd.TYPE_INFO:
                //读取设备信息
                int type = dataBody[0];
                if (type == BleCmd.INFO_FIRMWARE) {
                    byte[] ver = new byte[3];
                    byte[] mac = new byte[2];
                    System.arraycopy(dataBody, 1, ver, 0, ver.length);
                    // Frame bytes 11 and 12 (body bytes 10 and 11) are the two BCD bytes used for
                    // the MAC suffix.
                    System.arraycopy(data, 11, mac, 0, mac.length);
                    BitUtil.bytesToDate(ver, 4);
                    // Version is read from frame bytes 7 to 9 as signed decimals joined by dots,
                    // e.g. bytes 1, 2, 15 give "1.2.15".
                    String mVer = data[7] + "." + data[8] + "." + data[9];
                    String mMac = "";
                    // The suffix is filled only when frame byte 10 is the character 'U'; otherwise
                    // an empty string is posted with the version. The BCD string is left-padded
                    // with zeros to at least four characters, e.g. "123" becomes "0123".
                    if (data[10] == 'U') {
                        mMac = BitUtil.bcd2Str(mac);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 4 - mMac.length(); i > 0; i--) {
                            sb.append("0");
                        }
                        sb.append(mMac);
                        mMac = sb.toString();
                    }
                    // Version and suffix are posted together as a two-element string array.
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_GET_FIRMWARE, new String[]{mVer, mMac}));

                } else if (type == BleCmd.INFO_BATTERY) {
                    byte[] battery = new byte[6];
                    System.arraycopy(dataBody, 1, battery, 0, battery.length);
                    // Battery level is body byte 7 read unsigned (0 to 255); the charging flag,
                    // body byte 8, is sent signed as a string.
                    int mBattery = dataBody[7] & 0xff;
                    int charging = dataBody[8];
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_GET_BATTERY, charging + "", mBattery));
                } else if (type == 10) {
                    //log
                    int sect = dataBody[1];
                    // Device log record: body byte 1 selects a request reply (2) or a notification
                    // (3), byte 2 is passed on as fage, bytes 3 to 6 are the time and bytes 7 to
                    // 17 are the text.
                    int fage = dataBody[2];
                    byte[] timeByte = new byte[4];
                    byte[] conByte = new byte[11];
                    System.arraycopy(dataBody, 3, timeByte, 0, timeByte.length);
                    System.arraycopy(dataBody, 7, conByte, 0, conByte.length);
                    long time = BitUtil.bytesToLong(timeByte);
                    StringBuffer s = new StringBuffer();
                    for (byte b : conByte) {
                        // Each byte becomes one char by sign extension, so ASCII bytes map as they
                        // are, while bytes 0x80 and above become chars from U+FF80 up.
                        char c = (char) b;
                        s.append(c);
                    }
                    String content = s.toString();
                    DeviceLog deviceLog = new DeviceLog(sect, fage, time, content);
                    // Records with any other section value are built but not posted.
                    if (sect == 2) {
                        EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_DEVICE_LOG_REQUEST, deviceLog));
                    } else if (sect == 3) {
                        EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_DEVICE_LOG_NOTIFY, deviceLog));
                    }

                }
                break;
            case BleCmd.TYPE_RESET:
                // Reset and find-watch frames carry no body fields that are read; each only posts
                // its event.
                EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_CLEAN_DATA));
                break;
            case BleCmd.TYPE_FIND:
                EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_STOP_FIND_WATCH));
                break;
            case BleCmd.TYPE_RUN:
                // Body byte 0 holds flag bits; bytes 1 to 3 pack two 12-bit numbers, the history
                // offset and the total record count.
                int sportEn = dataBody[0];
                byte[] startByte = new byte[3];
                System.arraycopy(dataBody, 1, startByte, 0, startByte.length);
                // Example: bytes 0x12 0x34 0x56 give offset (0x34 >> 4) | (0x12 << 4) = 0x123 =
                // 291 and count (0x4 << 8) | 0x56 = 0x456 = 1110; the & 0xfff masks keep each
                // value within 0 to 4095.
                int offSet = ((startByte[1] & 0xff) >> 4) | ((startByte[0] & 0xff) << 4);
                offSet = offSet & 0xfff;
                int allDateNum = ((startByte[1] & 0x0f) << 8) | (startByte[2] & 0xff);
                allDateNum = allDateNum & 0xfff;
                // The flag tests are exact matches after a shift: values 4 to 7 take this branch,
                // 2 and 3 the next, 1 the third and 8 to 15 the last. A flag of 0, 16 and above,
                // or a negative flag byte posts nothing.
                if (sportEn >> 2 == 1) {
                    //解析处理运动当前数据
                    byte[] stepBt = new byte[3];
                    byte[] calorieBt = new byte[3];
                    byte[] mileageBt = new byte[3];
                    byte[] dateBt = new byte[4];
                    // Body byte 17, read unsigned, is stored as the step time field of the model.
                    int sportType = dataBody[17] & 0xff;
                    System.arraycopy(dataBody, 4, stepBt, 0, stepBt.length);
                    System.arraycopy(dataBody, 7, calorieBt, 0, calorieBt.length);
                    System.arraycopy(dataBody, 10, mileageBt, 0, mileageBt.length);
                    System.arraycopy(dataBody, 13, dateBt, 0, dateBt.length);
                    // The 4-byte timestamp is taken as seconds and scaled to milliseconds for
                    // Date.
                    long dateInt = BitUtil.bytesToLong(dateBt) * 1000;
                    int step = BitUtil.byte3ToInt(stepBt);
                    int calorie = BitUtil.byte3ToInt(calorieBt);
                    int mileage = BitUtil.byte3ToInt(mileageBt);
                    StepModel stepModel = new StepModel();
                    // Step type 1 is set only on this path; parseStepSection sets no step type.
                    stepModel.setStepType(1);
                    stepModel.setStepNum(step);
                    stepModel.setStepMileage(mileage);
                    stepModel.setStepCalorie(calorie);
                    stepModel.setHisLength(offSet);
                    stepModel.setHisCount(allDateNum);
                    stepModel.setStepDate(new Date(dateInt));
                    stepModel.setStepDay(TimeUtil.getYMD(new Date(dateInt)));
                    stepModel.setStepTime(sportType);

                    // The record goes out as an event rather than to a listener, with offset and
                    // count carried as history length and count.
                    EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SECTION_STEP_HISTORY_DATA, stepModel));
                } else if (sportEn >> 1 == 1) {
                    //解析历史数据请求
                    EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SECTION_STEP_HISTORY_NUM, allDateNum));
                } else if (sportEn == 1) {
                    //解析获取设备当前log条目信息
                    EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SECTION_STEP_HISTORY_NOTIFY));
                } else if (sportEn >> 3 == 1) {
                    //解析log条目信息更新通知
                    EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SECTION_STEP_HISTORY_NOTIFY));
                }
                break;
            case BleCmd.TYPE_WINDOWS:
                Log.d(TAG, "bodyParse() called with: data = [" + data + "]");
                break;
        }
    }


    /**
     * 解析时间设置通知
     *
     * @param dataBody
     */
    private void parseTime(byte[] dataBody) {
        // Body bytes 0 to 5 hold the date and time, formatted by bytesToDate with mode 0; byte 6
        // is the weekday and is only logged.
        byte[] date = new byte[6];
        System.arraycopy(dataBody, 0, date, 0, date.length);
        String strDate = BitUtil.bytesToDate(date, 0);
        int week = dataBody[6];
        // The listener, if any, receives the formatted date string.
        if (null != mOnTimeCallback)
            mOnTimeCallback.onResult(true,strDate);
        LogUtil.e(TAG, "设置时间：" + strDate + " 星期" + week);
    }

    /**
     * 解析闹钟设置通知
     *
     * @param dataBody
     */
    private void parseClock(byte[] dataBody) {
        //① 01：开  02：关 00:不响应，异常
        int[] clocks = new int[5];
        // Status bytes for the five alarms are body bytes 1 to 5, kept signed.
        for (int i = 0; i < clocks.length; i++) {
            clocks[i] = dataBody[i + 1];
        }
        //② 解析时间
        String[] clockTime = new String[5];
        for (int i = 0; i < clockTime.length; i++) {
            // Alarm i takes its hour and minute from BCD bytes (i + 1) * 2 + 4 and the one after,
            // so alarm 0 uses body bytes 6 and 7 and alarm 4 uses bytes 14 and 15.
            clockTime[i] = BitUtil.byteBcd2Str(dataBody[(i + 1) * 2 + 4]) + ":" + BitUtil.byteBcd2Str(dataBody[(i + 1) * 2 + 1 + 4]);
        }
        //③ 赋值并且返回
        List<ClockModel> clockModelList = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Only status 1 (on) and 2 (off) produce an entry, so the list can be shorter than
            // five or empty, and its positions then no longer match the device slots.
            if (clocks[i] == 1) {
                clockModelList.add(new ClockModel(clockTime[i], true));
            } else if (clocks[i] == 2) {
                clockModelList.add(new ClockModel(clockTime[i], false));
            }
        }
        for (int i = 0; i < clockModelList.size(); i++) {
            LogUtil.e(TAG, "闹钟：" + clockModelList.get(i).getClockTime() + "开关：" + clockModelList.get(i).isClockOnOFF());
        }
        // With a listener present the list is not saved; without one it is stored under
        // Global.CLOCK.
        if (null != mOnClockCallback) {
            mOnClockCallback.onResult(true, clockModelList);
        } else {
            BleDataSave.save(Global.CLOCK, clockModelList);
        }
    }


    /**
     * 解析计步通知
     *
     * @param dataBody
     */
    private void parseStep(byte[] dataBody) {
        byte En = dataBody[0];
        // Body byte 0 selects the count reply, a single history record or live totals; the
        // constants are cast to byte because En is signed.
        if (En == (byte) BleCmd.STEP_COUNT) {
            //① 总条数
            if (null != mOnStepHistoryNumCallback)
                mOnStepHistoryNumCallback.onResult(true, (int) dataBody[1]);
            LogUtil.e(TAG, "计步历史条数：" + dataBody[1]);
        } else if (En == (byte) BleCmd.STEP_RECORD) {
            byte[] hisDayBt = new byte[3];
            byte[] hisNumBt = new byte[3];
            //① 序号 +总条数
            int hisLength = dataBody[1];
            int hisCount = dataBody[2];
            System.arraycopy(dataBody, 3, hisDayBt, 0, hisDayBt.length);
            System.arraycopy(dataBody, 8, hisNumBt, 0, hisNumBt.length);
            //④ 时间：时间戳  步数
            String day = BitUtil.bytesToDate(hisDayBt, 4);
            int hisNum = BitUtil.byte3ToInt(hisNumBt);
            StepModel stepModel = new StepModel(day, hisLength, hisCount, hisNum);
            if (null != mOnStepHistoryCallback)
                mOnStepHistoryCallback.onResult(true, stepModel);
            LogUtil.e(TAG, "计步历史数据：" + stepModel.toString());
        } else {
            // Live totals: three 3-byte values at body bytes 1, 4 and 7, passed to StepModel in
            // that order.
            int[] num = new int[3];
            for (int i = 0; i < num.length; i++) {
                byte[] numBt = new byte[3];
                System.arraycopy(dataBody, 1 + i * 3, numBt, 0, numBt.length);
                num[i] = BitUtil.byte3ToInt(numBt);
            }
            // The record is dated with the phone's current time, not a device timestamp, and is
            // saved before the listener is called, so it is saved even when no listener is set.
            StepModel stepModel = new StepModel(new Date(), TimeUtil.getYMD(new Date()), num[0], num[1], num[2]);
            LogUtil.e(TAG, "计步数据：" + stepModel.toString());
            BleDataSave.save(Global.STEP, stepModel);
            if (null != mOnStepCallback)
                mOnStepCallback.onResult(true, stepModel);
        }
    }


    /**
     * 解析身体信息通知
     *
     * @param dataBody
     */
    private void parseUserInfo(byte[] dataBody) {
        // Each byte is turned into a bit string and parsed in base 2; weight is body byte 0,
        // height byte 1, and both are stored as decimal strings.
        int weight = Integer.valueOf(BitUtil.bitToString(dataBody[0]), 2);
        int height = Integer.valueOf(BitUtil.bitToString(dataBody[1]), 2);
        UserModel userModel = new UserModel();
        userModel.setUserWeight(String.valueOf(weight));
        userModel.setUserHeight(String.valueOf(height));
        if (null != mOnUserInfoCallback)
            mOnUserInfoCallback.onResult(true, userModel);
        LogUtil.e(TAG, "身体数据：" + userModel.toString());
    }


    /**
     * 解析计步目标通知
     *
     * @param dataBody 目标步数
     */
    private void parseStepTarget(byte[] dataBody) {
        // Target is the 3-byte value at body bytes 0 to 2; it is only logged, with no listener
        // call or save.
        byte[] step = new byte[3];
        System.arraycopy(dataBody, 0, step, 0, step.length);
        int target = BitUtil.byte3ToInt(step);
        LogUtil.e(TAG, "步数目标：" + target);
    }

    /**
     * 解析心率通知
     *
     * @param dataBody
     */
    private void parseHeart(byte[] dataBody) {
        // Heart rate frame: type in body byte 0, record index in bytes 1 and 2, count in bytes 3
        // and 4, time in bytes 5 to 10 and the rate, unsigned, in byte 11.
        int ty = dataBody[0];
        int hr = dataBody[11] & 0xff;
        byte[] hrLength = new byte[2];
        byte[] hrNum = new byte[2];
        byte[] hrTime = new byte[6];
        System.arraycopy(dataBody, 1, hrLength, 0, hrLength.length);
        System.arraycopy(dataBody, 3, hrNum, 0, hrNum.length);
        System.arraycopy(dataBody, 5, hrTime, 0, hrTime.length);
        // The same six time bytes give a full timestamp with mode 0 and a day string with mode 4.
        String hrDate = BitUtil.bytesToDate(hrTime, 0);
        String hrDay = BitUtil.bytesToDate(hrTime, 4);
        int hrLengths = BitUtil.byte3ToInt(hrLength);
        int hrNums = BitUtil.byte3ToInt(hrNum);
        HeartModel heartModel = new HeartModel(hrDate, hrDay, hrLengths, hrNums, hr);
        LogUtil.e(TAG, "获取心率数据：" + heartModel.toString());
        // A latest reading goes to the listener with code 0 and is not saved. Anything else,
        // including a latest reading when no listener is set, is saved and reported with code 1,
        // unless its day is "1999-11-30", in which case nothing happens.
        if (null != mOnHeartCallback && ty == BleCmd.DATA_LATEST) {
            mOnHeartCallback.onResult(0, heartModel);
        } else if (!hrDay.equals("1999-11-30")) {
            BleDataSave.save(Global.HEART, heartModel);
            if (null != mOnHeartCallback) {
                mOnHeartCallback.onResult(1, heartModel);
            }
        }
    }

    /**
     * 解析睡眠通知
     *
     * @param dataBody
     */
    private void parseSleep(byte[] dataBody) {
        // Sleep frame: type, record index and count in body bytes 0 to 2, start and end in 5-byte
        // fields at 3 and 8, deep and light totals in 2-byte fields at 13 and 15.
        int type = dataBody[0];
        int sleepLength = dataBody[1];
        int sleepNum = dataBody[2];
        byte[] startBt = new byte[5];
        byte[] endBt = new byte[5];
        byte[] deepBt = new byte[2];
        byte[] lightBt = new byte[2];
        System.arraycopy(dataBody, 3, startBt, 0, startBt.length);
        System.arraycopy(dataBody, 8, endBt, 0, endBt.length);
        System.arraycopy(dataBody, 13, deepBt, 0, deepBt.length);
        System.arraycopy(dataBody, 15, lightBt, 0, lightBt.length);
        String startDate = BitUtil.bytesToDate(startBt, 1);
        String endDate = BitUtil.bytesToDate(endBt, 1);
        int deep = BitUtil.byte3ToInt(deepBt);
        int light = BitUtil.byte3ToInt(lightBt);
        // The sleep day comes from the end field with mode 4.
        String sleepTime = BitUtil.bytesToDate(endBt, 4);
        //结束时间的该字节大于20时,日期加一天
        int endHour = dataBody[11] & 0xff;
        if (endHour > 20) {
            sleepTime = TimeUtil.getCalculateDay(sleepTime, 1);
        }
        SleepModel sleepModel = new SleepModel(sleepTime, sleepLength, sleepNum, startDate, endDate, type, deep, light);
        LogUtil.e(TAG, "睡眠数据：" + sleepModel.toString());
        // As in parseHeart, a latest record with a listener is reported without saving, and the
        // "1999-11-30" check applies to the possibly shifted day; here the listener gets the raw
        // type byte rather than 0 or 1.
        if (null != mOnSleepCallback && type == BleCmd.DATA_LATEST) {
            mOnSleepCallback.onResult(type, sleepModel);
        } else if (!sleepTime.equals("1999-11-30")) {
            BleDataSave.save(Global.SLEEP, sleepModel);
            if (null != mOnSleepCallback) {
                mOnSleepCallback.onResult(type, sleepModel);
            }
        }
    }

    /**
     * 解析血压通知
     *
     * @param dataBody
     */
    private void parseBp(byte[] dataBody) {
        // Body byte 0 selects latest, history or count; other values are ignored. Both reading
        // branches take hp and lp from body bytes 11 and 12 through byteToInt, the rate from byte
        // 13 unsigned and the time from bytes 5 to 10.
        int brTy = dataBody[0];
        switch (brTy) {
            case BleCmd.DATA_LATEST:
                int hp = BitUtil.byteToInt(dataBody[11]);
                int lp = BitUtil.byteToInt(dataBody[12]);
                int hr = dataBody[13] & 0xff;
                byte[] brDate = new byte[6];
                System.arraycopy(dataBody, 5, brDate, 0, brDate.length);
                String bDate = BitUtil.bytesToDate(brDate, 0);
                String bDay = BitUtil.bytesToDate(brDate, 4);
                BpModel bpModel = new BpModel(bDate, bDay, hp, lp, hr);
                // The latest reading is only posted, never saved.
                EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_BP_CURRENT, bpModel));
                Log.e(TAG, "血压当前" + bpModel.toString());
                break;
            case BleCmd.DATA_HISTORY:
                int hpHis = BitUtil.byteToInt(dataBody[11]);
                int lpHis = BitUtil.byteToInt(dataBody[12]);
                int hrHis = dataBody[13] & 0xff;
                byte[] brBLength = new byte[2];
                byte[] brBNum = new byte[2];
                byte[] brBDate = new byte[6];
                System.arraycopy(dataBody, 1, brBLength, 0, brBLength.length);
                System.arraycopy(dataBody, 3, brBNum, 0, brBNum.length);
                System.arraycopy(dataBody, 5, brBDate, 0, brBDate.length);
                String brDate1 = BitUtil.bytesToDate(brBDate, 0);
                String brDay = BitUtil.bytesToDate(brBDate, 4);
                int brLength = BitUtil.byte3ToInt(brBLength);
                int brNum = BitUtil.byte3ToInt(brBNum);
                BpModel bp = new BpModel(brDate1, brDay, brLength, brNum, hpHis, lpHis, hrHis);
                // The history record is posted even when its day is "1999-11-30" and saving is
                // skipped.
                if (!bp.getBpDay().equals("1999-11-30")) {
                    bp.save();
                }
                EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_BP_HISTORY, bp));
                Log.e(TAG, "血压历史" + bp.toString());
                break;
            case BleCmd.DATA_COUNT:
                byte[] bpLength = new byte[2];
                System.arraycopy(dataBody, 1, bpLength, 0, bpLength.length);
                // Count reply: the record total is the 2-byte field at body bytes 1 and 2.
                int bpLen = BitUtil.byte3ToInt(bpLength);
                EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_BP_NUMBER, bpLen));

                break;

        }
    }

    /**
     * 解析氧气通知
     *
     * @param dataBody
     */
    private void parseBo(byte[] dataBody) {
        // Same frame layout and type switch as parseBp, with the rate in body byte 11 read
        // unsigned and passed as a string.
        int brTy = dataBody[0];
        switch (brTy) {
            case BleCmd.DATA_LATEST:
                int boRate = dataBody[11] & 0xff;
                byte[] brDate = new byte[6];
                System.arraycopy(dataBody, 5, brDate, 0, brDate.length);
                String bDate = BitUtil.bytesToDate(brDate, 0);
                String bDay = BitUtil.bytesToDate(brDate, 4);
                BoModel boModel = new BoModel(bDay, bDate, boRate + "");
                // The latest reading is only posted, never saved.
                EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_BO_CURRENT, boModel));
                Log.e(TAG, "血氧当前" + boModel.toString());
                break;
            case BleCmd.DATA_HISTORY:
                int boRateHis = dataBody[11] & 0xff;
                byte[] brBLength = new byte[2];
                byte[] brBNum = new byte[2];
                byte[] brBDate = new byte[6];
                System.arraycopy(dataBody, 1, brBLength, 0, brBLength.length);
                System.arraycopy(dataBody, 3, brBNum, 0, brBNum.length);
                System.arraycopy(dataBody, 5, brBDate, 0, brBDate.length);
                String brDate1 = BitUtil.bytesToDate(brBDate, 0);
                String brDay = BitUtil.bytesToDate(brBDate, 4);
                int brLength = BitUtil.byte3ToInt(brBLength);
                int brNum = BitUtil.byte3ToInt(brBNum);
                BoModel bo = new BoModel(brDate1, brDay, brLength, brNum, boRateHis + "");
                // History records are saved unless their day is "1999-11-30", and posted either
                // way.
                if (!bo.getboDay().equals("1999-11-30")) {
                    bo.save();
                }
                EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_BO_HISTORY, bo));
                Log.e(TAG, "血氧历史" + bo.toString());

                break;
            case BleCmd.DATA_COUNT:
                byte[] bpLength = new byte[2];
                System.arraycopy(dataBody, 1, bpLength, 0, bpLength.length);
                int bpLen = BitUtil.byte3ToInt(bpLength);
                EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_BO_NUMBER, bpLen));
                break;
        }
    }


    /**
     * 解析运动当前数据
     *
     * @param dataBody
     */
    public void parseStepSection(byte[] dataBody) {

        // Entered from bodyParse for section frames; it decodes the same layout as the run frame
        // case there, but sets no step type and has no branch for flag values 8 to 15.
        byte sportEn = dataBody[0];
        byte[] startByte = new byte[3];
        System.arraycopy(dataBody, 1, startByte, 0, startByte.length);
        // The same 12-bit offset and count packing as in bodyParse case TYPE_RUN; see the example
        // there.
        int offSet = ((startByte[1] & 0xff) >> 4) | ((startByte[0] & 0xff) << 4);
        offSet = offSet & 0xfff;
        int allDateNum = ((startByte[1] & 0x0f) << 8) | (startByte[2] & 0xff);
        allDateNum = allDateNum & 0xfff;
        // Flag values 4 to 7 post a record, 2 and 3 post the count and 1 posts a notification; any
        // other value does nothing.
        if (sportEn >> 2 == 1) {
            //解析处理运动当前数据
            byte[] stepBt = new byte[3];
            byte[] calorieBt = new byte[3];
            byte[] mileageBt = new byte[3];
            byte[] dateBt = new byte[4];
            int sportType = dataBody[17] & 0xff;
            System.arraycopy(dataBody, 4, stepBt, 0, stepBt.length);
            System.arraycopy(dataBody, 7, calorieBt, 0, calorieBt.length);
            System.arraycopy(dataBody, 10, mileageBt, 0, mileageBt.length);
            System.arraycopy(dataBody, 13, dateBt, 0, dateBt.length);

            // Seconds from the device, scaled to milliseconds.
            long dateInt = BitUtil.bytesToLong(dateBt) * 1000;
            int step = BitUtil.byte3ToInt(stepBt);
            int calorie = BitUtil.byte3ToInt(calorieBt);
            int mileage = BitUtil.byte3ToInt(mileageBt);
            StepModel stepModel = new StepModel();
            stepModel.setStepNum(step);
            stepModel.setStepMileage(mileage);
            stepModel.setStepCalorie(calorie);
            stepModel.setHisLength(offSet);
            stepModel.setHisCount(allDateNum);
            stepModel.setStepDate(new Date(dateInt));
            stepModel.setStepDay(TimeUtil.getYMD(new Date(dateInt)));
            stepModel.setStepTime(sportType);

            EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SECTION_STEP_HISTORY_DATA, stepModel));
        } else if (sportEn >> 1 == 1) {
            //解析历史数据请求
            EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SECTION_STEP_HISTORY_NUM, allDateNum));
        } else if (sportEn == 1) {
            //解析获取设备当前log条目信息
            EventBus.getDefault().post(new MessageEvent(EventMsg.RESULT_SECTION_STEP_HISTORY_NOTIFY));

        }
    }


    /**
     * 解析其他通知
     *
     * @param data 数据
     */
    public void parseOther(byte[] data) {
        // These frames are not split into a body: the type sits in frame byte 1 and the sub-codes
        // in bytes 2 and 3, so the call and find cases need at least four bytes.
        int type = data[1];
        switch (type) {
            // Byte 1 is compared with the frame types, so only values 0x08, 0x09, 0x10 and 0x19 are
            // handled.
            case BleCmd.TYPE_CALL:
                // A call end is posted only when byte 3 is also zero.
                if (data[2] == BleCmd.CALL_END && data[3] == 0x00) {
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_CALL_END));
                }
                break;
            case BleCmd.TYPE_FIND:
                //读取配置表
                int platForm = data[3];
                // Byte 3 is signed, so values 0x80 and above count as not positive and stop the
                // search.
                if (platForm > 0) {
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_START_FIND_PHONE));
                } else {
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_STOP_FIND_PHONE));
                }
                break;
            case BleCmd.TYPE_HR_TEST:
                //log下载通知
                if (data[2] == BleCmd.HR_TESTED) {
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_HR_TESTED));
                } else if (data[2] == BleCmd.HR_TESTING) {
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_HR_TESTING));
                }
                break;
            case BleCmd.TYPE_CAMERA:
                // The constants are cast to byte so that values 0x80 and above still match the
                // signed frame byte.
                if (data[2] == (byte) BleCmd.CAMERA_EXIT) {
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_CAMERA_EXIT));
                } else if (data[2] == (byte) BleCmd.CAMERA_SHOOT) {
                    EventBus.getDefault().post(new MessageEvent(EventMsg.ACTION_START_CAMERA));
                    Log.d(TAG, "parseOther() called with: data = [" + data + "]");
                }
                break;
        }
    }


    /**
     * Each setter replaces the single listener of its kind; passing null turns that delivery off,
     * and for clocks sends results to BleDataSave instead.
     */
    public void setOnStepCallback(OnResultCallBack<StepModel> onStepCallback) {
        this.mOnStepCallback = onStepCallback;
    }

    public void setOnClockCallback(OnResultCallBack<List<ClockModel>> onClockCallback) {
        this.mOnClockCallback = onClockCallback;
    }

    public void setOnHeartCallback(OnTypeResultCallback<HeartModel> onHeartCallback) {
        this.mOnHeartCallback = onHeartCallback;

    }

    public void setOnSleepCallback(OnTypeResultCallback<SleepModel> onSleepCallback) {
        this.mOnSleepCallback = onSleepCallback;
    }

    public void setmOnUserInfoCallback(OnResultCallBack<UserModel> onUserInfoCallback) {
        this.mOnUserInfoCallback = onUserInfoCallback;
    }

    public void setmOnStepHistoryNumCallback(OnResultCallBack<Integer> onStepHistoryNumCallback) {
        this.mOnStepHistoryNumCallback = onStepHistoryNumCallback;
    }

    public void setmOnStepHistoryCallback(OnResultCallBack<StepModel> onStepHistoryCallback) {
        this.mOnStepHistoryCallback = onStepHistoryCallback;
    }

    public void setmOnTimeCallback(OnResultCallBack onTimeCallback) {
        this.mOnTimeCallback = onTimeCallback;
    }
}
