/*
 * Tests syncing bookmarks against a local server whose bookmark store is cleared before each test.
 * Each test seeds local rows with BookmarkActivityTest.store and, in some cases, server rows with
 * BookmarkEndpoints.add. It then starts a sync and polls the local table until it reaches the
 * expected state. describe() turns the rows into a sorted string, so the order in which rows come
 * back does not matter.
 */
package de.pelsavia.framework.module.bookmark;

import android.app.Application;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.pelsavia.framework.core.app.ApplicationWrapper;
import de.pelsavia.framework.core.config.AndroidConfigDirFactory;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import localserver.BookmarkEndpoints;
import localserver.LocalFcmsServer;

import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncerTest {

    private static LocalFcmsServer server;
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        server = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Config wie beim Start, Login und Zustimmung wie in den Einstellungen. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BookmarkEndpoints.clear();
        // The config is loaded from the server's config.json before the login request, and the
        // login is sent to the base URL taken from that same server.
        new AndroidConfigDirFactory().storeConfigToProperties(FcmsProperties.getInstance(), server.readData("config.json"));
        new HttpRequest().getInputStream(server.getBaseUrl() + "login/", Map.of("username", "leser", "password", "lesen123")).close();
        new BookmarkSyncer().setUserAllowance(true);
    }

    private List<Bookmark> local() {
        return BookmarkActivityTest.rows(app, "SELECT * FROM epaper_bookmark");
    }

    private String describe(List<Bookmark> list) {
        // A TreeSet sorts the entries and drops duplicates. An entry reads
        // description#syncedId@page, for example "Neu A#3@3".
        TreeSet<String> set = new TreeSet<>();
        for (Bookmark b : list) {
            set.add(b.getDescription() + "#" + b.getSyncedId() + "@" + b.getEpaperPage());
        }
        return set.toString();
    }

    @Test
    public void syncSendsNewAndDeletedAndTakesServerList() throws Exception {
        // The server id returned for "Weg" becomes the synced id of a local copy that is marked
        // deleted. The sync should therefore send a delete for it.
        int gone = BookmarkEndpoints.add("77", "1", "Weg");
        BookmarkEndpoints.add("78", "2", "Aus dem Web");
        BookmarkDbContract.markDeleted(app, BookmarkActivityTest.store(app, String.valueOf(gone), "Weg"));
        BookmarkActivityTest.store(app, null, "Neu A");
        BookmarkActivityTest.store(app, null, "Neu B");

        ((ApplicationWrapper) app).initBookmarkDb();

        // die Server-Ids der neuen hängen von der Reihenfolge der parallelen Aufrufe ab
        assertTrue(AppDriver.waitFor(() -> describe(local()).matches("\\[Aus dem Web#2@2, Neu A#[34]@3, Neu B#[34]@3]"), 10000));
        assertEquals(Boolean.TRUE, BookmarkEndpoints.bookmarks().get(0).get("deleted"));
        // The server keeps four entries. The first, "Weg", is flagged deleted instead of being
        // removed.
        assertEquals(4, BookmarkEndpoints.bookmarks().size());
    }

    @Test
    public void failedUploadKeepsTheLocalBookmarkBesideTheServerList() throws Exception {
        // der Server lehnt nur dieses Lesezeichen ab
        server.handle("/_fWS/json/epaper_bookmark/0/create/", r -> "Abgelehnt".equals(r.params.get("description"))
                ? new LocalFcmsServer.Response(500, "text/plain", new byte[0])
                : LocalFcmsServer.Response.json("{\"data\":{\"id\":" + BookmarkEndpoints.add(r.params.get("epaperId"), r.params.get("page"), r.params.get("description")) + "}}"));
        BookmarkEndpoints.add("78", "2", "Aus dem Web");
        BookmarkActivityTest.store(app, null, "Abgelehnt");
        new BookmarkSyncer().startUniqueSync(app);
        assertTrue(AppDriver.waitFor(() -> describe(local()).contains("Aus dem Web#1@2"), 10000));
        // The rejected bookmark stays in the table with a null synced id, next to server entry 1.
        assertEquals("[Abgelehnt#null@3, Aus dem Web#1@2]", describe(local()));
    }

    @Test
    public void emptyServerAnswerKeepsLocalBookmarks() throws Exception {
        BookmarkActivityTest.store(app, "9", "Alt");
        // Only requests logged after this size count, so the fetchAll search skips requests from
        // earlier tests.
        int seen = server.getRequestLog().size();
        new BookmarkSyncer().startUniqueSync(app);
        assertTrue(AppDriver.waitFor(() -> server.getRequestLog().subList(seen, server.getRequestLog().size()).toString().contains("fetchAll"), 10000));
        // After fetchAll has been seen, a fixed 300 ms wait gives the sync time to act on the
        // empty answer before "Alt" is checked.
        AppDriver.waitFor(() -> false, 300);
        assertEquals("[Alt#9@3]", describe(local()));
    }
}
