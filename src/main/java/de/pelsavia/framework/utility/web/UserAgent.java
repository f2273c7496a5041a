package de.pelsavia.framework.utility.web;

import android.os.Build;

import de.pelsavia.webapp.mywebapp.BuildConfig;

/**
 * User-Agent der App fuer java.net-Verbindungen und die Kennung der App in dem der WebViews.
 */
public class UserAgent {

    private static UserAgent instance;

    public static synchronized UserAgent getInstance() {
        if (instance == null) {
            instance = new UserAgent();
        }
        return instance;
    }

    public String getUserAgent() {
        return "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ") " + getAppToken();
    }

    /**
     * Kennung der App, z.B. "fcmsApp/de.pelsavia.webapp.mainecho/4.0".
     */
    public String getAppToken() {
        return "fcmsApp/" + BuildConfig.APPLICATION_ID + "/" + BuildConfig.VERSION_NAME;
    }
}
