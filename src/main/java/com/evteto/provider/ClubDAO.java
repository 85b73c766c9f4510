/*
 * Keeps a local copy of clubs in one SQLite table. Each club's style is flattened into the same
 * row, and a current_club flag marks which club is selected. batchInsert fills the table inside
 * one transaction. objectToContentValues and cursorToObject convert between a ClubItem and a row.
 * setCurrentClub clears the flag everywhere before setting it on the rows with a given network id.
 * All public methods are synchronized on the instance and use the database handle taken from the
 * application at construction.
 */
package com.evteto.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.evteto.EvteToApplication;
import com.evteto.model.ClubItem;
import com.evteto.model.ClubStyle;

import java.util.ArrayList;

public class ClubDAO {

    public static final String TABLE = "club_table";

    private static final String COL_CLUB_ID = "club_id";
    private static final String COL_CREATED = "created";
    private static final String COL_NETWORK_ID = "network_id";
    private static final String COL_NETWORK_LABEL = "network_label";
    private static final String COL_NETWORK_CREATED = "network_created";
    private static final String COL_GOOGLE_ANALYTICS = "google_analytics";
    private static final String COL_CURRENT_CLUB = "current_club";
    private static final String COL_STYLE_ID = "style_id";
    private static final String COL_TOOLBAR_HEX = "toolbar_hex";
    private static final String COL_HAMBURGER_HEX = "hamburger_hex";
    private static final String COL_PRIMARY_HEX = "primary_hex";
    private static final String COL_TEXT_COLOR = "text_color";
    private static final String COL_IMAGE = "image";
    private static final String COL_IMAGE_SRC = "image_src";

    private SQLiteDatabase database;
    /**
     * Omits _id and current_club, so the flag is used only in WHERE clauses and is never read back
     * into a ClubItem.
     */
    private String[] ALL_COLS = {COL_CLUB_ID, COL_CREATED, COL_NETWORK_ID, COL_NETWORK_LABEL, COL_NETWORK_CREATED, COL_GOOGLE_ANALYTICS, COL_STYLE_ID, COL_TOOLBAR_HEX, COL_HAMBURGER_HEX, COL_PRIMARY_HEX, COL_TEXT_COLOR, COL_IMAGE, COL_IMAGE_SRC};

    /**
     * Nothing in the schema makes club_id or network_id unique; updateClub and setCurrentClub
     * change every row that matches.
     */
    public static final String CREATE_TABLE_QUERY =
        "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COL_CLUB_ID + " INTEGER, " +
                COL_CREATED + " TEXT, " +
                COL_NETWORK_ID + " TEXT, " +
                COL_NETWORK_LABEL + " TEXT, " +
                COL_NETWORK_CREATED + " TEXT, " +
                COL_GOOGLE_ANALYTICS + " TEXT, " +
                COL_CURRENT_CLUB + " INTEGER DEFAULT 0, " +
                COL_STYLE_ID + " TEXT, " +
                COL_TOOLBAR_HEX + " TEXT, " +
                COL_HAMBURGER_HEX + " TEXT, " +
                COL_PRIMARY_HEX + " TEXT, " +
                COL_TEXT_COLOR + " TEXT, " +
                COL_IMAGE + " TEXT, " +
                COL_IMAGE_SRC + " TEXT" +
                ");";

    public ClubDAO() {
        this.database = EvteToApplication.getDBInstance().getDbInstance();
    }

    /**
     * Returns the new row id, or -1 from SQLiteDatabase.insert when the insert fails.
     */
    public synchronized long insertRow(ClubItem club) {
        ContentValues cv = objectToContentValues(club);

        return database.insert(TABLE, null, cv);
    }

