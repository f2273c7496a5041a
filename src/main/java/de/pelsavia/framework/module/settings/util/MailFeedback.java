/*
 * Opens the user's mail app with a prepared feedback message. setup fills the subject and body
 * from string resources, setEmailAddress optionally sets a recipient, and create builds a mailto
 * SENDTO intent and starts it. Both setters return this, so the calls can be chained. setup must
 * run before create, or the subject and body extras are null. If no app handles the intent, the
 * error is logged and a long toast is shown.
 */
package de.pelsavia.framework.module.settings.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.mainecho.R;
import de.pelsavia.webapp.mywebapp.BuildConfig;

/**
 * Öffnet das Mailprogramm mit einer Feedback-Mail (Betreff mit App-Namen, Text mit App- und
 * Geräteversion).
 */
public class MailFeedback {
    private String subject;
    private String body;
    private String emailAddress;

    public MailFeedback setup(Context context) {
        subject = context.getString(R.string.settings_feedback_subject, context.getString(R.string.app_name));
        // The body resource is formatted with the app version name, the Android release, and the
        // manufacturer and model joined by one space.
        body = context.getString(R.string.settings_feedback_body, BuildConfig.VERSION_NAME, Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL);
        return this;
    }

    public MailFeedback setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
        return this;
    }

    public void create(Context context) {
        // A null address gives a mailto URI with an empty recipient, so the mail app opens without
        // one; EXTRA_EMAIL is only added when an address is set.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress == null ? "" : emailAddress, null));
        if (emailAddress != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Android refuses to start an activity from a non-Activity context unless
        // FLAG_ACTIVITY_NEW_TASK is set.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.getLogger(this).error(e);
            SystemInterface.showToast(context, context.getString(R.string.settings_feedback_no_mail_app), Toast.LENGTH_LONG);
        }
    }
}
