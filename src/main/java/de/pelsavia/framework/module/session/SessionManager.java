package de.pelsavia.framework.module.session;

import android.app.Activity;

import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.utility.BasicClass;

import java.net.CookieHandler;

/**
 * Reagiert auf die Events der Activity, die die Session betreffen.
 */
public class SessionManager extends BasicClass {

  /**
   * InspectCookieState prüft den Login-Cookie und meldet den Zustand der Activity;
   * ContentLoaded übernimmt die Cookies der geladenen Seite (ein Login in der WebView).
   */
  public void onSessionManagerEvent(IEventDistributor.Event event, Activity activity) {
    if (event == IEventDistributor.Event.InspectCookieState) {
      new CookieStateInspector().inspect(activity, FcmsCookieManager.getBaseDomainCookie());
    } else if (event == IEventDistributor.Event.ContentLoaded) {
      if (CookieHandler.getDefault() instanceof FcmsCookieManager) {
        ((FcmsCookieManager) CookieHandler.getDefault()).sync();
      }
    }
  }
}
