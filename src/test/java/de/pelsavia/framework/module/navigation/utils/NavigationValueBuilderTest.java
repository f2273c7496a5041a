/*
 * Builds menus from FcmsProperties keys through the presenter and view, then checks what the view
 * received. Items are read by number from 1 upward until the first missing number, and each item's
 * type name picks its list-entry class. The properties set here are not removed afterwards.
 */
package de.pelsavia.framework.module.navigation.utils;

import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.menu.MenuActionType;
import de.pelsavia.framework.module.navigation.menu.MenuLocation;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.browser.MainBrowserMenuPresenterImpl;
import de.pelsavia.framework.module.navigation.view.browser.MainBrowserMenuViewImpl;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.ProgressListEntry;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class NavigationValueBuilderTest {

    @Test
    public void numberingStopsAtFirstGapAndTypesGoByName() {
        FcmsProperties p = FcmsProperties.getInstance();
        p.setProperty("navigation.t.id", "overflow");
        p.setProperty("navigation.u.id", "Overflow");
        p.setProperty("navigation.t.items.1.type", "progresslistentry");
        p.setProperty("navigation.t.items.1.action.type", "webView");
        p.setProperty("navigation.t.items.2.type", "Unbekannt");
        p.setProperty("navigation.t.items.2.action.type", "NativeView");
        p.setProperty("navigation.t.items.4.type", "BaseListEntry");
        MainBrowserMenuViewImpl view = new MainBrowserMenuViewImpl(new FrameLayout(RuntimeEnvironment.getApplication()));
        // Two menu keys are given; the one whose id is Overflow, differing only in case, yields no
        // menu.
        new MainBrowserMenuPresenterImpl(null, view).buildMenus(new String[]{"navigation.t.id", "navigation.u.id"}, MenuLocation.MAINBRROWSER);

        List<FcmsMenu> menus = view.getMenuList();
        assertEquals(1, menus.size());
        assertEquals(MenuType.overflow, menus.get(0).getType());
        Map<Integer, Object> entries = menus.get(0).getListEntries();
        // Item 3 is missing, so item 4 is never read.
        assertEquals(2, entries.size());
        // The lower-case type name still gives ProgressListEntry, but the action type webView
        // gives none.
        assertEquals(ProgressListEntry.class, entries.get(1).getClass());
        assertNull(((BaseListEntry) entries.get(1)).getAction().getType());
        // An unknown type name falls back to BaseListEntry, while NativeView matches its action
        // type.
        assertEquals(BaseListEntry.class, entries.get(2).getClass());
        assertEquals(MenuActionType.NativeView, ((BaseListEntry) entries.get(2)).getAction().getType());
    }
}
