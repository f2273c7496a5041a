// Stand-in for the QDS id library (not served by any registry here): the app's participant ids, kept on the device.
package de.daltalix.android.idhashlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Gathers the client ids of this installation: one id per installation, made once and stored in the app's
 * preferences.
 */
public class RequestData {
    private static final String PREFS = "idhashlib";
    private static final String KEY_INSTALLATION = "installationId";

    public final Map<String, String> clientUUIDs = new HashMap<>();

    public RequestData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALLATION, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALLATION, id).apply();
        }
        clientUUIDs.put(KEY_INSTALLATION, id);
    }
}
