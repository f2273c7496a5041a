/*
 * Binds a BookmarkActivity's views and strings using ButterKnife's Unbinder contract. The
 * constructor looks up six views under the given root, assigns them to the activity's fields, and
 * then reads eight string resources through the root's context. unbind clears only the view
 * fields, and it can run once. The activity's layout must already be in place before construction,
 * because each required lookup fails when its view id is absent.
 */
package de.pelsavia.framework.module.bookmark;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.pelsavia.webapp.mainecho.R;

public class BookmarkActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; a null value marks a binder whose bindings were
   * already cleared.
   */
  private BookmarkActivity target;

  public BookmarkActivity_ViewBinding(BookmarkActivity target) {
    // Searches the whole window's decor view, so the activity's content view has to be set before
    // this constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  public BookmarkActivity_ViewBinding(BookmarkActivity target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.bookmark_activity_title, "field 'title'", TextView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.bookmark_delete, "field 'delete'", ImageView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.bookmark_list, "field 'listView'", ListView.class);
    // edit and wrapper are bound as plain View because nothing here needs a more specific type.
    target.edit = Utils.findRequiredView(source, R.id.bookmark_edit, "field 'edit'");
    target.wrapper = Utils.findRequiredView(source, R.id.bookmark_activity_wrapper_counter, "field 'wrapper'");
    target.counter = Utils.findRequiredViewAsType(source, R.id.bookmark_activity_counter_text, "field 'counter'", TextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Strings are resolved once, here; unbind leaves them on the activity and clears only the view
    // references.
    target.bookmarkActivityTitleSettings = res.getString(R.string.bookmark_activity_title_setting);
    target.bookmarkActivityTitleEreader = res.getString(R.string.bookmark_activity_title_ereader);
    target.settingsBookmarkMaxBooksmarkErrorTitle = res.getString(R.string.settings_bookmark_max_booksmark_error_title);
    target.settingsBookmarkMaxBooksmarkErrorMessage = res.getString(R.string.settings_bookmark_max_booksmark_error_message);
    target.deleteDialogTitle = res.getString(R.string.bookmark_delete_dialog_title);
    target.deleteDialogMessage = res.getString(R.string.bookmark_delete_dialog_message);
    target.deleteDialogPos = res.getString(R.string.bookmark_delete_dialog_positive);
    target.deleteDialogNeg = res.getString(R.string.bookmark_delete_dialog_negative);
  }

  @Override
  public void unbind() {
    BookmarkActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.delete = null;
    target.listView = null;
    target.edit = null;
    target.wrapper = null;
    target.counter = null;
  }
}
