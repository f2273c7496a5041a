/*
 * Presenter between the main browser view and the configuration and global state. Most toolbar
 * actions first close the navigation and "more" panels, then call one view action. The starting
 * URL depends on whether the app is online and on the offlineCache property. openEpaper is the
 * main flow: an epaper already on the file system opens directly. Otherwise the epaper's config is
 * downloaded, and activity code 2003, 2017 or 2018 is chosen based on the brochure check, the
 * advertisement property, the subscription and the prerequisites. The shouldShowSectionName flag,
 * set in onCreate, controls whether section names are shown.
 */
package de.pelsavia.framework.module.mainbrowser.presenter;

import android.text.TextUtils;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.GlobalStateRepo;
import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.core.config.PropertiesRepo;
import de.pelsavia.framework.module.brochure.presenter.BrochureDialogPresenter;
import de.pelsavia.framework.module.brochure.presenter.InitValues;
import de.pelsavia.framework.module.mainbrowser.EpaPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.MainBrowserMvp;
import de.pelsavia.framework.module.mainbrowser.utilities.Refresh;
import de.pelsavia.framework.module.push.autodownload.DownloadWebService;
import de.pelsavia.framework.module.settings.BrochureSettingsActivity;
import de.pelsavia.framework.utility.DateConverter;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.NumberUtils;
import de.pelsavia.framework.utility.UtilsMap;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MainBrowserPresenter implements MainBrowserMvp.Presenter {

    private MainBrowserMvp.View mainbrowserView;
    private GlobalStateRepo globalStateRepo;
    private PropertiesRepo propertiesRepo;
    private boolean shouldShowSectionName = false;

    public MainBrowserPresenter(MainBrowserMvp.View mainbrowserView, PropertiesRepo propertiesRepo, GlobalStateRepo globalStateRepo) {

        this.mainbrowserView = mainbrowserView;
        this.propertiesRepo = propertiesRepo;
        this.globalStateRepo = globalStateRepo;
    }

    @Override
    public void loadStartingUrl() {

        // There are three cases. Offline with offlineCache enabled opens the offline bib at the
        // configured epaper URL. Offline without it shows a static page. Online runs the normal
        // startup.
        if (!globalStateRepo.isOnline() && propertiesRepo.getBool("offlineCache")) {

            String epaperHomeUrl = propertiesRepo.getString("offlineCache.urls.epaper");
            mainbrowserView.loadOfflineBib(epaperHomeUrl);
        } else if (!globalStateRepo.isOnline() && !propertiesRepo.getBool("offlineCache")) {

            mainbrowserView.loadStaticOfflinePage();
        } else {

            mainbrowserView.onStartUp();
        }
    }

    @Override
    public void toolbarLogoClicked(boolean isBrowserOnline, String offlineInfoMessage) {

        mainbrowserView.closeNavi();
        mainbrowserView.closeMore();

        // Both panels are already closed at this point. When offline, the given message is shown
        // as a toast and the home URL is not loaded.
        if (!isBrowserOnline) {

            mainbrowserView.showToast(offlineInfoMessage);
        } else {

            mainbrowserView.loadHomeUrl();
        }
    }

    @Override
    public void toolbarMoreClicked() {

        mainbrowserView.closeNavi();
        mainbrowserView.toogleMore();
    }

    @Override
    public void reload() {
        mainbrowserView.reload();
    }

    @Override
    public void toolbarLoginClicked() {

        mainbrowserView.closeNavi();
        mainbrowserView.closeMore();
        mainbrowserView.showLoginLayer();
    }

    @Override
    public void toolbarRefreshClicked() {

        mainbrowserView.closeNavi();
        mainbrowserView.closeMore();
        mainbrowserView.reload();
    }

    @Override
    public void toolbarSearchClicked() {
        mainbrowserView.closeMore();
        // "/archiv/" is passed as the fallback value for the navigation.triggerHtmlSearchbar
        // property.
        mainbrowserView.loadUrl(FcmsProperties.getInstance().getString(
                "navigation.triggerHtmlSearchbar", "/archiv/"));
    }

    @Override
    public void toolbarMenuClicked() {

        mainbrowserView.closeMore();

        String triggerHtmlNavi = propertiesRepo.getString("navigation.triggerHtmlNavigation");

        // An unset value is compared as the string "null", ignoring case. A Java null return does
        // not equal "null", so it counts as set and triggers the event. The HTML navigation
        // trigger takes precedence over the sideways menu. If both are "null", only the "more"
        // panel is closed.
        if (!"null".equalsIgnoreCase(triggerHtmlNavi)) {

            mainbrowserView.triggerEvent(IEventDistributor.Event.TriggerHtmlNavigation);
        } else if (!"null".equalsIgnoreCase(propertiesRepo.getString("navigation.mainBrowserMenuSideways.id"))) {

            mainbrowserView.toogleNavi();
        }
    }

    @Override
    public void onEvent(IEventDistributor.Event event) {

        // Events other than LoggedIn and LoggedOut are ignored.
        if (event == IEventDistributor.Event.LoggedIn) {

            mainbrowserView.showLoginState();
        } else if (event == IEventDistributor.Event.LoggedOut) {

            mainbrowserView.showLogoutState();
        }
    }

    @Override
    public void onCreate(boolean shouldShowSectionName) { this.shouldShowSectionName = shouldShowSectionName; }

    @Override
    public void openEpaper(String epaperId, Integer initPage) {

        Logger.getLogger(this).debug("openEpaper ( " + epaperId + ", " + initPage + " )");

        final InitValues initValues = new InitValues();
        final Map<String, String> bundle = new HashMap<>();

        // A null initPage becomes the string "null" through String.valueOf.
        initValues.setInitPage(String.valueOf(initPage))
                .setePaperId(epaperId);

        // The id is parsed as an integer here, so an epaperId that is not numeric throws
        // NumberFormatException before the view is touched.
        if (BrochureDialogPresenter.isEpaperOnFileSystem(Integer.parseInt(initValues.getePaperId()))) {

            bundle.put("initValues", initValues.toJsonString());
            mainbrowserView.hideProgressDialog();
            mainbrowserView.startActivity(2003, bundle);

            // Nur wenn die app gerade eine ePaper Activity anzeigt
            // soll die Activity geschlossen werden
            closeEpaPageBrowserActivity(mainbrowserView);
        } else {

            // Fuehrt Service aus um Epaper Daten zu erhalten
            Logger.getLogger(this).debug("::getAndroidConfig");
            // The response is handled in three ways. A missing response or missing data shows a
            // load error. Decoded JSON without a "data" entry is treated as access denied.
            // Anything else builds the init values and starts an activity.
            DownloadWebService downloader = new DownloadWebService(response -> {

                if (response == null || response.getData() == null) {

                    mainbrowserView.hideProgressDialog();
                    mainbrowserView.showToast("Fehler beim Laden der Daten f\u00fcr die Ausgabe.");
                } else if (new Json().decode(response.getData().toString()).get("data") == null) {

                    mainbrowserView.hideProgressDialog();
                    mainbrowserView.showToast("Der Zugriff auf die Daten der Ausgabe wurde verweigert. Sind Sie angemeldet und verf\u00fcgen Sie \u00fcber die entsprechenden Zugriffsrechte?");
                } else {

                    // Epaper Daten erhalten und ein paar weniger Daten an die Brochure Activity weitergeben
                    Map<String, Object> configParams = new Json().decode(response.getData().toString());
                    // The edition name, download size in MB, converted date and the raw config
                    // string are added, so the started activity gets them through the bundle.
                    initValues.setVersionName(UtilsMap.getString("data", "edition", configParams))
                            .setSize(String.valueOf(new NumberUtils().getDownloadSizeInMB(UtilsMap.getInt("data", "downloadSize", configParams))))
                            .setDate(new DateConverter().convert(UtilsMap.getString("data", "date", configParams)))
                            .setAndroidConfigString(response.getData().toString());

                    bundle.put("initValues", initValues.toJsonString());

                    // A presenter is created with null only to run the brochure check on the
                    // decoded config.
                    boolean isBrochure = new BrochureDialogPresenter(null).hasBrochure(configParams);
                    if (!isBrochure) {

                        checkAutoDownloadInfoDialog(initValues.getePaperId(), bundle, configParams);
                    } else {

                        // Die Brochuere Aktivitaet nur anzeigen, wenn sie nicht abonniert wurde
                        // und wenn Epaperwerbung in Properties hinterlegt wurde.
                        boolean epaperAdvertisement =
                                propertiesRepo.getBool("epaperAdvertisement");

                        // If the advertisement property is false, the auto-download check runs. If
                        // it is true and the edition is subscribed, the check also runs. If it is
                        // true and the edition is not subscribed, activity 2018 is started.
                        if (!epaperAdvertisement || BrochureSettingsActivity.isBrochureSubscribed(UtilsMap.getInt("data", "editionId", configParams))) {

                            checkAutoDownloadInfoDialog(initValues.getePaperId(), bundle, configParams);
                        } else {

                            mainbrowserView.startActivity(2018, bundle);
                        }
                    }

                    // This runs after every successful branch, after the activity start. It also
                    // runs when checkAutoDownloadInfoDialog returns early without starting
                    // anything.
                    mainbrowserView.hideProgressDialog();
                    closeEpaPageBrowserActivity(mainbrowserView);
                }
            });
            downloader.getAndroidConfig(epaperId);
        }
    }

    // Nur wenn die app gerade eine ePaper Activity anzeigt
    // soll die Activity geschlossen werden
    private void closeEpaPageBrowserActivity(MainBrowserMvp.View mainbrowserView) {
        if (mainbrowserView instanceof EpaPageBrowserActivity) {

            mainbrowserView.finishSelf();
        }
    }

    @Override
    public void updateLastOnPauseTime() {

        globalStateRepo.updateLastOnPauseTime();
    }

    @Override
    public void refresh() {

        // The current time in milliseconds is handed to Refresh, along with the view and both
        // repositories.
        new Refresh().start(mainbrowserView, propertiesRepo, globalStateRepo, Calendar.getInstance().getTimeInMillis());
    }

    @Override
    public void setSectionName(final String sectionName, boolean markSection, boolean isSubscriber) {

        // All three conditions must hold: marking is requested, the name is not empty, and
        // onCreate enabled section names.
        if (markSection && !TextUtils.isEmpty(sectionName) && shouldShowSectionName) {

            mainbrowserView.showSectionName(sectionName, isSubscriber);
        }
    }

    private void checkAutoDownloadInfoDialog(String ePaperId, Map<String, String> bundle, Map<String, Object> configParams) {
        // An id of "0" or a negative id such as "-5" returns without starting any activity. A
        // non-numeric id throws here.
        if ("0".equals(ePaperId) || Integer.parseInt(ePaperId) < 0) return;

        // Activity 2017 starts only when the prerequisites for the id pass and the config's type
        // is not a brochure. In every other case activity 2003 starts.
        if (BrochureDialogPresenter.checkPrequisites(Integer.parseInt(ePaperId)) && !isBrochure(UtilsMap.getString("data", "type", configParams))) {
            mainbrowserView.startActivity(2017, bundle);
        } else {
            mainbrowserView.startActivity(2003, bundle);
        }
    }

    private boolean isBrochure(String type) {
        if (type == null || type.isEmpty()) return false;

        // The check ignores case, so "prospekt" also counts. A null or empty type is not a
        // brochure.
        return "Prospekt".equalsIgnoreCase(type);
    }
}
