/*
 * Caches a list of URLs one at a time. start builds a fresh deque of OfflineCacheTask objects that
 * all share one browser view, and go takes the head task and runs it directly. Each task reports
 * back through finished, which calls go again, so a URL starts only after the previous task
 * reports completion. When the deque runs dry, the current time is saved as the last caching time
 * and the callback is notified. A null or empty URL list notifies the callback right away and
 * saves no time.
 */
package de.pelsavia.framework.module.mainbrowser.offlinecache;

import android.content.Context;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.ereader.render.RenderQueue;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.SharedPrefsController;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import needle.CancelableTask;

public class OfflineCacheQueue extends RenderQueue {

    private final Logger logger;
    private ICallback callback;

    public OfflineCacheQueue(ICallback callback) {
        this.callback = callback;
        this.logger = Logger.getLogger(this);
    }

    public void start(Context context, FcmsBrowser cacheWebView, List<String> cacheUrls){

        if (cacheUrls == null || cacheUrls.isEmpty() ) {
            logger.info("Kein Caching - Es sind keine Cache-Urls vorhanden.");
            triggerCallback();
            return;
        }

        // A second start call replaces the deque, so any tasks from an earlier call that have not
        // run yet are dropped.
        queue = new LinkedBlockingDeque<>();

        for (String url : cacheUrls) {

            logger.debug( "F\u00fcge " + url + " zur OCacheQueue hinzu" );
            add(new OfflineCacheTask(context, cacheWebView, url, this));
        }

        go();
    }

    private void triggerCallback(){
        // The callback always receives a one-element array holding null, both in the empty-list
        // case and after the last task.
        if (callback != null) callback.notify(new Object[] {null});
    }

    @Override
    public void add(Runnable runnable) {
        queue.add(runnable);
    }

    @Override
    public void push(Runnable runnable) {

    }

    @Override
    public void remove(Runnable runnable) {

    }

    @Override
    public void go() {

        logger.debug("go");
        // poll returns null on an empty deque instead of blocking, and that null is the signal
        // that all URLs are done.
        Runnable nextTask = queue.poll();
        if (nextTask == null) {

            storeTimestamp();
            triggerCallback();
        } else {

            nextTask.run();
        }
    }

    @Override
    public void started(CancelableTask task) {
        // Wird nicht benoetigt
    }

    @Override
    public void finished(CancelableTask task) {
        logger.debug( "finished ( " + task + " )");
        // Calling go from here is what moves the chain forward: each completion report starts the
        // next queued task.
        go();
    }

    @Override
    public void clear() {

    }

    /**
     * Speichert den aktuellen Timestamp als letzten Caching Zeitpunkt
     */
    private void storeTimestamp() {

        logger.debug("storeTimestamp");

        // The time is stored as milliseconds since the epoch, converted to a string.
        SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.BIB_OFFLINE_CACHING,
                String.valueOf(Calendar.getInstance().getTimeInMillis()));
    }
}
