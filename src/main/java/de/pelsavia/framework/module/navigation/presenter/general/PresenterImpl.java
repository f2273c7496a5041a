/*
 * Base presenter that owns a menu view and builds its menus from configuration properties. The
 * property keys become menu names and their values become menu types, and NavigationValueBuilder
 * pairs the two. Numbered entries are then collected for each pair, and the resulting FcmsMenu
 * list is handed to the view. Visibility and event calls are passed on to the same view.
 */
package de.pelsavia.framework.module.navigation.presenter.general;

import com.annimon.stream.Stream;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.menu.MenuLocation;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.utils.NavigationValueBuilder;
import de.pelsavia.framework.module.navigation.view.general.IMenuView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class PresenterImpl implements IPresenter {
    private IMenuView menu;

    public PresenterImpl(IMenuView menu) {
        this.menu = menu;
    }

    @Override
    public void buildMenus(String[] properties, MenuLocation location) {
        if (properties == null) {
            return;
        }

        try {
            FcmsProperties fcmsProperties = FcmsProperties.getInstance();
            String mainBrowserMenuSidewaysId = fcmsProperties.getString("navigation.mainBrowserMenuSideways.id");
            String triggerHtmlNavigation = fcmsProperties.getString("navigation.triggerHtmlNavigation");

            // The drawer is locked when the sideways menu id is the text "null", or when the
            // HTML-navigation trigger is anything other than "null", a Java null included.
            if("null".equalsIgnoreCase(mainBrowserMenuSidewaysId) || !"null".equalsIgnoreCase(triggerHtmlNavigation)) {
                menu.setDrawerLockMode();
            }

            // Keys are resolved to their values, which are menu type names. The menu names are
            // taken from the keys themselves.
            String[] parsedProperties = new String[properties.length];

            for (int i = 0; i < properties.length; i++) {
                parsedProperties[i] = fcmsProperties.getString(properties[i]);
            }

            List<FcmsMenu> fcmsMenus = new ArrayList<>();

            NavigationValueBuilder builder = new NavigationValueBuilder();
            List<String> names = builder.getMenuNames(properties);
            List<MenuType> types = builder.getTypes(parsedProperties);

            // The map is keyed by menu name, so a repeated name keeps only one type. HashMap
            // iteration order decides the order of fcmsMenus.
            Map<String, MenuType> map = builder.unionNameAndType(names, types);

            Stream.of(map)
                    .forEach(menuNameTypeEntry -> {
                        Map<Integer, Object> menuEntries = new HashMap<>();

                        // Items are numbered from 1 and read until build returns null. If items 1,
                        // 2 and 4 are configured, only 1 and 2 are added.
                        int i = 1;
                        while (putIfPresent(menuEntries, i, builder.build(i, menuNameTypeEntry.getKey(), menuNameTypeEntry.getValue(), this))) {
                            i++;
                        }

                        fcmsMenus.add(new FcmsMenu(menuNameTypeEntry.getValue(), menuEntries, this.menu, location));
                    });

            menu.injectMenuValues(fcmsMenus);

        } catch (Exception exception) {
            // If an exception occurs before injectMenuValues, the view receives no menus and the
            // failure is only logged.
            Logger.getLogger(this).error(exception);
        }
    }


    /**
     * Returning false for a missing entry is what ends the numbering loop in buildMenus. putValue
     * always reports true.
     */
    private boolean putIfPresent(Map<Integer, Object> menuEntries, int i, Object entry) {
        if (entry == null) {
            return (false);
        }
        return putValue(menuEntries, i, entry);
    }

    private boolean putValue(Map<Integer, Object> menuEntries, int i, Object entry) {
        menuEntries.put(i, entry);
        return (true);
    }

    @Override
    public boolean isOnline() {
        return GlobalState.getInstance().isOnline();
    }

    protected IMenuView getMenu() {
        return menu;
    }

    @Override
    public boolean isShown(MenuType type) {
        return menu.isShown(type);
    }

    @Override
    public void triggerMenuEvent(IEventDistributor.Event event) {
        // OverflowTriggered toggles the overflow menu. ContentLoaded highlights the bottom menu
        // only if one exists. Any other event is ignored.
        if (IEventDistributor.Event.OverflowTriggered == event) {
            menu.toogle(MenuType.overflow);
        } else if (IEventDistributor.Event.ContentLoaded == event && this.menu.getMenuByType(MenuType.menuBottom) != null) {
            menu.hightlight(MenuType.menuBottom);
        }
    }

    @Override
    public void hide(MenuType menuType) {
        // Closes only a shown menu, so hiding an already hidden menu does nothing.
        if (getMenu().isShown(menuType)) {
            getMenu().close(menuType);
        }
    }

    @Override
    public void open(MenuType menuType) {
        getMenu().open(menuType);
    }

    @Override
    public void toogle(MenuType menuType) {
        getMenu().toogle(menuType);
    }



}
