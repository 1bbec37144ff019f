/*
 * Stand-in for LitePal 1.x's Connector: opens the app's SQLite database "lorretra.db" on the
 * context given to LitePalApplication.initialize (a new context opens it anew). Tables are made by
 * org.litepal.crud.DataSupport when a model class is first used.
 */
package org.litepal.tablemanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.litepal.LitePalApplication;

public class Connector {

    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    public static synchronized SQLiteDatabase getDatabase() {
        Context context = LitePalApplication.getContext();
        if (sHelper == null || sContext != context) {
            if (sHelper != null) sHelper.close();
            sContext = context;
            // Fixed name and version 1; LitePal reads both from litepal.xml.
            sHelper = new SQLiteOpenHelper(context, "lorretra.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        return sHelper.getWritableDatabase();
    }
}
