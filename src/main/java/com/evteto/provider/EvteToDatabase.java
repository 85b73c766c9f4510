/*
 * Opens the app's SQLite file td.db for writing through a private SQLiteOpenHelper and hands the
 * handle to the DAOs through getDbInstance. Opening the helper's database creates the route point,
 * activity, split and club tables on a fresh install. When the stored version is older than 3, it
 * runs the stepwise schema upgrade instead.
 */
package com.evteto.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class EvteToDatabase {
    /**
     * Database name
     */
    public static final String DATABASE_NAME = "td.db";
    /**
     * Current database version
     */
    public static final int DATABASE_VERSION = 3;
    public static final String BASE_COL_ID = "_id";
    private SQLiteDatabase mDb;

    /**
     * Asking for a writable database here is what triggers onCreate or onUpgrade, so the schema is
     * current before any DAO reads the handle.
     */
    public EvteToDatabase(final Context mContext) {

        if (mDb == null || !mDb.isOpen()) {
            DatabaseHelper mDbHelper = new DatabaseHelper(mContext);
            mDb = mDbHelper.getWritableDatabase();
        }
    }

    public SQLiteDatabase getDbInstance() {
        return mDb;
    }

    public boolean isOpen() {
        return mDb != null && mDb.isOpen();
    }

    /**
     * The isOpen check makes this do nothing when the handle is missing or already closed, so it
     * can be called more than once.
     */
    public void close() {
        if (this.isOpen()) {
            mDb.close();
        }
    }

    /**
     * This class currently establishes a database
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL(RoutePointDAO.CREATE_TABLE_QUERY);
            db.execSQL(ActivityDAO.CREATE_TABLE_QUERY);
            db.execSQL(SplitDAO.CREATE_TABLE_QUERY);
            db.execSQL(ClubDAO.CREATE_TABLE_QUERY);
        }

        /**
         * An old version of 1 runs both steps: it adds split_reached with 0 for existing rows,
         * then creates the club table. An old version of 2 only creates the club table, and any
         * other value changes nothing.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            Crashlytics.getInstance().core.log(Log.INFO, this.getClass().getSimpleName(), "onUpgrade() from " + oldVersion + " to " + newVersion);

            // Each case falls through so that all later upgrade steps are applied too
            switch (oldVersion) {
                case 1:
                    db.execSQL("ALTER TABLE " + RoutePointDAO.TABLE + " ADD COLUMN " + RoutePointDAO.COL_SPLIT_REACHED + " INTEGER DEFAULT 0");
                case 2:
                    db.execSQL(ClubDAO.CREATE_TABLE_QUERY);
                    break;
                default:
                    break;
            }
        }
    }
}
