package de.pelsavia.framework.module.navigation.view.general;

import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.menu.MenuType;

import java.util.List;

/**
 * Darstellung der Menüs. Jeder {@link MenuType} steht für genau ein Menü.
 */
public interface IMenuView {
    /** Übernimmt die gebauten Menüs und erzeugt ihre Views. */
    void injectMenuValues(List<FcmsMenu> menus);

    /** Sperrt das Seitenmenü, es lässt sich dann nicht mehr öffnen. */
    void setDrawerLockMode();

    boolean isShown(MenuType type);

    void open(MenuType type);

    void close(MenuType type);

    void toogle(MenuType type);

    /** Das Menü des Typs oder {@code null}. */
    FcmsMenu getMenuByType(MenuType type);

    /** Hebt den Eintrag hervor, der zur aktuell geladenen Seite gehört. */
    void hightlight(MenuType type);

    /** Setzt den Zähler der "Meine Themen"-Einträge des Menüs. */
    void adjustCustomerType(MenuType type, int count);
}
