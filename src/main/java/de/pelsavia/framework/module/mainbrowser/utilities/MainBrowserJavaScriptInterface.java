/*
 * Connects methods that page JavaScript can call to the main browser. Each call is posted to the
 * UI thread, where it either calls the Activity's MainBrowserPresenter or fires an
 * IEventDistributor event on the Activity. The Activity passed to the constructor receives every
 * call.
 */
package de.pelsavia.framework.module.mainbrowser.utilities;

import android.webkit.JavascriptInterface;

import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebView;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;

/**
 * JavaScript-Schnittstelle "Android" des Hauptbrowsers. Die Aufrufe kommen aus dem Thread der
 * WebView und laufen auf dem UI-Thread weiter.
 */
public class MainBrowserJavaScriptInterface extends BaseJavascriptInterface {

    /**
     * All work goes through this Activity, through its runOnUiThread, its presenter or
     * triggerEvent.
     */
    private final MainBrowserActivity activity;

    public MainBrowserJavaScriptInterface(MainBrowserActivity activity, MainWebView webView) {
        super(webView);
        this.activity = activity;
    }

    /**
     * Oeffnet das E-Paper mit der Seite.
     */
    @JavascriptInterface
    public void openEpaper(String epaperId, String page) {
        getLogger().debug("openEpaper(" + epaperId + ", " + page + ")");
        // JavaScript calls arrive on a WebView background thread, but the progress dialog and the
        // presenter must run on the UI thread.
        activity.runOnUiThread(() -> {
            activity.showProgressDialog();
            // page must be a whole decimal number. A null or non-numeric value makes
            // Integer.parseInt throw a NumberFormatException inside the posted task on the UI
            // thread.
            activity.getMainBrowserPresenter().openEpaper(epaperId, Integer.parseInt(page));
        });
    }

    @JavascriptInterface
    public void reload() {
        activity.runOnUiThread(() -> activity.getMainBrowserPresenter().reload());
    }

    /**
     * Schaltet die Anzeige des Ressortnamens ein oder aus.
     */
    @JavascriptInterface
    public void enableSectionName(boolean enabled) {
        // The flag from JavaScript is passed to the presenter's onCreate.
        activity.runOnUiThread(() -> activity.getMainBrowserPresenter().onCreate(enabled));
    }

    @JavascriptInterface
    public void setSectionName(String sectionName, boolean markSection, boolean isSubscriber) {
        activity.runOnUiThread(() -> activity.getMainBrowserPresenter().setSectionName(sectionName, markSection, isSubscriber));
    }

    @JavascriptInterface
    public void openLocateSelector() {
        trigger(IEventDistributor.Event.OpenLocateSelector);
    }

    @JavascriptInterface
    public void triggerOverflow() {
        trigger(IEventDistributor.Event.OverflowTriggered);
    }

    @JavascriptInterface
    public void enablePullToRefresh() {
        trigger(IEventDistributor.Event.PullToRefreshEnable);
    }

    @JavascriptInterface
    public void disablePullToRefresh() {
        trigger(IEventDistributor.Event.PullToRefreshDisable);
    }

    /**
     * Shared by the four event methods so that every event reaches triggerEvent on the UI thread.
     */
    private void trigger(IEventDistributor.Event event) {
        activity.runOnUiThread(() -> activity.triggerEvent(event));
    }
}
