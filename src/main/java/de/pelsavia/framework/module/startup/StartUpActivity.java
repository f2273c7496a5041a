/*
 * Shows the startup layout while the app configuration is loaded, then sets e-reader layer flags,
 * runs offline caching in a web view and hands over to the next activity. When this activity is
 * the task root, the remote Android configuration is first fetched, stored into the shared
 * FcmsProperties and written to disk, and only then does loadConfig run; otherwise loadConfig runs
 * directly. loadConfig reports its outcome through configLoaded, which moves to the UI thread and
 * either shows a fatal error dialog or starts caching, whose callback leads to exit. exit picks
 * the app initialisation from the launch intent's startCode extra and forwards the extras only for
 * three listed type values.
 */
package de.pelsavia.framework.module.startup;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.ApplicationWrapper;
import de.pelsavia.framework.core.config.AndroidConfigDirFactory;
import de.pelsavia.framework.core.config.AppConfigHandler;
import de.pelsavia.framework.core.config.ConfigWebService;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.billing.Service;
import de.pelsavia.framework.module.ereader.ui.InteractiveLayerManager;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.module.push.utils.FirebaseHelper;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.webapp.mainecho.R;

public class StartUpActivity extends Activity {

    /**
     * Set in onCreate from the application context; exit uses it for every config-dependent
     * initialisation.
     */
    private ApplicationWrapper application = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        BaseActivity.hideActionbar(this);
        BaseActivity.onCreate(this);

        // The cast requires the application class to be ApplicationWrapper; any other class makes
        // onCreate fail here with a ClassCastException.
        this.application = (ApplicationWrapper) getApplicationContext();
        setContentView(R.layout.startup_activity);

        // Only the task-root path fetches a fresh configuration from the web service; a non-root
        // instance just loads what is already stored.
        if (BaseActivity.isTaskRoot(this)) {
            loadConfigOnAppStart();
        } else {
            loadConfig();
        }

        BaseActivity.setAzmStatusBarColor(this);

