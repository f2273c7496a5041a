/*
 * Checks the startup activity against a local server. A normal launch fetches and stores the
 * Android config, caches the epaper pages offline and opens the main browser at the server's base
 * URL. A failing cached page still lets the next one load. With no stored config, an unreachable
 * server or an unusable response ends in the critical-error dialog and no next activity. Each test
 * points the app at its URL through a system property and clears the in-memory properties first,
 * so the config must be fetched again.
 */
package de.pelsavia.framework.module.startup;

import android.app.Activity;
import android.app.Application;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import de.pelsavia.framework.core.config.AndroidConfigDirFactory;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {
    private static LocalFcmsServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalFcmsServer.startForApp();
        // Extra route that answers 200 with only an opening html tag, giving the app a reachable
        // response that is not a config.
        server.handle("/kaputt/", r -> new LocalFcmsServer.Response(200, "text/html", "<html>".getBytes()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Reset before each test because the error test rewrites this property to other URLs.
        System.setProperty(LocalFcmsServer.BASE_URL_PROPERTY, server.getBaseUrl());
        FcmsProperties.getInstance().clear();
    }

    @Test
    public void startStoresConfigCachesBibAndOpensMainBrowser() throws Exception {
        // Request-log size before this launch, so only this test's requests are counted below;
        // exactly one getAndroidConfig request must appear.
        int seen = server.getRequestLog().size();
        WebView web = AppDriver.followNextStarted(AppDriver.launch().get(), 60000).get().findViewById(R.id.mainWebView);
        assertEquals(server.getBaseUrl(), shadowOf(web).getLastLoadedUrl());
        Properties stored = new Properties();
        // Reads the properties file straight from disk, so the assertion proves the config was
        // persisted, not only held in FcmsProperties.
        try (FileInputStream in = new FileInputStream(new AndroidConfigDirFactory().getPathToProperties())) {
            stored.load(in);
        }
        assertEquals("60", stored.getProperty("config.expire"));
        assertEquals(60, (int) FcmsProperties.getInstance().getInt("config.expire"));
        assertEquals(1, server.getRequestLog().stream().skip(seen).filter(l -> l.startsWith("GET /_fWS/json/App/0/getAndroidConfig")).count());
        String dir = MainBrowserOfflineCache.getHtmlDirPath(app);
        // The offline files are polled because they can appear after the main browser has started.
        assertTrue(AppDriver.waitFor(() -> new File(dir + "epaper/index.html").isFile() && new File(dir + "epaper/titel.png").isFile()
                && new File(dir + "epaper-werbung/index.html").isFile(), 5000));
    }

    @Test
    public void failedEpaperPageEndsItsTaskOnceAndTheNextPageIsStillCached() throws Exception {
        Activity start = AppDriver.launch().get();
        WebView cache = start.findViewById(R.id.cacheWebView);
        String epaper = server.getBaseUrl() + "epaper/";
        assertTrue(AppDriver.waitFor(() -> epaper.equals(shadowOf(cache).getLastLoadedUrl()), 10000));
        WebViewClient first = shadowOf(cache).getWebViewClient();
        // An error followed by a finish for the same URL must end that page's task once. The cache
        // WebView moves on to epaper-werbung/ instead of retrying or stopping, and no activity
        // starts yet.
        first.onReceivedError(cache, -2, "offline", epaper);
        first.onPageFinished(cache, epaper);
        assertEquals(server.getBaseUrl() + "epaper-werbung/", shadowOf(cache).getLastLoadedUrl());
        assertNull(shadowOf(app).getNextStartedActivity());
        // followNextStarted replays the loads in the start activity's WebViews, which finishes the
        // second page and lets startup reach its next activity.
        assertNotNull(AppDriver.followNextStarted(start, 10000));
        assertTrue(AppDriver.waitFor(() -> new File(MainBrowserOfflineCache.getHtmlDirPath(app) + "epaper-werbung/index.html").isFile(), 5000));
    }

    @Test
    public void serverDownOrGarbageWithoutStoredConfigShowsCriticalError() throws Exception {
        // The first URL is one where no server is expected to answer; kaputt/ is reachable but
        // serves unusable content.
        for (String url : new String[]{"http://127.0.0.1:1/", server.getBaseUrl() + "kaputt/"}) {
            System.setProperty(LocalFcmsServer.BASE_URL_PROPERTY, url);
            // Dialogs from earlier rounds stay in ShadowDialog's list, so only growth past this
            // count shows a new one.
            int shown = ShadowDialog.getShownDialogs().size();
            AppDriver.launch();
            assertTrue(AppDriver.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown, 10000));
            TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
            assertEquals("Kritischer Fehler", title.getText().toString());
        }
        // Neither failure may lead past the start screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
