package de.pelsavia.framework.module.push.pushedarticle;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.webapp.mainecho.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog zum gepushten Artikel: Wurde die Activity aus einer Eilmeldung (type breakingNews mit
 * pushedUrl) gestartet, fragt er, ob der Artikel geöffnet werden soll. Geöffnet wird er im
 * externen Browser (2002), der das Öffnen der Push zählt.
 */
public class PushNotificationDialog {

  private AlertDialog dialog = null;

  /**
   * Zeigt den Dialog, wenn die Activity einen gepushten Artikel hält.
   *
   * @return immer diese Instanz, damit dismiss() gerufen werden kann
   */
  public PushNotificationDialog show(Activity activity) {
    Bundle extras = activity.getIntent() == null ? null : activity.getIntent().getExtras();
    if (extras == null || !"breakingNews".equalsIgnoreCase(extras.getString("type")) || extras.getString("pushedUrl") == null) {
      return this;
    }
    String pushedUrl = extras.getString("pushedUrl");
    String pushId = extras.getString("pushId");
    Logger.getLogger(this).info("Gepushter Artikel vorhanden: " + pushedUrl);

    dialog = new AlertDialog.Builder(activity)
        .setTitle(extras.getString("title", activity.getString(R.string.push_dialog_title)))
        .setMessage(extras.getString("message"))
        .setPositiveButton(R.string.push_dialog_read, (d, which) -> {
          activity.getIntent().removeExtra("pushedUrl");
          Map<String, String> data = new HashMap<>();
          data.put("pushedUrl", pushedUrl);
          data.put("pushId", pushId);
          BaseActivity.startActivity(activity, ResultCode.getInstance().getResultCode(activity), 2002, data);
        })
        .setNegativeButton(R.string.push_dialog_close, (d, which) -> activity.getIntent().removeExtra("pushedUrl"))
        .create();
    dialog.show();
    return this;
  }

  /** Schließt einen offenen Dialog. */
  public void dismiss() {
    if (dialog != null && dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
