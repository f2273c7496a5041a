/*
 * Prepares push notifications. init stops early when the build flag is off or the Play Services
 * package is missing; otherwise, on Android 8 and later, it registers the high-importance "push"
 * channel, muted when the build disables push sounds.
 */
package de.pelsavia.framework.module.push.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.webapp.mainecho.R;
import de.pelsavia.webapp.mywebapp.BuildConfig;

/**
 * Richtet nach dem Laden der Config die Push-Benachrichtigungen ein, sofern der Build sie
 * vorsieht (PUSH_NOTIFICATION) und die Google Play Services vorhanden sind.
 */
public class FirebaseHelper {

  public static final String PUSH_CHANNEL_ID = "push";

  public static void init(Context context) {
    if (!BuildConfig.PUSH_NOTIFICATION) {
      Logger.getLogger(FirebaseHelper.class).info("Push-Benachrichtigungen sind für diesen Build deaktiviert");
      return;
    }
    if (!new GooglePlayServicesHelper().isAvailable(context)) {
      Logger.getLogger(FirebaseHelper.class).error("Keine Push-Benachrichtigungen: Google Play Services fehlen");
      return;
    }
    // NotificationChannel exists only from API 26; older versions need no channel, so they go
    // straight to the success log.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID,
          context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_HIGH);
      if (!BuildConfig.PUSH_NOTIFICATION_SOUND) {
        // Passing null sound and attributes makes the channel silent. Android keeps a channel's
        // sound once it is created, so changing this flag later does not alter a channel that
        // already exists.
        channel.setSound(null, null);
      }
      context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
    }
    Logger.getLogger(FirebaseHelper.class).info("Push-Benachrichtigungen eingerichtet");
  }
}
