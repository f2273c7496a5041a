/*
 * Turns configuration strings into the menu model. It reads menu names from key segments and menu
 * types from property values, then pairs names with types by position. Each numbered item under
 * "navigation.<menu>.items.<n>" becomes a list entry. PresenterImpl calls getMenuNames, getTypes
 * and unionNameAndType, then build with n = 1, 2, … until build returns null.
 */
package de.pelsavia.framework.module.navigation.utils;

import com.annimon.stream.Stream;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.navigation.menu.MenuActionType;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.ListEntryAction;
import de.pelsavia.framework.module.navigation.view.listentry.ProgressListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.SwitchListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.TaggedCounterListEntry;
import de.pelsavia.framework.utility.device.Density;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationValueBuilder {

    /**
     * Null and empty strings are skipped, while unknown names add null. ["menuBottom", "", "x"]
     * gives [menuBottom, null], which is shorter than the names list, so unionNameAndType then
     * returns an empty map.
     */
    public List<MenuType> getTypes(String[] menuTypes) {
        List<MenuType> types = new ArrayList<>();

        if (menuTypes != null && menuTypes.length > 0) {
            Stream.of(menuTypes).forEach(type -> {
                if (type != null && !type.isEmpty()) {
                    types.add(getMenuType(type));
                }
            });
        }

        return types;
    }

    /**
     * Matching is exact and case-sensitive. A missing value defaults to the sideways menu, and an
     * unknown name gives null.
     */
    public MenuType getMenuType(String value) {
        if (value == null || value.isEmpty() || MenuType.menuSideways.name().equals(value)) {
            return MenuType.menuSideways;
        }

        if (MenuType.menuBottom.name().equals(value)) {
            return MenuType.menuBottom;
        }

        if (MenuType.overflow.name().equals(value)) {
            return MenuType.overflow;
        }

        return null;
    }

    /**
     * Exact, case-sensitive match. Any other text gives null, which triggerAction treats as a URL
     * load because null is not NativeView.
     */
    public MenuActionType getMenuActionType(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        if (MenuActionType.WebView.name().equals(value)) {
            return MenuActionType.WebView;
        } else if (MenuActionType.NativeView.name().equals(value)) {
            return MenuActionType.NativeView;
        } else if (MenuActionType.WebViewJavascript.name().equals(value)) {
            return MenuActionType.WebViewJavascript;
        } else {
            return null;
        }
    }

    /**
     * Returns null when the item's type property is absent, empty or the text "null". That null is
     * the stop signal for the numbering loop in buildMenus.
     */
    public Object build(int counter, String menuName, MenuType menuType, IPresenter presenter) {
        if (menuName == null) {
            return null;
        }

        FcmsProperties fcmsProperties = FcmsProperties.getInstance();

        String typeString = fcmsProperties.getString("navigation." + menuName + ".items." + counter + ".type");

        BaseListEntry baseListEntry = null;

        if (typeString == null || "null".equalsIgnoreCase(typeString) || typeString.isEmpty()) {
            return null;
        }

        // Type names are compared without regard to case. An unrecognised name keeps this plain
        // BaseListEntry rather than ending the menu.
        baseListEntry = new BaseListEntry(presenter);

        if ("BaseListEntry".equalsIgnoreCase(typeString)) {
            baseListEntry = new BaseListEntry(presenter);
        } else if ("ProgressListEntry".equalsIgnoreCase(typeString)) {
            baseListEntry = new ProgressListEntry(presenter);
        } else if ("SwitchListEntry".equalsIgnoreCase(typeString)) {
            baseListEntry = new SwitchListEntry(presenter);
        } else if ("TaggedCounterListEntry".equalsIgnoreCase(typeString)) {
            baseListEntry = new TaggedCounterListEntry(presenter);
        }

        setBaseListEntryValues(fcmsProperties, baseListEntry, menuName, menuType, counter);

        return baseListEntry;
    }

    /**
     * Every value is read under "navigation.<menu>.items.<counter>". For menu "main" and counter 2
     * the title key is "navigation.main.items.2.title". Icon keys also include the device density,
     * with "normal" and "highlight" variants.
     */
    private void setBaseListEntryValues(FcmsProperties fcmsProperties, BaseListEntry baseListEntry, String menuName, MenuType menuType, int counter) {
        baseListEntry.setType(menuType);
        baseListEntry.setPosition(counter);
        baseListEntry.setIconUrl(fcmsProperties.getString("navigation." + menuName + ".items." + counter + ".icons." + Density.getInstance().getDensityOfDevice() + ".normal"));
        baseListEntry.setIconUrlActive(fcmsProperties.getString("navigation." + menuName + ".items." + counter + ".icons." + Density.getInstance().getDensityOfDevice() + ".highlight"));
        baseListEntry.setTitle(fcmsProperties.getString("navigation." + menuName + ".items." + counter + ".title"));
        baseListEntry.setId(fcmsProperties.getString("navigation." + menuName + ".items." + counter + ".id"));
        baseListEntry.setPixel(fcmsProperties.getString("navigation." + menuName + ".items." + counter + ".pixel"));
        baseListEntry.setGaPixel(fcmsProperties.getString("navigation." + menuName + ".items." + counter + ".gaPixel"));

        MenuActionType actionType = getMenuActionType(fcmsProperties.getString("navigation." + menuName + ".items." + counter + ".action.type"));
        ListEntryAction action = new ListEntryAction(actionType, fcmsProperties.getString("navigation." + menuName + ".items." + counter + ".action.value"));
        baseListEntry.setAction(action);
    }

    /**
     * Null keys are filtered out, so the result can be shorter than the input and no longer line
     * up by index with getTypes.
     */
    public List<String> getMenuNames(String[] originPropertyNames) {
        List<String> menuNames = new ArrayList<>();

        if (originPropertyNames == null) {
            return menuNames;
        }

        try {
            Stream.of(originPropertyNames)
                    .filter(name -> name != null)
                    .forEach(name -> menuNames.add(parseStringName(name)));
        } catch (Exception exception) {
            Logger.getLogger(this).error(exception);
        }

        return menuNames;
    }

    /**
     * Takes the second dot-separated segment: "navigation.main.type" gives "main". A key without a
     * dot makes split[1] throw, which is logged, and "" is returned.
     */
    private String parseStringName(String propertyName) {
        try {
            String[] split = propertyName.split("\\.");
            return split[1];
        } catch (Exception exception) {
            Logger.getLogger(this).error(exception);
        }

        return "";
    }

    /**
     * Names and types are paired by index only when both lists have the same size; otherwise the
     * map is empty. Pairs with a null on either side are skipped, and a repeated name keeps the
     * type from its last position.
     */
    public Map<String, MenuType> unionNameAndType(List<String> names, List<MenuType> types) {
        Map<String, MenuType> mapper = new HashMap<>();

        if (names == null || types == null) {
            return mapper;
        }

        try {
            if (names.size() == types.size()) {
                for (int i = 0; i < names.size(); i++) {
                    if (names.get(i) == null || types.get(i) == null) {
                        continue;
                    }

                    mapper.put(names.get(i), types.get(i));
                }
            }
        } catch (Exception exception) {
            Logger.getLogger(this).error(exception);
        }

        return mapper;
    }



}
