/*
 * Opens the app's store listing for rating: first a market: URI for the store app, then the web
 * listing if no activity handles that. If both fail, the error is only logged.
 */
package de.pelsavia.framework.module.rating;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import de.pelsavia.framework.core.analytics.Logger;

/**
 * Öffnet die App im Play Store zum Bewerten.
 */
public class Rating {
    private static final String MARKET = "market://details?id=";
    private static final String PLAY_STORE_WEB = "https://play.google.com/store/apps/details?id=";

    /** Play-Store-App, ohne sie die Play-Store-Seite im Browser. */
    public static void openGooglePlayToRate(Context context) {
        String packageName = context.getPackageName();
        try {
            // ActivityNotFoundException means no installed app handles market: links, which
            // triggers the web fallback.
            context.startActivity(viewIntent(context, MARKET + packageName));
        } catch (ActivityNotFoundException e) {
            Logger.getLogger(Rating.class).info("Kein Play Store installiert, öffne die Webseite");
            try {
                context.startActivity(viewIntent(context, PLAY_STORE_WEB + packageName));
            } catch (ActivityNotFoundException exception) {
                Logger.getLogger(Rating.class).error(exception);
            }
        }
    }

    /**
     * Starting an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK,
     * so the flag is added only for other contexts, such as the application.
     */
    private static Intent viewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
