/*
 * Stores a badge number in private shared preferences and broadcasts it together with the launcher
 * activity's package and class name; saveId returns this so calls chain, e.g. new
 * BadgeChanger(ctx).saveId(3).changeBadge() stores 3 and then announces it.
 */
package de.pelsavia.framework.utility.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.pelsavia.framework.core.analytics.Logger;

/**
 * Zahl am App-Symbol des Launchers: gespeichert und per Broadcast an Launcher gemeldet, die ihn
 * auswerten.
 */
public class BadgeChanger {

    private static final String PREFS = "badge";
    private static final String KEY = "badgeCount";

    private final Context context;

    public BadgeChanger(Context context) {
        // Keeps the application context so that a long-lived instance does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
    }

    public BadgeChanger saveId(int count) {
        prefs().edit().putInt(KEY, count).apply();
        return this;
    }

    /**
     * Meldet die gespeicherte Zahl an den Launcher.
     */
    public void changeBadge() {
        // Sends the stored value rather than a parameter, so a count saved earlier, even by
        // another instance, is what goes out; with nothing saved it sends 0.
        int count = prefs().getInt(KEY, 0);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launchable activity there is no class name to report, so nothing is broadcast
        // or logged.
        if (launcher == null || launcher.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        context.sendBroadcast(intent);
        Logger.getLogger(this).debug("changeBadge: " + count);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
