/*
 * Presents a list of Bookmark objects in a ListView and keeps each row's inflated view on its
 * bookmark instead of reusing convertView. Every getView call re-attaches two click handlers to
 * the row. Tapping the content area toggles the row's checked look and flag, moves the shared
 * selection counter, and asks the activity to adjust its header. Tapping the description hands the
 * bookmark back to the parent screen or opens it, depending on isSettings. clearCheckedList undoes
 * every selection and resets the counter and header.
 */
package de.pelsavia.framework.module.bookmark;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.mainecho.R;

import java.util.List;

/**
 * Bindet  einen Array oder eine List von Daten ans UI, um sie dem Anwender zu präsentieren.
 *
 */
public class BookmarkAdapter extends ArrayAdapter<Bookmark> {

    private BookmarkActivity bookmarkActivity = null;
    private List<Bookmark> bookmarks = null;
    /**
     * Number of rows currently checked: the click handler raises or lowers it, clearCheckedList
     * sets it to zero, and the activity reads it through getCounter.
     */
    private int counter = 0;
    private boolean isSettings = false;

    /**
     * Konstruktor der BookmarkAdapter Klasse
     */
    public BookmarkAdapter(BookmarkActivity bookmarkActivity, List<Bookmark> bookmarks, boolean isSettings) {
        // Layout id 0 is passed because getView inflates its own row layout; ArrayAdapter and this
        // class share the same list instance.
        super(bookmarkActivity, 0, bookmarks);
        this.bookmarks = bookmarks;
        this.bookmarkActivity = bookmarkActivity;
        this.isSettings = isSettings;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Returns the live list, so callers that add or remove items change what the adapter shows.
     */
    public List<Bookmark> getBookmarks() {
        return bookmarks;
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and position indexes the list directly; each bookmark keeps its
        // own root, so a row is inflated only on its first display.
        Bookmark currentBookmark = bookmarks.get(position);

        // Element nur einmal bekommt ein eigenes Root-Container.
        if (!currentBookmark.isAttached()) {
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            ViewGroup root = (ViewGroup) layoutInflater.inflate(R.layout.bookmark_element_entry, parent, false);

            TextView description = root.findViewById(R.id.boobkmark_element_desc);
            description.setText(currentBookmark.getDescription());

            currentBookmark.setRoot(root);
            currentBookmark.setIsAttached(true);

        }
        // Listeners are set again on every call, and each call replaces the handler set before it
        // on the same view.
        setOnClickListener(currentBookmark);
        setDescriptionClickListener(currentBookmark);
        return currentBookmark.getRoot();
    }

    /**
     * Setzt einen Click-Event auf die Description
     */
    private void setDescriptionClickListener(final Bookmark currentBookmark) {
        if (currentBookmark == null) {
            getLogger().panic("Konnte keinen Listener setzen da, bookmark == null");
            return;
        }
        ViewGroup root = currentBookmark.getRoot();
        RelativeLayout descriptionLayout = root.findViewById(R.id.boobkmark_element_description_wrapper);
        descriptionLayout.setOnClickListener((v) -> {
            // Outside settings the tap returns the bookmark to the parent; in settings mode it
            // opens the bookmark.
            if (!isSettings) bookmarkActivity.goBackToParent(currentBookmark);
            else bookmarkActivity.openBookmark(currentBookmark);
        });
    }

    /**
     * Setzt einen Click-Event auf das ganze Element (Description und "E-paper - Icon")
     */
    private void setOnClickListener(final Bookmark currentBookmark) {
        if (currentBookmark == null) {
            getLogger().panic("Konnte keinen Listener setzen da, das Element null ist");
            return;
        }
        ViewGroup root = currentBookmark.getRoot();
        RelativeLayout content = root.findViewById(R.id.bookmark_element_content);
        View border = content.findViewById(R.id.bookmark_element_content_elem);
        View unChecked = content.findViewById(R.id.bookmark_element_content_remove);

        content.setOnClickListener((v) -> {
            // The border's visibility is the row's state: visible means unchecked, so the tap
            // checks the row. For example, with counter 2, tapping an unchecked row gives 3 and
            // the header adjusts.
            if (border.getVisibility() == View.VISIBLE) {
                //Element is selected
                setChecked(content, border, unChecked);
                currentBookmark.setIsChecked(true);
                counter++;
                bookmarkActivity.adjustHeader();
            } else {
                // Element is unselected
                setUnChecked(content, border, unChecked);
                currentBookmark.setIsChecked(false);
                counter--;
                bookmarkActivity.adjustHeader();
            }
        });
    }

    /**
     * Setzt den 'checked' Stil
     */
    private void setChecked(RelativeLayout content, View border, View unChecked) {
        border.setVisibility(View.GONE);
        unChecked.setVisibility(View.VISIBLE);
        // setBackground exists from API 16 on; older devices fall back to setBackgroundDrawable
        // with the same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            content.setBackground(content.getResources().getDrawable(R.drawable.bookmark_element_checked));
        else
            content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.bookmark_element_checked));
        // Relayout picks up the swapped visibilities and the new background.
        content.requestLayout();
    }

    /**
     * Setzt den 'unChecked' Stil
     */
    private void setUnChecked(View content, View border, View unChecked) {
        unChecked.setVisibility(View.GONE);
        border.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            content.setBackground(content.getResources().getDrawable(R.drawable.bookmark_element_unchecked));
        else
            content.setBackgroundDrawable(content.getResources().getDrawable(R.drawable.bookmark_element_unchecked));
        content.requestLayout();
    }

    /**
     * Hebt die Auswahl aller ausgewählten Lesezeichen auf und setzt den Zähler zurück.
     */
    public void clearCheckedList() {
        // Only checked rows are reset; their cached root is used, which exists because a row can
        // only be checked after getView created it.
        for (Bookmark bookmark : getBookmarks()) {
            if (bookmark.isChecked()) {
                ViewGroup root = bookmark.getRoot();
                View content = root.findViewById(R.id.bookmark_element_content);
                View border = root.findViewById(R.id.bookmark_element_content_elem);
                View unChecked = root.findViewById(R.id.bookmark_element_content_remove);
                setUnChecked(content, border, unChecked);
                bookmark.setIsChecked(false);
            }
        }
        UiHelperClass uhc = new UiHelperClass();
        // Hiding the counter wrapper and showing the title restores the header for zero
        // selections, matching the counter reset that follows.
        uhc.hide(bookmarkActivity.findViewById(R.id.bookmark_activity_wrapper_counter));
        uhc.showView(bookmarkActivity.findViewById(R.id.bookmark_activity_title));
        counter = 0;
    }

    private Logger getLogger() {
        return Logger.getLogger(this);
    }
}
