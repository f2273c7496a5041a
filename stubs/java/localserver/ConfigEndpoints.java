package localserver;

import java.util.regex.Pattern;

/** The config endpoint: /_fWS/json/App/&lt;version&gt;/getAndroidConfig/ answers stubs/data/config.json wrapped in {"data": ...}. */
final class ConfigEndpoints {

    private static final Pattern GET_ANDROID_CONFIG = Pattern.compile("/_fWS/json/App/[^/]+/getAndroidConfig/?");

    static void register(LocalFcmsServer server) {
        server.handle("/_fWS/json/App/", request -> GET_ANDROID_CONFIG.matcher(request.path).matches()
                ? LocalFcmsServer.Response.json("{\"data\": " + server.readData("config.json") + "}")
                : null);
    }
}
