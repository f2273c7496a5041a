/*
 * Acts as the java.net cookie store and mirrors base-domain cookies with the WebView cookie store
 * in both directions. put copies Set-Cookie headers from base-host responses into the WebView,
 * while the constructor and sync pull the WebView's cookies in, treating the WebView as
 * authoritative. After put and sync, checkLoginState compares the login cookie's validity with the
 * cached flag and posts any change to the registered distributor.
 */
package de.pelsavia.framework.module.session;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.utility.BaseClass;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Cookie-Speicher aller java.net-Verbindungen. Hält die Cookies der Basis-Domain mit denen der
 * WebViews (android.webkit.CookieManager) gleich und meldet dem Event-Distributor jede Änderung
 * des Login-Cookies (notify(Boolean eingeloggt)).
 */
public class FcmsCookieManager extends CookieManager {

  /** Name des Session-Cookies, den das fCMS beim Login setzt. */
  public static final String LOGIN_COOKIE = "fcmsSession";

  private volatile IEventDistributor eventDistributor = null;
  /**
   * Last reported login state. It is set in the constructor, so the first put or sync notifies
   * only on a real change, not at startup.
   */
  private boolean loggedIn;

  /**
   * Übernimmt die Cookies, die die WebViews aus früheren Läufen noch halten.
   */
  public FcmsCookieManager(Context context) {
    super();
    try {
      importWebViewCookies();
    } catch (Exception e) {
      getLogger().error(e);
    }
    loggedIn = new CookieStateInspector().isLoggedIn(findLoginCookie());
  }

  /**
   * Liefert den gültigen Login-Cookie der Basis-Domain aus dem Default-CookieHandler, sonst null.
   */
  public static HttpCookie getBaseDomainCookie() {
    CookieHandler handler = CookieHandler.getDefault();
    // Returns null when another handler, or none, is installed as default, so callers get null
    // both for "not logged in" and for "manager not installed".
    if (!(handler instanceof FcmsCookieManager)) {
      return null;
    }
    return ((FcmsCookieManager) handler).findLoginCookie();
  }

  /** Empfänger der Login-Änderungen; null meldet ihn ab. */
  public void setEventDistributor(IEventDistributor eventDistributor) {
    this.eventDistributor = eventDistributor;
  }

  /**
   * Übernimmt die Cookies der WebViews für die Basis-Domain, schreibt sie auf die Platte und
   * meldet eine Änderung des Login-Zustands.
   */
  public void sync() {
    try {
      importWebViewCookies();
      android.webkit.CookieManager.getInstance().flush();
    } catch (Exception e) {
      getLogger().error(e);
    }
    checkLoginState();
  }

