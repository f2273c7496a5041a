package de.pelsavia.framework.module.navigation.presenter.browser;

import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.presenter.general.PresenterImpl;
import de.pelsavia.framework.module.navigation.view.general.IMenuView;

import java.util.List;

/**
 * Vertrag der Menüs des Hauptbrowsers: aktuelle URL, Scrollen und der "Meine Themen"-Zähler.
 */
public abstract class MainBrowserMenuPresenter extends PresenterImpl {

    public MainBrowserMenuPresenter(IMenuView menu) {
        super(menu);
    }

    /** Die URL, die der Hauptbrowser gerade anzeigt. */
    public abstract String getCurrentBrowserUrl();

    /** Wird beim Scrollen des Hauptbrowsers aufgerufen. */
    public abstract void onScrollChanged(int x, int y);

    /** Holt einmal den Zähler der Kundenthemen und setzt ihn in der Bottom-Navi. */
    public abstract void adjustCostumerType(List<FcmsMenu> menues);

    /** Startet die regelmäßige Aktualisierung des Zählers. */
    public abstract void startCustomerTopicRefresher(List<FcmsMenu> menues);

    /** Beendet die regelmäßige Aktualisierung des Zählers. */
    public abstract void stopCustomerTopicRefresher();
}
