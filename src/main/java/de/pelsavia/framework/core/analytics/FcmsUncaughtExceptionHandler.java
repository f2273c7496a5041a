/*
 * Wraps the handler that was in place before, logs the thread name and the throwable at panic
 * level, then passes both on to that handler.
 */
package de.pelsavia.framework.core.analytics;

/**
 * Loggt nicht abgefangene Ausnahmen und reicht sie an den ursprünglichen Handler weiter.
 */
public class FcmsUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler original;

    public FcmsUncaughtExceptionHandler(Thread.UncaughtExceptionHandler original) {
        this.original = original;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Logger logger = Logger.getLogger(FcmsUncaughtExceptionHandler.class);
        logger.panic("Nicht abgefangene Ausnahme im Thread " + thread.getName());
        logger.panic(throwable);
        // With a null original the exception is only logged and goes no further.
        if (original != null) {
            original.uncaughtException(thread, throwable);
        }
    }
}
