package de.pelsavia.framework.module.mainbrowser.offlinecache;

import android.net.Uri;

/**
 * Bildet eine Cache-Url (voll oder als Pfad) auf ihre Datei unter dem HTML-Verzeichnis ab.
 */
public class OfflineCacheUrl {

    /**
     * Der Url-Pfad ohne fuehrenden "/"; ein Verzeichnispfad bekommt "index.html".
     * Beispiel: "/epaper/" und "http://host/epaper/" ergeben "epaper/index.html".
     */
    public String getIndexFile(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            path = "";
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (path.isEmpty() || path.endsWith("/")) {
            path += "index.html";
        }
        return path;
    }
}
