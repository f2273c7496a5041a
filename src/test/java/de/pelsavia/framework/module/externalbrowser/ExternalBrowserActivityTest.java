/*
 * Tests the modal external browser that the main browser opens for links it does not load itself.
 * Before each test the app is launched and followed to the main browser. The test then checks
 * navigation, the home button's ACTION_VIEW intent, reloading on a new intent, and the page-start
 * cases that close the modal.
 */
package de.pelsavia.framework.module.externalbrowser;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExternalBrowserActivityTest {

    private static LocalFcmsServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity browser;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void toBrowser() throws Exception {
        // The launch activity is followed for up to 20000 ms to reach the main browser.
        browser = AppDriver.followNextStarted(AppDriver.launch().get(), 20000).get();
    }

    /** Ein Link im Hauptbrowser; liefert das geöffnete Modal. */
    private ActivityController<? extends Activity> open(String link) throws Exception {
        // The main WebView client must claim the link. The next started activity is the modal,
        // whose external WebView has to have loaded exactly that link.
        WebView main = browser.findViewById(R.id.mainWebView);
        assertTrue(shadowOf(main).getWebViewClient().shouldOverrideUrlLoading(main, link));
        ActivityController<? extends Activity> c = AppDriver.followNextStarted(browser, 5000);
        assertEquals(link, shadowOf(web(c.get())).getLastLoadedUrl());
        return c;
    }

    private static WebView web(Activity a) {
        return a.findViewById(R.id.externWebView);
    }

    private static void started(Activity a, String url) {
        // This simulates a page start in the modal's WebView client, the point where the modal
        // decides whether to close.
        shadowOf(web(a)).getWebViewClient().onPageStarted(web(a), url, null);
    }

    @Test
    public void otherHostOpensModalWithNavigationHomeAndClosing() throws Exception {
        ActivityController<? extends Activity> c = open("https://example.org/a");
        Activity ext = c.get();
        WebView web = web(ext);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // History entries are pushed by hand, so back and forward have two entries to move
        // between.
        shadowOf(web).pushEntryToHistory("https://example.org/a");
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/b"));
        assertEquals("https://example.org/b", shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://example.org/b");
        ext.findViewById(R.id.webView_extern_back).performClick();
        assertEquals("https://example.org/a", web.getOriginalUrl());
        ext.findViewById(R.id.webView_extern_forward).performClick();
        assertEquals("https://example.org/b", web.getOriginalUrl());

        ext.findViewById(R.id.webView_extern_home).performClick();
        // The first home click sends an ACTION_VIEW for the first page, /a. Once
        // checkActivities(true) is set, Robolectric fails intents that no activity resolves, so
        // the second click shows the error toast.
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " https://example.org/a", view.getAction() + " " + view.getDataString());
        shadowOf(app).checkActivities(true);
        ext.findViewById(R.id.webView_extern_home).performClick();
        assertEquals(app.getString(R.string.error_message_intent_gohome_externalWebView), ShadowToast.getTextOfLatestToast());

        // A new intent with a url extra loads that URL in the same WebView.
        c.newIntent(new Intent().putExtra("url", "https://example.org/neu"));
        assertEquals("https://example.org/neu", shadowOf(web).getLastLoadedUrl());
        started(ext, "https://example.org/c");
        // Neither a foreign page nor the plain abo/ page finishes the modal; the close button
        // does.
        started(ext, server.getBaseUrl() + "abo/");
        assertFalse(ext.isFinishing());
        ext.findViewById(R.id.webView_extern_close).performClick();
        assertTrue(ext.isFinishing());

        Activity tel = open("tel:0123456").get();
        started(tel, "tel:0123456");
        // A tel: link and an abo/ page carrying _hideModal=true each finish the modal as soon as
        // they start loading.
        assertTrue(tel.isFinishing());
        Activity abo = open("https://example.org/d").get();
        started(abo, server.getBaseUrl() + "abo/?_hideModal=true");
        assertTrue(abo.isFinishing());
    }
}
