package com.lorretra.applib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    /** The app's versionName from the manifest, "x.y.z". */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed; the checked exception becomes unchecked
            // so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted versions part by part as numbers ("2.10.0" > "2.9.1"); a missing part, or
     *  one that starts with no digit, is 0, and what follows a part's leading digits is ignored. */
    public static int compare(String a, String b) {
        // split drops trailing empty parts, so "1.2." reads as 1 and 2.
        String[] pa = a.split("\\."), pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            // "1.2" equals "1.2.0", since a missing part is 0.
            long va = i < pa.length ? number(pa[i]) : 0, vb = i < pb.length ? number(pb[i]) : 0;
            if (va != vb) return va < vb ? -1 : 1;
        }
        return 0;
    }

    private static long number(String part) {
        // "3-beta" gives 3 and "rc1" gives 0. A part of more than 18 digits can overflow parseLong
        // and throw.
        String digits = part.replaceFirst("\\D.*", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
