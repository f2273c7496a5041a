package de.pelsavia.framework.module.push.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import de.pelsavia.framework.utility.BasicClass;

/**
 * Prüft, ob die Google Play Services auf dem Gerät installiert sind (Push und Tracking brauchen
 * sie).
 */
public class GooglePlayServicesHelper extends BasicClass {

  static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

  /** Prüft für die Activity und protokolliert, wenn die Play Services fehlen. */
  public boolean check(Activity activity) {
    boolean available = isAvailable(activity);
    if (!available) {
      getLogger().error("Die Google Play Services sind nicht installiert.");
    }
    return available;
  }

  boolean isAvailable(Context context) {
    try {
      context.getPackageManager().getPackageInfo(PLAY_SERVICES_PACKAGE, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
