package de.pelsavia.framework.module.mainbrowser.layout;

import android.webkit.WebView;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebViewClient;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.UrlLoader;

/**
 * 
 * Diese Webviewclient-Extension ist für die Inizialisierung der MainWebView
 * benötigt werden. Sie handelt sich dabei um verschiedene Handler-Methoden,
 * welche die allgemeine Stabilität der WebView gewährleisten.
 * 
 */
public class MainWebViewClient extends BaseWebViewClient {
	/*
	 * Wird aufgerufen, wenn der User einen Link in der WebView aufgerufen hat.
	 * Die Url wird an den UrlLoader weitergegeben.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(final WebView aWebView, final String anUrl) {
		getLogger().debug("shouldOverrideUrlLoading(" + anUrl + ")");

		// UrlLoader's result is passed through. True stops the WebView from loading the URL
		// itself.
		return new UrlLoader().handleUrl(aWebView, anUrl);
	}

	@Override
	public void onPageFinished(final WebView aWebView, final String anUrl) {
		super.onPageFinished(aWebView, anUrl);
	}

	/**
	 * Callback für das Abfangen von Fehlern beim Laden von Seiten.
	 */
	@Override
	public void onReceivedError(final WebView aWebView, final int aErrorCode, final String aDescription, final String aFailingUrl) {
		getLogger().error("Fehler beim Laden einer Seite: " + aFailingUrl + " FehlerCode: " + String.valueOf(aErrorCode) + " Fehlerbeschreibung: " + aDescription);
		// Offline with the cache enabled, the configured e-paper URL is loaded instead. A loadUrl
		// override such as MainWebView's can serve it from the cache.
		if (FcmsProperties.getInstance().getBool("offlineCache") && ! GlobalState.getInstance().isOnline()) {
			aWebView.loadUrl(BaseClass.getInstance().buildBaseUrl(FcmsProperties.getInstance().getString("offlineCache.urls.epaper")));
		} else {
			// In every other case, the bundled offline page replaces the failed one.
			loadOfflinePage(aWebView);
		}
	}

	public void loadOfflinePage(final WebView aWebView) {
		getLogger().debug("loadOfflinePage");
		if (aWebView == null) {
			getLogger().panic("Konnte die Offline-Page nicht laden, da webview null war.");
			return;
		}

		aWebView.loadUrl(getOfflinePageUrl());

	}

	public String getOfflinePageUrl() {
		// Points at offline.html in the app's assets folder.
		return "file:///android_asset/offline.html";
	}

}
