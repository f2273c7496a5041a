/*
 * Drives the launched app under Robolectric against a local server started once for the class, and
 * checks three session paths. Setting or removing the login cookie and then replaying a page
 * finish toggles the toolbar logout view. The app start enqueues the unique refresh work, and a
 * RefreshSessionWorker run directly pushes the server-side expiry of a fresh login token later.
 * CookieStateInspector counts as logged in only a present, non-empty, unexpired login cookie.
 */
package de.pelsavia.framework.module.session;

import android.app.Activity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpCookie;
import java.util.List;
import java.util.UUID;

import de.pelsavia.framework.module.login.LoginLayerHandlerTest;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;
import localserver.SessionEndpoints;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Shared by all tests: started before the first and stopped after the last, so every test
     * talks to the same server instance and base URL.
     */
    private static LocalFcmsServer s;

    @BeforeClass
    public static void up() throws Exception {
        s = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void down() {
        s.stop();
    }

    @Test
    public void cookieChangeOfLoadedPageReachesMainBrowser() throws Exception {
        Activity a = AppDriver.followNextStarted(AppDriver.launch().get(), 20000).get();
        WebView web = a.findViewById(R.id.mainWebView);
        View logout = a.findViewById(R.id.toolbar_logout);
        String page = shadowOf(web).getLastLoadedUrl();
        // The cookie is set for the server's base URL and then onPageFinished is replayed by hand,
        // since the shadow WebView never finishes a page itself; waitFor keeps idling the main
        // looper, so an update posted there is also seen within 3 seconds.
        CookieManager.getInstance().setCookie(s.getBaseUrl(), FcmsCookieManager.LOGIN_COOKIE + "=abc");
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(AppDriver.waitFor(() -> logout.getVisibility() == View.VISIBLE, 3000));

        // Clears the shadow's record of the last URL, so the final assertion can only pass if the
        // logged-out page finish loaded the same page again.
        ReflectionHelpers.setField(shadowOf(web), "lastUrl", null);
        CookieManager.getInstance().removeAllCookies(null);
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertTrue(AppDriver.waitFor(() -> logout.getVisibility() == View.INVISIBLE, 3000));
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void startEnqueuesRefresherAndWorkerRefreshesSession() throws Exception {
        // Drops WorkManager's cached default instance and delegate so that getInstance initialises
        // afresh in this test, and the unique work queried is the one enqueued by this launch.
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        WorkManagerImpl.setDelegate(null);
        Activity a = AppDriver.followNextStarted(AppDriver.launch().get(), 20000).get();
        List<WorkInfo> work = WorkManager.getInstance(a).getWorkInfosForUniqueWork("refreshSessionWorker").get();
        // Right after start the refresher must still be waiting, not running or finished.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        LoginLayerHandlerTest.post(s.getBaseUrl() + "login/", "username=leser&password=lesen123");
        // The login through the server sets the base-domain login cookie; its value is the session
        // token whose server-side expiry is read before and after the worker runs.
        String token = FcmsCookieManager.getBaseDomainCookie().getValue();
        long before = SessionEndpoints.expires(token);
        // The short pause lets a refresh stamped from the current time come out strictly greater
        // than the value read before, which the last assertion needs.
        Thread.sleep(5);
        // Parameters with no input data or tags; doWork is called synchronously, so WorkManager
        // scheduling plays no part in this check.
        WorkerParameters p = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, List.of(), null, 0, null, null, null, null, null);
        assertEquals(ListenableWorker.Result.success(), new RefreshSessionWorker(a, p).doWork());
        assertTrue(SessionEndpoints.expires(token) > before);
    }

    @Test
    public void loggedInOnlyWithUnexpiredCookieWithValue() {
        CookieStateInspector inspector = new CookieStateInspector();
        HttpCookie expired = new HttpCookie(FcmsCookieManager.LOGIN_COOKIE, "abc");
        // A Max-Age of 0 makes HttpCookie.hasExpired report true at once.
        expired.setMaxAge(0);
        assertFalse(inspector.isLoggedIn(null));
        assertFalse(inspector.isLoggedIn(new HttpCookie(FcmsCookieManager.LOGIN_COOKIE, "")));
        assertFalse(inspector.isLoggedIn(expired));
        assertTrue(inspector.isLoggedIn(new HttpCookie(FcmsCookieManager.LOGIN_COOKIE, "abc")));
    }
}
