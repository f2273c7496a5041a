package de.pelsavia.framework.module.ereader.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Lässt von gleichartigen Ereignissen (gleicher Schlüssel) nur das erste durch: weitere Aufrufe
 * innerhalb der Sperrzeit werden verworfen. Die Runnables laufen auf dem UI-Thread.
 */
public class EventOmitter {

    private static EventOmitter instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Long> blockedUntil = new HashMap<>();

    private EventOmitter() {
    }

    public static synchronized EventOmitter get() {
        if (instance == null) {
            instance = new EventOmitter();
        }
        return instance;
    }

    /**
     * Führt runnable aus, wenn für key gerade keine Sperre läuft, und sperrt key dann für delayMs.
     */
    public void runFirst(String key, Runnable runnable, long delayMs) {
        synchronized (blockedUntil) {
            long now = SystemClock.uptimeMillis();
            Long until = blockedUntil.get(key);
            if (until != null && now < until) {
                return;
            }
            blockedUntil.put(key, now + delayMs);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
