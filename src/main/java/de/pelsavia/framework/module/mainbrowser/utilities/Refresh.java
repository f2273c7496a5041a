package de.pelsavia.framework.module.mainbrowser.utilities;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.GlobalStateRepo;
import de.pelsavia.framework.core.config.PropertiesRepo;
import de.pelsavia.framework.module.mainbrowser.MainBrowserMvp;

/**
 * Laedt die Seite neu, wenn die App laenger als "mainbrowser.refreshInterval" Minuten pausiert war.
 */
public class Refresh {

    public static final String REFRESH_INTERVAL_KEY = "mainbrowser.refreshInterval";

    /**
     * Ohne gesetztes Intervall (-1), ohne gespeicherte Pause oder offline geschieht nichts.
     */
    public void start(MainBrowserMvp.View view, PropertiesRepo properties, GlobalStateRepo globalState, long now) {
        int minutes = properties.getInt(REFRESH_INTERVAL_KEY);
        long lastOnPause = globalState.getLastOnPauseTime();
        Logger.getLogger(this).debug("start: Intervall " + minutes + " min, letzte Pause " + lastOnPause);
        if (minutes < 0 || lastOnPause <= 0 || !globalState.isOnline()) {
            return;
        }
        if (now - lastOnPause > minutes * 60000L) {
            view.reload();
        }
    }
}
