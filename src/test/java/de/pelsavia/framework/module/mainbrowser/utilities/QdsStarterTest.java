/*
 * Checks the in-app survey dialog that the main browser opens when the local server reports an
 * invitation. The dialog is a fragment tagged qdsInappDialog. Its WebView loads the survey script
 * from the server and exposes a JavaScript bridge named Android, which the test calls directly to
 * press the survey answers. A second test recreates the activity and checks that the shown dialog
 * is attached to the new instance.
 */
package de.pelsavia.framework.module.mainbrowser.utilities;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.webkit.WebView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import de.daltalix.android.qdslib.QdsInappJsInterfaceClass;
import de.daltalix.android.qdslib.R;
import de.pelsavia.framework.testutil.AppDriver;
import localserver.LocalFcmsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QdsStarterTest {
    static LocalFcmsServer server;

    @BeforeClass
    public static void up() throws Exception {
        server = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Test
    public void surveyDialogOnlyWhenInvited() throws Exception {
        // Request-log size before this test, so the later count skips requests made by earlier
        // tests.
        int seen = server.getRequestLog().size();
        ActivityController<? extends Activity> c = AppDriver.openMainBrowser();
        FragmentManager fm = c.get().getFragmentManager();
        assertTrue(AppDriver.waitFor(() -> fm.findFragmentByTag("qdsInappDialog") != null, 5000));
        DialogFragment f = (DialogFragment) fm.findFragmentByTag("qdsInappDialog");
        // The invitation check sends a participant id of 36 hex digits and dashes, the length of a
        // written UUID.
        assertTrue(server.getRequestLog().toString().matches("(?s).*invitationStatus/\\?participantIds=[-0-9a-f]{36}.*"));
        WebView web = f.getView().findViewById(R.id.libwebView);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("src=\"" + server.getBaseUrl() + "qds/survey.js\""));
        QdsInappJsInterfaceClass js = (QdsInappJsInterfaceClass) shadowOf(web).getJavascriptInterface("Android");
        // The loop after this drains intents started before the bridge calls, so each assertNull
        // below sees only what that one call started.
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        while (app.getNextStartedActivity() != null) ;
        // Each answer closes the dialog without starting an activity, even PARTICIPATE whose
        // target after --- is a javascript: URL; the dialog is shown again for the next round.
        for (String m : new String[]{"OPT_OUT", "LATER", "PARTICIPATE---javascript:alert(1)"}) {
            assertTrue(f.getDialog().isShowing());
            js.showAlert(m);
            assertFalse(m, f.getDialog().isShowing());
            assertNull(app.getNextStartedActivity());
            f.getDialog().show();
        }
        // Only an https target after --- starts an activity, with that URL as its data.
        js.showAlert("PARTICIPATE---https://umfrage.example/s");
        assertEquals("https://umfrage.example/s", app.getNextStartedActivity().getDataString());
        c.pause().stop().start().resume();
        // Coming back to the foreground sends a second invitation check, so two are counted since
        // this test began.
        assertTrue(AppDriver.waitFor(() -> server.getRequestLog().stream().skip(seen).filter(r -> r.contains("invitationStatus")).count() == 2, 5000));
        // The condition never holds, so the call only passes time before checking that no dialog
        // was added again.
        AppDriver.waitFor(() -> false, 1000);
        assertNull(fm.findFragmentByTag("qdsInappDialog"));
    }

    @Test
    public void shownSurveyDialogMovesToTheNewActivityOnRotation() throws Exception {
        ActivityController<? extends Activity> c = AppDriver.openMainBrowser();
        assertTrue(AppDriver.waitFor(() -> c.get().getFragmentManager().findFragmentByTag("qdsInappDialog") != null, 5000));
        c.recreate();
        DialogFragment f = (DialogFragment) c.get().getFragmentManager().findFragmentByTag("qdsInappDialog");
        assertSame(c.get(), f.getView().getContext());
    }
}