    /**
     * deleteRows and insertRow are synchronized on the same object, so calling them here simply
     * re-enters the lock already held. endTransaction commits only because
     * setTransactionSuccessful ran first. A failed single insert returns -1 without stopping the
     * loop. With deleteBefore false, the clubs are added beside the existing rows.
     */
    public synchronized void batchInsert(ArrayList<ClubItem> clubs, boolean deleteBefore) {
        database.beginTransaction();
        if (deleteBefore) deleteRows();
        for (ClubItem club : clubs) {
            insertRow(club);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Rewrites the mapped columns on rows with the club's id. The current_club flag is not among
     * the values and is kept. When the style is null the style columns are left out too, so they
     * keep their old contents.
     */
    public synchronized int updateClub(ClubItem clubItem) {
        ContentValues cv = objectToContentValues(clubItem);

        return database.update(TABLE, cv, COL_CLUB_ID + " = ?", new String[]{String.valueOf(clubItem.getId())});
    }

    /**
     * Passing a null where clause deletes every row; returns the count removed.
     */
    public synchronized int deleteRows() {
        return database.delete(TABLE, null, null);
    }


    /**
     * Returns null when no row is flagged. When several rows are flagged, the limit of "1" returns
     * just one of them.
     */
    public synchronized ClubItem getCurrentClub() {
        ClubItem club = null;
        Cursor c = database.query(true, TABLE, ALL_COLS, COL_CURRENT_CLUB + " = ?", new String[]{"1"}, null, null, null, "1");
        if (c.moveToFirst()) {
            club = cursorToObject(c);
        }
        c.close();

        return club;
    }

    public synchronized void resetCurrentClub() {
        ContentValues cv = new ContentValues();
        cv.put(COL_CURRENT_CLUB, 0);
        database.update(TABLE, cv, COL_CURRENT_CLUB + " = ?", new String[]{"1"});
    }

    /**
     * The reset runs first so the flag moves rather than piling up. If no row has networkID, no
     * club is current afterwards.
     */
    public synchronized void setCurrentClub(@NonNull String networkID) {
        resetCurrentClub();

        ContentValues cv = new ContentValues();
        cv.put(COL_CURRENT_CLUB, 1);
        database.update(TABLE, cv, COL_NETWORK_ID + " = ?", new String[]{networkID});
    }

    /**
     * Returns an empty list, never null, when the table has no rows; the order is whatever SQLite
     * returns, since no ORDER BY is given.
     */
    public synchronized ArrayList<ClubItem> getAllClubs() {
        Cursor c = database.query(TABLE, ALL_COLS, null, null, null, null, null);

        ArrayList<ClubItem> list = null;
        if (c.moveToFirst()) {
            list = new ArrayList<ClubItem>();
            do {
                list.add(cursorToObject(c));
            } while (c.moveToNext());
        } else {
            list = new ArrayList<ClubItem>();
        }
        c.close();

        return list;
    }

    /**
     * Counts rows by loading one column for each row and taking the cursor size.
     */
    public synchronized int getClubCount() {
        Cursor c = database.query(TABLE, new String[]{COL_NETWORK_ID}, null, null, null, null, null);
        int count = c.getCount();
        c.close();

        return count;
    }

    /**
     * A ClubStyle is always attached, even when the stored style columns are NULL; in that case
     * its fields are null.
     */
    private ClubItem cursorToObject(Cursor cursor) {
        ClubItem club = new ClubItem();

        club.setId(cursor.getLong(cursor.getColumnIndex(COL_CLUB_ID)));
        club.setCreated(cursor.getString(cursor.getColumnIndex(COL_CREATED)));
        club.setNetwork(cursor.getString(cursor.getColumnIndex(COL_NETWORK_ID)));
        club.setNetworkLabel(cursor.getString(cursor.getColumnIndex(COL_NETWORK_LABEL)));
        club.setNetworkCreated(cursor.getString(cursor.getColumnIndex(COL_NETWORK_CREATED)));
        club.setGoogleAnalytics(cursor.getString(cursor.getColumnIndex(COL_GOOGLE_ANALYTICS)));

        ClubStyle style = new ClubStyle();
        style.setId(cursor.getString(cursor.getColumnIndex(COL_STYLE_ID)));
        style.setToolbarColorHex(cursor.getString(cursor.getColumnIndex(COL_TOOLBAR_HEX)));
        style.setDrawerIconColorHex(cursor.getString(cursor.getColumnIndex(COL_HAMBURGER_HEX)));
        style.setPrimaryColor(cursor.getString(cursor.getColumnIndex(COL_PRIMARY_HEX)));
        style.setTextColor(cursor.getString(cursor.getColumnIndex(COL_TEXT_COLOR)));
        style.setImage(cursor.getString(cursor.getColumnIndex(COL_IMAGE)));
        style.setImageSrc(cursor.getString(cursor.getColumnIndex(COL_IMAGE_SRC)));

        club.setStyle(style);

        return club;
    }

    /**
     * With a null style the style columns are absent: on insert they become NULL, and on update
     * they keep their previous values.
     */
    private ContentValues objectToContentValues(ClubItem club) {
        ContentValues cv = new ContentValues();
        cv.put(COL_CLUB_ID, club.getId());
        cv.put(COL_CREATED, club.getCreated());
        cv.put(COL_NETWORK_ID, club.getNetwork());
        cv.put(COL_NETWORK_LABEL, club.getNetworkLabel());
        cv.put(COL_NETWORK_CREATED, club.getNetworkCreated());
        cv.put(COL_GOOGLE_ANALYTICS, club.getGoogleAnalytics());

        if (club.getStyle() != null) {
            ClubStyle style = club.getStyle();
            cv.put(COL_STYLE_ID, style.getId());
            cv.put(COL_TOOLBAR_HEX, style.getToolbarColorHex());
            cv.put(COL_HAMBURGER_HEX, style.getDrawerIconColorHex());
            cv.put(COL_PRIMARY_HEX, style.getPrimaryColor());
            cv.put(COL_TEXT_COLOR, style.getTextColor());
            cv.put(COL_IMAGE, style.getImage());
            cv.put(COL_IMAGE_SRC, style.getImageSrc());
        }
        return cv;
    }

}
