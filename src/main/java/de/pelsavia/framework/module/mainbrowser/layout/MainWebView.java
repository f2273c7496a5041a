/*
 * Web view for the main browser. Each constructor installs a MainWebViewClient and a
 * MainWebChromeClient. loadUrl decides between loading online, sending a stray local file URL to
 * the home URL, and serving a cached index file when offline caching is on and there is no
 * connection.
 */
package de.pelsavia.framework.module.mainbrowser.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.navigation.view.browser.IWebView;
import de.pelsavia.framework.module.tracking.szm.IOLTracker;
import de.pelsavia.framework.utility.BaseClass;

public class MainWebView extends BaseWebView implements View.OnTouchListener, IWebView {
    private float lastY = 0;
    private float lastX = 0;
    private float initY = 0;
    private float initX = 0;

    /**
     * Kept in a field so that getWebChromeClient can return the concrete type.
     */
    private MainWebChromeClient mainWebChromeClient = null;
    @SuppressWarnings("unused")
    private boolean paging = false;
    @SuppressWarnings("unused")
    private boolean scrolling = false;

    public MainWebView(final Context context) {
        super(context);
        this.setWebViewClient(new MainWebViewClient());
        mainWebChromeClient = new MainWebChromeClient(this);
        this.setWebChromeClient(mainWebChromeClient);
    }

    public MainWebView(final Context aContext, final AttributeSet aAttributes) {
        super(aContext, aAttributes);
        this.setWebViewClient(new MainWebViewClient());
        mainWebChromeClient = new MainWebChromeClient(this);
        this.setWebChromeClient(mainWebChromeClient);
    }

    public MainWebView(final Context aContext, final AttributeSet aAttrs, final int aDefStyle) {
        super(aContext, aAttrs, aDefStyle);
        this.setWebViewClient(new MainWebViewClient());
        mainWebChromeClient = new MainWebChromeClient(this);
        this.setWebChromeClient(mainWebChromeClient);
    }

    @Override
    public void loadUrl(final String aUrl) {
        if (aUrl == null) {
            getLogger().panic("Fehler beim Laden der Url: url == null im mainBrowser");
            return;
        }

        // The normal path is taken when online, or when offline caching is turned off.
        if (GlobalState.getInstance().isOnline() || !FcmsProperties.getInstance().getBool("offlineCache")) {
            if (GlobalState.getInstance().isOnline() && aUrl.startsWith("file://") && !aUrl.equals(new MainWebViewClient().getOfflinePageUrl())) {
                super.loadUrl(BaseClass.getInstance().getHomeUrl());
            } else {
                super.loadUrl(aUrl);
            }
        } else {
            // Offline with the cache enabled, the page must come from a cached index file.
            getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Without a cached file, tracking JavaScript for setMultiIdentifier is queued with
            // IOLTracker and anything else is logged. In both cases nothing is loaded.
            if (MainBrowserOfflineCache.getIndexFilePath(getContext(), aUrl) == null) {
                if (aUrl.contains("javascript:iom.setMultiIdentifier")) {
                    IOLTracker.getInstance().addToMultiIdentifierQueue(aUrl, this);
                } else {
                    getLogger().panic("Fehler beim Laden der cachedIndexUrl: url -> " + aUrl);
                }
                return;
            }
            // The path is looked up a second time, and this second result is what is loaded.
            super.loadUrl("file://" + MainBrowserOfflineCache.getIndexFilePath(getContext(), aUrl));
        }
    }

    @Override
    public MainWebChromeClient getWebChromeClient() {
        return mainWebChromeClient;
    }

    /*
     * Wird aufgerufen, wenn ein Touch im Context der WebView stattgefunden hat.
     */
    @Override
    public boolean onTouch(final View aView, final MotionEvent anEvent) {
        // Returns false, so the touch is not consumed and normal handling goes on.
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
}
