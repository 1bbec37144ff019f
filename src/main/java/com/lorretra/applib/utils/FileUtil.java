/*
 * Small file-system helpers: the external storage root path and a check of whether a path exists.
 */
package com.lorretra.applib.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    /** The external storage root, without a trailing "/". */
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean fileExist(String path) {
        return new File(path).exists();
    }
}
