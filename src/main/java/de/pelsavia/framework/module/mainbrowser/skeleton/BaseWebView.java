/*
 * A WebView that tells the main browser Activity when it scrolls, plus a static helper that
 * applies the app's shared WebSettings. The helper can be called on any WebSettings, including
 * those of other WebViews. Scroll positions are passed on only after setBrowserView has been
 * called.
 */
package de.pelsavia.framework.module.mainbrowser.skeleton;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.web.UserAgent;

/**
 * WebView mit den Standard-Einstellungen der App; meldet das Scrollen an den Hauptbrowser.
 */
public class BaseWebView extends FcmsBrowser {

    /**
     * Null until setBrowserView is called. Until then, scroll changes are handled by WebView alone
     * and are not reported.
     */
    private MainBrowserActivity browserView;

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * JavaScript, DOM-Storage, Zoom auf Seitenbreite und die App-Kennung im User-Agent.
     */
    public static void setDefaultSettings(WebSettings settings, Context context) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Lets pages start audio or video without a tap first.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // Needed so pages can ask for the location, which then goes through
        // BaseWebChromeClient.onGeolocationPermissionsShowPrompt.
        settings.setGeolocationEnabled(true);
        String agent = settings.getUserAgentString();
        String app = UserAgent.getInstance().getAppToken();
        // The contains check stops the app token from being added again when settings are applied
        // a second time. For example, "Mozilla/5.0 …" becomes "Mozilla/5.0 … <token>", and a null
        // agent becomes just the token.
        if (agent == null || !agent.contains(app)) {
            settings.setUserAgentString((agent == null ? "" : agent + " ") + app);
        }
    }

    public void setBrowserView(MainBrowserActivity browserView) {
        this.browserView = browserView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // super runs first so WebView's own scroll handling is kept. Only the new left and top
        // offsets are passed on.
        super.onScrollChanged(l, t, oldl, oldt);
        if (browserView != null) {
            browserView.onScrollChanged(l, t);
        }
    }
}
