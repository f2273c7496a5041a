package de.pelsavia.framework.module.bookmark;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Zeitangaben der Lesezeichen: Erstellzeit im Format des Servers, lesbare Sync-Zeit für die
 * Einstellungen.
 */
public class BookmarkTime {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String USER_PATTERN = "dd.MM.yyyy 'um' HH:mm 'Uhr'";

    /** Jetzt, im Format des Servers ("created"). */
    public String getCurrentTime() {
        return getTime(System.currentTimeMillis());
    }

    public String getTime(long ms) {
        return new SimpleDateFormat(PATTERN, Locale.GERMANY).format(new Date(ms));
    }

    /** Gespeicherte Millisekunden im selben Format wie getTime. */
    public String convert(long ms) {
        return getTime(ms);
    }

    public String convertUserFriendly(long ms) {
        return "Zuletzt synchronisiert am " + new SimpleDateFormat(USER_PATTERN, Locale.GERMANY).format(new Date(ms));
    }
}
