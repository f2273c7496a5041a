/*
 * Checks the data-tracking consent UI in both places it appears. One is the policy screen, reached
 * through the menu, settings and the tracking-policy preference. The other is SzmDataPrivacyDialog
 * shown over the main browser. Both load the bundled privacy page into a WebView, set the checkbox
 * from the DATA_TRACKING preference and write the toggled choice back as "true" or "false". Each
 * test starts from a freshly opened main browser.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.app.Activity;
import android.app.Dialog;
import android.preference.PreferenceActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import de.pelsavia.framework.testutil.AppDriver;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.webapp.mainecho.R;
import localserver.LocalFcmsServer;

import static de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs.DATA_TRACKING;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackingPolicyTest {
    static final String PAGE = "file:///android_asset/data_privacy_content.html";
    static LocalFcmsServer server;
    Activity browser;

    @BeforeClass
    public static void up() throws Exception {
        server = LocalFcmsServer.startForApp();
    }

    @AfterClass
    public static void down() {
        server.stop();
    }

    @Before
    public void toBrowser() throws Exception {
        browser = AppDriver.openMainBrowser().get();
    }

    /**
     * Reads the stored choice as the same string the UI writes.
     */
    static String tracking() {
        return SharedPrefsController.getInstance().readValue(DATA_TRACKING);
    }

    @Test
    public void policyScreenFromSettingsShowsPageAndRecordsChoice() throws Exception {
        browser.findViewById(R.id.toolbar_menu_inactive).performClick();
        ArrayList<View> found = new ArrayList<>();
        browser.getWindow().getDecorView().findViewsWithText(found, "Einstellungen", View.FIND_VIEWS_WITH_TEXT);
        ((View) found.get(0).getParent()).performClick();
        PreferenceActivity settings = (PreferenceActivity) AppDriver.followNextStarted(browser, 5000).get();
        // The preference click is issued through onPreferenceTreeClick directly, not by clicking a
        // list row as SettingsActivityTest.click does.
        settings.onPreferenceTreeClick(settings.getPreferenceScreen(), settings.findPreference("settings_tracking_policy"));
        Activity policy = AppDriver.followNextStarted(settings, 5000).get();
        assertEquals(PAGE, shadowOf((WebView) policy.findViewById(R.id.web_view)).getLastLoadedUrl());
        CheckBox box = policy.findViewById(R.id.data_privacy_checkBox);
        // With no choice stored in this test, the box starts checked, so tracking begins allowed.
        assertTrue(box.isChecked());
        box.performClick();
        assertEquals("false", tracking());
    }

    @Test
    public void privacyDialogShowsStoredChoiceAndRecordsNewOne() throws Exception {
        // A stored "false" must show as unchecked, proving the dialog reads the preference rather
        // than a default.
        SharedPrefsController.getInstance().writeValue(DATA_TRACKING, "false");
        new SzmDataPrivacyDialog().show(browser);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(PAGE, shadowOf((WebView) d.findViewById(R.id.web_view)).getLastLoadedUrl());
        CheckBox box = d.findViewById(R.id.data_privacy_checkBox);
        assertFalse(box.isChecked());
        box.performClick();
        assertEquals("true", tracking());
    }
}
