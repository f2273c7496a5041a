/*
 * Runs e-reader render tasks one at a time on a background thread. add gives the task the shared
 * queue, skips it when a task for the same page image path is waiting or running, appends it, and
 * calls go. go starts at most one task; finished clears the running slot and calls go again for
 * the next one. Tasks therefore run in queue order, and push lets a task jump to the front. clear
 * drops only the waiting tasks.
 */
package de.pelsavia.framework.utility;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.ereader.render.RenderQueue;
import de.pelsavia.framework.module.ereader.render.RenderTask;

import needle.CancelableTask;
import needle.Needle;

/**
 * Reiht die Render-Aufgaben des E-Readers ein und rendert sie nacheinander auf einem
 * Hintergrund-Thread.
 */
public class Weaver {
    /**
     * One static queue for the whole process, so every caller shares its order and its running
     * slot.
     */
    private static final WeaverQueue renderQueue = new WeaverQueue();

    /** Reiht die Aufgabe ein, außer ihre Seite wartet schon oder wird gerade gerendert. */
    public static void add(RenderTask task) {
        // The queue is set before the duplicate check, so even a task that is skipped holds it.
        task.setQueue(renderQueue);
        if (renderQueue.contains(task)) {
            return;
        }
        renderQueue.add(task);
        renderQueue.go();
    }

    /** Verwirft alle noch wartenden Aufgaben, z. B. beim Schließen des E-Readers. */
    public static void clear() {
        renderQueue.clear();
    }

    private static class WeaverQueue extends RenderQueue {
        private CancelableTask running = null;

        synchronized boolean contains(RenderTask task) {
            // Duplicates are matched by image path, not by object identity.
            String path = task.getPageDescriptor().imagePaths().path();
            // The running task is checked too, so re-adding the page being rendered right now is
            // ignored.
            if (running instanceof RenderTask && path.equals(((RenderTask) running).getPageDescriptor().imagePaths().path())) {
                return true;
            }
            for (Runnable queued : queue) {
                if (queued instanceof RenderTask && path.equals(((RenderTask) queued).getPageDescriptor().imagePaths().path())) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void add(Runnable runnable) {
            queue.add(runnable);
        }

        @Override
        public void push(Runnable runnable) {
            // The task goes to the head of the queue, so it runs before tasks added earlier.
            queue.addFirst(runnable);
        }

        @Override
        public void remove(Runnable runnable) {
            queue.remove(runnable);
        }

        @Override
        public synchronized void go() {
            // Guard for the one-at-a-time rule: while a task runs, the call returns, and finished
            // later starts the next task.
            if (running != null) {
                return;
            }
            Runnable next = queue.poll();
            // An empty queue gives null and nothing starts; a Runnable that is not a
            // CancelableTask is taken off the queue without being run.
            if (next instanceof CancelableTask) {
                running = (CancelableTask) next;
                Needle.onBackgroundThread().withTaskType("render").serially().execute(next);
            }
        }

        @Override
        public void started(CancelableTask task) {
            Logger.getLogger(Weaver.class).verbose("Rendern gestartet: " + task);
        }

        @Override
        public void finished(CancelableTask task) {
            synchronized (this) {
                // The slot is freed only when the finished task is the current one.
                if (running == task) {
                    running = null;
                }
            }
            // Called outside the synchronized block; go synchronizes on its own.
            go();
        }

        @Override
        public void clear() {
            // The running task is not cancelled; when it finishes, it starts whatever has been
            // queued since.
            queue.clear();
        }
    }
}
