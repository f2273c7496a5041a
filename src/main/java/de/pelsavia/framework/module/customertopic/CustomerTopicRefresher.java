/*
 * Polls the customer-topic count on the main looper's Handler. start posts the refresh runnable at
 * once; each run asks the web service for the counts and pushes the "Article" count into the
 * bottom menu, then schedules itself again after INTERVAL_MS. stop removes pending runs and drops
 * the menu reference, so responses that arrive later change nothing.
 */
package de.pelsavia.framework.module.customertopic;

import android.os.Handler;
import android.os.Looper;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.view.general.IMenuView;

/**
 * Aktualisiert den "Meine Themen"-Zähler der Bottom-Navi sofort und danach jede Minute, bis
 * {@link #stop()} gerufen wird.
 */
public class CustomerTopicRefresher {
    static final long INTERVAL_MS = 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IMenuView menu;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            Logger.getLogger(CustomerTopicRefresher.class).debug("Aktualisiere den Zähler der Kundenthemen");
            new CustomerTopicWebService().getCount(topic -> {
                // The response comes back asynchronously, so it can arrive after stop; menu is
                // then null and the count is discarded.
                if (menu != null) {
                    menu.adjustCustomerType(MenuType.menuBottom, topic.getTopicCount("Article"));
                }
            });
            // The next run is scheduled right after the request is issued, without waiting for its
            // answer, so a failed or slow request does not break the minute cycle.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public void start(IMenuView menu) {
        this.menu = menu;
        // Removing pending runs first means calling start twice does not leave two refresh chains
        // running side by side.
        handler.removeCallbacks(refresh);
        handler.post(refresh);
    }

    public void stop() {
        handler.removeCallbacks(refresh);
        menu = null;
    }
}
