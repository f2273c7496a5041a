package de.pelsavia.framework.module.navigation.menu;

import com.annimon.stream.Stream;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.navigation.view.general.IMenuView;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * Ein Menü das auf diverse Weisen dargestellt werden kann.
 */
public class FcmsMenu {
    /**
     * The entries map is taken as given, not copied, so changes made by the caller show up in this
     * menu.
     */
    private final MenuLocation location;
    private MenuType type;
    private Map<Integer, Object> listEntries = new HashMap<>();
    private IMenuView menu;

    public FcmsMenu(MenuType type, Map<Integer, Object> listEntries, IMenuView menu, MenuLocation location) {
        this.type = type;
        this.listEntries = listEntries;
        this.menu = menu;
        this.location = location;
    }

    public MenuType getType() {
        return type;
    }

    public Map<Integer, Object> getListEntries() {
        return listEntries;
    }

    public void close() {
        menu.close(type);
    }

    /**
     * Prüft ob ein Menü eine Instanz der gegebenen {@code Class}
     * und mit der Id der sie gegeben wurde enthält.
     *
     * @param clazz Class die geprüft werden soll.
     * @param id    Id nach der gesucht wird.
     * @return {@code true} wenn das Objekt vorhanden ist.
     */
    public boolean contains(Class clazz, String id) {
        boolean result = false;

        // Null class or id gives false without searching.
        if(clazz != null && id != null) {
            try {
                // Any exception while matching, for example a null value in the map or a class
                // that is not a BaseListEntry, is logged and counts as no match.
                result = Stream.of(listEntries)
                        .filter(entry -> isEntryEqualsWithClassAndType(entry.getValue(), clazz, id))
                        .count() > 0;
            } catch (Exception e) {
                Logger.getLogger(FcmsMenu.class).error(e);
                result = false;
            }
        }

        return result;
    }

    /**
     * Holt den gegeben {@code Class} + {@code id} die in der Liste passt.
     * Wenn nicht vorhanden wird {@code NULL} zurückgegeben.
     *
     * @param clazz Klasse die geholt werden sollen.
     * @param id    id der Klasse.
     * @return Klasse die gesucht wurde.
     */
    public Object get(Class clazz, String id) {
        Object foundObject = null;

        if(clazz != null && id != null) {
            try {
                // Returns the first match; HashMap iteration order is unspecified, so with several
                // matching entries which one comes back is not fixed.
                Map.Entry entry = Stream.of(listEntries)
                        .filter(entry1 -> isEntryEqualsWithClassAndType(entry1.getValue(), clazz, id))
                        .findFirst()
                        .orElse(null);

                if (entry != null) {
                    foundObject = entry.getValue();
                }
            } catch (Exception e) {
                Logger.getLogger(FcmsMenu.class).error(e);
                foundObject = null;
            }
        }

        return foundObject;
    }

    private boolean isEntryEqualsWithClassAndType(Object object, Class clazz, String id) {
        // The class must match exactly, so subclasses do not match. The cast runs only after the
        // class check, and the id is compared ignoring case.
        return object.getClass() == clazz && id.equalsIgnoreCase(((BaseListEntry) object).getId());
    }

    public MenuLocation getLocation() {
        return location;
    }
}
