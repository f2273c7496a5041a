package de.pelsavia.framework.module.ereader.render;

import needle.CancelableTask;

/**
 * Rückmeldung einer Aufgabe an ihre Warteschlange: gestartet und beendet.
 */
public interface IRenderCallback {
    void started(CancelableTask task);

    void finished(CancelableTask task);
}
