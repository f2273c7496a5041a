package de.pelsavia.framework.module.mainbrowser;

import android.content.Context;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.offlinecache.OfflineCacheQueue;
import de.pelsavia.framework.module.mainbrowser.offlinecache.OfflineCacheUrl;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ICallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Legt die Seiten der E-Paper-Bibliothek ("offlineCache.urls.*") mit ihren Ressourcen als Dateien
 * ab, damit MainWebView sie offline anzeigen kann.
 */
public class MainBrowserOfflineCache extends BasicClass {

    private final ICallback callback;
    private final AtomicBoolean notified = new AtomicBoolean(false);

    public MainBrowserOfflineCache(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Cacht nur online und mit "offlineCache"; der Callback kommt in jedem Fall genau einmal.
     */
    public void doOfflineCaching(Context context, FcmsBrowser cacheWebView) {
        if (!FcmsProperties.getInstance().getBool("offlineCache") || !GlobalState.getInstance().isOnline()) {
            getLogger().info("Kein Caching der Bib: offlineCache aus oder offline");
            notifyOnce((Object) null);
            return;
        }
        new OfflineCacheQueue(this::notifyOnce).start(context, cacheWebView, getCacheUrls("epaper", "epaperAdvertisement"));
    }

    private void notifyOnce(Object... data) {
        if (notified.compareAndSet(false, true) && callback != null) {
            callback.notify(data);
        }
    }

    /**
     * Die gesetzten Werte von "offlineCache.urls.&lt;name&gt;".
     */
    public static List<String> getCacheUrls(String... names) {
        List<String> urls = new ArrayList<>();
        for (String name : names) {
            String value = FcmsProperties.getInstance().getString("offlineCache.urls." + name);
            if (value != null && !"null".equals(value)) {
                urls.add(value);
            }
        }
        return urls;
    }

    /**
     * Absoluter Pfad der gecachten Seite zur Url (voll oder relativ), oder null, wenn sie fehlt.
     */
    public static String getIndexFilePath(Context context, String url) {
        File file = new File(getHtmlDirPath(context) + new OfflineCacheUrl().getIndexFile(url));
        return file.isFile() ? file.getAbsolutePath() : null;
    }

    /**
     * Relativer Dateipfad einer Ressource: ihr Url-Pfad, damit relative Verweise der gecachten
     * Seite auf sie zeigen.
     */
    public static String encodePath(String resourceUrl) {
        return new OfflineCacheUrl().getIndexFile(resourceUrl);
    }

    /**
     * Verzeichnis der gecachten Dateien, mit "/" am Ende.
     */
    public static String getHtmlDirPath(Context context) {
        File dir = new File(context.getFilesDir(), "offlinecache");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }
}
