/*
 * Defines the SQLite database "applications.db" at schema version 1, with a single apps table. It
 * has four non-null text columns: _id, title, date and image.
 */
package com.jalvora.id_786945507204269993.application.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class AppsListDataSource extends SQLiteOpenHelper {

    public AppsListDataSource(Context context) {
        super(context, "applications.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The NOT NULL constraints make an insert with any of these four values missing or null
        // fail.
        sqLiteDatabase.execSQL("create table apps(_id text not null, title text not null, date text not null, image text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.w(AppsListDataSource.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // An upgrade drops the apps table and recreates it empty, so every stored row is lost.
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS apps");
        onCreate(sqLiteDatabase);
    }
}
