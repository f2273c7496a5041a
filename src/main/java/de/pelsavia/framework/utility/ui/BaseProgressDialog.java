/*
 * Shows an indeterminate spinner with a title and message; since the user cannot cancel it, the
 * caller has to dismiss it.
 */
package de.pelsavia.framework.utility.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Nicht abbrechbarer Warte-Dialog mit Titel und Text.
 */
public class BaseProgressDialog extends ProgressDialog {

    public BaseProgressDialog(Context context, String title, String message) {
        super(context);
        setTitle(title);
        setMessage(message);
        setIndeterminate(true);
        setCancelable(false);
    }
}
