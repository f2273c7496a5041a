/*
 * Every database access goes through db(), which caches one helper in static fields and returns
 * its writable database. Every other public static method is synchronized on the class, so calls
 * from the UI-triggered worker threads run one at a time. The three query builders produce
 * complete SQL for select, which maps each row into a Bookmark. Failures are caught and logged,
 * and callbacks then get null, -1 or 0. markDeleted combines delete and updateBookmark.
 */
package de.pelsavia.framework.module.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import de.pelsavia.framework.core.analytics.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Lokale Lesezeichen-Tabelle. Gelöschte Lesezeichen mit Server-Id bleiben als ep_bo_deleted=1
 * stehen, bis der Sync sie auf dem Server gelöscht hat. Alle Zugriffe laufen über eine gemeinsame,
 * synchronisierte Verbindung; die Callbacks werden synchron aufgerufen.
 */
public class BookmarkDbContract extends SQLiteOpenHelper {

    private static final String DB_NAME = "bookmarks.db";
    /**
     * onUpgrade does nothing, so raising this number would leave an existing table unchanged.
     */
    private static final int DB_VERSION = 1;

    public static final String TABLE = "epaper_bookmark";
    public static final String COL_ID = "ep_bo_id";
    public static final String COL_SYNCED = "ep_bo_synced";
    public static final String COL_EPAPER_ID = "ep_bo_epaper_id";
    public static final String COL_PAGE = "ep_bo_page";
    public static final String COL_DESCRIPTION = "ep_bo_description";
    public static final String COL_CREATED = "ep_bo_created";
    public static final String COL_DELETED = "ep_bo_deleted";

    /**
     * Read and replaced only inside the synchronized db(), under the class lock.
     */
    private static BookmarkDbContract instance = null;
    private static Context instanceContext = null;

