/*
 * Tests the main browser activity end to end under Robolectric, with a local server that serves
 * the app and a configuration whose offlineCache flag the tests can switch. Helpers open the app
 * from launch, fake the network state, click views and feed URLs to the WebView client. They then
 * read the outcome from shadows: the last loaded URL, the next started activity, the latest toast
 * or dialog. Covered are the start page online and offline, link routing, the offline button and
 * page errors, lifecycle, toolbar and back handling, pull to refresh, fullscreen video and
 * geolocation.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.module.externalbrowser.ExternalBrowserActivity;
import de.pelsavia.framework.module.gallery.view.GalleryActivity;
import de.pelsavia.framework.module.mainbrowser.EpaPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.OverviewPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.UrlRouter;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebView;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.settings.SettingsActivity;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.framework.utility.web.NetworkStatus;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainBrowserActivityTest {
    private static LocalFcmsServer server;
    private static String home;
    /**
     * Read by the config handler on each request, so a change takes effect at the next app start;
     * it is static and shared by all tests, so a test that clears it sets it back to true.
     */
    private static boolean cache = true;
    private ActivityController<?> c;
    private MainBrowserActivity a;
    private MainWebView web;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalFcmsServer.startForApp();
        // home is the base URL with its trailing slash; the handler below only changes config.json
        // if it contains exactly "offlineCache": true.
        home = server.getBaseUrl();
        // Konfiguration mit umschaltbarem offlineCache
        server.handle("/_fWS/json/App/", r -> LocalFcmsServer.Response.json("{\"data\": "
                + server.readData("config.json").replace("\"offlineCache\": true", "\"offlineCache\": " + cache) + "}"));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private void open() throws Exception {
        // Launches the app, follows the startup activity to the main browser within 20000 ms, then
        // runs pending main-looper work so the first load is recorded.
        c = AppDriver.followNextStarted(AppDriver.launch().get(), 20000);
        a = (MainBrowserActivity) c.get();
        web = a.findViewById(R.id.mainWebView);
        idle();
    }

    /** Netz an/aus; mit start gleich im GlobalState wie beim Prozessstart (NetworkStatus.init). */
    private void online(boolean on, boolean start) {
        // A null active network means no connection; without start the new state only reaches the
        // app when it checks again, as on resume.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        if (start) {
            NetworkStatus.init(RuntimeEnvironment.getApplication());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String url() {
        return shadowOf(web).getLastLoadedUrl();
    }

    private String tap(int id) {
        // Clears the URL remembered by the shadow, so a click that loads nothing returns null
        // instead of the previous page.
        ReflectionHelpers.setField(shadowOf(web), "lastUrl", null);
        a.findViewById(id).performClick();
        idle();
        return url();
    }

    private Intent link(String url) {
        // The client must claim every link; the result is the activity it started, or null when it
        // loaded a page or did nothing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertStarted(Class<?> cls, String url, Intent i) {
        assertEquals(cls.getName(), i.getComponent().getClassName());
        assertEquals(url, i.getStringExtra("url"));
    }

    private String toast() {
        idle();
        String t = ShadowToast.getTextOfLatestToast();
        // Reset so the next call sees only a newly shown toast, or null.
        ShadowToast.reset();
        return t;
    }

    private static void press(Dialog d, int button) {
        ((AlertDialog) d).getButton(button).performClick();
        idle();
    }

    private int visibility(int id) {
        idle();
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void startPageFollowsConnectionAndCache() throws Exception {
        open();
        assertEquals(home, url());
        online(false, true);
        open();
        // An offline start shows a dialog; its positive button opens the e-paper copy stored under
        // the app's files directory.
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("file://" + a.getFilesDir() + "/offlinecache/epaper/index.html", url());
        // With offlineCache off, one online start fetches that config, and the offline start after
        // it falls back to the bundled offline page.
        cache = false;
        try {
            online(true, true);
            open();
            online(false, true);
            open();
            assertEquals("file:///android_asset/offline.html", url());
        } finally {
            cache = true;
        }
    }

    @Test
    public void linksAreRoutedInBranchOrder() throws Exception {
        open();
        // Gallery links split into the type after the scheme and the remaining path as base data.
        Intent g = link("fcmsapp://gallery/picture_gallery/4711");
        assertEquals(GalleryActivity.class.getName(), g.getComponent().getClassName());
        assertEquals("gallery", g.getStringExtra("galleryType"));
        assertEquals("/picture_gallery/4711", g.getStringExtra("galleryBaseData"));
        assertEquals(SettingsActivity.class.getName(), link("fcmsapp://settings").getComponent().getClassName());
        // shareUrl wraps a send intent in a chooser; the shared text is everything after the #.
        assertEquals(home + "a/", link("fcmsapp://shareUrl#" + home + "a/").<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        assertStarted(ExternalBrowserActivity.class, "https://example.org/epa1,2", link("https://example.org/epa1,2"));
        String foreign = home.substring(0, home.length() - 1) + "@example.org/";
        assertStarted(ExternalBrowserActivity.class, foreign, link(foreign));
        // UrlRouter also works on a WebView outside the activity: a section page loads in it,
        // while an e-paper page starts its own activity.
        WebView outside = new WebView(RuntimeEnvironment.getApplication());
        new UrlRouter().inspect(home + "sport/", outside);
        assertEquals(home + "sport/", shadowOf(outside).getLastLoadedUrl());
        new UrlRouter().inspect(home + "epaper/epa1001,2", outside);
        assertStarted(EpaPageBrowserActivity.class, home + "epaper/epa1001,2", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertStarted(EpaPageBrowserActivity.class, home + "epaper/epa1001,1", link(home + "epaper/epa1001,1"));
        // A relative path is resolved against home and opens the overview browser.
        Intent o = link("/politik/");
        assertStarted(OverviewPageBrowserActivity.class, home + "politik/", o);
        // An http link to another host starts nothing and loads in the main WebView; an empty link
        // loads home.
        assertNull(link("http://www.publisher.example/a"));
        assertEquals("http://www.publisher.example/a", url());
        assertNull(link(""));
        assertEquals(home, url());
        // Opens the overview browser from the intent above; it is also a MainBrowserActivity.
        a = (MainBrowserActivity) AppDriver.start(o).get();
        web = a.findViewById(R.id.mainWebView);
        assertEquals(home + "politik/", url());
        assertNull(link(home + "sport/"));
        // In the overview browser a section link starts nothing, but the home link starts the main
        // browser and finishes this one.
        assertStarted(MainBrowserActivity.class, home, link(home));
        assertTrue(a.isFinishing());
    }

    @Test
    public void offlineButtonDialogAndPageErrorFollowNetworkStatus() throws Exception {
        open();
        online(false, true);
        open();
        // Kept to press later, after the connection is back.
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, visibility(R.id.offlineButton));
        // Going offline at start shows the offline button and a toast; tapping the button shows
        // that toast again.
        assertEquals(a.getString(R.string.app_start_offline_titel_dialog), toast());
        tap(R.id.offlineButton);
        assertEquals(a.getString(R.string.app_start_offline_titel_dialog), toast());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; while offline this error leads to the cached
        // e-paper page.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", home);
        assertEquals("file://" + a.getFilesDir() + "/offlinecache/epaper/index.html", url());
        online(true, false);
        // online(true, false) does not re-init NetworkStatus, so only this pause and resume lets
        // the app see the connection, hide the button and say so.
        c.pause().resume();
        assertEquals(View.GONE, visibility(R.id.offlineButton));
        assertEquals(a.getString(R.string.internet_connection_reestablished), toast());
        // The negative button of the earlier dialog opens the e-paper overview; a page error while
        // online then shows the bundled offline page instead of the cache.
        press(d, AlertDialog.BUTTON_NEGATIVE);
        assertStarted(OverviewPageBrowserActivity.class, home + "epaper/", shadowOf(a).getNextStartedActivity());
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "Fehler", home);
        assertEquals("file:///android_asset/offline.html", url());
    }

    @Test
    public void lifecycleDutiesRunAndKeepPauseTime() throws Exception {
        open();
        // A full stop and restart cycle; onPause must have stored a time in GlobalState.
        c.pause().stop().restart().start().resume();
        assertTrue(GlobalState.getInstance().getLastOnPauseTime() > 0);
        c.pause().stop().destroy();
    }

    @Test
    public void toolbarAndBackOrder() throws Exception {
        open();
        assertEquals(home, tap(R.id.toolbar_logo));
        assertEquals(home, tap(R.id.toolbar_refresh));
        tap(R.id.toolbar_search);
        assertStarted(OverviewPageBrowserActivity.class, home + "archiv/", shadowOf(a).getNextStartedActivity());
        tap(R.id.toolbar_menu_active);
        assertEquals(View.VISIBLE, visibility(R.id.menu_sideways));
        tap(R.id.toolbar_more);
        assertEquals(View.VISIBLE, visibility(R.id.menu_overflow));
        // Back closes the open overflow menu first, then goes back in the WebView history while it
        // can, and otherwise starts the home screen and finishes.
        a.onBackPressed();
        idle();
        assertEquals(View.GONE, visibility(R.id.menu_overflow));
        shadowOf(web).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        a.onBackPressed();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.isFinishing());
        // Offline, logo and refresh load nothing and each shows the offline toast.
        online(false, true);
        assertNull(tap(R.id.toolbar_logo));
        assertEquals(a.getString(R.string.feedback_user_offline), toast());
        assertNull(tap(R.id.toolbar_refresh));
        assertEquals(a.getString(R.string.feedback_user_offline), toast());
    }

    @Test
    public void pullToRefreshReloadsAndPageCanSwitchItOff() throws Exception {
        open();
        SwipeRefreshLayout pull = a.findViewById(R.id.webView_pull);
        assertTrue(pull.isEnabled());
        // The refresh listener has no getter, so it is read from the layout's mListener field and
        // called as a swipe would.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // After 300 ms of looper time the page has reloaded once and the spinner is off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        assertFalse(pull.isRefreshing());
        ((MainBrowserJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).disablePullToRefresh();
        // The bridge call above switches pull to refresh off only once the main looper runs.
        idle();
        assertFalse(pull.isEnabled());
    }

    @Test
    public void fullscreenVideoInAndOutByBack() throws Exception {
        open();
        boolean[] hidden = {false};
        FrameLayout video = new FrameLayout(a);
        // The video view goes into a container inside the drawer, and the activity turns to
        // landscape without action bar.
        web.getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertSame(a.findViewById(R.id.drawer), video.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertFalse(a.getSupportActionBar().isShowing());
        // Back leaves fullscreen instead of closing the activity: the page callback runs, the view
        // is removed, and portrait and the action bar return.
        a.onBackPressed();
        assertTrue(hidden[0]);
        assertNull(video.getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertTrue(a.getSupportActionBar().isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void geolocationPermissionIsAnsweredToThePage() throws Exception {
        open();
        String[] allowed = {null};
        // The callback joins origin and answer, so a grant gives home followed by true.
        web.getWebChromeClient().onGeolocationPermissionsShowPrompt(home, (o, allow, retain) -> allowed[0] = o + allow);
        // The prompt asks for location permission with request code 1000; the result for that code
        // is handed to the page.
        assertEquals(1000, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(1000, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(home + "true", allowed[0]);
    }
}
