/*
 * Lifecycle callback that remembers the most recently paused activity and logs each creation; the
 * remaining callbacks do nothing.
 */
package de.pelsavia.framework.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import de.pelsavia.framework.core.analytics.Logger;

import java.lang.ref.WeakReference;

/**
 * Merkt sich die zuletzt pausierte Activity.
 */
public class ActivityLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * Held weakly so a paused activity can still be garbage collected once it is destroyed; it
     * starts with a null referent, so get returns null before the first pause instead of failing.
     */
    private WeakReference<Activity> lastPausedActivity = new WeakReference<>(null);

    /** Zuletzt pausierte Activity oder null. */
    public Activity getLastPausedActivity() {
        return lastPausedActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Logger.getLogger(this).verbose("onActivityCreated: " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Each pause replaces the reference, so the latest paused activity wins.
        lastPausedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
