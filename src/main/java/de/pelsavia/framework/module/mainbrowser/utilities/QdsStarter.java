/*
 * Runs the survey invitation flow. A ParticipantIDTask gathers participant IDs in the background.
 * Its invitation callback asks the server, on that same background thread, whether any of the IDs
 * is invited. Only after a positive answer is the dialog posted to the main thread. The dialog
 * then loads its script from the app's base HTTPS URL. Tester results are only logged.
 */
package de.pelsavia.framework.module.mainbrowser.utilities;

import android.app.Activity;
import android.text.TextUtils;

import de.daltalix.android.qdslib.OnAsyncResult;
import de.daltalix.android.qdslib.ParticipantIDTask;
import de.daltalix.android.qdslib.QdsInappDialogFragment;
import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.FcmsUri;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.util.ArrayList;

import needle.Needle;
import org.json.JSONObject;

/**
 * Startet die QDS-Umfrage: sammelt die Teilnehmer-IDs, fragt am fCMS, ob eine Einladung besteht,
 * und zeigt dann den Umfrage-Dialog, dessen Skript vom fCMS kommt.
 */
public class QdsStarter {
    /**
     * Turned into an absolute HTTPS URL by buildBaseUrlHttps after the participantIds query has
     * been appended.
     */
    static final String INVITATION_PATH = "/_fWS/json/Qds/0/invitationStatus/";
    static final String SCRIPT_PATH = "/qds/survey.js";
    private static final String DIALOG_TAG = "qdsInappDialog";

    public static void start(Activity activity) {
        ParticipantIDTask task = new ParticipantIDTask(activity.getApplicationContext(), true);
        task.setOnResultListener(new OnAsyncResult() {
            @Override
            public void onResultInvitation(String result, ArrayList<String> participantIDList) {
                // Läuft im Hintergrund-Thread der Task, der Dialog muss auf den UI-Thread
                if (isInvited(participantIDList))
                    Needle.onMainThread().execute(() -> showDialog(activity));
            }

            // Tester results are written to the log and nothing more.
            @Override
            public void onResultTester(String result, ArrayList<String> participantIDList) {
                getLogger().debug("QDS-Tester-Status wird nicht abgefragt: " + participantIDList);
            }
        });
        // Returns right away. The listener's callbacks follow later from the task.
        task.execute();
    }

    /**
     * Makes a blocking HTTP request and waits for its JSON result. It is called only from the task
     * callback, not from the UI thread.
     */
    private static boolean isInvited(ArrayList<String> participantIDList) {
        if (participantIDList == null || participantIDList.isEmpty()) {
            getLogger().info("Keine QDS-Teilnehmer-IDs vorhanden");
            return false;
        }
        // The IDs are joined with commas and sent as one participantIds value. For example, [a, b]
        // gives "a,b" before encoding.
        String url = BaseClass.getInstance().buildBaseUrlHttps(INVITATION_PATH
                + "?participantIds=" + FcmsUri.urlEncode(TextUtils.join(",", participantIDList)));
        JSONObject result = new HttpRequest().getJson(url);
        // A null response or a missing "data" object counts as not invited.
        JSONObject data = result == null ? null : result.optJSONObject("data");
        if (data == null) {
            getLogger().error("Keine Antwort zum QDS-Einladungsstatus: " + url);
            return false;
        }
        // optBoolean returns false when "invited" is missing or is not a boolean.
        return data.optBoolean("invited");
    }

    private static void showDialog(Activity activity) {
        // The callback can arrive after the Activity has closed. Showing a fragment on it then
        // would fail, so the dialog is dropped.
        if (activity.isFinishing() || activity.isDestroyed()) {
            getLogger().info("QDS-Dialog nicht gezeigt, die Activity ist beendet");
            return;
        }
        String jsUrl = BaseClass.getInstance().buildBaseUrlHttps(SCRIPT_PATH);
        // Auch als Context die Activity: QdsInappWebViewClient startet damit den Browser
        QdsInappDialogFragment.newInstance(activity, activity, jsUrl)
                .show(activity.getFragmentManager(), DIALOG_TAG);
    }

    /**
     * Logs under the QdsStarter class, because every method here is static.
     */
    private static Logger getLogger() {
        return Logger.getLogger(QdsStarter.class);
    }
}
