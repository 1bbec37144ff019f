/*
 * Part of a small replacement written for this project for the lib_zxing QR scanner, not the
 * library's code: the set-up call the app makes at start.
 */
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

public class ZXingLibrary {

    /** The scanner would size its camera preview for the screen; CaptureActivity here has none. */
    public static void initDisplayOpinion(Context context) {
    }
}
