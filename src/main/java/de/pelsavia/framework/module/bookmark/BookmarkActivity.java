/*
 * One bookmark list is shared by this activity and its adapter. It is filled from a background
 * query whose result is copied in on the UI thread, and it is emptied by deletions, which first
 * update the screen and then write to the database on a worker thread. The view and text fields
 * are not assigned in this class, so onCreate touches them only after super.onCreate. The mode
 * chosen in onCreate decides whether a tap leads to openBookmark or to goBackToParent.
 */
package de.pelsavia.framework.module.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.mainecho.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Liste der Lesezeichen (Code 2004). Ohne Extras im Einstellungs-Modus: ein Tipp öffnet das
 * E-Paper auf der Seite. Mit den Extras ePaperId/ePaperPage (aus dem E-Reader) im E-Reader-Modus:
 * ein Tipp gibt das Lesezeichen als Ergebnis zurück, und "edit" legt ein Lesezeichen für diese
 * Seite an (Bezeichnung vorbelegt mit dem Extra description).
 */
public class BookmarkActivity extends BaseActivity {

    /**
     * The same keys are read from the incoming intent and written into the outgoing extras and
     * result, so the caller and this screen agree on the names.
     */
    public static final String EXTRA_EPAPER_ID = "ePaperId";
    public static final String EXTRA_EPAPER_PAGE = "ePaperPage";
    public static final String EXTRA_DESCRIPTION = "description";

    TextView title;
    ImageView delete;
    ListView listView;
    View edit;
    View wrapper;
    TextView counter;

    String bookmarkActivityTitleSettings;
    String bookmarkActivityTitleEreader;
    String settingsBookmarkMaxBooksmarkErrorTitle;
    String settingsBookmarkMaxBooksmarkErrorMessage;
    String deleteDialogTitle;
    String deleteDialogMessage;
    String deleteDialogPos;
    String deleteDialogNeg;

    private final List<Bookmark> bookmarks = new ArrayList<>();
    private BookmarkAdapter adapter = null;
    /**
     * Stays true unless onCreate finds an ePaperId extra.
     */
    private boolean isSettings = true;
    /**
     * Non-null only in e-reader mode. Its created time is taken once, when the screen opens, and
     * not when edit is tapped.
     */
    private Bookmark entryBookmark = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout vor super.onCreate, damit ButterKnife die Views findet
        setContentView(R.layout.bookmark_activity);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String epaperId = intent.getStringExtra(EXTRA_EPAPER_ID);
        // Only the ePaperId extra decides the mode. A missing page extra still gives e-reader
        // mode, with a null page in the entry bookmark.
        isSettings = epaperId == null;
        if (!isSettings) {
            String description = intent.getStringExtra(EXTRA_DESCRIPTION);
            entryBookmark = new Bookmark(epaperId, intent.getStringExtra(EXTRA_EPAPER_PAGE), new BookmarkTime().getCurrentTime(),
                    description != null ? description : "");
        }
        title.setText(isSettings ? bookmarkActivityTitleSettings : bookmarkActivityTitleEreader);

        // The adapter gets this same list instance. Refilling or shrinking bookmarks and then
        // calling notifyDataSetChanged is how the rows change.
        adapter = new BookmarkAdapter(this, bookmarks, isSettings);
        listView.setAdapter(adapter);

        delete.setOnClickListener(v -> askForDelete());
        if (entryBookmark == null) {
            new UiHelperClass().hide(edit);
        }
        edit.setOnClickListener(v -> new BookmarkDialogCreator().show(adapter, bookmarks, entryBookmark));

