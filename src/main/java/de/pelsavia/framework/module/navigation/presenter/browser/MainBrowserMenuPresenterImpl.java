/*
 * Runs the main browser's menus. A selected list entry either loads its URL in the browser or goes
 * to NativeViewHandler, then closes its menu and logs its tracking pixel and a Firebase
 * SELECT_CONTENT event. It also keeps the bottom menu's customer-topic counter current, once
 * through a web-service call and continuously through a refresher object. At most one refresher is
 * held at a time, and it must be stopped before it is replaced. The menu view itself is reached
 * through the inherited getMenu().
 */
package de.pelsavia.framework.module.navigation.presenter.browser;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.customertopic.CustomerTopic;
import de.pelsavia.framework.module.customertopic.CustomerTopicRefresher;
import de.pelsavia.framework.module.customertopic.CustomerTopicWebService;
import de.pelsavia.framework.module.navigation.menu.FcmsMenu;
import de.pelsavia.framework.module.navigation.menu.MenuActionType;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.utils.NativeViewHandler;
import de.pelsavia.framework.module.navigation.view.browser.IMainBrowserView;
import de.pelsavia.framework.module.navigation.view.browser.MainBrowserMenuViewImpl;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.framework.module.tracking.core.BaseTracker;
import de.pelsavia.framework.module.tracking.core.TrackerManager;

import java.util.List;

public class MainBrowserMenuPresenterImpl extends MainBrowserMenuPresenter {
    /**
     * Receives URL loads from triggerAction, supplies the current URL for sharing, and is passed
     * to NativeViewHandler as its target.
     */
    private IMainBrowserView browser;
    /**
     * Null whenever no refresher is running, and reset to null by stopCustomerTopicRefresher.
     */
    private CustomerTopicRefresher customerTopicRefresher;

    public MainBrowserMenuPresenterImpl(IMainBrowserView browser, MainBrowserMenuViewImpl menu) {
        super(menu);
        this.browser = browser;
    }

    @Override
    public String getCurrentBrowserUrl() {
        return browser.getUrl();
    }

    @Override
    public void onScrollChanged(int x, int y) {
        hide(MenuType.overflow);
    }

    @Override
    public void triggerAction(BaseListEntry entry, String url) {
        // Every action type except NativeView, including a null type from an unrecognised
        // configuration, loads the URL directly.
        if (entry.getAction().getType() != MenuActionType.NativeView) {
            browser.loadUrl(url);
        } else {
            new NativeViewHandler().handle(entry, this, browser, url);
        }

        // A bottom-menu tap leaves the bottom bar open and only closes the overflow menu; entries
        // of other menus close their own menu.
        if (entry.getType() ==  MenuType.menuBottom) {
            hide(MenuType.overflow);
        } else {
            getMenu().close(entry.getType());
        }

        if (entry.hasPixel()) {
            TrackerManager.logNativeEvent(BaseTracker.NativeEvent.MenuViewAppeared, entry.getPixel(), null);
        }

        // The Firebase event is only sent when the entry has a GA pixel and its root view still
        // has a context. Item id is the GA pixel, name the entry title, and content type the menu
        // type name, e.g. "menuBottom".
        Context gaContext = entry.getRoot().getContext();
        if (entry.hasGaPixel() && gaContext != null) {

            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(gaContext);
            Bundle gaBundle = new Bundle();
            gaBundle.putString(FirebaseAnalytics.Param.ITEM_ID, entry.getGaPixel());
            gaBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, entry.getTitle());
            gaBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, entry.getType().name());

            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, gaBundle);
        }
    }

    @Override
    public void adjustCostumerType(List<FcmsMenu> menues) {
        CustomerTopic customerTopic = new CustomerTopic();

        // Without the customer-topic feature in the given menus the counter is left as it is.
        if (!customerTopic.isCustomerTopicFeature(menues)) {
            Logger.getLogger(this).debug("Der Counter innerhalb der Bottom-Navi wurde nicht angepasst, da entweder da: " + menues + " oder das Meine-Themen-Feature nicht aktiviert ist (Es gibt dann kein TaggedCounterListEntry)");
            return;
        }

        CustomerTopicWebService customerTopicWebService = new CustomerTopicWebService();
        // Asynchronous: the bottom menu's counter is set to the topic count for "Article" once the
        // callback runs.
        customerTopicWebService.getCount(topic -> getMenu().adjustCustomerType(MenuType.menuBottom, topic.getTopicCount("Article")));
    }

    @Override
    public void startCustomerTopicRefresher(List<FcmsMenu> menues) {
        CustomerTopic customerTopic = new CustomerTopic();

        if (!customerTopic.isCustomerTopicFeature(menues)) {
            Logger.getLogger(this).debug("Keinen CustomerTopicRefresher-Thread anlegen, da nicht gewollt");
            return;
        }

        // Stopping the old refresher first keeps two refreshers from running against the same
        // menu.
        if (this.customerTopicRefresher != null) {
            stopCustomerTopicRefresher();
        }

        this.customerTopicRefresher = new CustomerTopicRefresher();
        this.customerTopicRefresher.start(getMenu());
    }

    @Override
    public void stopCustomerTopicRefresher() {
        // Safe to call repeatedly; after the first call the field is already null.
        if (this.customerTopicRefresher != null) {
            this.customerTopicRefresher.stop();
        }
        this.customerTopicRefresher = null;
    }
}
