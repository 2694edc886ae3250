package com.jalvora.id_786945507204269993.application.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvora.id_786945507204269993.JalvoRaApp;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * open() must be called before any query or update. Until then database is null.
 */
public class AppsListSQLiteHelper {
    private final AppsListDataSource dbHelper;
    private final String[] allColumns = {"_id", "title", "date", "image"};
    private SQLiteDatabase database;

    public AppsListSQLiteHelper(Context context) {
        this.dbHelper = new AppsListDataSource(context);
    }

    /**
     * Provides an application-object out of the database.
     *
     * @param cursor - A cursor object, must be at valid position (already called cursor.moveTo...)
     * @return        - The app spotr app, will NOT be null.
     */
    private JalvoRaApp cursorToJalvoRaObject(Cursor cursor)
    {
        // If the stored date cannot be parsed, the calendar keeps the current time.
        Date date = null;
        {
            String sdate = cursor.getString(2);
            // This pattern must match the one used in updateUpdatedAt, or stored dates fail to
            // parse.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());

            //formats date and validates date
            try {
                date = format.parse(sdate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        GregorianCalendar calendar = new GregorianCalendar();
        if (date != null)
            calendar.setTime(date);

        // Column indexes follow allColumns: 0 _id, 1 title, 2 date, 3 image.
        return new JalvoRaApp(cursor.getString(0), cursor.getString(1), calendar, cursor.getString(3));
    }

    public void close() {
        dbHelper.close();
    }

    /**
     * Create or update an app in the database.
     *
     * @param id             - The id (string) of the application
     * @param appName        - set the app-name
     * @param updateDate     an updated at date in this format: "yyyyMMdd'T'HHmmss". Required to check, if an update is needed.
     * @param appIconURI     - set custom app-icon URI (on the internet)
     * @return the created/ updated app-spotr app. Will never be null.
     */
    public JalvoRaApp createOrUpdateAppEntry(final String id, String appName, String updateDate, String appIconURI) {
        JalvoRaApp mJalvoRaApp;

        String[]      selectionArgs = {id};
        Cursor c = database.query("apps", allColumns, "_id=?", selectionArgs, null, null, null);

        // For an existing entry, title and image are updated and date becomes the current device
        // time. The updateDate argument is stored only on insert.
        if (c.getCount() != 0) {
            /**
             * An entry EXISTS, in this case: update entry, return the object.
             */

            updateApp(new JalvoRaApp(id, appName, null, appIconURI));
            updateUpdatedAt(id);

            // The cursor was filled by getCount before the update, so the row is read again.
            c.close();
            c = database.query("apps", allColumns, "_id=?", selectionArgs, null, null, null);
            c.moveToFirst();
            mJalvoRaApp = cursorToJalvoRaObject(c);
            c.close();
        } else {        //otherwise, if no entry exists, return the inserted entry.
            c.close();      //close old cursor

            //insert into database
            ContentValues values = new ContentValues();
            values.put("_id", id);
            values.put("title", appName);
            values.put("date", updateDate);
            values.put("image", appIconURI);
            //insert
            database.insert("apps", null, values);
            //fetch back from db, return object
            Cursor cursor = database.query("apps", allColumns, "_id=?", selectionArgs, null, null, null);
            cursor.moveToFirst();
            mJalvoRaApp = cursorToJalvoRaObject(cursor);
            cursor.close();
        }
        return mJalvoRaApp;
    }

    public boolean deleteWithId(String id) {
        try {
            // Deleting an id that has no row still returns true.
            database.delete("apps", "_id = ?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public ArrayList<JalvoRaApp> getAllApps() {
        ArrayList<JalvoRaApp> appList = new ArrayList<>();
        Cursor cursor = database.query("apps", allColumns, null, null, null, null, null, null);
        cursor.moveToFirst();
        // On an empty table, moveToFirst fails and isAfterLast is already true, so an empty list
        // is returned.
        while (!cursor.isAfterLast()) {

            appList.add(cursorToJalvoRaObject(cursor));
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return appList;
    }

    public void open() throws SQLException {
        // The first call may create the database file or run onUpgrade.
        database = dbHelper.getWritableDatabase();
    }

    /**
     *
     * @param mApplication - Sets the application ID (_id), the appname, icon-uri
     * @return false if an error occurred, otherwise true.
     */
    public boolean updateApp(JalvoRaApp mApplication) {
        try {
            ContentValues values = new ContentValues();
            values.put("image", mApplication.getImageAppIconURI());
            values.put("title", mApplication.getAppName());
            // Only image and title are written, and date is left as it was. No matching row still
            // returns true.
            database.update("apps", values, "_id=?", new String[]{mApplication.getId()});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Sets the updated at date ("yyyyMMdd'T'HHmmss" format date) to current time (on your phone).
     *
     * @param appID- the application ID
     * @return false if an error occurred, otherwise true
     */
    public boolean updateUpdatedAt(String appID)
    {
        final ContentValues values = new ContentValues();
        final Date d = new Date();	//current date
        // Uses device local time in the same pattern the parser in cursorToJalvoRaObject expects.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.getDefault());
        String currentDate = sdf.format(d);
        values.put("date", currentDate);

        try {
            database.update("apps", values, "_id=?", new String[]{appID});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
