package de.pelsavia.framework.module.bookmark;

import android.content.ContentValues;
import android.content.Context;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.UtilsMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bookmark sync in one pass. Local unsynced bookmarks and local deletions go to the server, then
 * the synced local rows are replaced with the server's list. Rows not yet on the server stay.
 */
public class BookmarkSyncer extends BasicClass {

    /**
     * Diese Hilfsmethode beantwortet die Frage:
     * <p>
     * Ist alles Startklar für die Sync beider Systeme? (Ist der
     * Anwender eingeloggt in Mainecho? Hat der Anwender den Sync allgemein
     * erlaubt)
     */
    public boolean readyToSync() {
        // Both login and user consent are required. Consent counts as false until it is stored.
        return GlobalState.getInstance().isLogged() && isAllowedByUser();
    }

    /* ***************************
     * SharedPrefs Interaktion
     * ***************************/

    /**
     * Holt die letzte Synchronisationszeit aus SharedPrefs. Wenn bisher noch
     * keine Synchronisierung stattgefunden hat wird als letzte Synchronisation
     * die aktuelle Zeit zurückgegeben.
     */
    public String getLastSyncTime() {
        // The time is stored as a millisecond string. When it is missing, the current time is
        // returned rather than zero.
        String syncTime = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.EPAPER_BOOKMARK_SYNCTIME);
        if (syncTime == null) {
            return new BookmarkTime().getTime(Calendar.getInstance().getTimeInMillis());
        } else {
            return new BookmarkTime().convert(Long.parseLong(syncTime));
        }
    }

    /**
     * Speichert die Synchronisationszeit in SharedPrefs
     */
    public void setSyncTime(long syncTime) {
        // Written as decimal milliseconds, the format that Long.parseLong reads back in
        // getLastSyncTime and getUserReadableTime.
        SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.EPAPER_BOOKMARK_SYNCTIME, String.valueOf(syncTime));
    }

    /**
     * Hat der Anwender zugestimmt, dass seine Lesezeichen online gespeichert
     * werden?
     */
    public boolean isAllowedByUser() {
        String allowedByUser = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.EPAPER_BOOKMARK_SYNC_ALLOWANCE);
        // A missing value means not allowed. Boolean.parseBoolean accepts only "true", ignoring
        // case; anything else is false.
        if (allowedByUser == null)
            return false;
        else
            return Boolean.parseBoolean(allowedByUser);
    }

    public void setUserAllowance(boolean allowance) {
        SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.EPAPER_BOOKMARK_SYNC_ALLOWANCE, String.valueOf(allowance));
    }

    /* ***************************
     * Sonstiges
     * ***************************/

    public boolean isLoggedIn() {
        return GlobalState.getInstance().isLogged() ? true : false;
    }

    /**
     * Returns user friendly time for enabled synced
     */
    public String getUserReadableTime() {
        String syncTime = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.EPAPER_BOOKMARK_SYNCTIME);
        if (syncTime == null) {
            return "Es wurde noch nicht synchronisiert";
        } else {
            return new BookmarkTime().convertUserFriendly(Long.parseLong(syncTime));
        }
    }

    /* ***************************
     * Delegation 1
     * ***************************/

    public void startUniqueSync(Context context) {
        getLogger().debug("startUniqueSync ( " + context + " )");
        // With the "bookmark" feature flag off, no sync runs.
        if (!FcmsProperties.getInstance().getBool("bookmark")) {
            getLogger().debug("Kein Lesezeichen-Feature.");
            return;
        }
        new ThreadFactory().trigger(() -> {
            // Each run uses a fresh syncer on a background thread.
            new BookmarkSyncer().start(context);
        });
    }

    public void startContinuallySync(Context context) {
        getLogger().debug("startContinuallySync ( " + context + " )");
        if (!FcmsProperties.getInstance().getBool("bookmark")) {
            getLogger().debug("Kein Lesezeichen-Feature.");
            return;
        }
        // The online state is checked once, before the loop starts. Each later run still goes
        // through readyToSync.
        if (!GlobalState.getInstance().isOnline()) {
            getLogger().debug("Kein Sync bei Offline-Modus");
            return;
        }
        new ThreadFactory().trigger(() -> {
            // The loop never ends. The pause is read anew each round from bookmark.refreshInterval
            // in minutes, e.g. 15 gives 900000 ms. An interrupt is logged and the next round
            // starts at once.
            while (true) {
                getLogger().info("Starte Synchronisation der Lesezeichen.");
                new BookmarkSyncer().start(context);
                try {
                    Thread.sleep(TimeUnit.MINUTES.toMillis(FcmsProperties.getInstance().getInt("bookmark.refreshInterval")));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /* ***************************
     * Delegation 2
     * ***************************/

    private void start(final Context context) {
        getLogger().debug("start");
        if (context == null) {
            getLogger().panic("Kein Sync möglich, da context == null");
            return;
        }
        if (!readyToSync()) {
            getLogger().debug("Kein Sync möglich, da readyToSync --> " + readyToSync());
            return;
        }

        // The time is written before any work is done, so it records the attempt, not a finished
        // sync.
        setSyncTime(Calendar.getInstance().getTimeInMillis());

        BookmarkDbContract.select(context, BookmarkDbContract.getAllNotSyncedBookmarksQuery(), new BookmarkDBCallback() {
            @Override
            public void insert(long id){}
            @Override
            public void update(){}
            @Override
            public void delete(int count){}
            @Override
            public void select(List<Bookmark> notSyncedBookmarks) {
                // A non-empty unsynced list is pushed to the server, then the deletions. An empty
                // one leads to pushing deletions only, and null goes straight to the fetch. Every
                // branch ends in adjustFcmsToLocal.
                if(notSyncedBookmarks!=null) {
                    if (notSyncedBookmarks.isEmpty()) deleteRemoteBookmarks(context);
                    else createAllNonSyncedBookmarks(context, notSyncedBookmarks);
                }else adjustFcmsToLocal(context);
            }
            @Override
            public void count(long value){}
        });
    }

    /**
     * Schickt alle lokalen Lesezeichen, die noch nicht synchronisiert wurden,
     * zum Server.
     */
    private void createAllNonSyncedBookmarks(final Context context, final List<Bookmark> nonSynced) {
        final int allBookmarks = nonSynced.size();
        // An empty list skips the uploads and goes straight to the fetch.
        if (allBookmarks == 0) {
            /**
             * Danach holen wir alle Lesezeichen vom Server und ändern
             * unser lokales Bild entsprechend
             */
            adjustFcmsToLocal(context);
        } else {
            final AtomicInteger answered = new AtomicInteger();
            for (int i = 0; i < nonSynced.size(); i++) {
                final Bookmark bookmark = nonSynced.get(i);
                if (bookmark != null) {
                    getLogger().error("Dieses Boobkmark create ich remote: " + bookmark.getEpaperId() + ", " + bookmark.getEpaperPage() + ", " + bookmark.getDescription());
                    // Asynchroner Call!
                    BookmarkWebService webService = new BookmarkWebService((response) -> {
                        if (response != null && response.getData() != null) {

                            /*
                             * Unseer Kommunikationsformat ist
                             * {"data":{"id":2}}
                             */

                            @SuppressWarnings("unchecked")
                            Map<String, Object> map = new Json().decode(response.getData().toString());
                            getLogger().info(response.getData());

                            Integer decId = UtilsMap.getInt("data", "id", map);
                            if (decId != null) {
                                /*
                                 * Wir haben nun die IDs für das zu
                                 * updatende Element aus der Map: 1-Local,
                                 * 1-Remote hoffentlich.
                                 */
                                ContentValues values = new ContentValues();
                                values.put("ep_bo_synced", decId);

                                // getId() is the local row id loaded by the select. The server id
                                // from the response is stored next to it.
                                String whereClause = "ep_bo_id=" + String.valueOf(bookmark.getId());
                                BookmarkDbContract.updateBookmark(context, values, whereClause, null);
                            }
                        }

                        // Erst wenn alle Antworten da sind, geht es weiter (die Aufrufe laufen
                        // parallel).
                        if (answered.incrementAndGet() == allBookmarks) {
                            /**
                             * Danach löschen wir die lokal gelöschten Lesezeichen auf dem Server,
                             * holen alle Lesezeichen vom Server und ändern unser lokales Bild entsprechend
                             */
                            deleteRemoteBookmarks(context);
                        }

                    });
                    webService.createBookmark(bookmark.getEpaperId(), bookmark.getEpaperPage(), bookmark.getDescription());
                }
            }
        }
    }

    /**
     * Holt alle Lesezeichen, die gelöscht wurden auf dem lokalen Gerät, und
     * löscht diese auch auf dem Server.
     */
    private void deleteRemoteBookmarks(final Context context) {
        BookmarkDbContract.select(context, BookmarkDbContract.getAllDeletedBookmarksQuery(),new BookmarkDBCallback() {
            @Override
            public void insert(long id){}
            @Override
            public void update(){}
            @Override
            public void delete(int affectedRows){}
            @Override
            public void select(List<Bookmark> deletedBookmarks) {
                if (deletedBookmarks != null && !deletedBookmarks.isEmpty()) {
                    final int toBeDeletedRemote = deletedBookmarks.size();
                    final AtomicInteger answered = new AtomicInteger();
                    for (int i = 0; i < deletedBookmarks.size(); i++) {
                        final Bookmark bookmark = deletedBookmarks.get(i);
                        if (bookmark != null) {
                            BookmarkWebService webservice = new BookmarkWebService((response) -> {
                                // Wie beim Anlegen: die letzte Antwort, gleich welchen Inhalts,
                                // startet den Abgleich.
                                if (answered.incrementAndGet() == toBeDeletedRemote) {
                                    adjustFcmsToLocal(context);
                                }
                            });
                            // The server knows the bookmark by its synced id, not by the local row
                            // id.
                            webservice.deleteBookmark(String.valueOf(bookmark.getSyncedId()));
                        }
                    }
                } else {
                    /**
                     * Danach holen wir alle Lesezeichen vom Server und ändern
                     * unser lokales Bild entsprechend
                     */
                    adjustFcmsToLocal(context);
                }
            }
            @Override
            public void count(long value){}
        });
    }

    /**
     * Asynchroner Call!
     * <p>
     * Nachdem der Server das lokale Bild umgesetzt hat holen wir uns alle
     * Lesezeichen und ändern unser lokales Bild entsprechend.
     */
    private void adjustFcmsToLocal(final Context context) {
        BookmarkWebService webservice = new BookmarkWebService((response) -> {
            if (response != null && response.getData() != null) {
                JSONArray jsonArray = response.getData().optJSONArray("data");
                // A missing or empty server list leaves the local rows untouched, so an empty
                // answer never clears the device.
                if (jsonArray == null || jsonArray.length() == 0) {
                    getLogger().debug("Keine Lesezeichen vom fCMS, daher behalten wir die lokalen Lesezeichen.");
                } else {
                    /**
                     * Unser synchron gehaltener Lokaler Bestand.
                     */
                    BookmarkDbContract.delete(context, BookmarkDbContract.COL_SYNCED + " IS NOT NULL", null, new BookmarkDBCallback() {
                        @Override
                        public void insert(long id){}
                        @Override
                        public void update(){}
                        @Override
                        public void delete(int affectedRows) {
                            List<Bookmark> synced = getFilteredBookmarkList(jsonArray);
                            for (Bookmark syncedBookmark : synced) {
                                BookmarkDbContract.insertBookmark(context, syncedBookmark, null);
                            }
                        }
                        @Override
                        public void select(List<Bookmark> bookmarks){}
                        @Override
                        public void count(long value){}
                    });
                }
            }
        });
        webservice.fetchAll();
    }

    /**
     * Vergleicht zwei Listen von Lesezeichen und gibt Elemente der zweiten
     * Liste zurück, die beim Abgleich mit der ersten Liste übrig bleiben.
     */
    private List<Bookmark> compare(List<Bookmark> localBookmarks, List<Bookmark> remoteBookmarks) {
        getLogger().debug("compare");
        List<Bookmark> diff = new ArrayList<>();
        // Wir vergleichen Ziemlich dämlich drauf los
        if (localBookmarks != null && remoteBookmarks != null && !remoteBookmarks.isEmpty()) {
            Map<Integer, Bookmark> toBeDeletedById = new HashMap<>();
            for (Bookmark remoteBookmark : remoteBookmarks) {
                for (Bookmark localBookmark : localBookmarks) {
                    getLogger().info("remote-id: " + remoteBookmark.getSyncedId());
                    getLogger().info("local-id: " + localBookmark.getSyncedId());
                    if (!remoteBookmark.getSyncedId().equals(localBookmark.getSyncedId())) {
                        toBeDeletedById.put(Integer.parseInt(remoteBookmark.getSyncedId()), remoteBookmark); // Bookmark zur neuen löschenl liste hinzufügen
                    } else {
                        // Gleiches Element gefunden, kann weg.
                        toBeDeletedById.remove(Integer.parseInt(remoteBookmark.getSyncedId()));
                    }
                }
            }
            for (Map.Entry<Integer, Bookmark> toBeDeleted : toBeDeletedById.entrySet()) {
                diff.add(toBeDeleted.getValue());
            }
            getLogger().debug("Ergebnis von compare: ");
            for (Bookmark bookmark : diff) {
                getLogger().info(bookmark.toString());
            }
        }
        return diff;
    }

    /**
     * Wir erzeugen uns eine für uns verständlichere Liste von Lesezeichen aus
     * dem JSONArray, den wir gekommen sind.
     * <p>
     * Wir behandeln als gelöscht markierte Lesezeichen wie als wären sie
     * gelöscht.
     *
     * @return List of Bookmarks
     */
    final List<Bookmark> getFilteredBookmarkList(JSONArray array) {
        getLogger().debug("getFilteredBookmarkList ( " + array + " )");
        List<Bookmark> synced = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // Entries flagged as deleted are dropped here, so every kept bookmark stores deleted
            // as "0".
            if (object != null && !object.optBoolean("deleted")) {
                // optInt yields 0 for a missing or non-numeric field, so such an entry gets id,
                // epaperId or page "0".
                Integer id = object.optInt("id");
                String created = object.optString("created");
                String description = object.optString("description");
                Integer epaperId = object.optInt("epaperId");
                Integer page = object.optInt("page");
                boolean deleted = object.optBoolean("deleted");

                Bookmark bookmark = new Bookmark();
                bookmark.setSyncedId(String.valueOf(id));
                bookmark.setDescription(description);
                bookmark.setEpaperPage(String.valueOf(page));
                bookmark.setEpaperId(String.valueOf(epaperId));
                bookmark.setCreated(created);
                bookmark.setDeleted(String.valueOf(getBooleanValue(deleted)));

                synced.add(bookmark);
            }
        }
        return synced;
    }

    /**
     * @return integer value for saving in database
     */
    private int getBooleanValue(boolean bool) {
        // The database stores booleans as 1 and 0.
        return bool ? 1 : 0;
    }
}
