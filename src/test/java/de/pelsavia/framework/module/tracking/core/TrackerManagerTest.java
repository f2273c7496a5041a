/*
 * Opens the main browser, picks the home entry from the toolbar menu and checks both tracking
 * paths. The last Firebase Analytics event must be select_content with item_id menu_home. The IOL
 * session library stays uninitialised and holds no sent events for the null type or for any
 * IOLSessionType value.
 */
package de.pelsavia.framework.module.tracking.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import de.daltalix.lib.IOLSession;
import de.daltalix.lib.IOLSessionType;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {
    static LocalFcmsServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    /** Menü-Pixel und OEWA-Umfrage im Hauptbrowser: SZM/OEWA aus, also nichts gesendet, nichts scheitert. */
    @Test
    public void menuPixelAndOewaSurveyRunButNothingIsSent() throws Exception {
        ActivityController<? extends Activity> c = AppDriver.openMainBrowser();
        // The menu entry is found by its visible text, and its parent view is what gets clicked.
        c.get().findViewById(R.id.toolbar_menu_inactive).performClick();
        ArrayList<View> found = new ArrayList<>();
        c.get().getWindow().getDecorView().findViewsWithText(found, "Startseite", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        c.pause().resume();
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(c.get()).getLastEvents();
        assertEquals("select_content", events.get(events.size() - 1).first);
        assertEquals("menu_home", events.get(events.size() - 1).second.getString("item_id"));
        assertFalse(IOLSession.isInitialized());
        assertTrue(IOLSession.getSessionForType(null).getSentEvents().isEmpty());
        for (IOLSessionType t : IOLSessionType.values())
            assertTrue(IOLSession.getSessionForType(t).getSentEvents().isEmpty());
    }
}
