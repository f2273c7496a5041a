package de.pelsavia.framework.module.session;

import android.app.Activity;

import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.utility.BasicClass;

import java.net.HttpCookie;

/**
 * Liest aus dem Login-Cookie den Login-Zustand und meldet ihn der Activity als Event.
 */
public class CookieStateInspector extends BasicClass {

  /**
   * Eingeloggt ist, wer einen nicht abgelaufenen Login-Cookie mit Wert hat.
   */
  public boolean isLoggedIn(HttpCookie cookie) {
    return cookie != null && !cookie.hasExpired() && cookie.getValue() != null && !cookie.getValue().isEmpty();
  }

  /**
   * Löst bei der Activity LoggedIn oder LoggedOut aus, sofern sie Events verteilt.
   */
  public void inspect(Activity activity, HttpCookie cookie) {
    boolean loggedIn = isLoggedIn(cookie);
    getLogger().debug("Cookie-Zustand geprüft, eingeloggt: " + loggedIn);
    if (activity instanceof IEventDistributor) {
      ((IEventDistributor) activity).triggerEvent(loggedIn ? IEventDistributor.Event.LoggedIn : IEventDistributor.Event.LoggedOut);
    }
  }
}
