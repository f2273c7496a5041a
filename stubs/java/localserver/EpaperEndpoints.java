package localserver;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The e-paper: issue data (/_fWS/json/epaper/0/getAndroidConfig/?clickTarget=&lt;id&gt;) from
 * stubs/data/epaper/&lt;id&gt;.json, and the "Lesehilfe" page of a page (/epa&lt;id&gt;,&lt;pageId&gt;/).
 * Page PDFs and thumbnails are static files under stubs/data/site/epaper/&lt;id&gt;/; a path in
 * {@link #WITHHELD} answers 404 until it is removed (a file that arrives later).
 */
public final class EpaperEndpoints {
    public static final Set<String> WITHHELD = ConcurrentHashMap.newKeySet();
    private static final Pattern EPA_PAGE = Pattern.compile("^/epa([0-9]+),([0-9]+)/?$");

    static void register(LocalFcmsServer s) {
        s.handle("/_fWS/json/epaper/", request -> {
            if (!request.path.endsWith("/getAndroidConfig/")) {
                return null;
            }
            String id = request.params.getOrDefault("clickTarget", "");
            if (!id.matches("[0-9]+") || !new File(s.getDataDir(), "epaper/" + id + ".json").isFile()) {
                return new LocalFcmsServer.Response(404, "text/plain", "unknown issue".getBytes(StandardCharsets.UTF_8));
            }
            return LocalFcmsServer.Response.json(s.readData("epaper/" + id + ".json"));
        });
        s.handle("/epa", request -> {
            if (WITHHELD.contains(request.path)) {
                return new LocalFcmsServer.Response(404, "text/plain", "not yet".getBytes(StandardCharsets.UTF_8));
            }
            Matcher m = EPA_PAGE.matcher(request.path);
            if (!m.matches()) {
                return null;
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Lesehilfe</title></head><body>"
                    + "<h1>Lesehilfe</h1><p>Ausgabe " + m.group(1) + ", Seite " + m.group(2) + "</p></body></html>";
            return new LocalFcmsServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        });
    }
}
