package com.lorretra.applib.utils;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;

import java.util.List;

/**
 * Checks and unit conversions. Body sizes are kept as whole cm and kg, shown as whole inches and
 * pounds.
 */
public class CheckUtil {
    private static final double METRES_PER_MILE = 1609.344;
    private static final double CM_PER_INCH = 2.54;
    private static final double LB_PER_KG = 2.2046226;

    public static boolean isNull(String str) {
        // Only null and "" count; " " gives false.
        return str == null || str.isEmpty();
    }

    /** A distance in metres (the step mileage the watch reports) in miles: 1000 gives 0.62. */
    public static float metresToMi(double metres) {
        // Two decimals: 5000 m is 3.1069 mi, times 100 is 310.69, rounded to 311, so 3.11.
        return Math.round(metres / METRES_PER_MILE * 100) / 100f;
    }

    public static int inToCm(double inch) {
        // Each conversion rounds to a whole unit: cmToIn(170) is 66.93, so 67, and inToCm(67) is
        // 170.18, so 170.
        return (int) Math.round(inch * CM_PER_INCH);
    }

    public static int cmToIn(double cm) {
        return (int) Math.round(cm / CM_PER_INCH);
    }

    public static int lbToKg(double lb) {
        // lbToKg(150) is 68.04, so 68, and kgToLb(68) is 149.91, so 150.
        return (int) Math.round(lb / LB_PER_KG);
    }

    public static int kgToLb(double kg) {
        return (int) Math.round(kg * LB_PER_KG);
    }

    /** True when location is on, by GPS or by network (BLE scans need it). */
    public static boolean isGpsEnable(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // No location manager gives false.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** A "AA:BB:CC:DD:EE:FF" address: upper-case hex pairs joined by colons. */
    public static boolean checkBluetoothAddress(String address) {
        return BluetoothAdapter.checkBluetoothAddress(address);
    }

    /** True when no process of this app is in the foreground. */
    public static boolean isAppBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                // Only the process named exactly like the package counts; a "package:name" process
                // is not matched.
                if (info.processName.equals(context.getPackageName())) {
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // No process list, or no match, counts as background.
        return true;
    }
}
