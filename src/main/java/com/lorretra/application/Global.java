/*
 * Shared constants for the app: string keys for stored settings and passed data, plus int codes
 * for alert types, units, menu entries, device list categories, notification ids, data read types
 * and icon sources. Related codes are grouped in nested holder classes. DATA_APP_LANGUE, for
 * example, is the key Application reads through SPUtil to choose the UI language.
 */
package com.lorretra.application;

public class Global {

    public static final String FIRMWARE_VERSION = "firmware_version";
    public static final String FIRMWARE_TYPE = "firmware_type";
    public static final String DEVICE_NAME = "device_name";
    public static final String DEVICE_MAC = "device_mac";
    public static final String DEVICE_HOUR = "device_hour";
    public static final String DEVICE_UNIT = "device_unit";
    public static final String DEVICE_SYNC_ALERT = "device_sync_alert";

    public static final String STEP_TARGET = "step_target";
    public static final String SLEEP_TARGET = "sleep_target";

    /**
     * 计步数据提醒
     */
    public static final String ALERT_TYPE = "alert_type";
    /**
     * Both alert codes share the ALERT_TYPE group; 0 selects the step target and 1 the sleep
     * target.
     */
    public static final int ALERT_STEP_TARGET = 0x00;
    public static final int ALERT_SLEEP_TARGET = 0x01;

    public static final String DATA_ALERT_APP = "data_alert_app";
    public static final String DATA_WECHAT_QR = "data_wechat_qr";
    public static final String DATA_ALERT_WRIST = "data_alert_wrist";
    public static final String DATA_SETTING_LIGHT = "data_setting_light";
    public static final String DATA_SETTING_HRCORRECT = "data_setting_hrcorrect";
    /**
     * Application reads this at startup with default 0, where 0 keeps the system locale and other
     * values select a LangueActivity locale.
     */
    public static final String DATA_APP_LANGUE = "data_app_langue";
    public static final String DATA_FIRMWARE_TYPE = "data_firmware_type";
    public static final String BIND_CONNECT = "bind_connect";

    /**
     * 单位
     */
    public static class Unit{
        /**
         * Plain ints rather than an enum, so any code that compares units must use exactly 0 for
         * metric and 1 for British.
         */
        public static final int METRIC = 0;  //公制 Metric

        public static final int BRITISH = 1;  //英制 British
    }

    /**
     * 菜单选项
     */
    public static class Menu{
        /**
         * The values skip 3 and 5, so they do not form a run of consecutive positions.
         */
        public static final int USER_INFO = 0; //用户信息
        public static final int DEVICE_BIND = 1;//设备绑定
        public static final int ALERT_SET = 2; //提醒设置
        public static final int UNIT = 4; //单位设置
        public static final int ABOUT = 6; //关于
    }

    /**
     * 设备列表分类
     */
    public static final int CLOCK = 1;
    public static final int STEP = 3;
    public static final int MAP = 5;
    public static final int HEART = 10;
    public static final int SLEEP = 12;
    /**
     * The stored spelling is "clock_OnOf", with mixed case unlike the other keys, so anything
     * reading this entry must use the value exactly as written.
     */
    public static final String CLOCK_ONOFF = "clock_OnOf";


    /**
     * 通知
     */
    public static final int DEVICE_LOST_NOTIFICATION = 10087; // 防止丢失通知
    public static final int FIND_PHONE_NOTIFICATION = 10088; // 寻找手机通知
    public static final int DEVICE_SEDENTARY_NOTIFICATION = 10089; // 久坐


    /**
     * 久坐
     */
    public static final String SEDENTARY_ALERT = "sedentary_alert";
    public static final String SEDENTARY_SPACE = "sedentary_space";
    public static final String SEDENTARY_START_TIME = "sedentary_start_time";
    public static final String SEDENTARY_END_TIME = "sedentary_end_time";
    public static final String SEDENTARY_DISTURB = "sedentary_disturb";


    /**
     * 读取数据类型
     */
    public static class DataType {

        /**
         * Three distinct read modes: current data, history data and the number of history records.
         */
        public static final int CURRENT_DATA = 0;

        public static final int HISTORY_DATA = 1;

        public static final int HISTORY_NUM = 2;

    }

    public static final String PHONE_ALERT = "phone_alert";
    public static final String LOST_ALERT = "lost_alert";
    public static final String MENU_ITEM = "menu_item";
    public static final String SMS_ALERT = "sms_alert";

    /**
     * 图标采用
     */
    public static class IconIntent{
        /**
         * Three distinct codes for where an icon comes from: the local gallery, the camera or a
         * crop step.
         */
        public static final int LOCAL = 0;
        public static final int CAMERA = 1;
        public static final int CROP = 2;
    }
}
