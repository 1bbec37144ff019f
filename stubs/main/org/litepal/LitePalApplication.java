/*
 * Stand-in for LitePal 1.x's LitePalApplication (LitePal is served by no registry here): it keeps
 * the context that org.litepal.tablemanager.Connector opens the app's SQLite database with.
 */
package org.litepal;

import android.content.Context;

public class LitePalApplication {

    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        // Null before initialize, where LitePal throws.
        return sContext;
    }
}
