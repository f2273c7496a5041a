package de.pelsavia.framework.core.analytics;

import android.app.Application;

/**
 * Debug-Werkzeuge für Debug-Builds. Stetho ist nicht eingebunden, daher wird nur geloggt.
 */
public class FcmsStetho {

    public void init(Application application) {
        Logger.getLogger(FcmsStetho.class).debug("Debug-Build: Stetho ist nicht eingebunden (" + application.getPackageName() + ")");
    }
}
