/*
 * Stores and reads workout activities in one SQLite table, using the database handle that the
 * application object gives out when the DAO is built. insertRow creates a row when an activity
 * starts, holding only the id, start time, sport and user. Later, updateOnActivityFinished fills
 * in the end time and totals, and updateUploaded flips the upload flag. Both updates find the row
 * by the activity id string that insertRow returned. Each read method walks a cursor, maps every
 * row through the converter that matches its column set, and closes the cursor before returning.
 */
package com.evteto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.evteto.EvteToApplication;
import com.evteto.model.HistoryItem;
import com.evteto.model.TDActivity;
import com.evteto.util.Utils;

import java.util.ArrayList;

public class ActivityDAO {

    public static final String TABLE = "activity_table";

    private static final String COL_ACTIVITY_ID = "activity_id";
    private static final String COL_START_TIME_IN_MILLIS = "start_time_in_millis";
    private static final String COL_END_TIME_IN_MILLIS = "end_time_in_millis";
    private static final String COL_SPORT = "sport";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_FINISHED = "finished";
    private static final String COL_UPLOADED = "uploaded";
    private static final String COL_TOTAL_DISTANCE = "total_distance";
    private static final String COL_AVG_PACE = "avg_pace";
    private static final String COL_AVG_SPEED = "avg_speed";
    private static final String COL_TOTAL_TIME = "total_time";

    private SQLiteDatabase database;
    /**
     * Exactly the columns that cursorToBasicObject reads; each converter below must read only
     * columns named in the array its query used.
     */
    private String[] BASIC_COLS = {COL_ACTIVITY_ID, COL_START_TIME_IN_MILLIS, COL_SPORT, COL_USER_ID};
    /**
     * Matches cursorToHistoryObject, which also reads the uploaded flag and the totals but not the
     * end time.
     */
    private String[] HISTORY_COLS = {COL_ACTIVITY_ID, COL_SPORT, COL_START_TIME_IN_MILLIS, COL_TOTAL_DISTANCE, COL_TOTAL_TIME, COL_UPLOADED};
    private String[] ALL_COLS = {BaseColumns._ID, COL_ACTIVITY_ID, COL_START_TIME_IN_MILLIS, COL_SPORT, COL_USER_ID, COL_END_TIME_IN_MILLIS, COL_FINISHED, COL_UPLOADED, COL_TOTAL_DISTANCE, COL_AVG_PACE, COL_AVG_SPEED, COL_TOTAL_TIME};


    /**
     * Columns left out at insert take these defaults. A freshly started row therefore reads back
     * as not finished and not uploaded, with zero end time and zero totals. The AUTOINCREMENT _id
     * records insertion order, which the list queries sort by.
     */
    public static final String CREATE_TABLE_QUERY =
            "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COL_ACTIVITY_ID + " TEXT, " +
                    COL_START_TIME_IN_MILLIS + " INTEGER, " +
                    COL_SPORT + " TEXT, " +
                    COL_USER_ID + " TEXT, " +
                    COL_END_TIME_IN_MILLIS + " INTEGER DEFAULT 0, " +
                    COL_FINISHED + " INTEGER DEFAULT 0, " +
                    COL_UPLOADED + " INTEGER DEFAULT 0, " +
                    COL_TOTAL_DISTANCE + " INTEGER DEFAULT 0, " +
                    COL_AVG_PACE + " INTEGER DEFAULT 0, " +
                    COL_AVG_SPEED + " INTEGER DEFAULT 0, " +
                    COL_TOTAL_TIME + " INTEGER DEFAULT 0" +
                    ");";


    public ActivityDAO() {
        this.database = EvteToApplication.getDBInstance().getDbInstance();
    }

    /**
     * The activity id depends only on startTimeInMillis, so the same start time always yields the
     * same id.
     */
    public synchronized String insertRow(long startTimeInMillis, String sport, String userId) {
        String hash = Utils.getHash(String.valueOf(startTimeInMillis));
        ContentValues cv = new ContentValues();
        cv.put(COL_ACTIVITY_ID, hash);
        cv.put(COL_START_TIME_IN_MILLIS, startTimeInMillis);
        cv.put(COL_SPORT, sport);
        cv.put(COL_USER_ID, userId);

        long id = database.insert(TABLE, null, cv);
        // SQLiteDatabase.insert returns -1 on failure. The empty string then tells the caller that
        // no row was stored, where otherwise an exception would have to be caught.
        if (id == -1) hash = "";
        return hash;
    }


