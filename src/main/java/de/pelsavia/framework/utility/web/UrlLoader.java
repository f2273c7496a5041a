package de.pelsavia.framework.utility.web;

import android.net.Uri;
import android.webkit.WebView;

import de.pelsavia.framework.core.app.ApplicationWrapper;
import de.pelsavia.framework.module.mainbrowser.UrlRouter;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;

/**
 * Laedt eine Url in der WebView oder leitet sie ueber den UrlRouter weiter.
 */
public class UrlLoader extends BasicClass {

    /**
     * Seiten einer In-App-Domain bleiben in dieser WebView, alle anderen gehen an den UrlRouter.
     * javascript:-Urls (Menü-Aktion WebViewJavascript) laufen in dieser WebView.
     * True: die Url ist behandelt, die WebView laedt sie nicht selbst.
     */
    public boolean handleUrl(WebView webView, String url) {
        if (webView == null || url == null) {
            getLogger().error("handleUrl: url -> " + url + ", webView -> " + webView);
            return false;
        }
        if (isInAppDomain(webView, url) || url.startsWith("javascript:")) {
            webView.loadUrl(url);
        } else {
            new UrlRouter().inspect(url, webView);
        }
        return true;
    }

    private boolean isInAppDomain(WebView webView, String url) {
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getHost() == null
                || url.replace(uri.getScheme() + "://", "").startsWith(BaseClass.getInstance().getBaseDomain())) {
            return false;
        }
        return ((ApplicationWrapper) webView.getContext().getApplicationContext()).getInAppDomains().contains(uri.getHost());
    }
}
