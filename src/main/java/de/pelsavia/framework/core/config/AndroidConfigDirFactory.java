package de.pelsavia.framework.core.config;

import android.content.Context;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.Json;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.UtilsMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;

/**
 * Überträgt die Config des WebService in die {@link FcmsProperties} und hält sie als
 * Properties-Datei im Dateiverzeichnis der App.
 */
public class AndroidConfigDirFactory extends BasicClass {

    private static final String FILE_NAME = "fcms_config.properties";

    /** Pfad der Properties-Datei. */
    public String getPathToProperties() {
        Context context = BaseClass.getInstance().getContext();
        return new File(context.getFilesDir(), FILE_NAME).getAbsolutePath();
    }

    /**
     * Liest den JSON-Text der Config (mit oder ohne Hülle "data") in die Properties: die
     * "features" flach, alle anderen Schlüssel mit Punkten verkettet. Merkt sich die Zeit.
     *
     * @return false, wenn der Text fehlt oder keine Config enthält
     */
    public boolean storeConfigToProperties(FcmsProperties properties, String json) {
        if (json == null || json.isEmpty()) {
            getLogger().error("Keine Config zum Speichern erhalten");
            return false;
        }
        Map<String, Object> config = new Json().decode(json);
        if (config.containsKey("data")) {
            // Antwort mit Hülle: die Config liegt unter "data"
            config = UtilsMap.getMap("data", config);
        }
        if (config == null || config.isEmpty()) {
            getLogger().error("Die Config ist leer: " + json);
            return false;
        }
        synchronized (properties) {
            properties.clear();
            properties.setFeatures(UtilsMap.getMap("features", config));
            properties.setCommonValues(new ArrayList<>(), config);
        }
        SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.CONFIG_TIME,
                String.valueOf(System.currentTimeMillis()));
        getLogger().debug("Config mit " + properties.size() + " Werten übernommen");
        return true;
    }

    /**
     * Schreibt die Properties in die Datei. Leere Properties werden nicht geschrieben.
     */
    public boolean syncPropertiesToDisk(FcmsProperties properties, String path) {
        if (properties.isEmpty()) {
            getLogger().error("Keine Config-Werte zum Speichern vorhanden");
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            properties.store(out, "fCMS Android-Config");
            return true;
        } catch (IOException e) {
            getLogger().error(e);
            return false;
        }
    }

    /**
     * Lädt die gespeicherte Config in die Properties.
     *
     * @return die Properties oder null, wenn keine lesbare, nicht leere Datei da ist
     */
    public FcmsProperties loadPropertiesFromFileSystem(FcmsProperties properties, String path) {
        File file = new File(path);
        if (!file.isFile()) {
            getLogger().info("Es gibt noch keine gespeicherte Config: " + path);
            return null;
        }
        Properties stored = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            stored.load(in);
        } catch (IOException e) {
            getLogger().error(e);
            return null;
        }
        if (stored.isEmpty()) {
            getLogger().error("Die gespeicherte Config ist leer: " + path);
            return null;
        }
        synchronized (properties) {
            properties.clear();
            properties.putAll(stored);
        }
        return properties;
    }

    /** Zeitpunkt (ms) der zuletzt gespeicherten Config, 0 = noch nie. */
    public long getLastTime() {
        String time = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.CONFIG_TIME);
        try {
            return time == null ? 0 : Long.parseLong(time);
        } catch (NumberFormatException e) {
            getLogger().error(e);
            return 0;
        }
    }
}
