package de.pelsavia.framework.module.reminder;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.SharedPrefsController;

/**
 * Schaltet die Erinnerung zum Bewerten der App ein oder aus (gespeichert in den SharedPrefs).
 */
public class ReminderController {

    public static void toogleReminder(boolean enabled) {
        Logger.getLogger(ReminderController.class).debug("Bewertungs-Erinnerung: " + enabled);
        SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.RATING_REMINDER, String.valueOf(enabled));
    }
}