        loadBookmarks();
    }

    /**
     * Liest die Lesezeichen im Hintergrund und zeigt sie an.
     */
    private void loadBookmarks() {
        // The query returns only rows not marked deleted, newest first. BookmarkDbContract calls
        // the callback synchronously on this worker thread, which is why select posts its work to
        // the UI thread.
        new ThreadFactory().trigger(() -> BookmarkDbContract.select(getApplicationContext(), BookmarkDbContract.getAllBookmarksQuery(), new BookmarkDBCallback() {
            @Override
            public void insert(long id) {
            }

            @Override
            public void update() {
            }

            @Override
            public void delete(int affectedRows) {
            }

            @Override
            public void select(List<Bookmark> result) {
                // The list is changed only on the UI thread, where the adapter reads it.
                runOnUiThread(() -> {
                    bookmarks.clear();
                    // null means the read failed. The list is left empty instead of keeping the
                    // old entries.
                    if (result != null) {
                        bookmarks.addAll(result);
                    } else {
                        getLogger().error("Konnte die Lesezeichen nicht lesen.");
                    }
                    adapter.notifyDataSetChanged();
                });
            }

            @Override
            public void count(long value) {
            }
        }));
    }

    /**
     * Kopfzeile: mit ausgewählten Lesezeichen der Zähler statt des Titels.
     */
    public void adjustHeader() {
        UiHelperClass uhc = new UiHelperClass();
        // For example, with 3 rows checked the header shows "3" in place of the title. When the
        // count falls to 0, the title comes back.
        int checked = adapter.getCounter();
        if (checked > 0) {
            counter.setText(String.valueOf(checked));
            uhc.hide(title);
            uhc.showView(wrapper);
        } else {
            uhc.hide(wrapper);
            uhc.showView(title);
        }
    }

    /**
     * Einstellungs-Modus: öffnet das E-Paper auf der Seite des Lesezeichens im Hauptbrowser.
     */
    public void openBookmark(Bookmark bookmark) {
        getLogger().debug("openBookmark ( " + bookmark + " )");
        Map<String, String> extras = new HashMap<>();
        extras.put(EXTRA_EPAPER_ID, bookmark.getEpaperId());
        extras.put(EXTRA_EPAPER_PAGE, bookmark.getEpaperPage());
        // Opens screen 2000 with the bookmark's edition and page. finish then removes this list
        // from the back stack.
        BaseActivity.startActivity(this, ResultCode.getInstance().getResultCode(this), 2000, extras);
        finish();
    }

    /**
     * E-Reader-Modus: gibt Ausgabe und Seite des Lesezeichens an den E-Reader zurück.
     */
    public void goBackToParent(Bookmark bookmark) {
        getLogger().debug("goBackToParent ( " + bookmark + " )");
        Intent data = new Intent();
        data.putExtra(EXTRA_EPAPER_ID, bookmark.getEpaperId());
        data.putExtra(EXTRA_EPAPER_PAGE, bookmark.getEpaperPage());
        // The caller gets RESULT_OK with the same extra keys it used to open this screen.
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    /**
     * Fragt nach, bevor die ausgewählten Lesezeichen gelöscht werden.
     */
    private void askForDelete() {
        // With nothing checked, no dialog appears.
        if (adapter.getCounter() <= 0) {
            getLogger().debug("Keine Lesezeichen ausgewählt.");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(deleteDialogTitle)
                .setMessage(deleteDialogMessage)
                .setPositiveButton(deleteDialogPos, (dialog, which) -> deleteChecked())
                .setNegativeButton(deleteDialogNeg, (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void deleteChecked() {
        // The checked bookmarks are collected first, because removing from bookmarks while looping
        // over it would throw ConcurrentModificationException.
        final List<Bookmark> checked = new ArrayList<>();
        for (Bookmark bookmark : bookmarks) {
            if (bookmark.isChecked()) {
                checked.add(bookmark);
            }
        }
        // The screen is updated at once, before any database write. The writes run afterwards on a
        // worker thread.
        adapter.clearCheckedList();
        bookmarks.removeAll(checked);
        adapter.notifyDataSetChanged();
        new ThreadFactory().trigger(() -> {
            for (Bookmark bookmark : checked) {
                // markDeleted either removes the row or keeps it marked, depending on whether the
                // stored row has a server id.
                BookmarkDbContract.markDeleted(getApplicationContext(), bookmark);
            }
        });
    }
}
