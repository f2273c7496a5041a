package de.pelsavia.framework.module.settings;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;

import de.pelsavia.framework.module.bookmark.BookmarkSyncer;
import de.pelsavia.framework.module.tracking.szm.TrackingPolicyActivity;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsActivityTest {
    static LocalFcmsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper first so the list is filled, then clicks every row whose item is the
     * very Preference object for key (identity, not equals). Returns the next queued
     * started-activity intent, or null when the click started none.
     */
    public static Intent click(PreferenceActivity a, String key) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = a.getListView();
        for (int i = 0; i < list.getCount(); i++)
            if (list.getItemAtPosition(i) == a.findPreference(key)) list.performItemClick(null, i, 0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void settingsFromLinkWithSyncLoginBrochuresRatingFeedbackAndPolicy() throws Exception {
        ActivityController<? extends Activity> ctl = AppDriver.openMainBrowser();
        WebView web = ctl.get().findViewById(R.id.mainWebView);
        // The shadow WebView does not navigate, so the link is fed to the client directly; the
        // cast below fails unless the handler started SettingsActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fcmsapp://settings");
        ActivityController<? extends Activity> sc = AppDriver.followNextStarted(null, 2000);
        SettingsActivity s = (SettingsActivity) sc.get();

        assertEquals(s.getString(R.string.settings_login), s.findPreference("settings_login").getTitle());
        // First click while logged out: the user's permission is stored, yet the summary still
        // asks for a login.
        click(s, "settings_bookmark_sync");
        assertTrue(new BookmarkSyncer().isAllowedByUser());
        assertEquals(s.getString(R.string.settings_bookmark_sync_login_required), s.findPreference("settings_bookmark_sync").getSummary());
        // The login preference opens an in-screen login layer instead of a new activity, hence the
        // null intent and the layer's WebView on the login page.
        assertNull(click(s, "settings_login"));
        assertTrue(shadowOf((WebView) s.findViewById(R.id.login_layer_webview)).getLastLoadedUrl().endsWith("/login/"));
        ((CookieManager) CookieHandler.getDefault()).getCookieStore().add(URI.create(server.getBaseUrl()), new HttpCookie("fcmsSession", "x"));
        // The fcmsSession cookie put into the default java.net cookie store just above counts as a
        // login. Closing the layer with back must then show the logout title and the
        // not-yet-synced summary.
        s.onBackPressed();
        assertFalse(s.findViewById(R.id.login_layer_webview).isShown());
        assertEquals(s.getString(R.string.settings_logout), s.findPreference("settings_login").getTitle());
        assertEquals("Es wurde noch nicht synchronisiert", s.findPreference("settings_bookmark_sync").getSummary());
        // After these two clicks, a finished sync shows up as the syncer's readable time gaining
        // its "Zuletzt" prefix, polled for up to 5 seconds.
        click(s, "settings_bookmark_sync");
        click(s, "settings_bookmark_sync");
        assertTrue(AppDriver.waitFor(() -> new BookmarkSyncer().getUserReadableTime().startsWith("Zuletzt"), 5000));
        // Pause and resume make the screen read the summary again, which must now match the stored
        // sync time.
        sc.pause().resume();
        assertEquals(new BookmarkSyncer().getUserReadableTime(), s.findPreference("settings_bookmark_sync").getSummary());

        BrochureSettingsActivity b = (BrochureSettingsActivity) AppDriver.start(click(s, "settings_brochures")).get();
        // Only the clicked edition 11 becomes subscribed; edition 12 stays off.
        click(b, "brochure_edition_11");
        assertTrue(BrochureSettingsActivity.isBrochureSubscribed(11));
        assertFalse(BrochureSettingsActivity.isBrochureSubscribed(12));

        // These preferences only fire intents, so their data and extras are checked without
        // starting the store or mail app.
        assertEquals("market://details?id=" + s.getPackageName(), click(s, "settings_rate_app").getDataString());
        assertEquals("app@publisher.example", click(s, "settings_feedback").getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(AppDriver.start(click(s, "settings_tracking_policy")).get() instanceof TrackingPolicyActivity);
    }
}
