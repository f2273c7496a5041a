// Stand-in for the QDS id library: its error log, written to the Android log.
package de.daltalix.android.idhashlib;

import android.util.Log;

public class IRLogger {
    public static void logErrorMessage(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
