/*
 * A FrameLayout that shows a page's reading aid in a WebView. After inflation, the WebView is
 * looked up, JavaScript is enabled and link clicks are routed through UrlLoader. show loads a url
 * only when it differs from the one already loaded and makes the layer visible. hide only sets it
 * to GONE, so showing the same url again keeps the loaded page.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.webapp.mainecho.R;
import de.pelsavia.framework.utility.web.UrlLoader;

/**
 * Die interaktive Ebene ("Lesehilfe") über einer Seite. Ihr WebView liegt drei Ebenen tiefer;
 * daran erkennt der UrlRouter, dass Links der Lesehilfe in ihr bleiben.
 */
public class InteractiveContentLayer extends FrameLayout {
    private WebView webView;

    public InteractiveContentLayer(Context context) {
        super(context);
    }

    public InteractiveContentLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must contain this child. Calling show before inflation would meet a
        // null webView.
        webView = findViewById(R.id.ereader_layer_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // UrlLoader's result is returned unchanged: true means the url was handled and the
                // WebView does not load it itself.
                return new UrlLoader().handleUrl(view, url);
            }
        });
    }

    /** Zeigt die Lesehilfe der Seite. */
    public void show(String url) {
        Logger.getLogger(this).debug("show ( " + url + " )");
        // A repeat call with the same url skips the reload.
        if (!url.equals(webView.getUrl())) {
            webView.loadUrl(url);
        }
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
