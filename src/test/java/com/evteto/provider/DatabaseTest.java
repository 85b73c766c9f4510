/*
 * Checks ActivityDAO's history query against a SQLite database, and checks EvteToDatabase's
 * upgrade from older schema versions. The history test inserts activities around a cut-off time
 * through a helper that finishes each one, then checks which activities the query returns and in
 * what order. The upgrade test closes the app's open database, writes old-version files by hand
 * and reopens them through EvteToDatabase.
 */
package com.evteto.provider;

import android.app.Application;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.evteto.EvteToApplication;
import com.evteto.model.HistoryItem;
import com.evteto.model.TDActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Inserts, reloads, finishes and saves one activity. The cast applies before the division, so
     * total time is meters / 2 seconds: 300 meters gives 150.
     */
    private static String finished(ActivityDAO dao, long start, double meters) {
        String id = dao.insertRow(start, "Biking", "1001");
        TDActivity a = dao.getActivityForID(id, false);
        a.setFinished(true);
        a.setTotalDistance(meters);
        a.setTotalTime((long) meters / 2);
        dao.updateOnActivityFinished(a);
        return id;
    }

    @Test
    public void historyListHoldsFinishedActivitiesFromTheGivenTimeNewestFirst() {
        ActivityDAO dao = new ActivityDAO();
        long from = 1700000000000L;
        // One millisecond before the cut-off, so this one is excluded, while the activity at
        // exactly the cut-off is included.
        finished(dao, from - 1, 100);
        String atFrom = finished(dao, from, 200);
        dao.insertRow(from + 10, "Running", "1001"); // still recording
        String newest = finished(dao, from + 20, 300);
        dao.updateUploaded(newest, true);

        // Expects the newest activity first, with the run that is still recording left out.
        List<HistoryItem> items = dao.getAllFinishedActivitiesForHistoryList(from);
        assertEquals(2, items.size());
        assertEquals(newest, items.get(0).getActivityId());
        assertEquals(atFrom, items.get(1).getActivityId());
        HistoryItem item = items.get(0);
        assertEquals("Biking " + (from + 20) + " 300.0 150 true", item.getSport() + " " + item.getStartTime() + " "
                + item.getTotalDistanceInMeters() + " " + item.getTotalTimeInSeconds() + " " + item.isUploaded());
        assertFalse(items.get(1).isUploaded());
        // From time 0 every finished activity qualifies, but the running one still does not.
        assertEquals(3, dao.getAllFinishedActivitiesForHistoryList(0).size());
    }

    @Test
    public void upgradeFromVersionsOneAndTwoAddsSplitFlagAndClubTableKeepingData() {
        Application app = RuntimeEnvironment.getApplication();
        // Closed so the database file can be deleted and rewritten while no connection holds it.
        EvteToApplication.getDBInstance().close();
        for (int version = 1; version <= 2; version++) {
            app.deleteDatabase(EvteToDatabase.DATABASE_NAME);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(EvteToDatabase.DATABASE_NAME), null);
            // Version 1's route point table had no split_reached column; neither version had the club table.
            old.execSQL(version == 2 ? RoutePointDAO.CREATE_TABLE_QUERY : RoutePointDAO.CREATE_TABLE_QUERY.replace(", split_reached INTEGER DEFAULT 0", ""));
            old.execSQL(ActivityDAO.CREATE_TABLE_QUERY);
            old.execSQL(SplitDAO.CREATE_TABLE_QUERY);
            // This row has no split_reached value, so after the upgrade its value can only come
            // from the column's default.
            old.execSQL("INSERT INTO route_point_table (activity_id, lat) VALUES (?, ?)", new Object[]{"v" + version, 51.5});
            // Stamps the file with the old schema version, so opening it below runs the upgrade
            // from that version.
            old.setVersion(version);
            old.close();

            EvteToDatabase upgraded = new EvteToDatabase(app);
            SQLiteDatabase db = upgraded.getDbInstance();
            assertEquals(EvteToDatabase.DATABASE_VERSION, db.getVersion());
            Cursor c = db.rawQuery("SELECT activity_id, lat, split_reached FROM route_point_table", null);
            assertTrue(c.moveToFirst());
            // The row survives, and for version 1 the value 0 shows the added column defaults to
            // 0.
            assertEquals("v" + version + " 51.5 0", c.getString(0) + " " + c.getDouble(1) + " " + c.getInt(2));
            c.close();
            // This count only succeeds if the club table exists with current_club and image_src
            // columns; 0 means the upgrade created no rows in it.
            assertEquals(0, DatabaseUtils.queryNumEntries(db, ClubDAO.TABLE, "current_club = 0 AND image_src IS NULL"));
            upgraded.close();
        }
    }
}
