package com.evteto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evteto.EvteToApplication;
import com.evteto.model.Split;

import java.util.ArrayList;

/**
 * Inserts and reads rows of the split table, one row per split of an activity.
 */
public class SplitDAO {
    //DataBase fields
    public static final String TABLE = "split_table";
    private static final String COL_ACTIVITY_ID = "activity_id";
    private static final String COL_START_TIME = "start_time";
    private static final String COL_DISTANCE = "distance";
    private static final String COL_DURATION = "duration";
    private static final String COL_PACE_AVG = "pace_avg";
    private static final String COL_SPEED_AVG = "speed_avg";
    private static final String COL_SPLIT_INC = "split_inc";
    private static final String COL_UNITS = "units";
    /**
     * This statement is run when the database is first created; changing it affects only new
     * installs unless an upgrade step does the same.
     */
    public static final String CREATE_TABLE_QUERY =
            "CREATE TABLE " + TABLE + " ("
                    + EvteToDatabase.BASE_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_ACTIVITY_ID + " TEXT, "
                    + COL_START_TIME + " INTEGER DEFAULT 0, "
                    + COL_DISTANCE + " INTEGER DEFAULT 0, "
                    + COL_DURATION + " INTEGER DEFAULT 0, "
                    + COL_PACE_AVG + " REAL DEFAULT 0, "
                    + COL_SPEED_AVG + " REAL DEFAULT 0, "
                    + COL_SPLIT_INC + " INTEGER DEFAULT 0, "
                    + COL_UNITS + " TEXT"
                    + ");";
    /**
     * cursorToObject reads columns by name, so each one it uses must be listed here.
     */
    private String[] ALL_COLS = {
            EvteToDatabase.BASE_COL_ID,
            COL_ACTIVITY_ID,
            COL_START_TIME,
            COL_DISTANCE,
            COL_DURATION,
            COL_PACE_AVG,
            COL_SPEED_AVG,
            COL_SPLIT_INC,
            COL_UNITS};
    /**
     * Shares the single connection held by the application, as the other DAOs do.
     */
    private SQLiteDatabase database = EvteToApplication.getDBInstance().getDbInstance();

    /**
     * Will Insert a new row into the given table indicated by the TABLE Name
     *
     * @param object the object that you want to insert into the database
     * @return the ID of the row which has been inserted.
     */
    public synchronized long insertRow(Split object) {
        return database.insert(TABLE, null, objectToContentValues(object));
    }

    /**
     * Gets all rows for the given activity
     *
     * @return the splits
     */
    public synchronized ArrayList<Split> getAllSplitsForActivityID(String activityID) {
        ArrayList<Split> splits = new ArrayList<Split>();
        // The activity id is bound as a parameter.
        Cursor c = database.query(
                TABLE,
                ALL_COLS,
                COL_ACTIVITY_ID + " = ?",
                new String[]{activityID},
                null,
                null,
                EvteToDatabase.BASE_COL_ID + " ASC");
        if (c.moveToFirst()) {
            do {
                splits.add(cursorToObject(c));
            } while (c.moveToNext());
        }
        // The cursor is closed once every row has been copied into the list.
        c.close();
        return splits;
    }

    /**
     * Converts the given set of columns into Split Object
     *
     * @param cursor Cursor object
     * @return the split object
     */
    private Split cursorToObject(Cursor cursor) {
        Split split = new Split();
        split.setActivityId(cursor.getString(cursor.getColumnIndex(COL_ACTIVITY_ID)));
        split.setStartTime(cursor.getLong(cursor.getColumnIndex(COL_START_TIME)));
        // Distance is stored in an INTEGER column, so a fractional distance may be saved without
        // its fraction.
        split.setDistance(cursor.getDouble(cursor.getColumnIndex(COL_DISTANCE)));
        split.setDuration(cursor.getLong(cursor.getColumnIndex(COL_DURATION)));
        split.setSpeedAvg(cursor.getDouble(cursor.getColumnIndex(COL_SPEED_AVG)));
        split.setSplitInc(cursor.getInt(cursor.getColumnIndex(COL_SPLIT_INC)));
        split.setUnits(cursor.getString(cursor.getColumnIndex(COL_UNITS)));
        return split;
    }

    /**
     * Converts the object into content values
     *
     * @param split Split object
     * @return ContentValues object
     */
    private ContentValues objectToContentValues(Split split) {
        ContentValues cv = new ContentValues();
        cv.put(COL_ACTIVITY_ID, split.getActivityId());
        cv.put(COL_START_TIME, split.getStartTime());
        cv.put(COL_DISTANCE, split.getDistance());
        cv.put(COL_DURATION, split.getDuration());
        cv.put(COL_SPEED_AVG, split.getSpeedAvg());
        cv.put(COL_SPLIT_INC, split.getSplitInc());
        cv.put(COL_UNITS, split.getUnits());
        return cv;
    }
}
