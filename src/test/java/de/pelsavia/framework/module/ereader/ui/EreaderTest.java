/*
 * Robolectric tests for the ePaper reader, started from the main browser opened before each test,
 * against a local server started once per class. Opening goes through extras on the browser's
 * intent, or through the library page's JavaScript link. The tests then follow the started
 * activities, through the download info screen, into the reader. Progress is checked through the
 * "Seite N von 2" page label, through files under the issue's folder in app storage, and through
 * request counts in the server log. Menu entries are clicked by their visible titles.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.bookmark.BookmarkActivity;
import de.pelsavia.framework.module.brochure.BrochureActivity;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.settings.BrochureSettingsActivity;
import de.pelsavia.framework.module.settings.SettingsActivityTest;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;
import localserver.EpaperEndpoints;
import localserver.LocalFcmsServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EreaderTest {
    static LocalFcmsServer server;
    ActivityController<? extends Activity> browser;
    Activity reader;
    TextView label;
    /**
     * This is the storage folder of issue 1001, which holds pdf/ and cache/ files and 1001.json.
     */
    File dir;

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
        browser = AppDriver.openMainBrowser();
        dir = new File(browser.get().getFilesDir(), "epaper/1001/");
    }

    Activity open(String id, String page) throws Exception {
        // The extras are set on the browser's own intent, and a pause/resume cycle makes it act on
        // them. The method returns null when nothing starts within 5000 ms, which is what
        // refusesIssueWithoutDataOrAccess expects.
        browser.get().setIntent(new Intent().putExtra("ePaperId", id).putExtra("ePaperPage", page));
        browser.pause().resume();
        ActivityController<? extends Activity> next = AppDriver.followNextStarted(browser.get(), 5000);
        return next == null ? null : next.get();
    }

    void toReader(Activity activity) {
        reader = activity;
        label = reader.findViewById(R.id.ereader_page_label);
    }

    boolean shows(int page) throws Exception {
        // The test issue has two pages, so page 2 must show "Seite 2 von 2", polled for up to
        // 10000 ms.
        return AppDriver.waitFor(() -> label.getText().toString().equals("Seite " + page + " von 2"), 10000);
    }

    long requests(String path) {
        return server.getRequestLog().stream().filter(r -> r.contains(path)).count();
    }

    void menu(String title) {
        View panel = reader.findViewById(R.id.menu_sideways);
        // The side panel is opened only when hidden, because the button toggles it. Every row with
        // exactly this title is clicked.
        if (panel.getVisibility() != View.VISIBLE) reader.findViewById(R.id.ereader_menu_button).performClick();
        ViewGroup list = (ViewGroup) ((ViewGroup) panel).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.contentEquals(((TextView) row.findViewById(R.id.list_entry_text)).getText())) row.performClick();
        }
    }

    AlertDialog dialog() throws Exception {
        AppDriver.waitFor(() -> true, 50);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void opensIssueFromServerAtPageThenFromDisk() throws Exception {
        // Page 1's PDF is withheld by the server, so opening the issue at page 2 works while page
        // 1 cannot load until the list is cleared.
        EpaperEndpoints.WITHHELD.add("/epaper/1001/1.pdf");
        Activity info = open("1001", "2");
        assertEquals("Heimatzeitung Stadtausgabe vom 15.03.2024 (0.0 MB)", ((TextView) info.findViewById(R.id.auto_download_info_issue)).getText().toString());
        info.findViewById(R.id.auto_download_info_continue).performClick();
        toReader(AppDriver.followNextStarted(info, 5000).get());
        assertTrue(shows(2));
        assertTrue(new File(dir, "pdf/2.pdf").length() > 0 && new File(dir, "cache/2.jpg").length() > 0);

        View page = reader.findViewById(R.id.ereader_page);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A touch at x=5, on the left edge of the page, turns back to page 1. That page stays
            // in its loading state until the withheld file is released.
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 5, 100, 0));
        }
        AppDriver.waitFor(() -> false, 1000);
        assertEquals("Seite 1 wird geladen…", label.getText().toString());
        EpaperEndpoints.WITHHELD.clear();
        assertTrue(shows(1));
        assertTrue(new File(dir, "1001.json").exists() && new File(dir, "cache/1.jpg").length() > 0);
        // With both pages cached, render progress reports 100.
        assertEquals(100, ((Ereader) reader.findViewById(R.id.ereader)).getEpaperCreator().getRenderProgress(reader));

        reader.finish();
        // Reopening must not fetch the issue config again, since 1001.json is already on disk.
        long fetched = requests("getAndroidConfig/?clickTarget=1001");
        toReader(open("1001", "1"));
        assertTrue(shows(1));
        assertEquals(fetched, requests("getAndroidConfig/?clickTarget=1001"));
    }

    @Test
    public void refusesIssueWithoutDataOrAccess() throws Exception {
        // Issue 9999 has no data and issue 1003 denies access. In both cases no activity starts
        // and a toast explains why.
        assertNull(open("9999", "1"));
        assertEquals("Fehler beim Laden der Daten f\u00fcr die Ausgabe.", ShadowToast.getTextOfLatestToast());
        assertNull(open("1003", "1"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Der Zugriff auf die Daten der Ausgabe wurde verweigert."));
    }

    /** "E-Paper" im unteren Menü, dann der Link der Ausgabe auf der Bibliotheksseite, wie ihn das Seitenskript aufruft. */
    Activity fromLibrary(String id) throws Exception {
        // The "E-Paper" entry in the bottom menu opens a library activity whose WebView loads the
        // server's epaper/ page.
        ViewGroup bottom = browser.get().findViewById(R.id.menu_bottom);
        for (int i = 0; i < bottom.getChildCount(); i++) {
            View row = bottom.getChildAt(i);
            if ("E-Paper".contentEquals(((TextView) row.findViewById(R.id.list_entry_text)).getText())) row.performClick();
        }
        Activity library = AppDriver.followNextStarted(browser.get(), 2000).get();
        WebView web = library.findViewById(R.id.mainWebView);
        assertEquals(server.getBaseUrl() + "epaper/", shadowOf(web).getLastLoadedUrl());
        String html;
        // The page HTML is fetched again here, to read the second argument of the issue's
        // openEpaper link, which is then passed to the JavaScript interface directly.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher link = Pattern.compile("javascript:Android\\.openEpaper\\('" + id + "', '([0-9]+)'\\)").matcher(html);
        assertTrue(link.find());
        ((MainBrowserJavaScriptInterface) shadowOf(web).getJavascriptInterface("Android")).openEpaper(id, link.group(1));
        return AppDriver.followNextStarted(library, 5000).get();
    }

    @Test
    public void libraryPageOpensIssuesAndOffersBrochureUntilSubscribed() throws Exception {
        Activity info = fromLibrary("1001");
        info.findViewById(R.id.auto_download_info_continue).performClick();
        assertTrue(AppDriver.followNextStarted(info, 5000).get() instanceof EreaderActivity);

        // Issue 1002 opens the brochure screen until the brochure_edition_11 setting is clicked;
        // after that it opens the reader.
        assertTrue(fromLibrary("1002") instanceof BrochureActivity);
        SettingsActivityTest.click((PreferenceActivity) AppDriver.start(new Intent(browser.get(), BrochureSettingsActivity.class)).get(), "brochure_edition_11");
        assertTrue(fromLibrary("1002") instanceof EreaderActivity);
    }

    @Test
    public void menuActionsOnTheOpenIssue() throws Exception {
        // autoDownload is set to false before the issue opens.
        FcmsProperties.getInstance().setProperty("autoDownload", "false");
        toReader(open("1001", "1"));
        assertTrue(shows(1));
        InteractiveContentLayer layer = reader.findViewById(R.id.ereader_interactive_layer);
        assertEquals(View.VISIBLE, layer.getVisibility());
        // Each toggle changes the layer's visibility and the flag that a new
        // InteractiveLayerManager reads back.
        menu("Lesehilfe aus");
        assertEquals(View.GONE, layer.getVisibility());
        assertFalse(new InteractiveLayerManager().isShowLayers());
        menu("Lesehilfe an");
        assertTrue(new InteractiveLayerManager().isShowLayers());
        WebView web = layer.findViewById(R.id.ereader_layer_webview);
        // On page 1 the layer WebView loads the URL ending in /epa1001,10011/, and a link to 10012
        // is loaded inside the same WebView.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/epa1001,10011/"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server.getBaseUrl() + "epa1001,10012/");
        assertEquals(server.getBaseUrl() + "epa1001,10012/", shadowOf(web).getLastLoadedUrl());

        menu("Inhalt");
        // Entry 1 of the contents dialog jumps to page 2, the first page overview thumbnail goes
        // back to page 1, and the first search hit for "musterstadt" leads to page 2.
        dialog().getListView().performItemClick(null, 1, 1);
        assertTrue(shows(2));
        menu("Seitenübersicht");
        ((ViewGroup) reader.findViewById(R.id.ereader_slider_content)).getChildAt(0).performClick();
        assertTrue(shows(1));
        menu("Suche");
        ((EditText) dialog().findViewById(R.id.ereader_search_input)).setText("musterstadt");
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        dialog().getListView().performItemClick(null, 0, 0);
        assertTrue(shows(2));

        long loads = requests("/epaper/1001/2.pdf");
        menu("Seite neu laden");
        assertTrue(shows(2));
        // Reloading fetches page 2's PDF exactly once more.
        assertEquals(loads + 1, requests("/epaper/1001/2.pdf"));

        new File(dir, "pdf/1.pdf").delete();
        // While offline, "Ganze Ausgabe laden" only shows the offline toast. Once online again, it
        // restores the deleted pdf/1.pdf, and its row's progress bar reaches 100.
        GlobalState.getInstance().setConnectionStatus(false);
        menu("Ganze Ausgabe laden");
        assertEquals(reader.getString(R.string.feedback_user_offline), ShadowToast.getTextOfLatestToast());
        GlobalState.getInstance().setConnectionStatus(true);
        menu("Ganze Ausgabe laden");
        ProgressBar bar = reader.findViewById(R.id.list_entry_progress);
        assertTrue(AppDriver.waitFor(() -> bar.getProgress() == 100, 5000));
        assertTrue(new File(dir, "pdf/1.pdf").length() > 0);

        menu("Lesezeichen");
        ShadowActivity.IntentForResult sent = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(BookmarkActivity.class.getName(), sent.intent.getComponent().getClassName());
        // The bookmark screen is started for a result carrying the current page, 2. A result
        // naming page 1 makes the reader jump there.
        assertEquals("2", sent.intent.getStringExtra("ePaperPage"));
        shadowOf(reader).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().putExtra("ePaperId", "1001").putExtra("ePaperPage", "1"));
        assertTrue(shows(1));

        menu("Bibliothek");
        // "Bibliothek" starts an activity with a URL ending in /epaper/ and finishes the reader.
        // "Schließen" on a freshly opened reader finishes it as well.
        assertTrue(shadowOf(reader).getNextStartedActivity().getStringExtra("url").endsWith("/epaper/"));
        assertTrue(reader.isFinishing());
        toReader(open("1001", "1"));
        menu("Schließen");
        assertTrue(reader.isFinishing());
    }

    @Test
    public void startUpResetsLayerOnInstallAndUpdateOnly() throws Exception {
        // The layer flag starts out true. After it is set to false, a relaunch with the same
        // stored version code keeps it false. Lowering the stored code by one makes the next
        // launch count as an update, which resets the flag to true.
        InteractiveLayerManager manager = new InteractiveLayerManager();
        assertTrue(manager.isShowLayers());
        manager.setShowLayers(false);
        AppDriver.followNextStarted(AppDriver.launch().get(), 20000);
        assertFalse(manager.isShowLayers());
        manager.saveAppVersionCode(manager.getAppVersionCode() - 1);
        AppDriver.followNextStarted(AppDriver.launch().get(), 20000);
        assertTrue(manager.isShowLayers());
    }
}
