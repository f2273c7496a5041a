/*
 * Builds the main browser's menu views inside the given frame, one panel for each menu type that
 * is present, and shows or hides them. injectMenuValues rebuilds every panel from scratch. open,
 * close and toogle only switch visibility, and the scrim behind the side menu is kept in step with
 * it. hightlight compares each entry's WebView action with the presenter's current URL by path
 * only and loads the matching active or normal icon. adjustCustomerType pushes a count to the
 * counter entries.
 */
package de.pelsavia.framework.module.navigation.view.browser;

import android.content.Context;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.menu.MenuActionType;
import de.pelsavia.framework.module.navigation.menu.MenuAdapter;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.browser.MainBrowserMenuPresenterImpl;
import de.pelsavia.framework.module.navigation.view.general.IMenuView;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.TaggedCounterListEntry;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.ImageDownloader;
import de.pelsavia.webapp.mainecho.R;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Die Menüs des Hauptbrowsers innerhalb des übergebenen Rahmens: das Seitenmenü als Schublade von
 * links (mit abgedunkeltem Hintergrund), die Bottom-Navi am unteren Rand und das Overflow-Menü
 * oben rechts. Jedes {@link FcmsMenu} bekommt seinen eigenen {@link MenuAdapter}.
 */
public class MainBrowserMenuViewImpl implements IMenuView {
    /**
     * Added to the frame in the constructor. Every panel and the scrim live inside it.
     */
    private final FrameLayout container;
    /**
     * Shown only while the side menu is open. It is added to the container again on every
     * injectMenuValues call.
     */
    private final View scrim;
    /**
     * Holds only the types that had a menu in the last injection. A missing key turns open, close
     * and isShown into no-ops or false.
     */
    private final Map<MenuType, ViewGroup> panels = new EnumMap<>(MenuType.class);
    private List<FcmsMenu> menuList = new ArrayList<>();
    /**
     * Null until setPresenter is called. Until then hightlight does nothing.
     */
    private MainBrowserMenuPresenterImpl presenter;
    /**
     * Set to true by setDrawerLockMode and never reset in this class.
     */
    private boolean drawerLocked;

    /**
     * The scrim is created here but added to the container only by injectMenuValues, which places
     * it between the panels.
     */
    public MainBrowserMenuViewImpl(ViewGroup frame) {
        Context context = frame.getContext();
        container = new FrameLayout(context);
        frame.addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        scrim = new View(context);
        scrim.setId(R.id.menu_scrim);
        scrim.setBackgroundColor(ContextCompat.getColor(context, R.color.menu_scrim));
        scrim.setVisibility(View.GONE);
        // Tapping the darkened area closes the side menu, and with it the scrim.
        scrim.setOnClickListener(v -> close(MenuType.menuSideways));
    }

