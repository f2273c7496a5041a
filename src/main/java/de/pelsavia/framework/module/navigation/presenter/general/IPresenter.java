/*
 * Contract for the navigation presenters: building menus from configuration keys, reporting online
 * state and menu visibility, opening, closing or toggling menus by type, and running a list
 * entry's action with its URL or value.
 */
package de.pelsavia.framework.module.navigation.presenter.general;

import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.module.navigation.menu.MenuLocation;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;

public interface IPresenter {
    void buildMenus(String[] properties, MenuLocation location);
    boolean isOnline();
    boolean isShown(MenuType type);
    void triggerMenuEvent(IEventDistributor.Event event);
    void hide(MenuType menuType);
    void open(MenuType menuType);
    void toogle(MenuType menuType);

    void triggerAction(BaseListEntry entry, String url);
}
