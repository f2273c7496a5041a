/*
 * Tests how JSON config is flattened into dotted property keys and when AppConfigHandler asks for
 * a refetch; both tests share the FcmsProperties singleton.
 */
package de.pelsavia.framework.core.config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppConfigHandlerTest {
    private final FcmsProperties props = FcmsProperties.getInstance();
    private final AndroidConfigDirFactory dir = new AndroidConfigDirFactory();

    @Test
    public void storeFlattensFeaturesAndNestedValues() {
        assertTrue(dir.storeConfigToProperties(props, "{\"data\": {\"features\": {\"offlineCache\": true},"
                + " \"config\": {\"expire\": 60}, \"offlineCache\": {\"urls\": {\"epaper\": \"/epaper/\"}},"
                + " \"inAppDomains\": [\"a.example\"], \"top\": 2.5}}"));
        // Entries under features land at top level, so "offlineCache" is true while
        // "features.offlineCache" reads as the text "null"; array items get index keys such as
        // inAppDomains.0.
        assertTrue(props.getBool("offlineCache"));
        assertEquals(60, (int) props.getInt("config.expire"));
        assertEquals("/epaper/", props.getString("offlineCache.urls.epaper"));
        assertEquals("a.example", props.getString("inAppDomains.0"));
        assertEquals("2.5", props.getString("top"));
        assertEquals("null", props.getString("features.offlineCache"));
        // Missing keys give -1 from getInt and false from getBool.
        assertEquals(-1, (int) props.getInt("fehlt"));
        assertFalse(props.getBool("fehlt"));
        // Input that is not JSON is rejected and the earlier values are kept, so expire still
        // reads 60.
        assertFalse(dir.storeConfigToProperties(props, "<html>"));
        assertEquals(60, (int) props.getInt("config.expire"));
    }

    @Test
    public void checkConfigRefetchesWhenNeverLoadedOrExpired() {
        AppConfigHandler handler = new AppConfigHandler();
        Calendar time = Calendar.getInstance();
        assertTrue(handler.checkConfig(props, dir, time));
        dir.storeConfigToProperties(props, "{\"config\": {\"expire\": 60}}");
        // With expire 60, a check 59 minutes past the captured time expects no refetch, and one at
        // 61 minutes expects a refetch.
        time.add(Calendar.MINUTE, 59);
        assertFalse(handler.checkConfig(props, dir, time));
        time.add(Calendar.MINUTE, 2);
        assertTrue(handler.checkConfig(props, dir, time));
        // A config with only an empty features object is expected to need a refetch right away.
        dir.storeConfigToProperties(props, "{\"features\": {}}");
        assertTrue(handler.checkConfig(props, dir, Calendar.getInstance()));
    }
}
