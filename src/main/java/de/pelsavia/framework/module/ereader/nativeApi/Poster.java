/*
 * Runs work on the main thread through one shared Handler on the main looper, so background
 * callbacks can update views.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

import android.os.Handler;
import android.os.Looper;

/**
 * Führt Arbeit auf dem UI-Thread aus.
 */
public class Poster {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        handler.post(runnable);
    }
}
