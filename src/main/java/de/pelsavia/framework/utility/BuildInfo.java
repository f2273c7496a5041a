package de.pelsavia.framework.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import de.pelsavia.webapp.mywebapp.BuildConfig;

/**
 * Angaben zum Build und zur Laufzeitumgebung.
 */
public class BuildInfo {

    /** true, wenn die App unter Robolectric läuft. */
    public static boolean isRoboUnitTest() {
        return "robolectric".equals(Build.FINGERPRINT);
    }

    /** true, wenn die installierte App debuggable ist. */
    public boolean isDebuggable(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isDebug() {
        return BuildConfig.DEBUG;
    }

    /** true, wenn eine frühere Version installiert war (gespeicherter Versionscode kleiner). */
    public boolean isAppUpdated(Context context, int storedVersionCode) {
        return storedVersionCode > 0 && storedVersionCode < getVersionCode(context);
    }

    public int getVersionCode(Context context) {
        return BuildConfig.VERSION_CODE;
    }
}
