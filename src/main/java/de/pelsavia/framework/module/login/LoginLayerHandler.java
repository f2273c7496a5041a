package de.pelsavia.framework.module.login;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.module.session.FcmsCookieManager;
import de.pelsavia.webapp.mainecho.R;

import java.net.CookieHandler;

/**
 * Login-Layer: eine WebView über dem Inhalt der Activity mit der Login-Seite des fCMS. Der Login
 * dort setzt den Session-Cookie; nach jeder geladenen Seite werden die Cookies übernommen, und
 * ändert sich dadurch der Login-Zustand, schließt sich der Layer.
 */
public class LoginLayerHandler {

  private final Activity activity;
  private View layer = null;
  private WebView webView = null;
  private boolean loggedInAtShow = false;

  public LoginLayerHandler(Activity activity) {
    this.activity = activity;
  }

  /**
   * Option "view" mit "loginlayer" öffnet den Layer; alles andere wird nur protokolliert.
   */
  public void loadContent(String option, String url) {
    if ("view".equals(option) && "loginlayer".equals(url)) {
      show();
    } else {
      getLogger().error("Unbekannter Inhalt für den Login-Layer: " + option + " -> " + url);
    }
  }

  /** Öffnet den Layer mit der Login-Seite. */
  public void show() {
    activity.runOnUiThread(() -> {
      if (layer == null) {
        createLayer();
      }
      loggedInAtShow = GlobalState.getInstance().isLogged();
      webView.loadUrl(WebLoginHandler.url());
      layer.setVisibility(View.VISIBLE);
      layer.bringToFront();
    });
  }

  /**
   * Schließt einen offenen Layer.
   *
   * @return true, wenn der Layer offen war
   */
  public boolean toggleLogin() {
    if (!isShown()) {
      return false;
    }
    hide();
    return true;
  }

  /**
   * Schließt den Layer, sobald sich der Login-Zustand seit dem Öffnen geändert hat.
   */
  public void onLoginLayerEvent(IEventDistributor.Event event) {
    if (!isShown()) {
      return;
    }
    if ((event == IEventDistributor.Event.LoggedIn && !loggedInAtShow)
        || (event == IEventDistributor.Event.LoggedOut && loggedInAtShow)) {
      getLogger().info("Login-Zustand geändert, Login-Layer wird geschlossen");
      activity.runOnUiThread(this::hide);
    }
  }

  private boolean isShown() {
    return layer != null && layer.getVisibility() == View.VISIBLE;
  }

  private void hide() {
    layer.setVisibility(View.GONE);
    webView.stopLoading();
  }

  private void createLayer() {
    ViewGroup root = activity.findViewById(android.R.id.content);
    layer = LayoutInflater.from(activity).inflate(R.layout.login_layer, root, false);
    webView = layer.findViewById(R.id.login_layer_webview);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (CookieHandler.getDefault() instanceof FcmsCookieManager) {
          ((FcmsCookieManager) CookieHandler.getDefault()).sync();
        }
      }
    });
    root.addView(layer);
  }

  private Logger getLogger() {
    return Logger.getLogger(LoginLayerHandler.class);
  }
}
