package de.pelsavia.framework.core.config;

import de.pelsavia.framework.utility.BasicClass;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Hauptklasse um alle notwendigen Daten aus der ConfigApi zu laden
 */
public class AppConfigHandler extends BasicClass {

    /**
     * Hauptmethode zum laden der aktuellen Config-Datei und der notwendigen
     * Schritte. Diese Methode ruft zusätzlich die benötigten Hilfs-Methoden auf
     * um die notwendigen Schritte zu erledigen
     *
     * @return Property-Repository mit Config-Settings
     */
    public FcmsProperties load() {

        AndroidConfigDirFactory configDirFactory = new AndroidConfigDirFactory();
        final FcmsProperties repo = FcmsProperties.getInstance();

        // Es wird keine ConfigDir gefunden oder eine existierende veraltet ist
        if (new AppConfigHandler().checkConfig(
                FcmsProperties.getInstance(),
                new AndroidConfigDirFactory(),
                Calendar.getInstance())) {

            getLogger().debug("Hole Config...da die Zeit verstrichen war.");

            // Hole die Config vom WebService
            String response = getAndroidConfig(new ConfigWebService());

            // null means the web service call threw.
            if (response != null) {

                // Speichere die Antwort in das Über-Repository
                boolean success = configDirFactory.storeConfigToProperties(repo, response);

                if (success) {

                    // Speichere nun die Daten auf dem Device ab (synchronisiere mit dem Filesystem)
                    success = configDirFactory.syncPropertiesToDisk(repo, configDirFactory.getPathToProperties());
                }

                if (!success) {
                    getLogger().error("Konnte keine Config laden: response -> " + response);
                }

            } else {
                getLogger().error("Konnte keine Config laden: response -> " + response);
            }

            //falls speichern fehlschlägt lade einfach alte Dateien
        } else {
            getLogger().debug("Noch keine Config laden...da die Zeit nicht verstrichen war");
        }

        // Runs in every branch, so after a failed fetch the previously saved file is loaded again.
        return configDirFactory.loadPropertiesFromFileSystem(repo, configDirFactory.getPathToProperties());
    }


    /**
     * Holt die Config vom WebService
     *
     * @param configWebService
     *          WebService, der die Config liefert
     * @return Antwort als String oder null bei einem Fehler
     */
    public String getAndroidConfig(ConfigWebService configWebService) {

        String response = null;

        try {
            // Hole die Antwort und speichere ihre Daten in einen String
            response = configWebService.getAndroidConfig().getData().toString();

        } catch (Exception e) {
            getLogger().error(e);
        }

        return response;
    }

    /**
     * Diese Methode schaut nach, ob es noch eine veraltete
     * Config- Datei gibt
     *
     * @param repo            enthält die Config-Variable
     * @param dir             Verzeichnis für die Config Dateien
     * @param now             Zeitobjekt
     * @return true, wenn die Config angepasst werden muss
     */
    public boolean checkConfig(PropertiesRepo repo, AndroidConfigDirFactory dir, Calendar now) {
        long lastTime = dir.getLastTime();
        // A last time of 0 means no fetch was ever recorded, which forces a fetch.
        if (lastTime == 0) {
            return true;
        }
        // Strictly greater, so a config exactly at its expiry is kept. With expire 60, a fetch 61
        // minutes ago is stale. If config.expire is missing or not numeric, getInt gives -1, the
        // limit becomes -60000 ms and every check returns true.
        return (now.getTimeInMillis() - lastTime) > TimeUnit.MINUTES.toMillis(repo.getInt("config.expire"));

    }
}
