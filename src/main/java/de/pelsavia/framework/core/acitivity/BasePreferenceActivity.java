/*
 * Preference-screen base that applies the settings theme, shows the up arrow in the framework
 * action bar and lets an open login layer take the back press first. The up arrow is routed into
 * onBackPressed, so both paths pass through the same login check.
 */
package de.pelsavia.framework.core.acitivity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.login.LoginLayerHandler;
import de.pelsavia.webapp.mainecho.R;

/**
 * Basis der Einstellungs-Activities: Action-Bar mit Zurück-Pfeil und der Login-Layer.
 */
public class BasePreferenceActivity extends PreferenceActivity {
    protected LoginLayerHandler loginLayerHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the theme is in place when the window and its views are
        // created.
        setTheme(R.style.SettingsTheme);
        super.onCreate(savedInstanceState);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loginLayerHandler = new LoginLayerHandler(this);
    }

    public LoginLayerHandler getLoginLayerHandler() {
        return loginLayerHandler;
    }

    protected Logger getLogger() {
        return Logger.getLogger(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Ein offener Login-Layer wird zuerst geschlossen. */
    @Override
    public void onBackPressed() {
        // When toggleLogin returns true, the press ends here and the activity stays open.
        if (loginLayerHandler != null && loginLayerHandler.toggleLogin()) {
            return;
        }
        super.onBackPressed();
    }
}
