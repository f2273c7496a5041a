package de.pelsavia.framework.module.ereader.render;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

import needle.CancelableTask;

/**
 * Warteschlange, die Aufgaben nacheinander abarbeitet. Jede Aufgabe meldet über
 * {@link IRenderCallback} ihren Start und ihr Ende, worauf die nächste folgt.
 */
public abstract class RenderQueue implements IRenderCallback {
    protected BlockingDeque<Runnable> queue = new LinkedBlockingDeque<>();

    /** Hängt eine Aufgabe hinten an. */
    public abstract void add(Runnable runnable);

    /** Stellt eine Aufgabe an den Anfang. */
    public abstract void push(Runnable runnable);

    public abstract void remove(Runnable runnable);

    /** Startet die nächste Aufgabe. */
    public abstract void go();

    @Override
    public abstract void started(CancelableTask task);

    @Override
    public abstract void finished(CancelableTask task);

    public abstract void clear();
}
