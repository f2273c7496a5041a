package de.pelsavia.framework.module.gallery.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.GalleryEndpoints;
import localserver.LocalFcmsServer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

    private static LocalFcmsServer server;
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
        browser = AppDriver.followNextStarted(AppDriver.launch().get(), 20000).get();
    }

    private Activity follow(String link) throws Exception {
        WebView web = browser.findViewById(R.id.mainWebView);
        // The main WebView client must claim the link. The activity started after it, within 5000
        // ms, is returned.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        return AppDriver.followNextStarted(browser, 5000).get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean shows(GalleryActivity g, String number) throws Exception {
        // The counter reads "N von 25"; this polls for up to 5000 ms.
        return AppDriver.waitFor(() -> number.equals(text(g, R.id.gallery_number)), 5000);
    }

    /** Blättert, sobald nachgeladen ist, und nicht schneller als ein Leser. */
    private static void swipe(GalleryActivity g, int picture) throws Exception {
        assertTrue(AppDriver.waitFor(() -> g.progressBar.getVisibility() == View.GONE, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // Pager items count from 0, so picture 20 is item 19, and the counter must then read "20
        // von 25".
        g.galleryViewPager.setCurrentItem(picture - 1);
        // Robolectric zeichnet nicht: der Layout-Durchgang am Ende des Scrollens fehlt sonst.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        // requestLayout stands in for the layout pass that Robolectric would otherwise skip at the
        // end of the scroll.
        g.galleryViewPager.requestLayout();
        assertTrue(shows(g, picture + " von 25"));
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // Both events share one start time and are 50 ms apart at the same point, so together they
        // form a single tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Test
    public void linkOpensGalleryAtPictureAndPages() throws Exception {
        GalleryActivity g = (GalleryActivity) follow("fcmsapp://gallery/4711/9003");
        // Picture id 9003 is the third picture, so the gallery opens at pager item 2.
        assertTrue(shows(g, "3 von 25"));
        assertEquals(2, g.galleryViewPager.getCurrentItem());
        assertEquals("Bild 3: Mainufer im Abendlicht", text(g, R.id.gallery_desc));
        assertEquals("04.05.2024 - Foto: Ben Muster", text(g, R.id.gallery_date_and_author));
        // Showing that picture must send exactly one pixel request for 9003.
        assertTrue(AppDriver.waitFor(() -> GalleryEndpoints.pixelCount("9003") == 1, 5000));

        // The first tap hides the header and footer; the second shows them again.
        tap(g.galleryViewPager.getChildAt(0));
        assertTrue(g.findViewById(R.id.gallery_header).getVisibility() != View.VISIBLE);
        assertTrue(g.findViewById(R.id.gallery_footer).getVisibility() != View.VISIBLE);
        tap(g.galleryViewPager.getChildAt(0));
        assertEquals(View.VISIBLE, g.findViewById(R.id.gallery_header).getVisibility());

        g.findViewById(R.id.gallery_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Sharing starts a chooser whose wrapped intent carries the picture's server URL as its
        // text.
        assertEquals(server.getBaseUrl() + "gallery/bild3.png", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        swipe(g, 20);
        swipe(g, 25);
        assertTrue(text(g, R.id.gallery_desc).startsWith("Bild 25"));
        // Reaching picture 25 loads its caption and sends at least one pixel request for 9025.
        assertTrue(AppDriver.waitFor(() -> GalleryEndpoints.pixelCount("9025") > 0, 5000));
        g.findViewById(R.id.gallery_back).performClick();
        assertTrue(g.isFinishing());
    }

    @Test
    public void forbiddenGalleryAndBadLinkShowToast() throws Exception {
        follow("fcmsapp://gallery/4713/9101");
        assertTrue(AppDriver.waitFor(() -> "Sie haben keine Zugriffsberechtigung auf die Galerie.".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // Gallery 4713 is refused with an access toast. A link with no picture id shows the
        // loading error toast.
        follow("fcmsapp://gallery/4711");
        assertEquals("Die Daten für die Galerie konnte nicht geladen werden.", ShadowToast.getTextOfLatestToast());
    }
}
