/*
 * Starts the app as a push notification would, by sending the launcher activity an intent with
 * push extras, and follows it to the next activity. Breaking news shows a dialog whose positive
 * button opens the article in the external browser. E-paper pushes go straight to the
 * auto-download screen with the issue, and any page, in initValues. The server must count each
 * opened push once under its pushId. The last test checks the badge update on return and that
 * leaving clears the dialog and the notifications.
 */
package de.pelsavia.framework.module.push.pushedarticle;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import de.pelsavia.framework.module.externalbrowser.ExternalBrowserActivity;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadInfoActivity;
import de.pelsavia.framework.module.startup.StartUpActivity;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;
import localserver.SessionEndpoints;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationDialogTest {
    private static LocalFcmsServer s;

    @BeforeClass
    public static void up() throws Exception {
        s = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void down() {
        s.stop();
    }

    /** Start aus einer Push: die Launcher-Activity mit den Extras der Push, bis zum Hauptbrowser. */
    private static ActivityController<? extends Activity> push(String... extras) throws Exception {
        Intent i = new Intent(Intent.ACTION_MAIN).setClassName(RuntimeEnvironment.getApplication(), StartUpActivity.class.getName());
        // Extras come as key and value pairs, so an odd count makes extras[k + 1] throw.
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        ActivityController<? extends Activity> c = AppDriver.followNextStarted(AppDriver.start(i).get(), 20000);
        // The condition never holds, so the call lasts its 300 ms and lets work started by the
        // launch settle.
        AppDriver.waitFor(() -> false, 300);
        return c;
    }

    private static AlertDialog dialog() {
        // The first shown AlertDialog, or null when none was shown.
        return (AlertDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog).findFirst().orElse(null);
    }

    @Test
    public void breakingNewsDialogOpensArticleAndCountsPush() throws Exception {
        String article = s.getBaseUrl() + "meine-themen/";
        Activity a = push("type", "breakingNews", "pushedUrl", article, "pushId", "p1", "message", "Eilmeldung").get();
        AlertDialog d = dialog();
        assertTrue(d.isShowing());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button starts the external browser, which must be the only activity started.
        Activity ext = AppDriver.followNextStarted(a, 3000).get();
        assertFalse(d.isShowing());
        assertTrue(ext instanceof ExternalBrowserActivity);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(article, shadowOf((WebView) ext.findViewById(R.id.externWebView)).getLastLoadedUrl());
        // The opening of push p1 must reach the server within 3000 ms.
        assertTrue(AppDriver.waitFor(() -> SessionEndpoints.opened("p1") == 1, 3000));
    }

    @Test
    public void epaperUpdateOpensIssueAndCountsPush() throws Exception {
        Activity a = push("type", "epaperUpdate", "ePaperId", "1001", "pushId", "p2").get();
        Activity next = AppDriver.followNextStarted(a, 5000).get();
        assertTrue(next instanceof AutoDownloadInfoActivity);
        // The issue id reaches the download screen inside the initValues string.
        assertTrue(next.getIntent().getStringExtra("initValues").contains("1001"));
        assertTrue(AppDriver.waitFor(() -> SessionEndpoints.opened("p2") == 1, 3000));
    }

    @Test
    public void epaperPushWithPageOpensIssueAtPageAndCountsOnce() throws Exception {
        Activity a = push("type", "epaperDownload", "ePaperId", "1001", "ePaperPage", "2", "pushId", "p4").get();
        Activity next = AppDriver.followNextStarted(a, 5000).get();
        assertTrue(next instanceof AutoDownloadInfoActivity);
        assertTrue(next.getIntent().getStringExtra("initValues").contains("\"initPage\":\"2\""));
        assertTrue(AppDriver.waitFor(() -> SessionEndpoints.opened("p4") == 1, 3000));
        // Another 300 ms, so a second count for p4 would show; then exactly one count and no
        // further started activity are expected.
        AppDriver.waitFor(() -> false, 300);
        assertEquals(1, SessionEndpoints.opened("p4"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void leavingClearsNotificationsAndDialogReturningSetsBadge() throws Exception {
        ActivityController<? extends Activity> c = push("type", "breakingNews", "pushedUrl", s.getBaseUrl(), "pushId", "p3");
        NotificationManager nm = (NotificationManager) c.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted while the app is open, so it can be seen cleared when the activity goes away.
        nm.notify(1, new Notification());
        assertTrue(dialog().isShowing());
        // Cleared so the first broadcast after the restart is the badge update.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        c.pause().stop().restart().start().resume();
        assertEquals("android.intent.action.BADGE_COUNT_UPDATE", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        c.pause().stop().destroy();
        // After destroy the dialog is no longer showing and no notification is left.
        assertFalse(dialog().isShowing());
        assertEquals(0, shadowOf(nm).size());
    }
}
