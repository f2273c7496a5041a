/*
 * A single menu row. It keeps the entry's data from configuration (icons, title, id, tracking
 * pixels and action) and the views it builds. inflateLayout has to run before getRoot and
 * getIconView return anything, and before a click can reach the entry. On a click, the entry is
 * taken from the clicked view's tag and passed to the presenter's triggerAction together with its
 * action value. Subclasses can reach more views through onLayoutInflated.
 */
package de.pelsavia.framework.module.navigation.view.listentry;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.webapp.mainecho.R;

/**
 * Ein Eintrag eines Menüs mit Titel, Icons, Tracking-Pixeln und Aktion. Ein Klick auf die Zeile
 * holt den Eintrag aus dem Tag der Zeile (gesetzt vom MenuAdapter) und lässt den Presenter die
 * Aktion ausführen.
 */
public class BaseListEntry implements View.OnClickListener {
    /**
     * Receives every click of this row through triggerAction.
     */
    private final IPresenter presenter;
    private MenuType type;
    /**
     * Used only in toString.
     */
    private int position;
    private String iconUrl;
    private String iconUrlActive;
    private String title;
    private String id;
    private String pixel;
    private String gaPixel;
    private ListEntryAction action;
    /**
     * Both views stay null until inflateLayout has run. Until then, hightlight in the menu view
     * skips this entry.
     */
    private View root;
    private ImageView iconView;

    public BaseListEntry(IPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Erzeugt die Zeile aus dem Layout, merkt sich Wurzel und Icon und meldet Klicks an.
     */
    public View inflateLayout(Context context, int layoutRes) {
        // Inflated without a parent, so the layout parameters of the XML root are dropped and the
        // caller must supply new ones.
        root = LayoutInflater.from(context).inflate(layoutRes, null, false);
        // Null if the layout has no view with the list_entry_icon id.
        iconView = root.findViewById(R.id.list_entry_icon);
        root.setOnClickListener(this);
        // Called last, so subclasses find the root, the icon and the click listener already set.
        onLayoutInflated(root);
        return root;
    }

    /** Für Unterklassen, die weitere Views der Zeile brauchen. */
    protected void onLayoutInflated(View root) {
    }

    @Override
    public void onClick(View view) {
        // Reads the entry from the tag, not from this object. A view without a tag, or an entry
        // without an action, ignores the click.
        BaseListEntry entry = (BaseListEntry) view.getTag();
        if (entry == null || entry.getAction() == null) {
            return;
        }
        // The presenter gets both the entry and its action value.
        presenter.triggerAction(entry, entry.getAction().getValue());
    }

    public boolean hasPixel() {
        return isSet(pixel);
    }

    public boolean hasGaPixel() {
        return isSet(gaPixel);
    }

    private boolean isSet(String value) {
        // Null, empty, or "null" in any letter case all count as not set.
        return value != null && !value.isEmpty() && !"null".equalsIgnoreCase(value);
    }

    public View getRoot() {
        return root;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public MenuType getType() {
        return type;
    }

    public void setType(MenuType type) {
        this.type = type;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrlActive() {
        return iconUrlActive;
    }

    public void setIconUrlActive(String iconUrlActive) {
        this.iconUrlActive = iconUrlActive;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPixel() {
        return pixel;
    }

    public void setPixel(String pixel) {
        this.pixel = pixel;
    }

    public String getGaPixel() {
        return gaPixel;
    }

    public void setGaPixel(String gaPixel) {
        this.gaPixel = gaPixel;
    }

    public ListEntryAction getAction() {
        return action;
    }

    public void setAction(ListEntryAction action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + type + ", " + position + ", " + title + ", " + action + ")";
    }
}