    public void setPresenter(MainBrowserMenuPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public List<FcmsMenu> getMenuList() {
        return menuList;
    }

    @Override
    public void injectMenuValues(List<FcmsMenu> menus) {
        Logger.getLogger(this).debug("injectMenuValues ( " + menus + " )");
        menuList = menus;
        // Clearing first means a second injection replaces the old panels instead of stacking new
        // ones on top of them.
        panels.clear();
        container.removeAllViews();

        // Reihenfolge = Z-Ordnung: Bottom-Navi, Abdunklung, Seitenmenü, Overflow.
        addPanel(menus, MenuType.menuBottom);
        container.addView(scrim, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addPanel(menus, MenuType.menuSideways);
        addPanel(menus, MenuType.overflow);
    }

    /**
     * If the list has no menu of this type, no panel is created and the type stays absent from
     * panels.
     */
    private void addPanel(List<FcmsMenu> menus, MenuType type) {
        FcmsMenu menu = findMenu(menus, type);
        if (menu == null) {
            return;
        }

        Context context = container.getContext();
        boolean bottom = type == MenuType.menuBottom;

        LinearLayout list = new LinearLayout(context);
        list.setOrientation(bottom ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        MenuAdapter adapter = new MenuAdapter(menu);
        // Rows are built through the adapter with no view to reuse. A null row is skipped.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row != null) {
                // In the bottom bar each row gets width 0 and weight 1, so the items share the
                // width equally, for example a quarter each with four items. The other menus stack
                // their rows vertically at full width.
                list.addView(row, bottom
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        ViewGroup panel;
        FrameLayout.LayoutParams params;
        // The bottom bar has a fixed height from a dimension and is always visible. The other
        // panels start hidden.
        if (bottom) {
            panel = list;
            panel.setId(R.id.menu_bottom);
            panel.setBackgroundColor(ContextCompat.getColor(context, R.color.menu_bottom_background));
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.menu_bottom_height), Gravity.BOTTOM);
        } else {
            // A ScrollView takes only one child, so the whole row list goes in as that child and
            // long menus can scroll.
            panel = new ScrollView(context);
            panel.addView(list);
            panel.setBackgroundColor(ContextCompat.getColor(context, R.color.menu_background));
            panel.setVisibility(View.GONE);
            if (type == MenuType.menuSideways) {
                panel.setId(R.id.menu_sideways);
                // The side menu has a fixed width, fills the height and sits on the start edge.
                params = new FrameLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.menu_sideways_width),
                        ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START);
            } else {
                panel.setId(R.id.menu_overflow);
                // The overflow menu is raised with elevation, sits at the top end edge and is only
                // as tall as its rows.
                panel.setElevation(context.getResources().getDimension(R.dimen.menu_overflow_elevation));
                params = new FrameLayout.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.menu_overflow_width),
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);
            }
        }

        container.addView(panel, params);
        panels.put(type, panel);
    }

    /**
     * Returns the first menu of the type, so later menus of the same type are ignored. A null list
     * gives null.
     */
    private FcmsMenu findMenu(List<FcmsMenu> menus, MenuType type) {
        if (menus == null) {
            return null;
        }
        for (FcmsMenu menu : menus) {
            if (menu.getType() == type) {
                return menu;
            }
        }
        return null;
    }

    @Override
    public void setDrawerLockMode() {
        // Closes the side menu if it is open, and from now on open refuses to show it.
        drawerLocked = true;
        close(MenuType.menuSideways);
    }

    @Override
    public boolean isShown(MenuType type) {
        // False both for a hidden panel and for a type that has no panel.
        ViewGroup panel = panels.get(type);
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    @Override
    public void open(MenuType type) {
        ViewGroup panel = panels.get(type);
        if (panel == null || (type == MenuType.menuSideways && drawerLocked)) {
            return;
        }
        // Only the side menu brings the scrim. Opening the overflow menu leaves the other panels
        // as they are.
        if (type == MenuType.menuSideways) {
            scrim.setVisibility(View.VISIBLE);
        }
        panel.setVisibility(View.VISIBLE);
    }

    @Override
    public void close(MenuType type) {
        ViewGroup panel = panels.get(type);
        if (panel == null) {
            return;
        }
        if (type == MenuType.menuSideways) {
            scrim.setVisibility(View.GONE);
        }
        panel.setVisibility(View.GONE);
    }

    @Override
    public void toogle(MenuType type) {
        // Decides by the current visibility, so opening a locked side menu through here also does
        // nothing.
        if (isShown(type)) {
            close(type);
        } else {
            open(type);
        }
    }

    @Override
    public FcmsMenu getMenuByType(MenuType type) {
        // Searches the menus of the last injection and returns null if there is none of this type.
        return findMenu(menuList, type);
    }

    /**
     * Der Eintrag, dessen URL zur geladenen Seite passt, bekommt sein aktives Icon, alle anderen
     * das normale.
     */
    @Override
    public void hightlight(MenuType type) {
        FcmsMenu menu = getMenuByType(type);
        if (menu == null || presenter == null) {
            return;
        }

        String currentUrl = presenter.getCurrentBrowserUrl();
        ImageDownloader downloader = new ImageDownloader();
        // Every list entry value is cast to BaseListEntry, so the entries must be of that type.
        for (Object object : menu.getListEntries().values()) {
            BaseListEntry entry = (BaseListEntry) object;
            // Entries whose row was never built have no view to mark, so they are skipped.
            if (entry.getRoot() == null) {
                continue;
            }
            boolean active = isCurrentPage(entry, currentUrl);
            // The selected state is set before the icon check, so entries without an icon are
            // still marked.
            entry.getRoot().setSelected(active);
            String icon = active ? entry.getIconUrlActive() : entry.getIconUrl();
            // The string "null" counts as no icon, just like a real null.
            if (icon == null || "null".equals(icon)) {
                continue;
            }
            // Icon paths are made absolute with the base HTTPS URL before they are loaded into the
            // entry's icon view.
            downloader.load(entry.getRoot().getContext(), BaseClass.getInstance().buildBaseUrlHttps(icon), entry.getIconView(), null);
        }
    }

    private boolean isCurrentPage(BaseListEntry entry, String url) {
        // Only entries with a WebView action and a value can match. A null current URL matches
        // nothing.
        if (url == null || entry.getAction() == null || entry.getAction().getType() != MenuActionType.WebView
                || entry.getAction().getValue() == null) {
            return false;
        }
        return path(entry.getAction().getValue()).equals(path(url));
    }

    private String path(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            return "/";
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path.isEmpty() ? "/" : path;
    }

    @Override
    public void adjustCustomerType(MenuType type, int count) {
        FcmsMenu menu = getMenuByType(type);
        if (menu == null) {
            return;
        }
        for (Object entry : menu.getListEntries().values()) {
            if (entry instanceof TaggedCounterListEntry) {
                ((TaggedCounterListEntry) entry).setCounter(count);
            }
        }
    }

    /** Nach dem Drehen sind Seitenmenü und Overflow geschlossen. */
    public void onOrientationChange() {
        // Closing the side menu here also hides the scrim.
        close(MenuType.menuSideways);
        close(MenuType.overflow);
    }
}
