/*
 * Robolectric tests for the bookmark list started under code 2000/2004. They cover selecting rows,
 * deleting them after a confirmation dialog, and adding a named bookmark when the screen is opened
 * with reader extras. Rows are written straight into the bookmark database with store() and read
 * back with rows(). BookmarkSyncerTest reuses both helpers.
 */
package de.pelsavia.framework.module.bookmark;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.webapp.mainecho.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** Startet Code 2004 wie das Menü (ohne Extras) oder der E-Reader (mit Extras). */
    private BookmarkActivity open(Map<String, String> extras, int rows) throws Exception {
        // The activity started here is then taken from the application's started-activity queue
        // and launched by AppDriver. The method waits up to 5000 ms for the adapter to reach the
        // expected row count.
        BaseActivity.startActivity(app, 2000, 2004, extras);
        BookmarkActivity a = (BookmarkActivity) AppDriver.start(shadowOf(app).getNextStartedActivity()).get();
        assertTrue(AppDriver.waitFor(() -> a.listView.getAdapter().getCount() == rows, 5000));
        return a;
    }

    /** Zeilen der Lesezeichen-Tabelle (auch für BookmarkSyncerTest). */
    static List<Bookmark> rows(Context app, String sql) {
        // Only the select callback collects rows; the other callbacks do nothing. The list is
        // returned as soon as select returns, so callers that expect a change poll it with
        // AppDriver.waitFor.
        List<Bookmark> out = new ArrayList<>();
        BookmarkDbContract.select(app, sql, new BookmarkDBCallback() {
            public void insert(long id) { }
            public void update() { }
            public void delete(int rows) { }
            public void select(List<Bookmark> list) { out.addAll(list); }
            public void count(long value) { }
        });
        return out;
    }

    static Bookmark store(Context app, String synced, String description) {
        // Every stored bookmark uses ePaper 77, page 3 and a fixed timestamp. A null synced id
        // marks a bookmark that only exists locally. No callback is passed to the insert.
        Bookmark b = new Bookmark("77", "3", "2024-05-01 10:00:00", description);
        b.setSyncedId(synced);
        BookmarkDbContract.insertBookmark(app, b, null);
        return b;
    }

    private static void tap(View... rows) {
        for (View row : rows) {
            // Clicking the content view of a row toggles its selection, as
            // listChecksAndDeletesAfterConfirm shows with its counter and title checks.
            row.findViewById(R.id.bookmark_element_content).performClick();
        }
    }

    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work posted by the button click, so the asserts that
        // follow see its result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listChecksAndDeletesAfterConfirm() throws Exception {
        store(app, null, "Lokal");
        store(app, "5", "Synchron");
        BookmarkActivity a = open(null, 2);
        assertEquals("Meine Lesezeichen", a.title.getText().toString());
        View first = a.listView.getAdapter().getView(0, null, a.listView);
        View second = a.listView.getAdapter().getView(1, null, a.listView);
        // With both rows selected, the counter reads 2 and the title is hidden. Tapping both again
        // clears the selection, which brings the title back and hides the wrapper.
        tap(first, second);
        assertEquals("2", a.counter.getText().toString());
        assertTrue(a.title.getVisibility() != View.VISIBLE);
        tap(second, first);
        assertEquals(View.VISIBLE, a.title.getVisibility());
        assertTrue(a.wrapper.getVisibility() != View.VISIBLE);
        tap(first, second);
        a.delete.performClick();
        // The negative button keeps both rows. Only the positive button empties the list.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, a.listView.getAdapter().getCount());
        a.delete.performClick();
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, a.listView.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.title.getVisibility());
        // One row stays in the table: the bookmark with synced id "5" is kept and flagged as
        // deleted, so a later sync can report it. The local-only bookmark is removed.
        assertTrue(AppDriver.waitFor(() -> rows(app, "SELECT * FROM epaper_bookmark").size() == 1, 5000));
        assertEquals("5", rows(app, BookmarkDbContract.getAllDeletedBookmarksQuery()).get(0).getSyncedId());
    }

    @Test
    public void addsNamedBookmarkFromReaderEntry() throws Exception {
        // These extras are the ones the reader sends. The screen opens empty under the title
        // "Lesezeichen", and the edit dialog is prefilled with the description.
        BookmarkActivity a = open(Map.of("ePaperId", "77", "ePaperPage", "3", "description", "Titelseite"), 0);
        assertEquals("Lesezeichen", a.title.getText().toString());
        a.edit.performClick();
        EditText name = ShadowDialog.getLatestDialog().findViewById(R.id.userInput);
        assertEquals("Titelseite", name.getText().toString());
        name.setText("");
        // Confirming an empty name only shows a toast and adds no row.
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Die Lesezeichen-Bezeichnung darf nicht leer sein", ShadowToast.getTextOfLatestToast());
        assertEquals(0, a.listView.getAdapter().getCount());

        a.edit.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.userInput)).setText("Mein Zeichen");
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Mein Zeichen", ((Bookmark) a.listView.getAdapter().getItem(0)).getDescription());
        // The second, valid name becomes the list's first item. It is stored without a synced id,
        // with ePaper 77 and page 3 taken from the extras.
        assertTrue(AppDriver.waitFor(() -> rows(app, BookmarkDbContract.getAllNotSyncedBookmarksQuery()).size() == 1, 5000));
        Bookmark stored = rows(app, BookmarkDbContract.getAllNotSyncedBookmarksQuery()).get(0);
        assertEquals("Mein Zeichen|77|3", stored.getDescription() + "|" + stored.getEpaperId() + "|" + stored.getEpaperPage());
    }
}
