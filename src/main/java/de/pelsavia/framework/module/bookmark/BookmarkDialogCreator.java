/*
 * Shows a dialog for naming a new bookmark that copies an entry bookmark's e-paper id and page. On
 * confirm with non-empty text, it puts the bookmark at the top of the adapter's list, refreshes
 * it, and inserts it into the local database on a background thread. After the insert, if sync is
 * ready, the bookmark is sent to the web service, and the remote id from the reply is written into
 * the local row's ep_bo_synced column. Empty text produces a toast instead.
 */
package de.pelsavia.framework.module.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.UtilsMap;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.mainecho.R;

import java.util.List;
import java.util.Map;

public class BookmarkDialogCreator extends BasicClass {

    /**
     * If any argument is null, the call logs all three values and returns without showing a
     * dialog.
     */
    protected void show(final BookmarkAdapter adapter, final List<Bookmark> bookmarks, final Bookmark entryBookmark) {
        if (adapter == null || bookmarks == null || entryBookmark == null) {
            getLogger().panic("Kann Dialog nicht anzeigen, da adapter -> " +
                    adapter + ", entryBookmark --> " + entryBookmark +
                    ", bookmarks --> " + bookmarks);
            return;
        }

        final Context context = adapter.getContext();
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the dialog builder takes it as its whole content view.
        View promptView = layoutInflater.inflate(R.layout.bookmark_element_entry_dialog, null);

        AlertDialog.Builder alertDialogBuilder = new UiHelperClass().getAlertDialogBuilder(context, R.style.Theme_MaterialDialog);
        alertDialogBuilder.setView(promptView);

        final AppCompatEditText userInput = promptView.findViewById(R.id.userInput);
        // Prefilled with the entry's description as editable text, so the user can accept or
        // change it.
        userInput.setText(entryBookmark.getDescription(), TextView.BufferType.EDITABLE);

        alertDialogBuilder
                .setNegativeButton("Abbrechen", (dialog, id) -> dialog.dismiss())
                .setPositiveButton("Hinzufügen", generateListener(adapter, bookmarks, entryBookmark, userInput));

        AlertDialog dialog = alertDialogBuilder.create();
        AlertDialogHandler.setTextColorOnDialogButtons(dialog);
        dialog.show();
    }

    /**
     * Handhabt den Dialog. Wenn User auf OK drückt wird das Bookmark erzeugt
     */
    private DialogInterface.OnClickListener generateListener(final BookmarkAdapter adapter, final List<Bookmark> bookmarks, final Bookmark entryBookmark, final EditText userInput) {
        return (dialog, id) -> {
            String result = String.valueOf(userInput.getText());
            // Only an empty string is rejected, so text made only of spaces still creates a
            // bookmark.
            if (!result.isEmpty()) {
                // The new bookmark gets its e-paper id and page from the entry, the current time,
                // and the typed text as its description.
                Bookmark newBookmark = new Bookmark(entryBookmark.getEpaperId(), entryBookmark.getEpaperPage(), new BookmarkTime().getCurrentTime(), result);
                // Index 0 puts the newest bookmark first; since the adapter shares this list,
                // notifyDataSetChanged is enough to redraw it.
                bookmarks.add(0, newBookmark);
                adapter.notifyDataSetChanged();
                dialog.dismiss();
                // The application context is passed to the background insert, and the callback
                // receives the new local row id.
                saveBookmarkToDb(adapter.getContext().getApplicationContext(), newBookmark, new BookmarkDBCallback() {
                    @Override
                    public void insert(final long id) {
                        BookmarkSyncer syncer = new BookmarkSyncer();
                        // Sync needs a logged-in user and stored user consent; when either is
                        // missing, the bookmark stays only in the local database.
                        if (syncer.readyToSync()) {
                            //Asynchroner Call!
                            BookmarkWebService webservice = new BookmarkWebService((response) -> {
                                if (response != null && response.getData() != null) {

                                        /*
                                         * Unseer Kommunikationsformat ist
                                         * {"data":{"id":2}}
                                         */

                                    // wir setzen die ID für die Aktion direkt in
                                    // unserem Bookmark-Element, um es direkt
                                    // weiter ausführen zu können.
                                    newBookmark.setId(id);
                                    Map<String,Object> data = new Json().decode(response.getData().toString());
                                    getLogger().info(response.getData());
                                    // Reads data.id from a reply such as {"data":{"id":2}}; if it
                                    // is missing, the local row keeps no remote id.
                                    Integer decId = UtilsMap.getInt("data","id", data);
                                    if(decId==null) {
                                        return;
                                    }


                                    /*
                                     * Wir haben nun die IDs für das zu
                                     * updatende Element aus der Map: 1-Local,
                                     * 1-Remote hoffentlich.
                                     */
                                    ContentValues values = new ContentValues();
                                    values.put("ep_bo_synced", decId);

                                    // Worked example: local id 7 and remote id 2 update the row
                                    // where ep_bo_id=7 so that ep_bo_synced becomes 2.
                                    String whereClause = "ep_bo_id=" + String.valueOf(newBookmark.getId());
                                    BookmarkDbContract.updateBookmark(adapter.getContext(), values, whereClause, null);
                                }
                            });
                            // The request goes out after its response handler exists; the reply
                            // arrives asynchronously and runs the handler above.
                            webservice.createBookmark(newBookmark.getEpaperId(), newBookmark.getEpaperPage(), newBookmark.getDescription());
                        }
                    }

                    @Override
                    public void delete(int affectedRows) {
                    }

                    @Override
                    public void select(List<Bookmark> bookmarks) {
                    }

                    @Override
                    public void update() {
                    }

                    @Override
                    public void count(long value) {
                    }
                });
            } else {
                SystemInterface.showToast(adapter.getContext(), "Die Lesezeichen-Bezeichnung darf nicht leer sein", Toast.LENGTH_SHORT);
            }
        };
    }

    /**
     * Lesezeichen wird in die lokale Datenbank gespeichert
     */
    private void saveBookmarkToDb(final Context context, final Bookmark newBookmark, final BookmarkDBCallback callback) {
        // The insert runs off the calling thread through ThreadFactory, so the dialog click
        // returns at once.
        new ThreadFactory().trigger(() -> BookmarkDbContract.insertBookmark(context, newBookmark, callback));
    }
}
