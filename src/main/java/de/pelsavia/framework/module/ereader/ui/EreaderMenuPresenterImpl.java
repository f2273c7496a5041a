/*
 * Presents the e-reader's menus and dispatches each tapped entry by its action type. Native-view
 * actions go to NativeViewHandler with the reader as their target. All other entries start a new
 * activity from the reader's context with the entry's url as the "url" extra and start code 2000,
 * then close the menu of that entry's type. In both branches, an entry that has a pixel also logs
 * a tracking event.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.app.Activity;
import android.content.Context;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.navigation.menu.MenuActionType;
import de.pelsavia.framework.module.navigation.presenter.general.PresenterImpl;
import de.pelsavia.framework.module.navigation.utils.NativeViewHandler;
import de.pelsavia.framework.module.navigation.view.general.IMenuView;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.framework.module.tracking.core.BaseTracker;
import de.pelsavia.framework.module.tracking.core.TrackerManager;
import de.pelsavia.framework.utility.ResultCode;

import java.util.HashMap;
import java.util.Map;

/**
 * Presenter der Menüs im E-Reader. Native Aktionen gehen mit dem E-Reader als Ziel an den
 * NativeViewHandler, Web-Einträge öffnen ihre Url im Hauptbrowser.
 */
public class EreaderMenuPresenterImpl extends PresenterImpl {
    /** Die Menüs des E-Readers (Property-Schlüssel mit ihrem MenuType als Wert). */
    public static final String[] MENU_PROPERTIES = {"navigation.ereaderMenuSideways.id"};

    private final Ereader ereader;

    /**
     * The reader supplies both the target for native actions and the context for starting
     * activities.
     */
    public EreaderMenuPresenterImpl(Ereader ereader, IMenuView menu) {
        super(menu);
        this.ereader = ereader;
    }

    @Override
    public void triggerAction(BaseListEntry entry, String url) {
        if (entry.getAction().getType() == MenuActionType.NativeView) {
            new NativeViewHandler().handle(entry, this, ereader, url);
        } else {
            // The reader's context is cast to Activity for ResultCode, so the reader must sit
            // inside an Activity or the cast throws.
            Context context = ereader.getContext();
            Map<String, String> extras = new HashMap<>();
            extras.put("url", url);
            BaseActivity.startActivity(context, ResultCode.getInstance().getResultCode((Activity) context), 2000, extras);
            getMenu().close(entry.getType());
        }

        // The pixel is logged after either branch, so native and web entries are tracked alike.
        if (entry.hasPixel()) {
            TrackerManager.logNativeEvent(BaseTracker.NativeEvent.MenuViewAppeared, entry.getPixel(), null);
        }
    }
}
