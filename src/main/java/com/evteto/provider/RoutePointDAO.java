/*
 * Stores GPS route points in route_point_table and reads them back as RoutePoint objects, as bare
 * map coordinates, or as per-activity sums, averages and counts. Writes go through
 * objectToContentValues and full-row reads through cursorToObject, so both must change together
 * with the column list and the create statement. All queries use one SQLiteDatabase handle, taken
 * from the application-wide EvteToDatabase when the DAO is constructed. Every public method is
 * synchronized on the DAO instance, which orders calls only among users of that same instance.
 */
package com.evteto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.evteto.EvteToApplication;
import com.evteto.model.RoutePoint;

import java.util.ArrayList;

/**
 * This class allows inserting and querying of the databases Route Point tables
 */
public class RoutePointDAO {
    //route_point_table fields
    public static final String TABLE = "route_point_table";
    /**
     * This is public because the version 1 upgrade in EvteToDatabase adds this column by name.
     */
    public static final String COL_SPLIT_REACHED = "split_reached";
    private static final String COL_ACTIVITY_ID = "activity_id";
    private static final String COL_LAT = "lat";
    private static final String COL_LNG = "lng";
    private static final String COL_ALTITUDE = "altitude";
    private static final String COL_DISTANCE_TRAVELLED = "distance_travelled";
    private static final String COL_SPEED = "speed";
    private static final String COL_TIME = "time";
    /**
     * A fresh install gets split_reached here directly, with the same 0 default that the upgrade
     * path gives older rows, so both paths end with matching tables.
     */
    public final static String CREATE_TABLE_QUERY =
            "CREATE TABLE " + TABLE + " ("
                    + EvteToDatabase.BASE_COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_ACTIVITY_ID + " TEXT, "
                    + COL_LAT + " REAL DEFAULT 0, "
                    + COL_LNG + " REAL DEFAULT 0, "
                    + COL_ALTITUDE + " REAL DEFAULT 0, "
                    + COL_DISTANCE_TRAVELLED + " REAL DEFAULT 0, "
                    + COL_SPEED + " REAL DEFAULT 0, "
                    + COL_TIME + " INTEGER DEFAULT 0, "
                    + COL_SPLIT_REACHED + " INTEGER DEFAULT 0"
                    + ");";
    /**
     * Column order does not matter to cursorToObject, which looks each column up by name.
     */
    private String[] ALL_COLS = {
            EvteToDatabase.BASE_COL_ID,
            COL_ACTIVITY_ID,
            COL_LAT,
            COL_LNG,
            COL_ALTITUDE,
            COL_DISTANCE_TRAVELLED,
            COL_SPEED,
            COL_TIME,
            COL_SPLIT_REACHED};

    /**
     * This is evaluated at construction, so the application's database must already be open by
     * then; the DAO keeps this handle rather than fetching it on each call.
     */
    private SQLiteDatabase database = EvteToApplication.getDBInstance().getDbInstance();

    /**
     * Will insert a new object into the given set of columns indicated by the @ALL_COLS
     *
     * @param object the object that you want to insert into the database
     * @return the ID of the row which has been inserted.
     */
    public synchronized long insertRow(RoutePoint object) {
        // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written; the
        // new _id comes from AUTOINCREMENT.
        return database.insert(TABLE, null, objectToContentValues(object));
    }

    /**
     * Returns the points of every activity, ordered by ascending _id, which follows insertion
     * order.
     */
    public synchronized ArrayList<RoutePoint> getPoints() {
        ArrayList<RoutePoint> pointsList = new ArrayList<RoutePoint>();
        Cursor c = database.query(
                TABLE,
                ALL_COLS,
                null,
                null,
                null,
                null,
                EvteToDatabase.BASE_COL_ID + " ASC");
        // On an empty table moveToFirst returns false and the list stays empty.
        if (c.moveToFirst()) {
            do {
                RoutePoint point = cursorToObject(c);
                pointsList.add(point);
            } while (c.moveToNext());
        }
        c.close();
        return pointsList;
    }

    /**
     * Reads only lat and lng from each matching row, in insertion order, giving the activity's
     * path as coordinates.
     */
    public synchronized ArrayList<LatLng> getLatLngs(String currentActivityId) {
        ArrayList<LatLng> latLngsList = new ArrayList<LatLng>();
        Cursor c = database.query(
                TABLE,
                ALL_COLS,
                COL_ACTIVITY_ID + " = ?",
                new String[]{currentActivityId},
                null,
                null,
                EvteToDatabase.BASE_COL_ID + " ASC");
        if (c.moveToFirst()) {
            do {
                double lat = c.getDouble(c.getColumnIndex(COL_LAT));
                double lng = c.getDouble(c.getColumnIndex(COL_LNG));
                LatLng latLng = new LatLng(lat, lng);
                latLngsList.add(latLng);
            } while (c.moveToNext());
        }
        c.close();
        return latLngsList;
    }

    /**
     * Gets total distance of given activity from the route point table
     *
     * @param activityID the current activity id
     * @return total distance
     */
    public synchronized double totalDistance(String activityID) {
        // The activity id is bound as a parameter.
        String QUERY = "SELECT sum(" + COL_DISTANCE_TRAVELLED + ") as sumTotal " +
                "FROM " + TABLE + " " +
                "WHERE " + COL_ACTIVITY_ID + " = ?";

        // String.valueOf turns a null id into the text null, which is then bound and compared like
        // any other id.
        Cursor c = database.rawQuery(QUERY, new String[]{String.valueOf(activityID)});

        // An aggregate query returns one row even when nothing matches, so -1 is kept only if the
        // cursor has no row at all; with no matching points, sum yields NULL. Example:
        // distance_travelled values of 100, 250 and 50 return 400.
        double totalDistance = -1;

        if (c.moveToFirst()) {
            totalDistance = c.getDouble(c.getColumnIndex("sumTotal"));
        }

        c.close();

        return totalDistance;

    }

