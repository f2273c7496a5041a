/*
 * Tests that EpaperCreator.ensurePreviewImage builds the preview for issue 1001 from its first
 * page thumbnail, using a local server started for the class.
 */
package de.pelsavia.framework.module.ereader.data;

import android.content.Context;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import de.pelsavia.framework.testutil.AppDriver;
import localserver.LocalFcmsServer;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class EpaperCreatorTest {
    static LocalFcmsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void previewComesFromFirstPageThumb() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first call returns null while the preview file does not yet exist. The file fills in
        // later, up to 10000 ms, and must then match the server's thumb_1.png byte for byte. The
        // second call returns that file.
        assertNull(EpaperCreator.ensurePreviewImage(context, 1001));
        File preview = new EpaperDirFactory(context).getPreviewImage(1001);
        assertTrue(AppDriver.waitFor(() -> preview.length() > 0, 10000));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/data/site/epaper/1001/thumb_1.png")), Files.readAllBytes(preview.toPath()));
        assertEquals(preview, EpaperCreator.ensurePreviewImage(context, 1001));
    }
}
