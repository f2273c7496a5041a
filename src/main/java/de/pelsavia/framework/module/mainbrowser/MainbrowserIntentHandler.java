package de.pelsavia.framework.module.mainbrowser;

import android.content.Intent;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.push.counting.PushCountingWebService;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;

/**
 * Wertet das Intent des Hauptbrowsers aus: die Start-Url und die von SUA weitergereichten
 * Push-Bundles (Extra "type").
 */
public class MainbrowserIntentHandler extends BasicClass {

    /**
     * Die Url aus dem Extra "url", sonst die Home-Url. Bei einem Push-Bundle startet die Home-Url;
     * dessen Inhalt oeffnet onResume.
     */
    public String onStartUp(Intent intent) {
        if (intent != null && intent.getStringExtra("url") != null && intent.getStringExtra("type") == null) {
            return intent.getStringExtra("url");
        }
        return BaseClass.getInstance().getHomeUrl();
    }

    /**
     * breakingNews mit "pushedUrl" bleibt dem PushNotificationDialog (der Artikel oeffnet im
     * externen Browser, der die Push zaehlt); sonst wird die Push gezaehlt: breakingNews laedt
     * "url", epaperUpdate/epaperDownload oeffnen das E-Paper "ePaperId" (Seite "ePaperPage",
     * sonst 1). Jedes Bundle wird nur einmal behandelt.
     */
    public void onResume(MainBrowserActivity activity) {
        Intent intent = activity.getIntent();
        String type = intent == null ? null : intent.getStringExtra("type");
        if (type == null) {
            return;
        }
        intent.removeExtra("type");
        getLogger().debug("onResume: Push-Typ " + type);
        if ("breakingNews".equalsIgnoreCase(type) && intent.getStringExtra("pushedUrl") != null) {
            getLogger().debug("onResume: den gepushten Artikel zeigt der PushNotificationDialog");
            return;
        }
        new PushCountingWebService().setOpened(activity.getApplicationContext(), intent.getStringExtra("pushId"));

        if ("breakingNews".equalsIgnoreCase(type)) {
            String url = intent.getStringExtra("url");
            if (url != null) {
                activity.loadContent("url", url);
            }
        } else if ("epaperUpdate".equalsIgnoreCase(type) || "epaperDownload".equalsIgnoreCase(type)) {
            String id = intent.getStringExtra("ePaperId");
            if (id != null) {
                String page = intent.getStringExtra("ePaperPage");
                activity.showProgressDialog();
                activity.getMainBrowserPresenter().openEpaper(id, page == null ? 1 : Integer.parseInt(page));
            }
        }
    }
}
