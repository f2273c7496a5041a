/*
 * Preference screen loaded from R.xml.settings and trimmed in onCreate by the bookmark feature
 * flag and the rate-app build flag. Login status and bookmark-sync state are refreshed in onResume
 * and after Back. Clicks on keyed entries are dispatched in onPreferenceTreeClick: login opens the
 * login layer, brochures and tracking policy open their activities, rating opens the store, and
 * feedback composes a mail; other keys go to the superclass.
 */
package de.pelsavia.framework.module.settings;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.bookmark.BookmarkSyncer;
import de.pelsavia.framework.module.rating.Rating;
import de.pelsavia.framework.module.reminder.ReminderController;
import de.pelsavia.framework.module.settings.util.MailFeedback;
import de.pelsavia.framework.module.tracking.szm.TrackingPolicyActivity;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;
import de.pelsavia.webapp.mainecho.R;
import de.pelsavia.webapp.mywebapp.BuildConfig;

/**
 * Einstellungen (Codes 2001 und 2010): Lesezeichen-Sync, Anmeldung, Prospekt-Abos, App bewerten,
 * Feedback per Mail und Datenschutz/Tracking.
 */
public class SettingsActivity extends BasePreferenceActivity {
    /**
     * These keys must match those in the settings XML resource, because findPreference looks
     * entries up by them.
     */
    static final String KEY_BOOKMARK_CATEGORY = "settings_bookmark_category";
    static final String KEY_BOOKMARK_SYNC = "settings_bookmark_sync";
    static final String KEY_LOGIN = "settings_login";
    static final String KEY_BROCHURES = "settings_brochures";
    static final String KEY_RATE_APP = "settings_rate_app";
    static final String KEY_FEEDBACK = "settings_feedback";
    static final String KEY_TRACKING_POLICY = "settings_tracking_policy";

    /**
     * One syncer per activity instance; the change listener and showState both use it for the
     * stored user allowance and for the sync status text.
     */
    private final BookmarkSyncer bookmarkSyncer = new BookmarkSyncer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_title);
        addPreferencesFromResource(R.xml.settings);

        PreferenceScreen screen = getPreferenceScreen();
        // Ohne Lesezeichen-Feature gibt es nichts zu synchronisieren.
        if (!FcmsProperties.getInstance().getBool("bookmark")) {
            // Removing the whole category also removes the sync switch, so a later
            // findPreference(KEY_BOOKMARK_SYNC) returns null; showState checks for that.
            screen.removePreference(findPreference(KEY_BOOKMARK_CATEGORY));
        } else {
            findPreference(KEY_BOOKMARK_SYNC).setOnPreferenceChangeListener((preference, newValue) -> {
                // Turning sync on saves the allowance and starts a sync at once; turning it off
                // only saves the allowance.
                boolean allowed = (Boolean) newValue;
                getLogger().debug("Lesezeichen-Sync erlaubt: " + allowed);
                bookmarkSyncer.setUserAllowance(allowed);
                if (allowed) {
                    bookmarkSyncer.startUniqueSync(getApplicationContext());
                }
                return true;
            });
        }

        if (!BuildConfig.SHOW_RATE_APP_IN_SETTINGS) {
            // The rate entry sits inside the general category, so it has to be removed from that
            // category rather than from the screen.
            Preference rateApp = findPreference(KEY_RATE_APP);
            ((PreferenceCategory) findPreference("settings_general_category")).removePreference(rateApp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, for example after the brochure or tracking
        // activity, so the login title and sync summary follow the current state.
        showState();
    }

    /** Nach dem Schließen des Login-Layers kann sich der Anmeldestatus geändert haben. */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        showState();
    }

    /** Anmeldestatus und Sync-Zustand neu anzeigen. */
    private void showState() {
        boolean logged = GlobalState.getInstance().isLogged();
        Preference login = findPreference(KEY_LOGIN);
        login.setTitle(logged ? R.string.settings_logout : R.string.settings_login);
        login.setSummary(logged ? R.string.settings_login_state_in : R.string.settings_login_state_out);

        SwitchPreference sync = (SwitchPreference) findPreference(KEY_BOOKMARK_SYNC);
        if (sync != null) {
            sync.setChecked(bookmarkSyncer.isAllowedByUser());
            sync.setSummary(bookmarkSyncer.isLoggedIn()
                    ? bookmarkSyncer.getUserReadableTime()
                    : getString(R.string.settings_bookmark_sync_login_required));
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        String key = preference.getKey();
        if (KEY_LOGIN.equals(key)) {
            getLoginLayerHandler().show();
        } else if (KEY_BROCHURES.equals(key)) {
            startActivity(new Intent(this, BrochureSettingsActivity.class));
        } else if (KEY_RATE_APP.equals(key)) {
            // When offline, only a hint is shown and the reminder stays on. When online, the store
            // opens and the rating reminder is switched off, even if the user then leaves the
            // store without rating.
            if (!GlobalState.getInstance().isOnline()) {
                OfflineUserFeedback.show(this);
            } else {
                Rating.openGooglePlayToRate(this);
                ReminderController.toogleReminder(false);
            }
        } else if (KEY_FEEDBACK.equals(key)) {
            String address = new SettingsHelper().getMailingAddress(FcmsProperties.getInstance().getString("feedback.mailingAddress"));
            new MailFeedback().setup(this).setEmailAddress(address).create(this);
        } else if (KEY_TRACKING_POLICY.equals(key)) {
            startActivity(new Intent(this, TrackingPolicyActivity.class));
        } else {
            // Unhandled keys fall through to the superclass, whose result is returned; all handled
            // keys return true to mark the click as consumed.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        return true;
    }
}
