package localserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * The customer topics ("Meine Themen"): GET /_fWS/json/CustomerTopic/0/count/ counts the entries
 * of stubs/data/customertopic/topics.json by type and answers {"data":{"counts":{type:n}}}.
 */
final class NavigationEndpoints {
    static final String TOPICS = "customertopic/topics.json";

    static void register(LocalFcmsServer s) {
        s.handle("/_fWS/json/CustomerTopic/", request -> {
            if (!request.path.endsWith("/count/")) {
                return null;
            }
            try {
                return LocalFcmsServer.Response.json(count(s).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
    }

    /** {"data":{"counts":{type:n}}} over the items of the topics file. */
    private static JSONObject count(LocalFcmsServer s) throws IOException, JSONException {
        JSONObject counts = new JSONObject();
        if (new File(s.getDataDir(), TOPICS).isFile()) {
            JSONArray items = new JSONObject(s.readData(TOPICS)).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                String type = items.getJSONObject(i).getString("type");
                counts.put(type, counts.optInt(type) + 1);
            }
        }
        return new JSONObject().put("data", new JSONObject().put("counts", counts));
    }
}
