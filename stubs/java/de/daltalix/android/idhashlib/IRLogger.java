// Stand-in for the QDS id library: its error log, kept in memory as well.
package de.daltalix.android.idhashlib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IRLogger {
    private static final List<String> errors = new ArrayList<>();

    public static synchronized void logErrorMessage(String tag, String message) {
        Log.e(tag, String.valueOf(message));
        errors.add(tag + ": " + message);
    }

    public static synchronized List<String> getErrorMessages() {
        return new ArrayList<>(errors);
    }
}
