/*
 * Controls navigation inside the dialog's WebView. Every navigation request is consumed, so the
 * WebView never leaves the loaded page. Only URLs containing "datenschutz" with an http or https
 * scheme are handed to an external browser. The page-start, resource and page-finish callbacks
 * only log before deferring to the base class.
 */
package de.daltalix.android.qdslib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class QdsInappWebViewClient extends WebViewClient {
    private static final String TAG = QdsInappWebViewClient.class.getName();
    Context context;
    String jsUrl;
    Dialog dialog;

    public QdsInappWebViewClient(Context context, Dialog mdialog, String jsString) {
        super();
        this.context = context;
        this.jsUrl = jsString;
        this.dialog = mdialog;
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.v(TAG, "onPageStarted Fkt: " + url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any other URL, or a matching one with another scheme, is dropped without opening
        // anything.
        if (url.contains("datenschutz")) {
            Uri uri = Uri.parse(url);
            if (isWebUri(uri)) {
                Intent intent;
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(intent);
            }
        }
        // The base result is ignored; returning true is what cancels the load in the WebView.
        super.shouldOverrideUrlLoading(view, url);
        Log.v(TAG, "shouldOverrideUrlLoading: " + url);
        return true;
    }

    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void onLoadResource(WebView view, String url) {
        Log.v(TAG, "onLoadResource Fkt: " + url);
        super.onLoadResource(view, url);
    }

    public void onPageFinished(WebView view, String url) {
        Log.v(TAG, "onPageFinished Fkt: " + url);
        super.onPageFinished(view, url);
    }
}
