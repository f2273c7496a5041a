package de.pelsavia.framework.utility;

import android.content.Context;
import android.net.Uri;

import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.webapp.mywebapp.BuildConfig;

/**
 * Hält den App-Kontext und baut die URLs der Webseite. Die Basis-URL kommt aus der
 * Systemeigenschaft {@code fcms.baseUrl}, sonst aus der BuildConfig (Schema, Ziel-System, Host).
 */
public class BaseClass extends BasicClass {

    private static BaseClass instance;

    private Context context;
    private String homeUrl;

    public static void init(Context context) {
        getInstance().context = context.getApplicationContext();
    }

    public static BaseClass getInstance() {
        if (instance == null) {
            instance = new BaseClass();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /** Basis-URL mit Schema und abschließendem "/", z. B. "https://host/". */
    public String getBaseDomainWithScheme() {
        String url = System.getProperty("fcms.baseUrl");
        if (url == null || url.isEmpty()) {
            url = BuildConfig.URL_SCHEME + getTargetPrefix() + (isPhone() ? BuildConfig.URL_PHONE : BuildConfig.URL_TABLET);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /** Host (mit Port) ohne Schema und ohne abschließenden "/". */
    public String getBaseDomain() {
        String url = getBaseDomainWithScheme();
        url = url.substring(url.indexOf("://") + 3);
        return url.substring(0, url.length() - 1);
    }

    /** Schema mit "://", z. B. "https://". */
    public String getUrlScheme() {
        String url = getBaseDomainWithScheme();
        return url.substring(0, url.indexOf("://") + 3);
    }

    public Uri getBaseUri() {
        return Uri.parse(getBaseDomainWithScheme());
    }

    /** Macht eine relative URL absolut; absolute URLs bleiben unverändert. */
    public String buildBaseUrl(String url) {
        if (url == null || url.isEmpty()) {
            return getBaseDomainWithScheme();
        }
        if (url.contains("://")) {
            return url;
        }
        if (url.startsWith("//")) {
            return getUrlScheme() + url.substring(2);
        }
        return getBaseDomainWithScheme() + (url.startsWith("/") ? url.substring(1) : url);
    }

    /** Wie {@link #buildBaseUrl(String)}, hebt aber "http://" auf "https://", wenn die Seite https nutzt. */
    public String buildBaseUrlHttps(String url) {
        String result = buildBaseUrl(url);
        if ("https://".equals(getUrlScheme()) && result.startsWith("http://")) {
            result = "https://" + result.substring("http://".length());
        }
        return result;
    }

    /** Setzt die Startseite auf die Basis-URL. */
    public void setHomeUrl() {
        homeUrl = getBaseDomainWithScheme();
        getLogger().debug("Startseite: " + homeUrl);
    }

    public String getHomeUrl() {
        return homeUrl == null ? getBaseDomainWithScheme() : homeUrl;
    }

    private String getTargetPrefix() {
        if ("beta".equalsIgnoreCase(BuildConfig.TARGET_API)) {
            return BuildConfig.URL_PREFIX_BETA;
        } else if ("admin".equalsIgnoreCase(BuildConfig.TARGET_API)) {
            return BuildConfig.URL_PREFIX_ADMIN;
        }
        return "";
    }

    private boolean isPhone() {
        return context == null || Device.getInstance().isPhone();
    }
}
