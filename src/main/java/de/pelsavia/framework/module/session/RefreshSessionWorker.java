/*
 * Keeps the logged-in user's session alive. doWork first syncs WebView cookies through the default
 * FcmsCookieManager, then calls the refresh path on the base URL, but only if GlobalState reports
 * a login.
 */
package de.pelsavia.framework.module.session;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import org.json.JSONObject;

import java.net.CookieHandler;

/**
 * Periodische Arbeit (ApplicationWrapper.startSessionRefresher): verlängert die Session des
 * eingeloggten Nutzers beim fCMS. Der erneuerte Login-Cookie kommt über den FcmsCookieManager.
 */
public class RefreshSessionWorker extends Worker {

  static final String REFRESH_PATH = "/_fWS/json/Session/0/refresh/";

  public RefreshSessionWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
    super(context, workerParams);
  }

  @NonNull
  @Override
  public Result doWork() {
    if (CookieHandler.getDefault() instanceof FcmsCookieManager) {
      ((FcmsCookieManager) CookieHandler.getDefault()).sync();
    }
    if (!GlobalState.getInstance().isLogged()) {
      getLogger().debug("Keine Session vorhanden, nichts zu verlängern");
      // Succeeds when logged out, so no retries are queued while there is no session.
      return Result.success();
    }
    JSONObject response = new HttpRequest().getJson(BaseClass.getInstance().buildBaseUrl(REFRESH_PATH));
    if (response == null) {
      getLogger().error("Die Session konnte nicht verlängert werden");
      // Result.retry makes WorkManager run the job again under its backoff policy instead of
      // waiting for the next period.
      return Result.retry();
    }
    getLogger().info("Session verlängert: " + response);
    return Result.success();
  }

  private Logger getLogger() {
    return Logger.getLogger(RefreshSessionWorker.class);
  }
}
