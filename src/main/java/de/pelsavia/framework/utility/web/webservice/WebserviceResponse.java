package de.pelsavia.framework.utility.web.webservice;

import org.json.JSONObject;

/**
 * Antwort eines fCMS-Webservices; getData() ist null, wenn der Aufruf scheiterte.
 */
public class WebserviceResponse {

    private final JSONObject data;

    public WebserviceResponse(JSONObject data) {
        this.data = data;
    }

    public JSONObject getData() {
        return data;
    }
}
