/*
 * Declares both sides of the main browser's MVP pair. View lists the commands the presenter gives
 * the activity: loading urls or offline pages, opening and closing menus, showing login state,
 * starting activities and finishing. Presenter lists what the activity reports to it: start-up,
 * toolbar clicks, events, pausing, refreshing and opening an edition.
 */
package de.pelsavia.framework.module.mainbrowser;

import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.core.mvp.FcmsMvp;

import java.util.Map;

/**
 * Vertrag zwischen Hauptbrowser-Activity und MainBrowserPresenter.
 */
public interface MainBrowserMvp {

    interface View extends FcmsMvp.View {
        void loadOfflineBib(String epaperUrl);

        void loadStaticOfflinePage();

        void onStartUp();

        void loadMainUrl();

        void loadHomeUrl();

        void loadUrl(String url);

        void reload();

        void closeNavi();

        void closeMore();

        void toogleNavi();

        void toogleMore();

        void showToast(String message);

        void showLoginLayer();

        void showLoginState();

        void showLogoutState();

        void showSectionName(String section, boolean loading);

        void triggerEvent(IEventDistributor.Event event);

        /**
         * An activity is requested only by a start code and string extras, so the view decides how
         * to build the intent.
         */
        void startActivity(int startCode, Map<String, String> extras);

        void finishSelf();
    }

    interface Presenter {
        void loadStartingUrl();

        void toolbarLogoClicked(boolean isBrowserOnline, String offlineInfoMessage);

        void toolbarMoreClicked();

        void reload();

        void toolbarLoginClicked();

        void toolbarRefreshClicked();

        void toolbarSearchClicked();

        void toolbarMenuClicked();

        void onEvent(IEventDistributor.Event event);

        void onCreate(boolean shouldShowSectionName);

        /**
         * initPage is a boxed Integer, so callers may pass null when no start page is given.
         */
        void openEpaper(String epaperId, Integer initPage);

        void updateLastOnPauseTime();

        void refresh();

        void setSectionName(String sectionName, boolean markSection, boolean isSubscriber);
    }
}
