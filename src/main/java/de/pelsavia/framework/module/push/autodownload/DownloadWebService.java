package de.pelsavia.framework.module.push.autodownload;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.web.webservice.FcmsWebservice;

import java.util.ArrayList;

/**
 * Holt die Daten einer Ausgabe (Seitenliste, Ressorts, Größe, Typ) vom fCMS. Das Ergebnis kommt
 * asynchron über den Callback; {@code response.getData()} hält das JSON mit "data".
 */
public class DownloadWebService {
    static final String MODULE = "epaper";
    static final String METHOD = "getAndroidConfig";

    private final FcmsWebservice.IWebserviceCallback callback;

    public DownloadWebService(FcmsWebservice.IWebserviceCallback callback) {
        this.callback = callback;
    }

    public void getAndroidConfig(String epaperId) {
        Logger.getLogger(this).debug("getAndroidConfig ( " + epaperId + " )");
        new FcmsWebservice().call(callback, MODULE, METHOD, epaperId, new ArrayList<>());
    }
}
