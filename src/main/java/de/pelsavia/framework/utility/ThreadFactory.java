package de.pelsavia.framework.utility;

/**
 * Startet Aufgaben in eigenen Threads.
 */
public class ThreadFactory {

    /** Startet den Runnable in einem neuen Thread und gibt diesen zurück. */
    public Thread trigger(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }
}
