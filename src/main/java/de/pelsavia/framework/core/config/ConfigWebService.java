/*
 * Builds the config URL from the shared base URL and PATH, fetches it as JSON and wraps the result
 * in a WebserviceResponse; the call returns only after the request completes.
 */
package de.pelsavia.framework.core.config;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Holt die Android-Config vom fCMS-WebService (synchron).
 */
public class ConfigWebService extends BasicClass {

    static final String PATH = "/_fWS/json/App/0/getAndroidConfig/";

    /** Lädt die Config; wirft, wenn keine JSON-Antwort kommt. */
    public WebserviceResponse getAndroidConfig() throws IOException {
        String url = BaseClass.getInstance().buildBaseUrl(PATH);
        getLogger().debug("Lade Config von " + url);
        JSONObject json = new HttpRequest().getJson(url);
        // A null result becomes an IOException, so callers handle a missing answer and an I/O
        // failure the same way.
        if (json == null) {
            throw new IOException("Keine gültige Config-Antwort von " + url);
        }
        return new WebserviceResponse(json);
    }
}
