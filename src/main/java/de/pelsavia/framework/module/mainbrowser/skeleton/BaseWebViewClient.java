/*
 * Tells the hosting Activity when a page has finished loading by firing the ContentLoaded event.
 * This works only if the WebView's context is an IEventDistributor.
 */
package de.pelsavia.framework.module.mainbrowser.skeleton;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.IEventDistributor;

/**
 * WebViewClient der App: meldet geladene Seiten als ContentLoaded an die Activity.
 */
public class BaseWebViewClient extends WebViewClient {

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        getLogger().debug("onPageFinished(" + url + ")");
        // With any other context, such as a wrapper around the Activity, nothing is sent and the
        // event is lost.
        if (view != null && view.getContext() instanceof IEventDistributor) {
            ((IEventDistributor) view.getContext()).triggerEvent(IEventDistributor.Event.ContentLoaded);
        }
    }

    public Logger getLogger() {
        return Logger.getLogger(this);
    }
}
