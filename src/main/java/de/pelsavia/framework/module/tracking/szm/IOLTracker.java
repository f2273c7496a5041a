/*
 * Singleton around the IOLSession library for SZM measurement, gated on a session type and on the
 * user's stored tracking consent. start initialises and starts the session once; later calls only
 * restart it. logNativeEvent logs an Appeared view event and triggers sending.
 * requestMultiIdentifier asks the session for an identifier; its callback, posted to the web view,
 * queues the identifier with that view and drains the queue by loading a script URL into each view
 * while the device is online. Consent comes from the DATA_TRACKING preference, where a missing
 * value counts as allowed.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebView;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.module.push.utils.GooglePlayServicesHelper;
import de.pelsavia.framework.module.tracking.core.BaseTracker;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.JavaScriptInvoke;
import de.daltalix.lib.IOLSession;
import de.daltalix.lib.IOLSessionPrivacySetting;
import de.daltalix.lib.IOLSessionType;
import de.daltalix.lib.IOLViewEvent;

import java.util.ArrayList;

public class IOLTracker extends BaseTracker {

    private static IOLTracker instance;

    /**
     * Set only in initSession after the library init; start uses it to choose a full init or a
     * plain restart, and requestMultiIdentifier refuses to run before it is set.
     */
    private boolean isInitialized = false;

    /**
     * First-in, first-out queue of identifier and target web view pairs, filled and drained inside
     * webView.post callbacks.
     */
    ArrayList<Pair<String, WebView>> multiIdentifierQueue = new ArrayList<>();
    /**
     * Keeps sendMultiIdentifiers from entering its drain loop a second time while one is running.
     */
    boolean isSendingMultiIdentifiers = false;


    private IOLTracker() {
        // explicitly empty
    }

    public static IOLTracker getInstance() {
        if (instance == null)
            instance = new IOLTracker();

        return instance;
    }

    public void start() {
        // Without a session type start does nothing. initSession also skips silently when consent
        // is off, leaving isInitialized false, so the next start tries the full init again.
        if (sessionType() != null) {
            if (!isInitialized)
                initSession();
            else
                getSession().startSession();
        }
    }

    private void initSession() {

        if (userAllowsTracking()) {
            // The static init with the context runs before initIOLSession, and startSession runs
            // only after isInitialized is set.
            IOLSession.init(context);
            getSession().initIOLSession(context, "OfferIdentifier", true, IOLSessionPrivacySetting.LIN);
            isInitialized = true;
            getSession().startSession();
        }
    }

    @Override
    public void terminate() {
        // Only with a session type does terminate end the session and clear the stored context;
        // otherwise the context is kept.
        if (sessionType() != null) {
            getSession().terminateSession();
            super.terminate();
        }
    }

    @Override
    public void logNativeEvent(NativeEvent nativeEvent, String propertyKey, Object propertyValue) {

        if (isEnabledAndAllowed()) {

            // A null event, an empty key or the literal text "null" skips the log entry, yet
            // sendData still runs for events already logged. Values that are not Strings are
            // logged as null.
            if (nativeEvent != null && !TextUtils.isEmpty(propertyKey) && !"null".equals(propertyKey)) {

                String value = null;
                if (propertyValue instanceof String)
                    value = (String) propertyValue;

                getSession().logEvent(
                        new IOLViewEvent(
                                IOLViewEvent.IOLViewEventType.Appeared,
                                propertyKey,
                                value));
            }

            sendData();
        }
    }

    private void sendData() {
        getSession().sendLoggedEvents();
        getLogger().info("Datenübermittlung gestartet.");
    }

    public void interveneIfNecessary(Activity activity) {

        // A null activity is only logged; the Play Services check also needs a session type and
        // consent.
        if (activity == null)
            getLogger().panic("Fehler bei Prüfung von Google Play Services.");

        else if (sessionType() != null && userAllowsTracking()) {
            new GooglePlayServicesHelper().check(activity);
        }
    }

    public void requestMultiIdentifier(WebView webView) {
        // Checks run in order: web view present, tracking enabled and allowed, session
        // initialised. Exceptions from any step are logged, not rethrown.
        try {

            if (webView != null) {

                if (isEnabledAndAllowed()) {

                    if (isInitialized) {

                        getSession().requestMultiIdentifier(
                                identifier -> webView.post(() -> {
                                    addToMultiIdentifierQueue(identifier, webView);
                                    getLogger().debug("SZM - MultiIdentifierCallback aufgerufen");

                                    int sentIdentifiersCount = sendMultiIdentifiers();
                                    getLogger().debug("::requestMultiIdentifier -> sentIdentifiersCount: " + sentIdentifiersCount);
                                })
                        );

                    } else
                        getLogger().error("SZM noch nicht initialisiert, aber Tracking angefordert. WebView-Url -> " + webView.getUrl());
                }
            } else
                getLogger().panic("Kein Aufruf von SZM-requestMultiIdentifier, da view == null");

        } catch (Exception e) {
            getLogger().error(e);
        }
    }

    int sendMultiIdentifiers() {

        int sentIdentifiers = 0;
        // A nested call during a drain returns 0 and leaves its items to the running loop. The
        // loop checks isOnline before each item: with three queued and the device going offline
        // after the first, two stay queued for the next call.
        if (!isSendingMultiIdentifiers) {

            isSendingMultiIdentifiers = true;

            while (GlobalState.getInstance().isOnline() && multiIdentifierQueue.size() > 0) {

                Pair<String, WebView> next = multiIdentifierQueue.remove(0);
                getLogger().debug("::sendMultiIdentifiers wird ausgeführt. Identifier: " + next.first + ", queue size: " + multiIdentifierQueue.size());
                try {
                    next.second.loadUrl(JavaScriptInvoke.identifierCallForSzmTracker(next.first));
                    // An item whose loadUrl throws is still removed from the queue, but is not
                    // counted.
                    sentIdentifiers++;
                } catch (Exception e) {
                    getLogger().error(e);
                }
            }

            isSendingMultiIdentifiers = false;
        }
        return sentIdentifiers;
    }

    private boolean isEnabledAndAllowed() {
        return sessionType() != null && userAllowsTracking();
    }

    // Kein Session-Typ gesetzt, das SZM-Tracking ist damit deaktiviert
    private IOLSessionType sessionType() {
        return null;
    }

    private IOLSession getSession() {
        return IOLSession.getSessionForType(sessionType());
    }

    public void logEvent(String url) {
        getSession().logEvent(new IOLViewEvent(IOLViewEvent.IOLViewEventType.Appeared, url, null));
        sendData();
    }

    public boolean userAllowsTracking() {
        String trackingState = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING);
        // A missing preference means allowed; any stored text other than true, ignoring case,
        // means denied.
        return trackingState == null || Boolean.parseBoolean(trackingState);
    }

    public void addToMultiIdentifierQueue(String identifier, WebView webView) {
        // Nothing checks for duplicates, so the same identifier and view can be queued more than
        // once.
        multiIdentifierQueue.add(new Pair<>(identifier, webView));
    }
}
