package de.pelsavia.framework.module.brochure.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.brochure.BrochureActivity;
import de.pelsavia.framework.module.ereader.data.Epaper;
import de.pelsavia.framework.module.ereader.data.EpaperCreator;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.UtilsMap;

import java.io.File;
import java.util.Map;

/**
 * Entscheidet, welcher Screen eine Ausgabe öffnet (Prospekt-Angebot 2018, Auto-Download-Hinweis
 * 2017 oder direkt der E-Reader 2003), und füllt den Prospekt-Screen.
 */
public class BrochureDialogPresenter {
    static final String PREFS = "ereader";
    static final String KEY_AUTO_DOWNLOAD_INFO_SHOWN = "autoDownloadInfoShown";

    private final BrochureActivity view;

    public BrochureDialogPresenter(BrochureActivity view) {
        this.view = view;
    }

    /**
     * True, wenn die Ausgabe mit ihren Daten und allen Seiten-PDFs auf dem Gerät liegt.
     */
    public static boolean isEpaperOnFileSystem(int id) {
        Context context = BaseClass.getInstance().getContext();
        File json = new EpaperDirFactory(context).getEpaperJson(id);
        if (!json.exists()) {
            return false;
        }
        Epaper epaper = new Epaper(id, new FileSystemHelper().readStringFromFile(json));
        boolean onFileSystem = epaper.load() && new EpaperCreator(epaper).checkPdfs(context);
        Logger.getLogger(BrochureDialogPresenter.class).debug("isEpaperOnFileSystem ( " + id + " ) -> " + onFileSystem);
        return onFileSystem;
    }

    /**
     * Der Hinweis zum automatischen Download (2017) erscheint, wenn das Feature "autoDownload"
     * aktiv ist und der Hinweis noch nicht bestätigt wurde.
     */
    public static boolean checkPrequisites(int id) {
        if (!FcmsProperties.getInstance().getBool("autoDownload")) {
            return false;
        }
        return !getPrefs().getBoolean(KEY_AUTO_DOWNLOAD_INFO_SHOWN, false);
    }

    /** Merkt sich, dass der Hinweis zum automatischen Download bestätigt wurde. */
    public static void setAutoDownloadInfoShown() {
        getPrefs().edit().putBoolean(KEY_AUTO_DOWNLOAD_INFO_SHOWN, true).apply();
    }

    /** True, wenn die Ausgabe ein Prospekt ist (data.type "Prospekt"). */
    public boolean hasBrochure(Map<String, Object> configParams) {
        return "Prospekt".equalsIgnoreCase(UtilsMap.getString("data", "type", configParams));
    }

    /** Zeigt Name, Datum und Größe des Prospekts. */
    public void showBrochure(InitValues initValues) {
        view.showBrochureInfo(initValues.getVersionName(), initValues.getDate(), initValues.getSize());
    }

    private static SharedPreferences getPrefs() {
        return BaseClass.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
