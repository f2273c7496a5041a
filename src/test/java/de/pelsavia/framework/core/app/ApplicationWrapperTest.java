/*
 * Checks that the application's onCreate reloads stored configuration, marks the app online,
 * installs its cookie manager as the default handler, and sets the http.agent property to the
 * app's user agent.
 */
package de.pelsavia.framework.core.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;

import de.pelsavia.framework.core.config.AndroidConfigDirFactory;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.web.UserAgent;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ApplicationWrapperTest {

    @Test
    public void onCreateSetsUpProcessAndLoadsStoredConfig() {
        ApplicationWrapper app = (ApplicationWrapper) RuntimeEnvironment.getApplication();
        AndroidConfigDirFactory dir = new AndroidConfigDirFactory();
        FcmsProperties props = FcmsProperties.getInstance();
        dir.storeConfigToProperties(props, "{\"config\": {\"expire\": 60}}");
        dir.syncPropertiesToDisk(props, dir.getPathToProperties());
        // The config now exists only on disk, so reading expire as 60 below proves that onCreate
        // reloaded it.
        props.clear();
        // Each global is reset first so the assertions show that onCreate set it, not an earlier
        // test.
        GlobalState.getInstance().setConnectionStatus(false);
        CookieHandler.setDefault(null);
        System.clearProperty("http.agent");
        app.onCreate();
        assertEquals(60, (int) props.getInt("config.expire"));
        assertTrue(GlobalState.getInstance().isOnline());
        assertSame(app.getManager(), CookieHandler.getDefault());
        assertEquals(UserAgent.getInstance().getUserAgent(), System.getProperty("http.agent"));
    }
}
