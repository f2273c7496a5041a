/*
 * Fetches the customer-topic counts over HTTPS. The URL is built on the calling thread, and the
 * request and JSON parsing run on a Needle background thread. The resulting CustomerTopic is
 * handed to the callback on the main thread. A missing or incomplete response is only logged, and
 * the callback is then not called at all.
 */
package de.pelsavia.framework.module.customertopic;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import needle.Needle;

import org.json.JSONObject;

/**
 * Holt die Zähler der Kundenthemen vom fCMS. Antwort: {"data":{"counts":{"Article":3,...}}}.
 */
public class CustomerTopicWebService {
    static final String PATH = "/_fWS/json/CustomerTopic/0/count/";

    public interface CountCallback {
        void onCount(CustomerTopic topic);
    }

    /**
     * Ruft den Dienst im Hintergrund auf; der Callback läuft auf dem UI-Thread und nur bei einer
     * gültigen Antwort.
     */
    public void getCount(CountCallback callback) {
        String url = BaseClass.getInstance().buildBaseUrlHttps(PATH);
        Needle.onBackgroundThread().execute(() -> {
            JSONObject result = new HttpRequest().getJson(url);
            // A null result, a missing "data" object or a missing "counts" object each leave
            // countsJson null, so all three cases end in the same error branch.
            JSONObject data = result == null ? null : result.optJSONObject("data");
            JSONObject countsJson = data == null ? null : data.optJSONObject("counts");
            if (countsJson == null) {
                Logger.getLogger(CustomerTopicWebService.class).error("Keine Zähler der Kundenthemen erhalten: " + result);
                return;
            }

            Map<String, Integer> counts = new HashMap<>();
            Iterator<String> keys = countsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optInt gives 0 for a value that cannot be read as an int, so such a key is still
                // stored, with count 0.
                counts.put(key, countsJson.optInt(key));
            }
            CustomerTopic topic = new CustomerTopic(counts);
            Logger.getLogger(CustomerTopicWebService.class).debug("Kundenthemen erhalten: " + topic);
            // The callback is moved back to the main thread so callers can touch views directly,
            // as the refresher does with the menu.
            Needle.onMainThread().execute(() -> callback.onCount(topic));
        });
    }
}
