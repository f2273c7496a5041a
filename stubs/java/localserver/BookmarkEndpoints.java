package localserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lesezeichen des angemeldeten Lesers, im Speicher des Servers (Modul epaper_bookmark):
 * create (epaperId, page, description) antwortet {"data":{"id":N}}, delete (id) markiert das
 * Lesezeichen als gelöscht, fetchAll antwortet
 * {"data":[{"id","created","description","epaperId","page","deleted"}]}.
 * Parameter wie in GalleryEndpoints.wsArgs.
 */
public final class BookmarkEndpoints {

    private static final List<Map<String, Object>> BOOKMARKS = new ArrayList<>();
    private static int nextId = 1;

    private BookmarkEndpoints() {
    }

    static void register(LocalFcmsServer server) {
        clear();
        server.handle("/_fWS/json/epaper_bookmark/", request -> {
            Map<String, String> args = GalleryEndpoints.wsArgs(request);
            switch (args.get("_method")) {
                case "create":
                    int id = add(args.get("epaperId"), args.get("page"), args.get("description"));
                    return LocalFcmsServer.Response.json("{\"data\":{\"id\":" + id + "}}");
                case "delete":
                    String target = args.get("id");
                    return LocalFcmsServer.Response.json(delete(target) ? "{\"data\":{\"id\":" + GalleryEndpoints.q(target) + ",\"deleted\":true}}"
                            : "{\"data\":null,\"error\":\"unbekanntes Lesezeichen\"}");
                case "fetchAll":
                    return LocalFcmsServer.Response.json("{\"data\":" + toJson() + "}");
                default:
                    return null;
            }
        });
    }

    /** Leert den Bestand des Servers. */
    public static void clear() {
        synchronized (BOOKMARKS) {
            BOOKMARKS.clear();
            nextId = 1;
        }
    }

    /** Legt ein Lesezeichen an (wie ein Lesezeichen aus dem Web) und gibt seine Id zurück. */
    public static int add(String epaperId, String page, String description) {
        synchronized (BOOKMARKS) {
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("id", nextId++);
            b.put("created", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).format(new Date()));
            b.put("description", description == null ? "" : description);
            b.put("epaperId", toInt(epaperId));
            b.put("page", toInt(page));
            b.put("deleted", false);
            BOOKMARKS.add(b);
            return (Integer) b.get("id");
        }
    }

    /** Kopie der Lesezeichen des Servers, gelöschte eingeschlossen. */
    public static List<Map<String, Object>> bookmarks() {
        synchronized (BOOKMARKS) {
            List<Map<String, Object>> copy = new ArrayList<>();
            for (Map<String, Object> b : BOOKMARKS) {
                copy.add(new LinkedHashMap<>(b));
            }
            return copy;
        }
    }

    private static boolean delete(String id) {
        synchronized (BOOKMARKS) {
            for (Map<String, Object> b : BOOKMARKS) {
                if (String.valueOf(b.get("id")).equals(id) && !(Boolean) b.get("deleted")) {
                    b.put("deleted", true);
                    return true;
                }
            }
            return false;
        }
    }

    private static String toJson() {
        StringBuilder json = new StringBuilder("[");
        for (Map<String, Object> b : bookmarks()) {
            if (json.length() > 1) {
                json.append(',');
            }
            json.append("{\"id\":").append(b.get("id"))
                    .append(",\"created\":").append(GalleryEndpoints.q((String) b.get("created")))
                    .append(",\"description\":").append(GalleryEndpoints.q((String) b.get("description")))
                    .append(",\"epaperId\":").append(b.get("epaperId"))
                    .append(",\"page\":").append(b.get("page"))
                    .append(",\"deleted\":").append(b.get("deleted"))
                    .append('}');
        }
        return json.append(']').toString();
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
