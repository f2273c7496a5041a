package de.pelsavia.framework.core.analytics;

import android.util.Log;

/**
 * Schreibt Meldungen in das Android-Log, mit dem Klassennamen als Tag.
 * Ist der Log-Status aus, werden nur error und panic geschrieben.
 */
public class Logger {

    private static boolean logState = true;

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /** Logger mit dem Klassennamen des Objekts als Tag. */
    public static Logger getLogger(Object object) {
        return getLogger(object.getClass());
    }

    /** Logger mit dem Namen der Klasse als Tag. */
    public static Logger getLogger(Class<?> clazz) {
        String name = clazz.getSimpleName();
        // Anonyme Klassen haben keinen einfachen Namen
        return new Logger(name.isEmpty() ? clazz.getName() : name);
    }

    /** Logger mit dem gegebenen Tag. */
    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    /** Schaltet verbose, debug und info ein oder aus. */
    public static void setLogState(boolean state) {
        logState = state;
    }

    public void verbose(Object message) {
        if (logState) {
            Log.v(tag, text(message), throwable(message));
        }
    }

    public void debug(Object message) {
        if (logState) {
            Log.d(tag, text(message), throwable(message));
        }
    }

    public void info(Object message) {
        if (logState) {
            Log.i(tag, text(message), throwable(message));
        }
    }

    public void error(Object message) {
        Log.e(tag, text(message), throwable(message));
    }

    /** Schwerer Fehler, wird immer geloggt. */
    public void panic(Object message) {
        Log.e(tag, "PANIC: " + text(message), throwable(message));
    }

    private static String text(Object message) {
        return String.valueOf(message);
    }

    private static Throwable throwable(Object message) {
        return message instanceof Throwable ? (Throwable) message : null;
    }
}
