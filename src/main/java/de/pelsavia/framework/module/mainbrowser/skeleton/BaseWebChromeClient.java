/*
 * Handles a web page's request for the device location inside the app's WebViews. If location
 * permission is already granted, the page gets its answer at once. Otherwise the page's origin and
 * callback are stored, the Activity asks for the permission with LOCATION_PERMISSION_REQUEST, and
 * a later call to triggerGeolocationCallback grants the stored request. Only one request waits at
 * a time.
 */
package de.pelsavia.framework.module.mainbrowser.skeleton;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import de.pelsavia.framework.core.analytics.Logger;

/**
 * WebChromeClient der App: fragt fuer Standortanfragen der Seite die Berechtigung an
 * (Request-Code 1000) und beantwortet sie nach der Erteilung.
 */
public class BaseWebChromeClient extends WebChromeClient {

    /**
     * Passed to requestPermissions so the permission result can be matched to the waiting location
     * request.
     */
    public static final int LOCATION_PERMISSION_REQUEST = 1000;

    private final Context context;
    /**
     * Filled only while a request waits for the permission. A newer prompt overwrites an earlier
     * one that was never answered.
     */
    private String geolocationOrigin;
    private GeolocationPermissions.Callback geolocationCallback;

    public BaseWebChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        getLogger().debug("onGeolocationPermissionsShowPrompt(" + origin + ")");
        // The third argument false means WebView does not remember the answer, so every later
        // request comes through this check again.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false);
            return;
        }
        geolocationOrigin = origin;
        geolocationCallback = callback;
        // requestPermissions needs an Activity. With any other context the page is refused at
        // once, so its callback is not left waiting.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
        } else {
            callback.invoke(origin, false, false);
        }
    }

    /**
     * Beantwortet die wartende Standortanfrage der Seite, nachdem die Berechtigung erteilt wurde.
     */
    public void triggerGeolocationCallback() {
        // A call with no waiting request does nothing. Clearing both fields afterwards makes sure
        // each callback is answered only once.
        if (geolocationCallback != null) {
            geolocationCallback.invoke(geolocationOrigin, true, false);
            geolocationCallback = null;
            geolocationOrigin = null;
        }
    }

    public Logger getLogger() {
        return Logger.getLogger(this);
    }
}
