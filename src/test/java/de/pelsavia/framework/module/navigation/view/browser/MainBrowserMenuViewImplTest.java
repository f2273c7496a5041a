/*
 * Checks the navigation menus of the main browser, built from the app configuration served by a
 * local server: the sideways and overflow panels opened from the toolbar, and the bottom bar.
 * Before each test the app is opened up to the main browser. Helpers find an entry by its text,
 * tap it after opening its panel and return the activity it started, if any. The tests cover
 * toggling and locking the panels, highlighting and the topic counter of the bottom bar, and the
 * action behind each entry.
 */
package de.pelsavia.framework.module.navigation.view.browser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainBrowserMenuViewImplTest {
    static LocalFcmsServer server;
    ActivityController<? extends Activity> ctl;
    Activity browser;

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
        ctl = AppDriver.openMainBrowser();
        browser = ctl.get();
    }

    View entry(int panel, String title) {
        ViewGroup list = browser.findViewById(panel);
        // The sideways and overflow panels hold their entries inside a first child; the bottom
        // panel holds them directly.
        if (panel != R.id.menu_bottom) list = (ViewGroup) list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.list_entry_text)).getText().equals(title)) return list.getChildAt(i);
        // null when no entry carries that text.
        return null;
    }

    boolean shown(int panel) {
        return browser.findViewById(panel).getVisibility() == View.VISIBLE;
    }

    void click(int id) {
        // Runs posted main-looper work first so the views are current before the click.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        browser.findViewById(id).performClick();
    }

    Intent tap(int opener, int panel, String title) {
        // 0 means no panel has to be opened, as for the bottom bar.
        if (opener != 0) click(opener);
        entry(panel, title).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void menusFromConfigToggleAndLock() throws Exception {
        assertNotNull(entry(R.id.menu_sideways, "Einstellungen"));
        assertNotNull(entry(R.id.menu_overflow, "Feedback per Mail"));
        assertNotNull(((android.widget.ImageView) entry(R.id.menu_bottom, "Start").findViewById(R.id.list_entry_icon)).getDrawable());
        // The Start icon was fetched from the server.
        assertTrue(server.getRequestLog().contains("GET /icons/start.png"));
        // Each toolbar button opens its panel on the first click and closes it on the second.
        for (int id : new int[]{R.id.toolbar_menu_active, R.id.toolbar_more}) {
            int panel = id == R.id.toolbar_more ? R.id.menu_overflow : R.id.menu_sideways;
            click(id);
            assertTrue(shown(panel));
            click(id);
            assertFalse(shown(panel));
        }

        // With HTML navigation set to main, toggling the navigation in a new main browser leaves
        // the sideways panel hidden; the property is removed in finally so other tests do not see
        // it.
        FcmsProperties.getInstance().setProperty("navigation.triggerHtmlNavigation", "main");
        try {
            MainBrowserActivity locked = Robolectric.buildActivity(MainBrowserActivity.class).setup().get();
            locked.toogleNavi();
            assertEquals(View.GONE, locked.findViewById(R.id.menu_sideways).getVisibility());
        } finally {
            FcmsProperties.getInstance().remove("navigation.triggerHtmlNavigation");
        }
    }

    @Test
    public void bottomHighlightAndTopicCounter() throws Exception {
        // Finishing the WebView loads lets the bottom bar mark the entry of the loaded page.
        AppDriver.finishWebViewLoads(browser.getWindow().getDecorView());
        AppDriver.waitFor(() -> entry(R.id.menu_bottom, "Start").isSelected(), 2000);
        assertTrue(entry(R.id.menu_bottom, "Start").isSelected());
        assertFalse(entry(R.id.menu_bottom, "E-Paper").isSelected());

        TextView counter = entry(R.id.menu_bottom, "Meine Themen").findViewById(R.id.list_entry_counter);
        // The topic counter shows 3 from the CustomerTopic answer.
        assertTrue(AppDriver.waitFor(() -> "3".contentEquals(counter.getText()), 5000));
        long calls = server.getRequestLog().stream().filter(r -> r.contains("CustomerTopic")).count();
        ctl.pause();
        // While paused, 61 s of looper time pass with no new CustomerTopic request; the real 300
        // ms sleep leaves room for a request from another thread to reach the log.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Thread.sleep(300);
        assertEquals(calls, server.getRequestLog().stream().filter(r -> r.contains("CustomerTopic")).count());
        ctl.resume();
        // Resuming sends the request again.
        assertTrue(AppDriver.waitFor(() -> server.getRequestLog().stream().filter(r -> r.contains("CustomerTopic")).count() > calls, 3000));
    }

    @Test
    public void entriesRunTheirActions() throws Exception {
        WebView web = browser.findViewById(R.id.mainWebView);
        assertTrue(tap(0, R.id.menu_bottom, "E-Paper").getStringExtra("url").endsWith("/epaper/"));
        // Nach oben starts nothing and scrolls the page by loading a javascript: URL.
        assertNull(tap(0, R.id.menu_bottom, "Nach oben"));
        assertEquals("javascript:window.scrollTo(0,0);", shadowOf(web).getLastLoadedUrl());
        assertNull(tap(R.id.toolbar_menu_active, R.id.menu_sideways, "Startseite"));
        assertEquals(server.getBaseUrl(), shadowOf(web).getLastLoadedUrl());
        assertFalse(shown(R.id.menu_sideways));
        // The last recorded analytics event, found by reducing the list to its final element, must
        // name the menu item and the sideways menu.
        android.util.Pair<String, android.os.Bundle> ga = FirebaseAnalytics.getInstance(browser).getLastEvents().stream().reduce((a, b) -> b).get();
        assertEquals("select_content menu_home Startseite menuSideways", ga.first + " " + ga.second.getString("item_id") + " " + ga.second.getString("item_name") + " " + ga.second.getString("content_type"));

        // Compared by simple class name, with any package prefix removed.
        assertEquals("SettingsActivity", tap(R.id.toolbar_menu_active, R.id.menu_sideways, "Einstellungen").getComponent().getShortClassName().replaceAll(".*\\.", ""));
        assertEquals("BookmarkActivity", tap(R.id.toolbar_menu_active, R.id.menu_sideways, "Lesezeichen").getComponent().getShortClassName().replaceAll(".*\\.", ""));
        // Anmelden opens the login layer instead of an activity.
        assertNull(tap(R.id.toolbar_menu_active, R.id.menu_sideways, "Anmelden"));
        assertTrue(shadowOf((WebView) browser.findViewById(R.id.login_layer_webview)).getLastLoadedUrl().endsWith("/login/"));
        Intent share = tap(R.id.toolbar_more, R.id.menu_overflow, "Teilen");
        // Share wraps a send intent with the current page URL in a chooser.
        assertEquals(web.getUrl(), share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("market://details?id=" + browser.getPackageName(), tap(R.id.toolbar_more, R.id.menu_overflow, "App bewerten").getDataString());
        assertEquals("app@publisher.example", tap(R.id.toolbar_more, R.id.menu_overflow, "Feedback per Mail").getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // With the connection marked off in GlobalState, rating starts nothing and shows the
        // offline toast.
        GlobalState.getInstance().setConnectionStatus(false);
        assertNull(tap(R.id.toolbar_more, R.id.menu_overflow, "App bewerten"));
        assertEquals(browser.getString(R.string.feedback_user_offline), ShadowToast.getTextOfLatestToast());
    }
}
