package de.pelsavia.framework.module.login;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.webapp.mywebapp.BuildConfig;

/**
 * Entscheidet, ob der Login als Seite im Hauptbrowser statt im Login-Layer geöffnet wird.
 */
public class WebLoginHandler {

  static final String LOGIN_PATH = "/login/";

  /** Laut Build-Konfiguration (OPEN_LOGIN_IN_WEBVIEW). */
  public static boolean shouldUseWebview() {
    return BuildConfig.OPEN_LOGIN_IN_WEBVIEW;
  }

  /** Die Login-Seite des fCMS. */
  public static String url() {
    return BaseClass.getInstance().buildBaseUrl(LOGIN_PATH);
  }
}
