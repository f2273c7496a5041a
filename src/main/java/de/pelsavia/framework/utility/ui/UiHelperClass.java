package de.pelsavia.framework.utility.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.webapp.mywebapp.BuildConfig;

/**
 * Kleine Hilfen fuer Views, Dialoge und die Ausrichtung.
 */
public class UiHelperClass {

    private static final String EXTRA_FORCE_UNSPECIFIED_ORIENTATION = "forceUnspecifiedOrientation";

    /**
     * Macht die View unsichtbar; sie behaelt ihren Platz (INVISIBLE).
     */
    public void hide(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public AlertDialog.Builder getAlertDialogBuilder(Context context, int theme) {
        return new AlertDialog.Builder(context, theme);
    }

    /**
     * Setzt die Ausrichtung der App: laut BuildConfig fest, sonst Telefone hochkant und Tablets frei.
     */
    public void setOrientation(Activity activity) {
        if (BuildConfig.ORIENTATION_PORTRAIT_ONLY) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (BuildConfig.ORIENTATION_LANDSCAPE_ONLY) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (Device.getInstance().isPhone()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Merkt im Intent vor, dass die Activity frei drehbar ist (gelesen von BaseActivity.onCreate).
     */
    public void forceUnspecifiedOrientation(Intent intent, boolean force) {
        intent.putExtra(EXTRA_FORCE_UNSPECIFIED_ORIENTATION, force);
    }

    public static boolean isUnspecifiedOrientationForced(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_FORCE_UNSPECIFIED_ORIENTATION, false);
    }
}
