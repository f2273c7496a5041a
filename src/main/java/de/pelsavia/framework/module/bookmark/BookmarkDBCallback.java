package de.pelsavia.framework.module.bookmark;

import java.util.List;

/**
 * Rückmeldungen von BookmarkDbContract; sie laufen synchron auf dem aufrufenden Thread.
 */
public interface BookmarkDBCallback {
    /** Neue lokale Zeilen-Id, -1 bei einem Fehler. */
    void insert(long id);

    void update();

    void delete(int affectedRows);

    /** Gelesene Lesezeichen, null bei einem Fehler. */
    void select(List<Bookmark> bookmarks);

    void count(long value);
}
