package de.pelsavia.framework.utility.ui;

import android.content.Context;
import android.widget.Toast;

import de.pelsavia.webapp.mainecho.R;

/**
 * Hinweis, dass eine Aktion offline nicht moeglich ist.
 */
public class OfflineUserFeedback {

    public static void show(Context context) {
        Toast.makeText(context, R.string.feedback_user_offline, Toast.LENGTH_SHORT).show();
    }
}
