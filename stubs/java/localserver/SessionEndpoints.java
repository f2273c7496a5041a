package localserver;

import java.io.IOException;
import java.security.SecureRandom;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Login, Logout und Session des fCMS: die Login-Seite /login/ (Formular aus site/login/index.html,
 * eingeloggt session/account.html), der Login per POST gegen session/users.txt mit einem echten
 * Session-Cookie, die Session-Verlängerung und die Zählung geöffneter Pushes.
 */
public final class SessionEndpoints {

    static final String COOKIE = "fcmsSession";
    static final int MAX_AGE_SECONDS = 1800;
    static final String DELETE_COOKIE = COOKIE + "=; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT";

    private static final class Session {
        final String user;
        long expires;

        Session(String user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, Integer> openedPushes = new HashMap<>();
    private final LocalFcmsServer server;
    private final SecureRandom random = new SecureRandom();

    private SessionEndpoints(LocalFcmsServer server) {
        this.server = server;
    }

    /** Ablaufzeit (ms) der Session zum Cookie-Wert, null ohne Session. */
    public static synchronized Long expires(String token) {
        Session session = sessions.get(token);
        return session == null ? null : session.expires;
    }

    /** Wie oft die Push als geöffnet gezählt wurde. */
    public static synchronized int opened(String pushId) {
        return openedPushes.getOrDefault(pushId, 0);
    }

    static void register(LocalFcmsServer s) {
        SessionEndpoints e = new SessionEndpoints(s);
        s.handle("/login/", e::login);
        s.handle("/_fWS/json/Session/", e::refresh);
        s.handle("/_fWS/json/PushCounting/", e::pushOpened);
    }

    private LocalFcmsServer.Response login(LocalFcmsServer.Request r) throws IOException {
        if (r.path.equals("/login/logout/") && "POST".equals(r.method)) {
            String token = token(r);
            synchronized (SessionEndpoints.class) {
                sessions.remove(token);
            }
            return loginForm("Sie wurden abgemeldet.").header("Set-Cookie", DELETE_COOKIE);
        }
        if (!r.path.equals("/login/")) {
            return null;
        }
        if ("POST".equals(r.method)) {
            String user = r.params.get("username");
            if (user == null || !checkPassword(user, r.params.get("password"))) {
                return loginForm("Benutzername oder Passwort ist falsch.");
            }
            byte[] bytes = new byte[16];
            random.nextBytes(bytes);
            StringBuilder token = new StringBuilder();
            for (byte b : bytes) {
                token.append(String.format("%02x", b));
            }
            synchronized (SessionEndpoints.class) {
                sessions.put(token.toString(), new Session(user, expiry()));
            }
            return account(user).header("Set-Cookie", cookie(token.toString()));
        }
        Session session = session(r);
        return session == null ? loginForm("") : account(session.user);
    }

    /** GET/POST /_fWS/json/Session/0/refresh/: verlängert eine gültige Session. */
    private LocalFcmsServer.Response refresh(LocalFcmsServer.Request r) {
        if (!r.path.endsWith("/refresh/")) {
            return null;
        }
        Session session = session(r);
        if (session == null) {
            LocalFcmsServer.Response response = LocalFcmsServer.Response.json("{\"data\":{\"loggedIn\":false}}");
            return token(r) == null ? response : response.header("Set-Cookie", DELETE_COOKIE);
        }
        synchronized (SessionEndpoints.class) {
            session.expires = expiry();
        }
        return LocalFcmsServer.Response.json("{\"data\":{\"loggedIn\":true,\"user\":\"" + session.user
                + "\",\"expires\":" + session.expires + "}}").header("Set-Cookie", cookie(token(r)));
    }

    /** /_fWS/json/PushCounting/0/opened/?pushId=..: zählt das Öffnen einer Push. */
    private LocalFcmsServer.Response pushOpened(LocalFcmsServer.Request r) {
        if (!r.path.endsWith("/opened/")) {
            return null;
        }
        String pushId = r.params.get("pushId");
        if (pushId == null || pushId.isEmpty()) {
            return new LocalFcmsServer.Response(400, "application/json; charset=utf-8",
                    "{\"error\":\"pushId fehlt\"}".getBytes(StandardCharsets.UTF_8));
        }
        int count;
        synchronized (SessionEndpoints.class) {
            count = openedPushes.merge(pushId, 1, Integer::sum);
        }
        return LocalFcmsServer.Response.json("{\"data\":{\"pushId\":\"" + pushId.replace("\"", "") + "\",\"opened\":" + count + "}}");
    }

    private boolean checkPassword(String user, String password) throws IOException {
        for (String line : server.readData("session/users.txt").split("\n")) {
            int i = line.indexOf(':');
            if (i > 0 && line.substring(0, i).trim().equals(user) && line.substring(i + 1).trim().equals(password)) {
                return true;
            }
        }
        return false;
    }

    private static synchronized Session session(LocalFcmsServer.Request r) {
        String token = token(r);
        Session session = token == null ? null : sessions.get(token);
        if (session != null && session.expires < System.currentTimeMillis()) {
            sessions.remove(token);
            return null;
        }
        return session;
    }

    private static String token(LocalFcmsServer.Request r) {
        String header = r.header("Cookie");
        if (header == null) {
            return null;
        }
        for (String pair : header.split(";")) {
            String p = pair.trim();
            if (p.startsWith(COOKIE + "=")) {
                String value = p.substring(COOKIE.length() + 1).replace("\"", "");
                return value.isEmpty() ? null : value;
            }
        }
        return null;
    }

    private static long expiry() {
        return System.currentTimeMillis() + MAX_AGE_SECONDS * 1000L;
    }

    private static String cookie(String token) {
        return COOKIE + "=" + token + "; Path=/; Expires=" + httpDate(expiry()) + "; HttpOnly";
    }

    private static String httpDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(time));
    }

    private LocalFcmsServer.Response loginForm(String message) throws IOException {
        String page = server.readData("site/login/index.html").replace("<!--meldung-->", message);
        return new LocalFcmsServer.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private LocalFcmsServer.Response account(String user) throws IOException {
        String page = server.readData("session/account.html").replace("{{user}}", user);
        return new LocalFcmsServer.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
