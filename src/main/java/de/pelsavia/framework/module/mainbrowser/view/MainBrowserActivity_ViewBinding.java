/*
 * Binds MainBrowserActivity's views to its fields and click handlers using ButterKnife's Utils,
 * which look each view up by resource id inside a source view and cast it to the field's type. The
 * constructor does every lookup at once, fills six activity fields and installs click listeners on
 * ten views, keeping each of those ten views in its own field. unbind undoes this by nulling the
 * activity fields, removing the listeners and dropping the kept views. It may run only once per
 * binding, because a second call throws.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.pelsavia.framework.module.mainbrowser.layout.MainWebView;
import de.daltalix.lib.R;

public class MainBrowserActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; a null value here is what marks the bindings as already
     * cleared.
     */
    private MainBrowserActivity target;
    /**
     * This and the fields below keep each view that got a listener, so unbind can remove it;
     * webView and pull get no listener and so are not kept here.
     */
    private View view7f07018e;
    private View view7f07018f;
    private View view7f070192;
    private View view7f07012c;
    private View view7f070193;
    private View view7f070194;
    private View view7f070190;
    private View view7f070195;
    private View view7f070196;
    private View view7f070198;

    public MainBrowserActivity_ViewBinding(MainBrowserActivity target) {
        // Binds against the window's decor view, so the activity's content must already be set;
        // findRequiredView throws for any id it cannot find there.
        this(target, target.getWindow().getDecorView());
    }

    public MainBrowserActivity_ViewBinding(final MainBrowserActivity target, View source) {
        this.target = target;

        View view;
        // The description string only goes into the exception message when the view is missing.
        // The toolbar id comes from de.daltalix.lib.R, while the other ids come from
        // de.pelsavia.webapp.mainecho.R.
        view = Utils.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'onToolbarClick'");
        // castView throws if the found view is not an FcmsToolbar.
        target.toolbar = Utils.castView(view, R.id.toolbar, "field 'toolbar'", FcmsToolbar.class);
        view7f07018e = view;
        // The anonymous listener captures the final target, so it keeps the activity reachable
        // until unbind clears it. DebouncingOnClickListener suppresses rapid repeat clicks before
        // doClick runs.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onToolbarClick();
            }
        });
        view = Utils.findRequiredView(source, de.pelsavia.webapp.mainecho.R.id.toolbar_login, "field 'login' and method 'toolbarLoginClicked'");
        target.login = Utils.castView(view, de.pelsavia.webapp.mainecho.R.id.toolbar_login, "field 'login'", AppCompatImageView.class);
        view7f07018f = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toolbarLoginClicked();
            }
        });
        view = Utils.findRequiredView(source, de.pelsavia.webapp.mainecho.R.id.toolbar_logout, "field 'logout' and method 'toolbarLoginClicked'");
        target.logout = Utils.castView(view, de.pelsavia.webapp.mainecho.R.id.toolbar_logout, "field 'logout'", AppCompatImageView.class);
        view7f070192 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toolbarLoginClicked();
            }
        });
        // Bound by type only, with no click handler, so findRequiredViewAsType does lookup and
        // cast in one call.
        target.webView = Utils.findRequiredViewAsType(source, de.pelsavia.webapp.mainecho.R.id.mainWebView, "field 'webView'", MainWebView.class);
        target.pull = Utils.findRequiredViewAsType(source, de.pelsavia.webapp.mainecho.R.id.webView_pull, "field 'pull'", FcmsSwipeRefreshLayout.class);
        view = Utils.findRequiredView(source, de.pelsavia.webapp.mainecho.R.id.offlineButton, "field 'offlineButton' and method 'offlineButtonClicked'");
        target.offlineButton = Utils.castView(view, de.pelsavia.webapp.mainecho.R.id.offlineButton, "field 'offlineButton'", ImageButton.class);
        view7f07012c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Unlike the other handlers, this one receives the clicked view.
                target.offlineButtonClicked(p0);
            }
        });
        // Only a listener is attached here, with no activity field. The active and inactive menu
        // views both route to toolbarMenuClicked.
        view = Utils.findRequiredView(source, de.pelsavia.webapp.mainecho.R.id.toolbar_menu_active, "method 'toolbarMenuClicked'");
        view7f070193 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toolbarMenuClicked();
            }
        });
        view = Utils.findRequiredView(source, de.pelsavia.webapp.mainecho.R.id.toolbar_menu_inactive, "method 'toolbarMenuClicked'");
        view7f070194 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toolbarMenuClicked();
            }
        });
        view = Utils.findRequiredView(source, de.pelsavia.webapp.mainecho.R.id.toolbar_logo, "method 'toolbarLogoClicked'");
        view7f070190 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toolbarLogoClicked();
            }
        });
        view = Utils.findRequiredView(source, de.pelsavia.webapp.mainecho.R.id.toolbar_more, "method 'toolbarMoreClicked'");
        view7f070195 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toolbarMoreClicked();
            }
        });
        view = Utils.findRequiredView(source, de.pelsavia.webapp.mainecho.R.id.toolbar_refresh, "method 'toolbarRefreshClicked'");
        view7f070196 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toolbarRefreshClicked();
            }
        });
        view = Utils.findRequiredView(source, de.pelsavia.webapp.mainecho.R.id.toolbar_search, "method 'toolbarSearchClicked'");
        view7f070198 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toolbarSearchClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // The local copy lets the method null the field first and still clear the activity's
        // fields afterwards.
        MainBrowserActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling the field before any cleanup makes every later unbind call fail the check above.
        this.target = null;

        // Only the six fields the constructor assigned are cleared here; views bound solely for
        // clicks are handled below.
        target.toolbar = null;
        target.login = null;
        target.logout = null;
        target.webView = null;
        target.pull = null;
        target.offlineButton = null;

        // Removing each listener drops the listener's captured reference to the activity from the
        // view.
        view7f07018e.setOnClickListener(null);
        view7f07018e = null;
        view7f07018f.setOnClickListener(null);
        view7f07018f = null;
        view7f070192.setOnClickListener(null);
        view7f070192 = null;
        view7f07012c.setOnClickListener(null);
        view7f07012c = null;
        view7f070193.setOnClickListener(null);
        view7f070193 = null;
        view7f070194.setOnClickListener(null);
        view7f070194 = null;
        view7f070190.setOnClickListener(null);
        view7f070190 = null;
        view7f070195.setOnClickListener(null);
        view7f070195 = null;
        view7f070196.setOnClickListener(null);
        view7f070196 = null;
        view7f070198.setOnClickListener(null);
        view7f070198 = null;
    }
}
