package de.pelsavia.framework.module.navigation.view.browser;

/**
 * Was die Menüs vom Hauptbrowser brauchen.
 */
public interface IMainBrowserView {
    String getUrl();

    void loadUrl(String url);

    void onScrollChanged(int l, int t);
}
