/*
 * Sends HTTP GET or form POST requests with 15-second connect and read timeouts, then either
 * buffers the whole body in memory or streams it into a file. getJson and getInputStream share
 * read, which returns null for any status other than 200. getFile and getPdfFile share download,
 * which writes to a .temp sibling first; the caller renames it to the target only after the full
 * body has arrived. Failures are logged and turned into null results rather than thrown.
 */
package de.pelsavia.framework.utility.web.webservice;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.ereader.data.PdfPageDownloadCallback;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.web.FcmsUri;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * HTTP-Anfragen ueber HttpURLConnection; Cookies und User-Agent kommen aus den Voreinstellungen
 * von java.net (FcmsCookieManager, http.agent).
 */
public class HttpRequest {

    /**
     * Milliseconds, used for both connecting and reading.
     */
    private static final int TIMEOUT = 15000;

    /**
     * GET, die Antwort als JSON; null bei Fehlern.
     */
    public JSONObject getJson(String url) {
        return getJson(url, null);
    }

    /**
     * Mit Parametern als POST (Formular), sonst GET; die Antwort als JSON, null bei Fehlern.
     */
    public JSONObject getJson(String url, Map<String, String> params) {
        try {
            byte[] body = read(url, params);
            // A body that is not JSON throws JSONException, which the broad catch turns into null
            // just like a network error.
            return body == null ? null : new JSONObject(new String(body, StandardCharsets.UTF_8));
        } catch (Exception e) {
            getLogger().error("getJson(" + url + "): " + e);
            return null;
        }
    }

    /**
     * Die Antwort vollstaendig gelesen als Stream; null bei Fehlern.
     */
    public InputStream getInputStream(String url, Map<String, String> params) {
        try {
            byte[] body = read(url, params);
            return body == null ? null : new ByteArrayInputStream(body);
        } catch (IOException e) {
            getLogger().error("getInputStream(" + url + "): " + e);
            return null;
        }
    }

    /**
     * Laedt die Url nach dir + fileName (Verzeichnisse werden angelegt); null bei Fehlern.
     */
    public File getFile(String url, String dir, String fileName, PdfPageDownloadCallback progress, ICallback onFinished) {
        // The path is plain concatenation, so dir needs its trailing separator, e.g. "/files/pdf/"
        // + "1.pdf".
        File target = new File(dir + fileName);
        File temp = download(url, target, progress);
        // A failed rename leaves the .temp file in place and returns null; onFinished is notified
        // only on success.
        if (temp == null || !temp.renameTo(target)) {
            return null;
        }
        if (onFinished != null) {
            onFinished.notify(target);
        }
        return target;
    }

    /**
     * Laedt die PDF einer Seite nach path. Sie entsteht als path + ".temp" und wird erst nach
     * vollstaendigem Laden umbenannt; scheitert der Download, kommt die .temp-Datei zurueck.
     */
    public File getPdfFile(String url, String path, int page, PdfPageDownloadCallback progress, ICallback onFinished) {
        File target = new File(path);
        File temp = download(url, target, progress);
        if (temp == null || !temp.renameTo(target)) {
            getLogger().error("getPdfFile: Seite " + page + " nicht geladen: " + url);
            // The returned file may not exist, because download deletes the .temp file after an
            // IOException and never creates it on a status other than 200.
            return new File(path + ".temp");
        }
        if (onFinished != null) {
            onFinished.notify(target);
        }
        return target;
    }

    /**
     * True fuer einen HTTP-Status 400-499 als Text, z.B. "403".
     */
    public boolean isClientHttpError(String status) {
        try {
            // " 404 " trims to 404 and gives true; "500", "abc" and null all give false, null by
            // way of the caught exception.
            int code = Integer.parseInt(status.trim());
            return code >= 400 && code < 500;
        } catch (Exception e) {
            return false;
        }
    }

    private File download(String url, File target, PdfPageDownloadCallback progress) {
        File temp = new File(target.getPath() + ".temp");
        HttpURLConnection connection = null;
        try {
            connection = open(url);
            // Only 200 counts as success; any other status returns null before any file is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                getLogger().error("Download " + url + ": HTTP " + connection.getResponseCode());
                return null;
            }
            temp.getParentFile().mkdirs();
            // getContentLength is -1 when the server sends no length, so progress may report a
            // total of -1.
            long total = connection.getContentLength();
            long loaded = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    loaded += n;
                    if (progress != null) {
                        // Reports the running byte count after each chunk, e.g. 8192, then 16384,
                        // and so on for full buffers.
                        progress.onProgress(loaded, total);
                    }
                }
            }
            return temp;
        } catch (IOException e) {
            getLogger().error("Download " + url + ": " + e);
            // Removes a partly written file so that a broken download never looks complete.
            temp.delete();
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early return for a status other than 200.
                connection.disconnect();
            }
        }
    }

    private byte[] read(String url, Map<String, String> params) throws IOException {
        HttpURLConnection connection = open(url);
        try {
            if (params != null) {
                // Any non-null map switches to POST, even an empty one, which sends an empty form
                // body.
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(formEncode(params).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Other 2xx codes such as 204 also count as failure, and getJson then returns null.
            if (status != HttpURLConnection.HTTP_OK) {
                getLogger().error(url + ": HTTP " + status);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, n);
                }
                return bytes.toByteArray();
            }
        } finally {
            // Safe to disconnect here because the caller receives a byte array, not the live
            // stream.
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        return connection;
    }

    private String formEncode(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            // Keys and values are UTF-8 form-encoded and a null value becomes empty, so {"q":"a
            // b","x":null} gives q=a+b&x=, in the map's iteration order.
            body.append(FcmsUri.urlEncode(entry.getKey())).append('=').append(FcmsUri.urlEncode(entry.getValue()));
        }
        return body.toString();
    }

    private Logger getLogger() {
        return Logger.getLogger(this);
    }
}
