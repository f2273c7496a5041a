/*
 * Full-screen activity that shows the same bundled data-privacy HTML in the bound web view and
 * ties the consent checkbox to the DATA_TRACKING preference. Toggling the box stores the choice as
 * "true" or "false" and then starts or terminates the IOLTracker singleton. A JavaScript bridge is
 * added to the web view under the name Android, and goBack just finishes the activity.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.os.Bundle;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.BindView;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.BaseJavascriptInterface;
import de.pelsavia.webapp.mainecho.R;

public class TrackingPolicyActivity extends BaseActivity {

    @Override
    public void goBack() {
        finish();
    }

    @BindView(R.id.web_view)
    BaseWebView webView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // The content view is set first, so the web_view id exists when the webView field is
        // bound; the binding looks it up as a required view.
        setContentView(R.layout.data_privacy);
        super.onCreate(savedInstanceState);

        initToolbar();
        initWebView();
    }

    private void initWebView() {
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/data_privacy_content.html");

        AppCompatCheckBox applyForSzmTracking = findViewById(R.id.data_privacy_checkBox);
        applyForSzmTracking.setChecked(userAllowsTracking());
        // Attached after setChecked, so only user toggles write the preference and switch the
        // tracker.
        applyForSzmTracking.setOnCheckedChangeListener((compoundButton, b) -> evalTrackingState(applyForSzmTracking));

        // Page scripts reach the bridge as the global object Android.
        webView.addJavascriptInterface(new JavascriptInterface(webView), "Android");
    }

    private void evalTrackingState(AppCompatCheckBox applyForSzmTracking) {

        boolean isChecked = applyForSzmTracking.isChecked();
        // Written before changeTrackingMode, so IOLTracker.start reads the new consent.
        SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING, String.valueOf(isChecked));
        changeTrackingMode(isChecked);
    }

    private boolean userAllowsTracking() {
        String trackingState = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING);
        return trackingState == null || Boolean.parseBoolean(trackingState);
    }

    private void changeTrackingMode(boolean isChecked) {
        if (isChecked)
            IOLTracker.getInstance().start();
        else
            IOLTracker.getInstance().terminate();
    }

    //region[JavaScriptInterface]
    private static class JavascriptInterface extends BaseJavascriptInterface {
        private JavascriptInterface(FcmsBrowser browser) {
            super(browser);
        }
    }
    //endregion
}
