/*
 * Shows the data-privacy text from a bundled HTML asset in a dialog, with a checkbox bound to the
 * DATA_TRACKING preference. The checkbox starts from the stored consent, where a missing value
 * counts as allowed. Each change writes the new state as "true" or "false" and then starts or
 * terminates the IOLTracker singleton to match.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.mainecho.R;

public class SzmDataPrivacyDialog {

    public void show(Context context) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the builder takes the view through setView.
        @SuppressLint("InflateParams") View viewInflated = layoutInflater.inflate(R.layout.data_privacy, null);

        FcmsBrowser webView = viewInflated.findViewById(R.id.web_view);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("file:///android_asset/data_privacy_content.html");

        AppCompatCheckBox applyForSzmTracking = viewInflated.findViewById(R.id.data_privacy_checkBox);
        applyForSzmTracking.setChecked(userAllowsTracking());
        // The listener is attached after setChecked, so the initial state writes nothing and only
        // user toggles do; it reads the state from the box, not the callback argument.
        applyForSzmTracking.setOnCheckedChangeListener((compoundButton, b) -> evalTrackingState(applyForSzmTracking));

        UiHelperClass uiHelperClass = new UiHelperClass();
        AlertDialog.Builder builder = uiHelperClass.getAlertDialogBuilder(context, R.style.Theme_MaterialDialog);
        builder.setView(viewInflated);
        builder.setTitle(context.getResources().getString(R.string.data_privacy_dialog_header));
        AlertDialog dialog = builder.create();
        // Button text colours are applied to the created dialog before it is shown.
        AlertDialogHandler.setTextColorOnDialogButtons(dialog);

        dialog.show();
    }

    private void evalTrackingState(AppCompatCheckBox applyForSzmTracking) {

        boolean isChecked = applyForSzmTracking.isChecked();
        // The preference is written before the tracker switch, so IOLTracker.start already reads
        // the new consent in its own userAllowsTracking check.
        storeValueOfUser(isChecked);
        changeTrackingMode(isChecked);
    }

    protected static boolean userAllowsTracking() {
        String trackingState = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING);
        // Any stored value other than true, ignoring case, counts as denied.
        if (trackingState == null)
            return true;
        else
            return Boolean.parseBoolean(trackingState);
    }

    private void storeValueOfUser(boolean isChecked) {
        SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING, String.valueOf(isChecked));
    }

    private void changeTrackingMode(boolean isChecked) {
        if (isChecked)
            IOLTracker.getInstance().start();
        else
            IOLTracker.getInstance().terminate();
    }
}
