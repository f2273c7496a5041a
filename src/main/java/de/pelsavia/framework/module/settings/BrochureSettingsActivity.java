/*
 * Builds the brochure subscription screen in code. For each edition from the configuration it adds
 * a switch whose checked state comes from the subscription set in SharedPrefs; each change is
 * written back there by edition id.
 */
package de.pelsavia.framework.module.settings;

import android.os.Bundle;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.webapp.mainecho.R;

/**
 * Prospekt-Abos je Ausgabe. Die Ausgaben kommen aus der Konfiguration
 * ("brochureSettings.editions.&lt;n&gt;.id" / ".title", ab 1 bis zur ersten Lücke), die Ids
 * der abonnierten Ausgaben stehen als Textmenge in den SharedPrefs.
 */
public class BrochureSettingsActivity extends BasePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings_brochures);

        FcmsProperties properties = FcmsProperties.getInstance();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        // The first negative id ends the loop; for example, ids configured at positions 1, 2 and 4
        // give only two switches.
        for (int n = 1; ; n++) {
            int editionId = properties.getInt("brochureSettings.editions." + n + ".id");
            if (editionId < 0) {
                break;
            }
            SwitchPreference edition = new SwitchPreference(this);
            edition.setKey("brochure_edition_" + editionId);
            // Not persistent, so the preference framework stores no boolean under its own key; the
            // string set remains the only record, read through isBrochureSubscribed.
            edition.setPersistent(false);
            edition.setTitle(properties.getString("brochureSettings.editions." + n + ".title"));
            edition.setChecked(isBrochureSubscribed(editionId));
            edition.setOnPreferenceChangeListener((preference, newValue) -> {
                setBrochureSubscribed(editionId, (Boolean) newValue);
                // Returning true accepts the change, so the switch shows its new state after the
                // set has been updated.
                return true;
            });
            screen.addPreference(edition);
        }
        setPreferenceScreen(screen);
    }

    /** Hat der Anwender die Prospekte der Ausgabe abonniert? */
    public static boolean isBrochureSubscribed(int editionId) {
        // Ids are stored as decimal strings, so edition 12 is the entry "12"; writing uses the
        // same conversion.
        return SharedPrefsController.getInstance().stringSetContains(SharedPrefsController.Fcm.BROCHURE_SUBSCRIPTIONS, String.valueOf(editionId));
    }

    private static void setBrochureSubscribed(int editionId, boolean subscribed) {
        Logger.getLogger(BrochureSettingsActivity.class).debug("Prospekt-Abo für Ausgabe " + editionId + ": " + subscribed);
        if (subscribed) {
            SharedPrefsController.getInstance().stringSetAdd(SharedPrefsController.Fcm.BROCHURE_SUBSCRIPTIONS, String.valueOf(editionId));
        } else {
            SharedPrefsController.getInstance().stringSetRemove(SharedPrefsController.Fcm.BROCHURE_SUBSCRIPTIONS, String.valueOf(editionId));
        }
    }
}