  @Override
  public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
    // The cookies are stored in the java.net store first, so checkLoginState already sees a login
    // cookie set by this response.
    super.put(uri, responseHeaders);
    if (uri == null || responseHeaders == null || !isBaseHost(uri)) {
      return;
    }
    for (Map.Entry<String, List<String>> header : responseHeaders.entrySet()) {
      // Header names are matched case-insensitively by prefix, so both Set-Cookie and Set-Cookie2
      // are copied. The null check covers the status-line entry that HttpURLConnection reports
      // under a null key.
      if (header.getKey() == null || !header.getKey().toLowerCase(Locale.ROOT).startsWith("set-cookie")) {
        continue;
      }
      for (String value : header.getValue()) {
        try {
          // The name prefix lets HttpCookie.parse choose the cookie version. One value may yield
          // several cookies; a value that fails to parse is logged and skipped without stopping
          // the others.
          for (HttpCookie cookie : HttpCookie.parse(header.getKey() + ":" + value)) {
            copyToWebView(cookie);
          }
        } catch (Exception e) {
          getLogger().error("Cookie konnte nicht an die WebView übergeben werden: " + value);
        }
      }
    }
    checkLoginState();
  }

  private HttpCookie findLoginCookie() {
    URI baseUri = getBaseUri();
    if (baseUri == null) {
      return null;
    }
    for (HttpCookie cookie : getCookieStore().get(baseUri)) {
      if (LOGIN_COOKIE.equals(cookie.getName()) && !cookie.hasExpired()) {
        return cookie;
      }
    }
    return null;
  }

  /**
   * Die WebView ist maßgeblich: fehlt ihr der Login-Cookie oder ist er leer, wird er auch hier
   * entfernt.
   */
  private void importWebViewCookies() {
    URI baseUri = getBaseUri();
    if (baseUri == null) {
      return;
    }
    // The WebView returns cookies as one "a=1; b=2" string. It is split on ";" and each pair at
    // its first "=", so "a=x=y" keeps the value "x=y"; pairs without a name or "=" are dropped.
    String header = android.webkit.CookieManager.getInstance().getCookie(getWebViewUrl(baseUri));
    Map<String, String> webCookies = new LinkedHashMap<>();
    if (header != null) {
      for (String pair : header.split(";")) {
        int index = pair.indexOf('=');
        if (index > 0) {
          webCookies.put(pair.substring(0, index).trim(), pair.substring(index + 1).trim());
        }
      }
    }
    // An absent login cookie is entered with an empty value, so the loop below removes any stored
    // login cookie when the WebView has none.
    if (!webCookies.containsKey(LOGIN_COOKIE)) {
      webCookies.put(LOGIN_COOKIE, "");
    }
    // For each WebView cookie, stored cookies of that name with a different value are removed and
    // an equal one is kept. A new cookie is added only when none matched and the value is
    // non-empty; for example, WebView "abc" over stored "def" removes "def" and adds "abc".
    for (Map.Entry<String, String> entry : webCookies.entrySet()) {
      boolean present = false;
      for (HttpCookie stored : getCookieStore().get(baseUri)) {
        if (stored.getName().equals(entry.getKey())) {
          if (stored.getValue().equals(entry.getValue())) {
            present = true;
          } else {
            getCookieStore().remove(baseUri, stored);
          }
        }
      }
      if (!present && !entry.getValue().isEmpty()) {
        HttpCookie cookie = new HttpCookie(entry.getKey(), entry.getValue());
        cookie.setVersion(0);
        cookie.setDomain(baseUri.getHost());
        cookie.setPath("/");
        getCookieStore().add(baseUri, cookie);
      }
    }
  }

  /**
   * Übergibt einen Cookie der Basis-Domain an die WebViews. Ein gelöschter Cookie wird erst
   * geleert und dann abgelaufen gesetzt.
   */
  private void copyToWebView(HttpCookie cookie) {
    URI baseUri = getBaseUri();
    if (baseUri == null) {
      return;
    }
    android.webkit.CookieManager webCookies = android.webkit.CookieManager.getInstance();
    String url = getWebViewUrl(baseUri);
    if (cookie.getMaxAge() == 0) {
      webCookies.setCookie(url, cookie.getName() + "=");
      webCookies.setCookie(url, cookie.getName() + "=; Expires=" + httpDate(0));
    } else if (cookie.getMaxAge() > 0) {
      // A positive max age becomes an absolute Expires date; for example, 3600 seconds gives now
      // plus one hour in GMT. A negative age means no expiry was given, so the last branch writes
      // a session cookie.
      webCookies.setCookie(url, cookie.getName() + "=" + cookie.getValue() + "; Expires="
          + httpDate(System.currentTimeMillis() + cookie.getMaxAge() * 1000));
    } else {
      webCookies.setCookie(url, cookie.getName() + "=" + cookie.getValue());
    }
  }

  /** Meldet dem Distributor auf dem UI-Thread, wenn sich der Login-Zustand geändert hat. */
  private void checkLoginState() {
    boolean now = new CookieStateInspector().isLoggedIn(findLoginCookie());
    if (now == loggedIn) {
      return;
    }
    loggedIn = now;
    getLogger().info("Der Login-Cookie hat sich geändert, eingeloggt: " + now);
    // The distributor is read once into a local, so a setEventDistributor(null) between the check
    // and the post cannot lead to a null call.
    IEventDistributor distributor = eventDistributor;
    if (distributor != null) {
      new Handler(Looper.getMainLooper()).post(() -> distributor.notify(now));
    }
  }

  private boolean isBaseHost(URI uri) {
    URI baseUri = getBaseUri();
    return baseUri != null && uri.getHost() != null && uri.getHost().equalsIgnoreCase(baseUri.getHost());
  }

  private URI getBaseUri() {
    try {
      return URI.create(BaseClass.getInstance().getBaseDomainWithScheme());
    } catch (Exception e) {
      getLogger().error("Basis-Domain für Cookies nicht lesbar: " + e);
      return null;
    }
  }

  private static String getWebViewUrl(URI baseUri) {
    return baseUri.getScheme() + "://" + baseUri.getRawAuthority() + "/";
  }

  private static String httpDate(long time) {
    // The US locale and GMT give English names, for example 0 becomes "Thu, 01 Jan 1970 00:00:00
    // GMT".
    SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
    format.setTimeZone(TimeZone.getTimeZone("GMT"));
    return format.format(new Date(time));
  }

  private Logger getLogger() {
    return Logger.getLogger(FcmsCookieManager.class);
  }
}