    /**
     * Returns the number of rows changed, which is 0 when no row carries the activity's id.
     * Booleans are stored as 1 or 0 because the readers test for equality with 1.
     */
    public synchronized int updateOnActivityFinished(TDActivity activity) {
        ContentValues cv = new ContentValues();
        cv.put(COL_END_TIME_IN_MILLIS, activity.getEndTime());
        cv.put(COL_FINISHED, activity.isFinished() ? 1 : 0);
        cv.put(COL_TOTAL_DISTANCE, activity.getTotalDistance());
        cv.put(COL_AVG_PACE, activity.getAvgPace());
        cv.put(COL_AVG_SPEED, activity.getAvgSpeed());
        cv.put(COL_TOTAL_TIME, activity.getTotalTime());

        return database.update(TABLE, cv, COL_ACTIVITY_ID + " = ?", new String[]{activity.getActivityID()});
    }

    public synchronized boolean isUploaded(String activityID) {
        // Distinct query limited to "1": only the first matching row is looked at. An unknown id
        // leaves the cursor empty, and the method answers false.
        Cursor c = database.query(true, TABLE, new String[]{COL_UPLOADED}, COL_ACTIVITY_ID + " = ?", new String[]{activityID}, null, null, null, "1");
        boolean uploaded = false;
        if(c.moveToFirst()) {
            int uploadedInt = c.getInt(c.getColumnIndex(COL_UPLOADED));
            uploaded = uploadedInt == 1;
            Crashlytics.getInstance().core.log(Log.DEBUG, this.getClass().getCanonicalName(), "activityId: " + activityID + " -> uploadedInt: " + uploadedInt + " -> uploaded: " + uploaded);
        }
        c.close();
        return uploaded;
    }

    /**
     * The hash argument is the activity id that insertRow returned. Returns the number of rows
     * changed.
     */
    public synchronized int updateUploaded(String hash, boolean uploaded) {
        ContentValues cv = new ContentValues();
        cv.put(COL_UPLOADED, uploaded ? 1 : 0);

        return database.update(TABLE, cv, COL_ACTIVITY_ID + " = ?", new String[]{hash});
    }


    /**
     * Get all finished activities started at or after the given time, newest first
     *
     * @return ArrayList<HistoryItem> - one item per activity
     */
    public synchronized ArrayList<HistoryItem> getAllFinishedActivitiesForHistoryList(long fromTime) {
        ArrayList<HistoryItem> activities = new ArrayList<HistoryItem>();

        // Both values are bound as strings, so "1" matches only rows whose finished flag was set.
        // Sorting by _id descending lists the most recently inserted rows first.
        Cursor c = database.query(TABLE, HISTORY_COLS, COL_FINISHED + " = ? AND " + COL_START_TIME_IN_MILLIS + " >= ?", new String[]{"1", String.valueOf(fromTime)}, null, null, BaseColumns._ID + " DESC");

        if (c.moveToFirst()) {
            do {
                HistoryItem item = cursorToHistoryObject(c);
                activities.add(item);
            } while (c.moveToNext());
        }
        c.close();

        return activities;
    }

    /**
     * Ids of finished rows only, in insertion order (_id ascending). Returns an empty list when
     * none exist.
     */
    public synchronized ArrayList<String> getAllFinishedIds() {
        ArrayList<String> activities = new ArrayList<String>();

        Cursor c = database.query(TABLE, new String[]{COL_ACTIVITY_ID}, COL_FINISHED + " = ?", new String[]{"1"}, null, null, BaseColumns._ID + " ASC");

        if (c.moveToFirst()) {
            do {
                String activityId = c.getString(c.getColumnIndex(COL_ACTIVITY_ID));
                activities.add(activityId);
            } while (c.moveToNext());
        }
        c.close();

        return activities;
    }

    /**
     * Like getAllFinishedIds, but rows still in progress are included.
     */
    public synchronized ArrayList<String> getAllIds() {
        ArrayList<String> activities = new ArrayList<String>();

        Cursor c = database.query(TABLE, new String[]{COL_ACTIVITY_ID}, null, null, null, null, BaseColumns._ID + " ASC");

        if (c.moveToFirst()) {
            do {
                String activityId = c.getString(c.getColumnIndex(COL_ACTIVITY_ID));
                activities.add(activityId);
            } while (c.moveToNext());
        }
        c.close();

        return activities;
    }

