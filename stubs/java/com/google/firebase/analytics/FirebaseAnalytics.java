// Stand-in for Firebase Analytics (not served by any registry here): logs each event locally and keeps the last ones.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends nothing: each event goes to the log, and the last {@value #KEPT_EVENTS} stay readable for tests.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final int KEPT_EVENTS = 20;
    private static FirebaseAnalytics instance;
    private final List<Pair<String, Bundle>> lastEvents = new ArrayList<>();

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        Log.i(TAG, "Event " + name + ": " + params);
        lastEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
        if (lastEvents.size() > KEPT_EVENTS)
            lastEvents.remove(0);
    }

    /** The last events logged, oldest first. */
    public synchronized List<Pair<String, Bundle>> getLastEvents() {
        return new ArrayList<>(lastEvents);
    }
}
