/*
 * Integer codes carried as msg.what in app messages, grouped by range. The 1000s are device and
 * Bluetooth state, 10001 to 10015 are requests to load data, and the 20000s are UI refreshes. The
 * 30000s are GATT connection events, the 40000s are commands to or from the watch, and 110 to 137
 * are results. All values in the class are distinct, so any of them can share one switch as case
 * labels.
 */
package com.lorretra.application;

/**
 * 消息传递 msg.what
 */
@SuppressWarnings("WeakerAccess")
public class EventMsg {
    /**
     *  基本的状态广播
     */
    public static final int REFRESH_DEVICE_STATE = 1000;
    public static final int BLUETOOTH_ENABLE = 1001;
    public static final int BLUETOOTH_DISENABLE = 1002;
    public static final int BLUETOOTH_RUNNING_ENABLE = 1003;
    public static final int BIND_STATE_REFRESH = 1004; //广播刷新绑定状态
    /**
     * ------数据获取------
     * 连接成功后发起获取数据的广播
     */
    public static final int LOAD_STEP_DATA = 10001;
    public static final int LOAD_HEART_DATA = 10002;
    public static final int LOAD_SLEEP_DATA = 10003;
    public static final int LOAD_BP_DATA = 10004;
    public static final int LOAD_BO_DATA = 10005;
    public static final int LOAD_STEP_HISTORY_DATA = 10011;
    public static final int LOAD_HEART_HISTORY_DATA = 10012;
    public static final int LOAD_SLEEP_HISTORY_DATA = 10013;
    public static final int LOAD_BP_HISTORY_DATA = 10014;
    public static final int LOAD_BO_HISTORY_DATA = 10015;

    /**
     * -----数据接受------
     * 数据获取成后后发起的广播通知ui 刷新
     */
    public static final int REFRESH_STEP = 20001;
    public static final int REFRESH_HEART = 20002;
    public static final int REFRESH_SLEEP = 20003;
    public static final int REFRESH_BP = 20004;
    public static final int REFRESH_BO = 20005;
    public static final int REFRESH_STEP_HISTORY = 20011;
    public static final int REFRESH_HEART_HISTORY = 20012;
    public static final int REFRESH_SLEEP_HISTORY = 20013;
    public static final int REFRESH_BP_HISTORY = 20014;
    public static final int REFRESH_BO_HISTORY = 20015;
    //图表
    public static final int REFRESH_STEP_CHART = 21111;

    //刷新当天数据 针对Alert
    public static final int REFRESH_STEP_ALERT = 20111;
    public static final int REFRESH_SLEEP_ALERT = 20113;

    //      连接
    public static final int ACTION_GATT_CONNECTED = 30000;
    public static final int ACTION_GATT_DISCONNECTED = 30001;

//    命令
    public static final int ACTION_START_FIND_PHONE = 40000; //找手机
    public static final int ACTION_STOP_FIND_PHONE = 40001; //关闭找手机
    public static final int ACTION_START_FIND_WATCH = 40002; //找手表
    public static final int ACTION_STOP_FIND_WATCH = 40003; //关闭找手表
    public static final int ACTION_GET_FIRMWARE = 40004; //获取固件版本号
    public static final int ACTION_REFRESH_ALERT = 40005; //刷新提醒模式
    public static final int ACTION_GET_BATTERY = 40006; //获取设备电量
    public static final int ACTION_SEND_SMS_NAME = 40007; //发送短信联系人
    public static final int ACTION_SEND_SMS_CONTEXT = 40008; //发送短信内容
    public static final int ACTION_UPDATE_UNIT = 40009; //发送单位
    public static final int ACTION_CLEAN_DATA = 40010; //清除设备数据
    public static final int ACTION_START_CAMERA = 40011; //发送打开相机
    public static final int ACTION_CAMERA_EXIT = 40012; //发送关闭相机
    public static final int ACTION_SEND_ALERT_CONTEXT = 40013; //发送提醒内容
    public static final int ACTION_CALL_END = 40014; //发送来电挂断
    public static final int ACTION_HR_TESTING = 40015; //发送心率测试中
    public static final int ACTION_HR_TESTED = 40016; //发送心率测试结束
    public static final int ACTION_WECHAT_QUERY = 40017; //发送微信查询
    public static final int ACTION_WECHAT_REGIST = 40018; //发送微信注册


    /**
     * 结果类
     */
    public final static int RESULT_BP_CURRENT = 110;
    public final static int RESULT_BP_HISTORY = 111;
    public final static int RESULT_BP_NUMBER = 112;

    public final static int RESULT_BO_CURRENT = 120;
    public final static int RESULT_BO_HISTORY = 121;
    public final static int RESULT_BO_NUMBER = 122;

    public final static int RESULT_UPGRADE_NEW_VERSION = 123;
    public final static int RESULT_UPGRADE_NO_VERSION = 124;

    public final static int RESULT_DOWNLOAD_ASYNC = 125;
    public final static int RESULT_DOWNLOAD_NOTIFY = 126;
    public final static int RESULT_DOWNLOAD_SUCCESS = 127;
    public final static int RESULT_DOWNLOAD_ERROR = 128;

    public final static int RESULT_SYNC_SUCCESS = 129;
    /**
     * Takes 137, the value after MSG_OTA_TOAST 136, instead of following 129, which already
     * belongs to RESULT_SYNC_SUCCESS.
     */
    public final static int RESULT_SYNC_ERROR = 137;

    public final static int RESULT_DEVICE_LOG_REQUEST = 130;
    public final static int RESULT_DEVICE_LOG_NOTIFY = 131;

    public final static int RESULT_FILE_MSG = 132;

    public final static int RESULT_SECTION_STEP_HISTORY_DATA = 133;
    public final static int RESULT_SECTION_STEP_HISTORY_NUM = 134;
    public final static int RESULT_SECTION_STEP_HISTORY_NOTIFY = 135;

    public final static int MSG_OTA_TOAST = 136;


}