    public synchronized ArrayList<TDActivity> getAllRows() {
        ArrayList<TDActivity> activities = new ArrayList<TDActivity>();

        // Reads every column for every row, so each returned object has its totals and flags
        // filled in.
        Cursor c = database.query(TABLE, ALL_COLS, null, null, null, null, BaseColumns._ID + " ASC");

        if (c.moveToFirst()) {
            do {
                TDActivity activity = cursorToObject(c);
                activities.add(activity);
            } while (c.moveToNext());
        }
        c.close();

        return activities;
    }

    /**
     * isFinishedActivity picks both the column set and the converter, and the two must agree,
     * because cursorToObject reads columns that BASIC_COLS lacks. Returns null when no row has the
     * id.
     */
    public synchronized TDActivity getActivityForID(String activityId, boolean isFinishedActivity) {
        TDActivity activity = null;
        Cursor c;
        if (isFinishedActivity) {
            c = database.query(true, TABLE, ALL_COLS, COL_ACTIVITY_ID + " = ?", new String[]{activityId}, null, null, null, "1");
        } else {
            c = database.query(true, TABLE, BASIC_COLS, COL_ACTIVITY_ID + " = ?", new String[]{activityId}, null, null, null, "1");
        }
        if (c.moveToFirst()) {
            activity = isFinishedActivity ? cursorToObject(c) : cursorToBasicObject(c);
        }

        c.close();
        return activity;
    }

    /**
     * Fills only id, start time, sport and user; the end time, flags and totals stay at whatever
     * defaults TDActivity gives them.
     */
    private TDActivity cursorToBasicObject(Cursor c) {
        TDActivity activity = new TDActivity();
        activity.setActivityID(c.getString(c.getColumnIndex(COL_ACTIVITY_ID)));
        activity.setStartedTime(c.getLong(c.getColumnIndex(COL_START_TIME_IN_MILLIS)));
        activity.setSport(c.getString(c.getColumnIndex(COL_SPORT)));
        activity.setUserId(c.getString(c.getColumnIndex(COL_USER_ID)));

        return activity;
    }

    private HistoryItem cursorToHistoryObject(Cursor c) {
        HistoryItem item = new HistoryItem();
        item.setActivityId(c.getString(c.getColumnIndex(COL_ACTIVITY_ID)));
        item.setSport(c.getString(c.getColumnIndex(COL_SPORT)));
        item.setStartTime(c.getLong(c.getColumnIndex(COL_START_TIME_IN_MILLIS)));
        // The distance is read as a double and the time as a long, the same types cursorToObject
        // uses for these two columns.
        item.setTotalDistanceInMeters(c.getDouble(c.getColumnIndex(COL_TOTAL_DISTANCE)));
        item.setTotalTimeInSeconds(c.getLong(c.getColumnIndex(COL_TOTAL_TIME)));
        item.setUploaded(c.getInt(c.getColumnIndex(COL_UPLOADED)) == 1);

        return item;
    }

    /**
     * Reads from the full column set, so it is valid only for cursors queried with ALL_COLS.
     */
    private TDActivity cursorToObject(Cursor c) {
        TDActivity activity = new TDActivity();
        activity.setActivityID(c.getString(c.getColumnIndex(COL_ACTIVITY_ID)));
        activity.setSport(c.getString(c.getColumnIndex(COL_SPORT)));
        activity.setStartedTime(c.getLong(c.getColumnIndex(COL_START_TIME_IN_MILLIS)));
        activity.setFinished(c.getInt(c.getColumnIndex(COL_FINISHED)) == 1);
        activity.setUploaded(c.getInt(c.getColumnIndex(COL_UPLOADED)) == 1);
        activity.setEndTime(c.getLong(c.getColumnIndex(COL_END_TIME_IN_MILLIS)));
        activity.setTotalDistance(c.getDouble(c.getColumnIndex(COL_TOTAL_DISTANCE)));
        activity.setAvgPace(c.getDouble(c.getColumnIndex(COL_AVG_PACE)));
        activity.setAvgSpeed(c.getDouble(c.getColumnIndex(COL_AVG_SPEED)));
        activity.setTotalTime(c.getLong(c.getColumnIndex(COL_TOTAL_TIME)));

        return activity;
    }
}
