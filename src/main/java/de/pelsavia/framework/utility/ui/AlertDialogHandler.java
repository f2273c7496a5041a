/*
 * Builds alert dialogs with the app's dialog theme and tints their buttons in the main color once
 * shown; getSimpleAlertDialog returns the dialog unshown, so the caller still calls show() on it.
 */
package de.pelsavia.framework.utility.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import de.pelsavia.webapp.mainecho.R;

/**
 * Einfache Dialoge im Stil der App.
 */
public class AlertDialogHandler {

    /**
     * Dialog mit Titel, Text und einem Button.
     */
    public static AlertDialog getSimpleAlertDialog(Context context, String title, String message, String button, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.Theme_MaterialDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, listener)
                .create();
        // Must run before show(), because the tint is applied from the show listener and a dialog
        // that is already showing would miss its first display.
        setTextColorOnDialogButtons(dialog);
        return dialog;
    }

    /**
     * Faerbt die Buttons des Dialogs in der Hauptfarbe, sobald er angezeigt wird.
     */
    public static void setTextColorOnDialogButtons(AlertDialog dialog) {
        // Coloring waits for the show event because AlertDialog creates its button views only when
        // it is shown, and before that getButton returns null; this replaces any show listener set
        // earlier on the dialog.
        dialog.setOnShowListener(d -> {
            int color = ContextCompat.getColor(dialog.getContext(), R.color.mainColor);
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null) {
                    button.setTextColor(color);
                }
            }
        });
    }
}
