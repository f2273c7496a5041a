package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;
import android.content.SharedPreferences;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.BaseClass;

/**
 * Verwaltet, ob die interaktive Ebene ("Lesehilfe") im E-Reader gezeigt wird, und die zuletzt
 * gespeicherte Versionsnummer der App, an der Installation und Update erkannt werden.
 */
public class InteractiveLayerManager {
    static final String PREFS = "ereader";
    static final String KEY_VERSION_CODE = "appVersionCode";
    static final String KEY_SHOW_LAYERS = "showInteractiveLayers";

    private final SharedPreferences prefs;

    public InteractiveLayerManager() {
        prefs = BaseClass.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Die gespeicherte Versionsnummer, 0 bei einer frischen Installation. */
    public int getAppVersionCode() {
        return prefs.getInt(KEY_VERSION_CODE, 0);
    }

    public void saveAppVersionCode(int versionCode) {
        prefs.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    /**
     * True, wenn der Zustand der Ebene auf den Standard zurückgesetzt wird: bei der Installation
     * (noch keine Versionsnummer gespeichert) und, wenn gewünscht, nach einem Update.
     */
    public boolean shouldLayerBeDeactivatedOnAppInstallationAndOnUpdate(boolean resetOnUpdate, boolean isAppUpdated, int storedVersionCode) {
        return storedVersionCode == 0 || (resetOnUpdate && isAppUpdated);
    }

    /**
     * Setzt die Ebene auf den Standard, wenn {@code reset} gilt; sonst bleibt die Wahl des Nutzers.
     */
    public void setDeactivationResult(boolean defaultShowLayers, boolean reset, int storedVersionCode) {
        if (reset) {
            Logger.getLogger(this).info("Lesehilfe wird auf den Standard gesetzt: " + defaultShowLayers + " (gespeicherte Version " + storedVersionCode + ")");
            setShowLayers(defaultShowLayers);
        }
    }

    public boolean isShowLayers() {
        return prefs.getBoolean(KEY_SHOW_LAYERS, false);
    }

    public void setShowLayers(boolean showLayers) {
        prefs.edit().putBoolean(KEY_SHOW_LAYERS, showLayers).apply();
    }
}
