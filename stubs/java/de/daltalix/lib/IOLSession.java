// Stand-in for the IOL/SZM tracking SDK (not served by any registry here): records what it is handed, sends nothing.
package de.daltalix.lib;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One session per session type. Events are kept in memory; sendLoggedEvents moves them to the sent list
 * instead of a network transfer.
 */
public class IOLSession {
    private static final String TAG = "IOLSession";
    private static final Map<IOLSessionType, IOLSession> sessions = new EnumMap<>(IOLSessionType.class);
    private static IOLSession defaultSession;
    private static boolean initialized = false;

    private boolean running = false;
    private final String multiIdentifier = UUID.randomUUID().toString();
    private final List<IOLViewEvent> loggedEvents = new ArrayList<>();
    private final List<IOLViewEvent> sentEvents = new ArrayList<>();

    /** Callback of {@link #requestMultiIdentifier}. */
    public interface MultiIdentifierCallback {
        void onMultiIdentifier(String multiIdentifier);
    }

    public static void init(Context context) {
        initialized = context != null;
    }

    public static synchronized IOLSession getSessionForType(IOLSessionType type) {
        if (type == null) {
            if (defaultSession == null)
                defaultSession = new IOLSession();
            return defaultSession;
        }
        IOLSession session = sessions.get(type);
        if (session == null) {
            session = new IOLSession();
            sessions.put(type, session);
        }
        return session;
    }

    public void initIOLSession(Context context, String offerIdentifier, boolean debug, IOLSessionPrivacySetting privacySetting) {
        if (debug)
            Log.d(TAG, "Session für " + offerIdentifier + " (" + privacySetting + ")");
    }

    public synchronized void startSession() {
        running = true;
    }

    public synchronized void terminateSession() {
        running = false;
        loggedEvents.clear();
    }

    public synchronized void logEvent(IOLViewEvent event) {
        if (running)
            loggedEvents.add(event);
    }

    public synchronized void sendLoggedEvents() {
        sentEvents.addAll(loggedEvents);
        loggedEvents.clear();
    }

    public void requestMultiIdentifier(MultiIdentifierCallback callback) {
        callback.onMultiIdentifier(multiIdentifier);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public synchronized List<IOLViewEvent> getSentEvents() {
        return new ArrayList<>(sentEvents);
    }
}
