/*
 * Plain holder for one bookmark. BookmarkDbContract.select fills it from a table row and
 * insertBookmark writes it back. The last three fields are screen state that is never stored, and
 * BookmarkActivity reads the checked flag to find the bookmarks to delete.
 */
package de.pelsavia.framework.module.bookmark;

import android.view.ViewGroup;

/**
 * Ein Lesezeichen einer E-Paper-Seite: lokale Zeilen-Id, Server-Id, Ausgabe, Seite, Bezeichnung,
 * Erstellzeit und Lösch-Markierung. Hält auch seine Listenzeile.
 */
public class Bookmark {

    private long id;
    /**
     * Kept as text although the column is INTEGER. insertBookmark turns null or empty into a NULL
     * column, which marks the row as not synced. Any other value must be numeric text, because it
     * goes through Long.parseLong.
     */
    private String syncedId;
    private String epaperId;
    private String epaperPage;
    private String created;
    private String description;
    /**
     * Defaults to "0", so a new bookmark is visible. insertBookmark stores 1 only for exactly "1"
     * and stores 0 for any other value.
     */
    private String deleted = "0";

    /**
     * Screen state for the list row. None of these three fields is read or written by
     * BookmarkDbContract.
     */
    private ViewGroup root;
    private boolean attached;
    private boolean checked;

    public Bookmark() {
    }

    /**
     * Leaves id at 0 and syncedId at null, so the result counts as neither saved nor synced.
     * BookmarkActivity builds its prefilled entry bookmark this way.
     */
    public Bookmark(String epaperId, String epaperPage, String created, String description) {
        this.epaperId = epaperId;
        this.epaperPage = epaperPage;
        this.created = created;
        this.description = description;
    }

    /** Lokale Zeilen-Id (ep_bo_id), 0 solange nicht gespeichert. */
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /** Id auf dem Server (ep_bo_synced), null solange nicht synchronisiert. */
    public String getSyncedId() {
        return syncedId;
    }

    public void setSyncedId(String syncedId) {
        this.syncedId = syncedId;
    }

    public String getEpaperId() {
        return epaperId;
    }

    public void setEpaperId(String epaperId) {
        this.epaperId = epaperId;
    }

    public String getEpaperPage() {
        return epaperPage;
    }

    public void setEpaperPage(String epaperPage) {
        this.epaperPage = epaperPage;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** "1" wenn lokal gelöscht und noch nicht mit dem Server abgeglichen, sonst "0". */
    public String getDeleted() {
        return deleted;
    }

    public void setDeleted(String deleted) {
        this.deleted = deleted;
    }

    public ViewGroup getRoot() {
        return root;
    }

    public void setRoot(ViewGroup root) {
        this.root = root;
    }

    public boolean isAttached() {
        return attached;
    }

    public void setIsAttached(boolean attached) {
        this.attached = attached;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setIsChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public String toString() {
        // Used in the debug logs of BookmarkActivity.
        return "Bookmark{id=" + id + ", syncedId=" + syncedId + ", epaperId=" + epaperId + ", page=" + epaperPage
                + ", created=" + created + ", description=" + description + ", deleted=" + deleted + "}";
    }
}