    /**
     * Gets avg speed of given activity from the route point table
     *
     * @param activityID the current activity id
     * @return avg speed
     */
    public synchronized double getAvgSpeed(String activityID) {
        String QUERY = "SELECT avg(" + COL_SPEED + ") as avgSpeed " +
                "FROM " + TABLE + " " +
                "WHERE " + COL_ACTIVITY_ID + " = ?;";

        Cursor c = database.rawQuery(QUERY, new String[]{String.valueOf(activityID)});

        // As in totalDistance, -1 is kept only when the cursor has no row; avg over no matching
        // rows is NULL. Example: speeds of 3, 4 and 8 return 5.
        double avgSpeed = -1;

        if (c.moveToFirst()) {
            avgSpeed = c.getDouble(c.getColumnIndex("avgSpeed"));
        }

        c.close();

        return avgSpeed;
    }

    /**
     * @return the number of rows in the database for this current table
     */
    public synchronized int getRowCount() {
        // Counts the rows of all activities by loading one column per row and taking the cursor's
        // size.
        Cursor c = database.query(
                TABLE,
                new String[]{COL_ACTIVITY_ID},
                null,
                null,
                null,
                null,
                null);
        int rowCount = c.getCount();
        c.close();
        return rowCount;
    }

    public synchronized ArrayList<RoutePoint> getAllRows(final @Nullable String activityId) {
        final ArrayList<RoutePoint> points = new ArrayList<>();
        Cursor c;
        // A null id selects every activity, as getPoints does; otherwise only that activity's rows
        // are selected. Both orders follow insertion.
        if (activityId == null) {
            c = database.query(
                    TABLE,
                    ALL_COLS,
                    null,
                    null,
                    null,
                    null,
                    EvteToDatabase.BASE_COL_ID + " ASC");
        } else {
            c = database.query(
                    TABLE,
                    ALL_COLS,
                    COL_ACTIVITY_ID + " = ?",
                    new String[]{activityId},
                    null,
                    null,
                    EvteToDatabase.BASE_COL_ID + " ASC");
        }

        if (c.moveToFirst()) {
            do {
                points.add(cursorToObject(c));
            } while (c.moveToNext());
        }
        c.close();
        return points;
    }

    public synchronized long getPointCountForActivity(final @NonNull String id) {

        // The count comes from the cursor's size, so only _id is fetched, and the sort order does
        // not change the result.
        final Cursor c = database.query(
                TABLE,
                new String[]{EvteToDatabase.BASE_COL_ID},
                COL_ACTIVITY_ID + " = ?",
                new String[]{id},
                null,
                null,
                EvteToDatabase.BASE_COL_ID + " ASC");

        final long rowCount = c.getCount();
        c.close();
        return rowCount;
    }

    /**
     * Converts the object into content values
     *
     * @param rp RoutePoint object
     * @return ContentValues object
     */
    private ContentValues objectToContentValues(RoutePoint rp) {
        // _id is left out so that SQLite assigns it.
        ContentValues cv = new ContentValues();
        cv.put(COL_ACTIVITY_ID, rp.getActivityId());
        cv.put(COL_LAT, rp.getLatitude());
        cv.put(COL_LNG, rp.getLongitude());
        cv.put(COL_ALTITUDE, rp.getAltitude());
        cv.put(COL_DISTANCE_TRAVELLED, rp.getDistanceTravelled());
        cv.put(COL_SPEED, rp.getSpeed());
        cv.put(COL_TIME, rp.getTime());
        // The boolean is stored as 1 or 0 because the column is INTEGER.
        cv.put(COL_SPLIT_REACHED, rp.isSplitReached() ? 1 : 0);
        return cv;
    }

    /**
     * Converts the given set of columns into RoutePoint Object
     *
     * @param cursor Cursor object
     * @return the route point object
     */
    private RoutePoint cursorToObject(Cursor cursor) {
        RoutePoint rp = new RoutePoint();
        rp.setActivityId(cursor.getString(cursor.getColumnIndex(COL_ACTIVITY_ID)));
        rp.setDbId(cursor.getLong(cursor.getColumnIndex(EvteToDatabase.BASE_COL_ID)));
        rp.setLatitude(cursor.getDouble(cursor.getColumnIndex(COL_LAT)));
        rp.setLongitude(cursor.getDouble(cursor.getColumnIndex(COL_LNG)));
        rp.setAltitude(cursor.getDouble(cursor.getColumnIndex(COL_ALTITUDE)));
        rp.setDistanceTravelled(cursor.getDouble(cursor.getColumnIndex(COL_DISTANCE_TRAVELLED)));
        // Speed is read at float precision, while the other REAL columns are read as double.
        rp.setSpeed(cursor.getFloat(cursor.getColumnIndex(COL_SPEED)));
        rp.setTime(cursor.getLong(cursor.getColumnIndex(COL_TIME)));
        // Only the value 1 reads back as true, which matches the 1 or 0 written in
        // objectToContentValues.
        rp.setIsSplitReached(cursor.getInt(cursor.getColumnIndex(COL_SPLIT_REACHED)) == 1);
        return rp;
    }
}
