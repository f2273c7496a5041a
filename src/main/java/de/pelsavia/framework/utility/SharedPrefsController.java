/*
 * Reads and writes one private preference file, "fcms_prefs". Text values are keyed by
 * GlobalePrefs constant names and string sets by Fcm constant names. init must run before
 * getInstance, which returns null until then; each init call replaces the instance. Writes use
 * apply, which changes memory at once and saves to disk later.
 */
package de.pelsavia.framework.utility;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Zugriff auf die SharedPreferences der App über feste Schlüssel.
 */
public class SharedPrefsController {

    /** Schlüssel für Textwerte. */
    public enum GlobalePrefs {
        /**
         * The stored key is the constant's name(), so renaming a constant orphans its saved value.
         */
        TIME_ONPAUSE,
        BIB_OFFLINE_CACHING,
        DATA_TRACKING,
        EPAPER_BOOKMARK_SYNCTIME,
        EPAPER_BOOKMARK_SYNC_ALLOWANCE,
        RATING_REMINDER,
        /** Zeitpunkt (ms) der zuletzt gespeicherten Config */
        CONFIG_TIME
    }

    /** Schlüssel für Textmengen. */
    public enum Fcm {
        UNCONSUMEND_TEST_PURCHASES,
        BROCHURE_SUBSCRIPTIONS
    }

    private static SharedPrefsController instance;

    private final SharedPreferences prefs;

    private SharedPrefsController(Context context) {
        prefs = context.getSharedPreferences("fcms_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        // Only the application context is kept, not a passed Activity.
        instance = new SharedPrefsController(context.getApplicationContext());
    }

    public static SharedPrefsController getInstance() {
        return instance;
    }

    /** Der gespeicherte Text oder null. */
    public String readValue(GlobalePrefs key) {
        // Gives null for a key that was never written.
        return prefs.getString(key.name(), null);
    }

    public void writeValue(GlobalePrefs key, String value) {
        prefs.edit().putString(key.name(), value).apply();
    }

    /**
     * Reads a copy, changes it and writes the whole set back; adding a value already present
     * leaves the stored set unchanged.
     */
    public void stringSetAdd(Fcm key, String value) {
        Set<String> set = readSet(key);
        set.add(value);
        prefs.edit().putStringSet(key.name(), set).apply();
    }

    public boolean stringSetContains(Fcm key, String value) {
        return readSet(key).contains(value);
    }

    public void stringSetRemove(Fcm key, String value) {
        Set<String> set = readSet(key);
        set.remove(value);
        prefs.edit().putStringSet(key.name(), set).apply();
    }

    /**
     * A missing key yields a fresh empty set, so callers always get a non-null set they may
     * modify.
     */
    private Set<String> readSet(Fcm key) {
        // Die gelieferte Menge darf nicht verändert werden, daher eine Kopie
        return new HashSet<>(prefs.getStringSet(key.name(), new HashSet<>()));
    }
}
