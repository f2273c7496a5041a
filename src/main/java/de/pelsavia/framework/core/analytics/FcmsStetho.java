package de.pelsavia.framework.core.analytics;

import android.app.Application;

import com.facebook.stetho.Stetho;

/**
 * Debug-Werkzeuge für Debug-Builds: Stetho (WebView, Datenbank und Netzwerk im Chrome-Inspector).
 */
public class FcmsStetho {

    public void init(Application application) {
        Logger.getLogger(FcmsStetho.class).debug("Debug-Build: Stetho wird initialisiert");
        Stetho.initializeWithDefaults(application);
    }
}
