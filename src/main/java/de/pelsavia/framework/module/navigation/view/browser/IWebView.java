package de.pelsavia.framework.module.navigation.view.browser;

/**
 * Eine WebView, in die eine URL geladen werden kann.
 */
public interface IWebView {
    void loadUrl(String url);
}
