/*
 * Reports an opened push to the server. setOpened builds a GET URL from the base URL, the push id
 * and the app's package name, then hands the request to ThreadFactory and only logs the outcome.
 */
package de.pelsavia.framework.module.push.counting;

import android.content.Context;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Meldet dem fCMS, dass eine Push geöffnet wurde.
 */
public class PushCountingWebService extends BasicClass {

  static final String OPENED_PATH = "/_fWS/json/PushCounting/0/opened/";

  /**
   * Zählt die Push im Hintergrund; ohne pushId (kein Start aus einer Push) geschieht nichts.
   */
  public void setOpened(Context context, String pushId) {
    if (pushId == null) {
      getLogger().debug("Keine pushId vorhanden, nichts zu zählen");
      return;
    }
    String url;
    try {
      // Both values are URL-encoded, so a pushId like "a b&c" becomes "a+b%26c" and cannot add
      // extra parameters.
      url = BaseClass.getInstance().buildBaseUrl(OPENED_PATH) + "?pushId=" + URLEncoder.encode(pushId, "UTF-8")
          + "&app=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
    } catch (UnsupportedEncodingException e) {
      getLogger().error(e);
      return;
    }
    // The URL is built on the calling thread; only the request runs in the trigger, and nothing is
    // retried when the response is null.
    new ThreadFactory().trigger(() -> {
      JSONObject response = new HttpRequest().getJson(url);
      if (response == null) {
        getLogger().error("Push " + pushId + " konnte nicht gezählt werden");
      } else {
        getLogger().info("Push " + pushId + " als geöffnet gezählt");
      }
    });
  }
}
