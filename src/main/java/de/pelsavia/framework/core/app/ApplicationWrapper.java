/*
 * Application subclass that sets up process-wide services once the app process starts. onCreate
 * runs the setup in order: log level from the debuggable flag, debug tools, a default
 * uncaught-exception handler chained to the previous one, lifecycle callbacks, preferences, base
 * helpers, the HTTP user agent, the default cookie handler, network status, the stored properties
 * file and trackers. Other code calls the public methods as needed to start bookmark sync,
 * schedule the periodic session refresh or read the in-app domain list, which is built from
 * properties on first access. It also supplies WorkManager's configuration.
 */
package de.pelsavia.framework.core.app;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;

import androidx.multidex.MultiDex;
import androidx.work.Configuration;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.pelsavia.framework.core.analytics.FcmsStetho;
import de.pelsavia.framework.core.analytics.FcmsUncaughtExceptionHandler;
import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.config.AndroidConfigDirFactory;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.core.lifecycle.ActivityLifeCycleHandler;
import de.pelsavia.framework.module.bookmark.BookmarkSyncer;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.module.push.epaperupdate.CurrentEpaper;
import de.pelsavia.framework.module.session.FcmsCookieManager;
import de.pelsavia.framework.module.session.RefreshSessionWorker;
import de.pelsavia.framework.module.tracking.core.TrackerManager;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.device.VolumeController;
import de.pelsavia.framework.utility.web.InAppDomains;
import de.pelsavia.framework.utility.web.NetworkStatus;
import de.pelsavia.framework.utility.web.UserAgent;

import java.net.CookieHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ApplicationWrapper extends Application implements Configuration.Provider {

  private FcmsCookieManager manager = null;
  private final InAppDomains inAppDomains = new InAppDomains();
  private ActivityLifeCycleHandler activityLifeCycleHandler;

  {
    // Created in an instance initializer, so the handler exists before onCreate registers it and
    // before any caller reaches getActivityLifeCycleHandler.
    activityLifeCycleHandler = new ActivityLifeCycleHandler();
  }

  @Override protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex installation is skipped when running as a Robolectric unit test.
    if (!BuildInfo.isRoboUnitTest()) {
      MultiDex.install(this);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Set first so every later log call in onCreate already follows the debuggable flag.
    Logger.setLogState(new BuildInfo().isDebuggable(getBaseContext()));
    initAnalyticTools();
    getLogger().debug("onCreate");
    // The previous default handler is handed to the new one so it can be chained rather than lost.
    Thread.UncaughtExceptionHandler originalUeHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(
        new FcmsUncaughtExceptionHandler(originalUeHandler));
    registerActivityLifecycleCallbacks(activityLifeCycleHandler);

    SharedPrefsController.init(getApplicationContext());
    BaseClass.init(getApplicationContext());
    // http.agent is the standard JVM property that java.net URL connections use as their default
    // User-Agent.
    System.setProperty("http.agent", UserAgent.getInstance().getUserAgent());
    initCookieManager();
    NetworkStatus.init(getApplicationContext());
    clearCurrentEpaper();

    AndroidConfigDirFactory androidConfigDirFactory = new AndroidConfigDirFactory();
    // Loads the stored properties file into the shared FcmsProperties singleton, so config values
    // are available once onCreate returns.
    androidConfigDirFactory.loadPropertiesFromFileSystem(FcmsProperties.getInstance(), new AndroidConfigDirFactory().getPathToProperties());
    initVolumeController();
    initTrackers();
  }

  private void initAnalyticTools() {
    // Stetho runs only in debug builds, while web content debugging is enabled regardless of build
    // type.
    if (new BuildInfo().isDebug()) {
      new FcmsStetho().init(this);
    }

    FcmsBrowser.enableWebContentDebugging();
  }

  private void initVolumeController() {
    VolumeController.getInstance().setAudioManager((AudioManager) getSystemService(AUDIO_SERVICE));
  }

  /**
   * Initialisiere den FcmsCookieManager mit dem Default
   * -CookieHandler
   */
  private void initCookieManager() {
    getLogger().debug("initCookieManager");
    manager = new FcmsCookieManager(getApplicationContext());
    // Installs the manager as the process-wide java.net cookie handler; the field stays null until
    // onCreate reaches this point.
    CookieHandler.setDefault(manager);
  }

  private void initTrackers() {
    if (!BuildInfo.isRoboUnitTest()) {
      TrackerManager.initTrackers(this);
    }
  }

  public void initBookmarkDb() {
    new BookmarkSyncer().startContinuallySync(getApplicationContext());
  }

  public void setHomeUrl() {
    BaseClass.getInstance().setHomeUrl();
  }

  private void clearCurrentEpaper() {
    new CurrentEpaper().clear();
  }

  private Logger getLogger() {
    return Logger.getLogger(ApplicationWrapper.class);
  }

  public FcmsCookieManager getManager() {
    return manager;
  }

  public void startSessionRefresher() {
    getLogger().debug("startSessionRefresher");
    Constraints constraints = new Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build();
    // Fifteen minutes is WorkManager's minimum period, and the constraint lets a run happen only
    // while a network is connected.
    PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(RefreshSessionWorker.class, 15, TimeUnit.MINUTES)
        .setConstraints(constraints)
        .build();
    // Enqueuing under a unique name with REPLACE means repeated calls replace the existing
    // schedule instead of adding a second one.
    WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork("refreshSessionWorker", ExistingPeriodicWorkPolicy.REPLACE, request);
  }

  public void initInAppDomains() {
    List<String> list = new ArrayList<>();
    boolean running = true;
    int counter = 0;
    // Reads inAppDomains.0, inAppDomains.1 and so on until a key is missing; getString turns a
    // missing value into the string "null", which ends the loop. With .0 and .1 set, two domains
    // are collected, and a gap at .2 hides any later keys.
    while (running) {
      String domain = FcmsProperties.getInstance().getString("inAppDomains." + counter);
      if (domain != null && !"null".equals(domain)) {
        list.add(domain);
        counter++;
      } else {
        running = false;
      }
    }
    // With no domains, setDomains is not called but the object is still marked initialized, so the
    // properties are not read again.
    if (!list.isEmpty()) {
      inAppDomains.setDomains(list);
    } else {
      getLogger().info("Es gab keine InAppDomains");
    }
    inAppDomains.setInitialized(true);
  }

  public InAppDomains getInAppDomains() {
    // Builds the list lazily on first access.
    if (!this.inAppDomains.isInitialized()) {
      initInAppDomains();
    }
    return inAppDomains;
  }

  public ActivityLifeCycleHandler getActivityLifeCycleHandler() {
    return activityLifeCycleHandler;
  }

  /** WorkManager wird bei Bedarf mit dieser Konfiguration initialisiert (kein Provider im Manifest). */
  @Override
  public Configuration getWorkManagerConfiguration() {
    return new Configuration.Builder().build();
  }
}