    private BookmarkDbContract(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private static synchronized SQLiteDatabase db(Context context) {
        // The application context is preferred so the cached helper holds no activity. The passed
        // context is used only when getApplicationContext returns null.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Neue Verbindung, wenn sich der Application-Context geändert hat
        if (instance == null || instanceContext != app) {
            instance = new BookmarkDbContract(app);
            instanceContext = app;
        }
        // On the very first open of the file, SQLiteOpenHelper runs onCreate here and creates the
        // table.
        return instance.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SYNCED + " INTEGER, "
                + COL_EPAPER_ID + " TEXT, "
                + COL_PAGE + " TEXT, "
                + COL_DESCRIPTION + " TEXT, "
                + COL_CREATED + " TEXT, "
                + COL_DELETED + " INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Alle sichtbaren (nicht gelöschten) Lesezeichen, das neueste zuerst. */
    public static String getAllBookmarksQuery() {
        // AUTOINCREMENT ids only grow, so descending id order lists the newest insert first.
        return "SELECT * FROM " + TABLE + " WHERE " + COL_DELETED + "=0 ORDER BY " + COL_ID + " DESC";
    }

    /** Lesezeichen ohne Server-Id, die nicht gelöscht sind. */
    public static String getAllNotSyncedBookmarksQuery() {
        // Together with the next query, this splits rows for a sync: visible rows without a server
        // id are to be uploaded, and deleted rows with a server id are to be removed from the
        // server. Deleted rows without a server id never stay, because markDeleted removes them.
        return "SELECT * FROM " + TABLE + " WHERE " + COL_SYNCED + " IS NULL AND " + COL_DELETED + "=0";
    }

    /** Lokal gelöschte Lesezeichen, die der Server noch kennt. */
    public static String getAllDeletedBookmarksQuery() {
        return "SELECT * FROM " + TABLE + " WHERE " + COL_DELETED + "=1 AND " + COL_SYNCED + " IS NOT NULL";
    }

    /**
     * rawQuery gets no arguments, so sql must be complete, without ? placeholders. The cursor is
     * closed by try-with-resources.
     */
    public static synchronized void select(Context context, String sql, BookmarkDBCallback callback) {
        List<Bookmark> result = null;
        try (Cursor c = db(context).rawQuery(sql, null)) {
            // The list starts empty. Any exception, for example a missing column from
            // getColumnIndexOrThrow, throws away rows read so far and reports null.
            result = new ArrayList<>();
            while (c.moveToNext()) {
                Bookmark b = new Bookmark();
                b.setId(c.getLong(c.getColumnIndexOrThrow(COL_ID)));
                int synced = c.getColumnIndexOrThrow(COL_SYNCED);
                // The isNull check keeps unsynced rows at a null syncedId, matching the IS NULL
                // test in getAllNotSyncedBookmarksQuery.
                b.setSyncedId(c.isNull(synced) ? null : c.getString(synced));
                b.setEpaperId(c.getString(c.getColumnIndexOrThrow(COL_EPAPER_ID)));
                b.setEpaperPage(c.getString(c.getColumnIndexOrThrow(COL_PAGE)));
                b.setDescription(c.getString(c.getColumnIndexOrThrow(COL_DESCRIPTION)));
                b.setCreated(c.getString(c.getColumnIndexOrThrow(COL_CREATED)));
                // The INTEGER 0 or 1 is read as the text "0" or "1", the form Bookmark uses.
                b.setDeleted(c.getString(c.getColumnIndexOrThrow(COL_DELETED)));
                result.add(b);
            }
        } catch (Exception e) {
            getLogger().error(e);
            result = null;
        }
        if (callback != null) {
            callback.select(result);
        }
    }

    /** Speichert das Lesezeichen und setzt seine neue lokale Id. */
    public static synchronized void insertBookmark(Context context, Bookmark bookmark, BookmarkDBCallback callback) {
        // -1 is also what SQLiteDatabase.insert returns on failure, so the callback sees -1 both
        // after an exception and after a rejected insert.
        long id = -1;
        try {
            ContentValues values = new ContentValues();
            if (!TextUtils.isEmpty(bookmark.getSyncedId())) {
                // For example, "42" is stored as 42. Non-numeric text throws
                // NumberFormatException, which is caught, and id stays -1.
                values.put(COL_SYNCED, Long.parseLong(bookmark.getSyncedId()));
            }
            values.put(COL_EPAPER_ID, bookmark.getEpaperId());
            values.put(COL_PAGE, bookmark.getEpaperPage());
            values.put(COL_DESCRIPTION, bookmark.getDescription());
            values.put(COL_CREATED, bookmark.getCreated());
            values.put(COL_DELETED, "1".equals(bookmark.getDeleted()) ? 1 : 0);
            id = db(context).insert(TABLE, null, values);
            // When the insert fails, the bookmark keeps its old id.
            if (id != -1) {
                bookmark.setId(id);
            }
        } catch (Exception e) {
            getLogger().error(e);
        }
        if (callback != null) {
            callback.insert(id);
        }
    }

    /**
     * No callback. The number of changed rows is only logged, and a failure is logged and
     * swallowed.
     */
    public static synchronized void updateBookmark(Context context, ContentValues values, String where, String[] args) {
        try {
            int rows = db(context).update(TABLE, values, where, args);
            getLogger().debug("Lesezeichen aktualisiert: " + rows + " (" + where + ")");
        } catch (Exception e) {
            getLogger().error(e);
        }
    }

    /** Entfernt Zeilen endgültig; where null entfernt alle. */
    public static synchronized void delete(Context context, String where, String[] args, BookmarkDBCallback callback) {
        // Also stays 0 when an error occurs, so a callback cannot tell "no matching row" from a
        // failure.
        int rows = 0;
        try {
            rows = db(context).delete(TABLE, where, args);
        } catch (Exception e) {
            getLogger().error(e);
        }
        if (callback != null) {
            callback.delete(rows);
        }
    }

    /**
     * Löscht ein Lesezeichen lokal: ohne Server-Id wird die Zeile entfernt, sonst als gelöscht
     * markiert, bis der Sync es auf dem Server gelöscht hat. Entschieden wird nach der Zeile in
     * der Datenbank, da die Server-Id dort auch nachträglich gesetzt wird.
     */
    public static synchronized void markDeleted(Context context, Bookmark bookmark) {
        // Both statements below match the row by its local id, passed as a bound argument.
        String[] args = {String.valueOf(bookmark.getId())};
        // Example: id 7 with no server id is removed here, and the update below then matches no
        // row. Id 8 with server id 42 is not matched here and is marked deleted below. It then
        // stays for getAllDeletedBookmarksQuery. The whole method holds the class lock, so no
        // other call runs between the two steps.
        delete(context, COL_ID + "=? AND " + COL_SYNCED + " IS NULL", args, null);
        ContentValues values = new ContentValues();
        values.put(COL_DELETED, 1);
        updateBookmark(context, values, COL_ID + "=?", args);
    }

    private static Logger getLogger() {
        return Logger.getLogger(BookmarkDbContract.class);
    }
}
