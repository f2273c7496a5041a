/*
 * Caches one URL. doWork configures the shared browser view and installs a client that copies
 * every resource the page loads into the offline HTML directory. It then loads the URL built from
 * the base URL. Each loaded resource is fetched again on its own background thread: images are
 * downloaded as files, and other resources are written from a stream. The task reports completion
 * to its callback at most once, either when the page finishes loading or when an error hits the
 * base URL of an epaper cache URL. The queue uses that report to start the next task.
 */
package de.pelsavia.framework.module.mainbrowser.offlinecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.ereader.render.IRenderCallback;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;

import needle.CancelableTask;

/**
 * Every Cacheurl is one Task.
 */
public class OfflineCacheTask extends CancelableTask {

    private final String url;
    private final Context context;
    private final FcmsBrowser cacheWebView;
    private final IRenderCallback callback;
    private final Logger logger;
    /**
     * Set by the first completion report, so that onPageFinished and onReceivedError together
     * notify the callback only once.
     */
    private boolean finished = false;

    public OfflineCacheTask(Context context, FcmsBrowser cacheWebView, String url, IRenderCallback callback) {
        this.context = context;
        this.cacheWebView = cacheWebView;
        this.url = url;
        this.callback = callback;
        this.logger = Logger.getLogger(this);
    }

    @Override
    public void doWork() {
        try {
            if (context != null && cacheWebView != null) {

                BaseWebView.setDefaultSettings(cacheWebView.getSettings(), context);

                cacheWebView.getSettings().setJavaScriptEnabled(true);
                cacheWebView.setVisibility(View.VISIBLE);
                cacheWebView.setWebChromeClient(new BaseWebChromeClient(context));
                // LOAD_NO_CACHE makes the view fetch from the network instead of the WebView
                // cache, so the stored copies are fresh.
                cacheWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                cacheWebView.setWebViewClient(new WebViewClient() {

                    public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                        logger.debug("caching(" + url + ") ...");
                        super.onPageStarted(view, url, favicon);
                    }

                    public void onPageFinished(WebView view, final String url) {
                        logger.debug("caching(" + url + ") ... abgeschlossen");
                        super.onPageFinished(view, url);
                        // The view was made visible before loading and is hidden again once the
                        // page has finished.
                        cacheWebView.setVisibility(View.GONE);
                        if (callback != null && !finished) { finished = true; callback.finished(OfflineCacheTask.this); }
                    }

                    @Override
                    public void onLoadResource(final WebView view, final String url) {
                        try {
                            // This runs for each resource the page requests, including the page
                            // itself. Only building the path can throw here, because the download
                            // itself happens on another thread.
                            preparePathAndStartDownload(context, url);
                        } catch (MalformedURLException mue) {
                            logger.error("Fehler onLoadRessoruce: " + url);
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode,
                                                String description, String failingUrl) {

                        Logger.getLogger(OfflineCacheTask.class).error(
                                "Fehler beim Laden einer Seite: " +
                                        failingUrl + " FehlerCode: " + String.valueOf(errorCode) +
                                        " Fehlerbeschreibung: " + description);

                        // An error on the base URL of an "epaper" or "epaperAdvertisement" cache
                        // URL ends the task here, and the page-finished call that follows is not
                        // reported again. Errors on other URLs are only logged.
                        for (String cacheUrl : MainBrowserOfflineCache.getCacheUrls("epaper", "epaperAdvertisement")) {
                            // The base URL is built the same way as the URL passed to loadUrl, so
                            // the comparison matches the failing URL as the view reported it.
                            String baseUrl = BaseClass.getInstance().buildBaseUrl(cacheUrl);
                            if (baseUrl.equals(failingUrl) && callback != null && !finished) {
                                Logger.getLogger(OfflineCacheTask.class).error("Letzte Cache-Url erreicht, beenden des Prozesses einleiten.");
                                finished = true;
                                callback.finished(OfflineCacheTask.this);
                            }
                        }
                    }
                });

                // Exposes the interface to page scripts under the name "Android".
                cacheWebView.addJavascriptInterface(new OfflineCacheJavascriptInterface(cacheWebView), "Android");
                // Loading starts the client callbacks above, so the client and interface must be
                // installed before this call.
                cacheWebView.loadUrl(BaseClass.getInstance().buildBaseUrl(url));
            } else {
                logger.panic("Konnte das Caching der Bib nicht ansto\u00DFen, da context -> " + context + ", parent -> " + cacheWebView);
            }
        } catch (Exception e) {
            logger.error(e);
        }
    }

    private void preparePathAndStartDownload(final Context context, final String urlString) throws MalformedURLException {

        String path;
        // A loaded URL that ends with this task's own URL is treated as the start page and stored
        // under its index file path. Any other resource gets its path from encodePath.
        if (urlString.endsWith(url)) {

            //startpage
            path = new OfflineCacheUrl().getIndexFile(url);
        } else {

            //other ressources
            path = MainBrowserOfflineCache.encodePath(urlString);
        }

        doDownloadAndStore(context, path, urlString);
    }

    private void doDownloadAndStore(final Context context, final String encodedPath, final String urlString) {

        // Each resource gets its own thread, and these threads are never joined. Completion can
        // therefore reach the queue while downloads are still writing files.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                if (isImageRessource(encodedPath)) {

                    try {
                        HttpRequest httpRequest = new HttpRequest();
                        //File is written directly in the specific directory
                        httpRequest.getFile(urlString, MainBrowserOfflineCache.getHtmlDirPath(context), encodedPath, null, null);
                    } catch (Exception e) {
                        logger.error(e);
                    }
                } else {

                    try {
                        HttpRequest httpRequest = new HttpRequest();
                        InputStream is = httpRequest.getInputStream(urlString, null);
                        if (is != null) {
                            // The directory path and the encoded path are joined as plain strings,
                            // with no separator added between them.
                            new FileSystemHelper().writeStringToFile(is, new File(MainBrowserOfflineCache.getHtmlDirPath(context) + encodedPath));
                        } else {
                            logger.error("Fehler InputStream f\u00FCr url -> " + urlString);
                        }
                    } catch (Exception e) {
                        Logger.getLogger(OfflineCacheTask.class).error("Beim Speichern der Offline-Files trat ein Fehler auf: "
                                + e + ". F\u00FCr diese File: " + encodedPath);
                    }
                }
            }
        });
        t.start();
    }

    private boolean isImageRessource(String path) {
        if (path == null || path.isEmpty()) {
            return false;
        }
        // This is a case-sensitive substring test anywhere in the path. For example, "logo.PNG"
        // and "photo.jpeg" are not treated as images, while "a.png.html" is.
        return path.contains(".png") ||
                path.contains(".jpg") ||
                path.contains(".gif") ||
                path.contains(".ico");
    }

    /**
     * Adds nothing to the base interface; its constructor only hands over the caching browser
     * view.
     */
    private static class OfflineCacheJavascriptInterface extends BaseJavascriptInterface {

        public OfflineCacheJavascriptInterface(FcmsBrowser cacheWebView) {
            super(cacheWebView);
        }
    }
}
