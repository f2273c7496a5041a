/*
 * Drives the app from launch to the main browser under Robolectric, against a local server started
 * once for the class, and checks login and logout from the toolbar. Each toolbar button first
 * opens the login layer and its WebView. The form itself is sent straight to the server. The test
 * then waits for the app to bring the toolbar buttons, the layer and GlobalState into line with
 * the new session.
 */
package de.pelsavia.framework.module.login;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.module.session.FcmsCookieManager;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;
import localserver.SessionEndpoints;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginLayerHandlerTest {
    private static LocalFcmsServer s;

    @BeforeClass
    public static void up() throws Exception {
        s = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void down() {
        s.stop();
    }

    /** Das Formular der Login-Seite, abgeschickt über den java.net-Stack der App. */
    public static void post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes());
        c.getInputStream().readAllBytes();
    }

    @Test
    public void loginAndLogoutFromToolbar() throws Exception {
        // Launch starts the startup activity; following the next started activity within 20000 ms
        // yields the main browser.
        android.app.Activity a = AppDriver.followNextStarted(AppDriver.launch().get(), 20000).get();
        View login = a.findViewById(R.id.toolbar_login), logout = a.findViewById(R.id.toolbar_logout);
        login.performClick();
        // Runs the work the click posted to the main looper before the layer is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_layer).getVisibility());
        assertEquals(s.getBaseUrl() + "login/", shadowOf((WebView) a.findViewById(R.id.login_layer_webview)).getLastLoadedUrl());

        // Logs in with the test account; the app must switch to the logout button within 3000 ms.
        post(s.getBaseUrl() + "login/", "username=leser&password=lesen123");
        assertTrue(AppDriver.waitFor(() -> logout.getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.INVISIBLE, login.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.login_layer).getVisibility());
        assertTrue(GlobalState.getInstance().isLogged());
        // The server must know an expiry for the session held in the base-domain cookie.
        assertNotNull(SessionEndpoints.expires(FcmsCookieManager.getBaseDomainCookie().getValue()));

        logout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.login_layer).getVisibility());
        // Ends the session with an empty form; afterwards the login button returns and GlobalState
        // reports logged out.
        post(s.getBaseUrl() + "login/logout/", "");
        assertTrue(AppDriver.waitFor(() -> login.getVisibility() == View.VISIBLE, 3000));
        assertEquals(View.INVISIBLE, logout.getVisibility());
        assertFalse(GlobalState.getInstance().isLogged());
    }
}