        super.onCreate(savedInstanceState);
    }

    /**
     * Liefert true, wenn es sich um einen regulären Startvorgang handelt
     * (kein Intent, keine Extras oder kein startCode).
     */
    private boolean isStarting() {
        getLogger().debug("isStarting");
        if (getIntent() == null) return true;
        if (getIntent().getExtras() == null) return true;
        // Bundle.getInt returns 0 for a missing key, so extras without a startCode also count as a
        // regular start.
        if (getIntent().getExtras().getInt("startCode") == 0) return true;
        return false;
    }

    private void loadConfigOnAppStart() {
        ThreadFactory threadFactory = new ThreadFactory();
        // Fetch, store and disk sync all happen inside the task given to trigger, and loadConfig
        // is called last in that task, so the load sees the freshly written properties.
        threadFactory.trigger(
                () -> {
                    AndroidConfigDirFactory androidConfigDirFactory = new AndroidConfigDirFactory();
                    FcmsProperties fcmsProperties = FcmsProperties.getInstance();
                    // The fetched config goes into the shared FcmsProperties instance first, and
                    // syncPropertiesToDisk then writes that same instance to the path from
                    // getPathToProperties.
                    androidConfigDirFactory.storeConfigToProperties(fcmsProperties, new AppConfigHandler().getAndroidConfig(new ConfigWebService()));
                    androidConfigDirFactory.syncPropertiesToDisk(fcmsProperties, androidConfigDirFactory.getPathToProperties());
                    loadConfig();
                });
    }

    private void loadConfig() {
        ThreadFactory threadFactory = new ThreadFactory();
        threadFactory.trigger(
                () -> {
                    // A null result from load() counts as failure and leads to the fatal dialog;
                    // FirebaseHelper.init runs after either outcome.
                    if (new AppConfigHandler().load() == null) {
                        getLogger().error("Es ist beim Laden der neuen Config-Werte etwas schiefgegangen");
                        configLoaded(false);
                    } else {
                        configLoaded(true);
                    }
                    FirebaseHelper.init(getApplicationContext());
                });
    }

    /**
     * Wird aufgerufen, nachdem versucht wurde, die AppConfiguration zu laden.
     */
    public void configLoaded(boolean loaded) {
        getLogger().info("configLoaded ( " + loaded + " )");
        // Dialog creation and the web view lookup are UI work, so the whole branch is posted with
        // runOnUiThread instead of running on the caller's thread.
        runOnUiThread(
                () -> {
                    if (!loaded) {
                        showErrorDialog();
                    } else {
                        InteractiveLayerManager interactiveLayerManager = new InteractiveLayerManager();
                        BuildInfo buildInfo = new BuildInfo();
                        // resetLayers combines the ereader.resetShowLayersOnUpdate flag with
                        // buildInfo.isAppUpdated for the stored version code;
                        // setDeactivationResult then uses it together with
                        // ereader.defaultShowLayers. saveAppVersionCode runs last, after both
                        // calls have read getAppVersionCode.
                        boolean resetLayers = interactiveLayerManager.shouldLayerBeDeactivatedOnAppInstallationAndOnUpdate(
                                FcmsProperties.getInstance().getBool("ereader.resetShowLayersOnUpdate"),
                                buildInfo.isAppUpdated(StartUpActivity.this, interactiveLayerManager.getAppVersionCode()),
                                interactiveLayerManager.getAppVersionCode());
                        interactiveLayerManager.setDeactivationResult(FcmsProperties.getInstance().getBool("ereader.defaultShowLayers"), resetLayers, interactiveLayerManager.getAppVersionCode());
                        interactiveLayerManager.saveAppVersionCode(buildInfo.getVersionCode(StartUpActivity.this));


                        // exit is reached only through this callback, so the next activity starts
                        // only after offline caching reports back; the callback's argument is
                        // ignored.
                        new MainBrowserOfflineCache((e) -> exit()).doOfflineCaching(StartUpActivity.this, findViewById(R.id.cacheWebView));
                    }
                });
    }

    /**
     * Führt die configabhängigen Initialisierungen durch und startet die nächste Activity.
     */
    private void exit() {
        this.application.setHomeUrl();

        // A launch with a non-zero startCode only initialises the bookmark database, while a
        // regular start sets up in-app domains and the session refresher.
        if (!isStarting()) {
            getLogger().info("Es war kein Startvorgang");
            this.application.initBookmarkDb();
        } else {
            getLogger().info("Es war ein Startvorgang, führe daher initiale configabhängige Starts durch");
            this.application.initInAppDomains();
            this.application.startSessionRefresher();
        }

        BaseActivity.setFinished(false);

        // startCode defaults to 2000. When this activity is not the task root, the result code
        // stored for the last paused activity replaces it unless that code is 2009: a stored 2005
        // gives 2005, a stored 2009 keeps 2000.
        int startCode = 2000;
        if (!isTaskRoot()) {
            int lastResultCode = ResultCode.getInstance().getResultCode(application.getActivityLifeCycleHandler().getLastPausedActivity());
            if (lastResultCode != 2009)
                startCode = lastResultCode;
        }

        // Passes 2009, the chosen startCode and the forwarded bundle (possibly null); finish()
        // then removes this screen after the hand-off.
        BaseActivity.startActivityWithExistingBundle(this, 2009, startCode, getBundleData());
        finish();
    }

    private Bundle getBundleData() {
        // The extras are forwarded only when their type extra equals breakingNews, epaperUpdate or
        // epaperDownload, ignoring case; a missing type makes equalsIgnoreCase false, so the
        // result is null.
        if (getIntent().getExtras() == null)
            return null;

        else if ("breakingNews".equalsIgnoreCase(getIntent().getExtras().getString("type"))
                || "epaperUpdate".equalsIgnoreCase(getIntent().getExtras().getString("type"))
                || "epaperDownload".equalsIgnoreCase(getIntent().getExtras().getString("type"))) {
            getLogger().info("Es war ein Type " + getIntent().getExtras().getString("type") + " daher das Bundle für den Intent weiterreichen");
            return getIntent().getExtras();
        } else
            return null;

    }

    /**
     * Left empty, so the back key does nothing while the startup screen is shown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so each time the activity becomes visible, not just once at
        // creation.
        Service.asyncWorkUnconsumedPurchases(getApplicationContext());
    }

    private void showErrorDialog() {
        // The OK button and any other dismissal both lead to stopApplication, so the app cannot go
        // on without a loaded configuration.
        AlertDialog errorDialog = AlertDialogHandler.getSimpleAlertDialog(
                this,
                "Kritischer Fehler",
                "Beim Downloadversuch von wichtigen App-Daten ist ein Fehler aufgetreten. Bitte starten Sie die App neu. Achten Sie darauf, dass das Gerät über eine Internetverbindung verfügt.",
                "OK",
                (dialog, which) -> {
                    dialog.dismiss();
                    stopApplication();
                });
        errorDialog.setOnDismissListener((e) -> stopApplication());
        errorDialog.show();
    }

    private void stopApplication() {
        // Ends the whole process with status 0 rather than only finishing this activity.
        System.exit(0);
    }

    private Logger getLogger() {
        return Logger.getLogger(StartUpActivity.class);
    }
}
