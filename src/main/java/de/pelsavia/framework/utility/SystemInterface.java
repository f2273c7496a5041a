package de.pelsavia.framework.utility;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Zugriffe auf Systemdienste: Toasts und Benachrichtigungen.
 */
public class SystemInterface {

    /** Zeigt einen Toast, auch wenn der Aufruf nicht vom UI-Thread kommt. */
    public static void showToast(Context context, String message, int duration) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, duration).show());
        }
    }

    /** Entfernt alle Benachrichtigungen der App. */
    public static void deleteAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
