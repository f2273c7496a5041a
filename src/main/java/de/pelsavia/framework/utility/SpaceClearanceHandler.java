package de.pelsavia.framework.utility;

import android.app.Activity;

import java.io.File;

/**
 * Räumt den Cache der App auf, wenn der freie Speicher knapp wird.
 */
public class SpaceClearanceHandler extends BasicClass {

    /** Unter dieser Grenze (Bytes) wird der Cache geleert. */
    private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    private static SpaceClearanceHandler instance;

    public static SpaceClearanceHandler getInstance() {
        if (instance == null) {
            instance = new SpaceClearanceHandler();
        }
        return instance;
    }

    /** Prüft im Hintergrund den freien Speicher und leert bei Bedarf das Cache-Verzeichnis. */
    public void initialize(Activity activity) {
        final File cacheDir = activity.getApplicationContext().getCacheDir();
        new ThreadFactory().trigger(() -> {
            long free = cacheDir.getUsableSpace();
            getLogger().debug("Freier Speicher: " + free + " Bytes");
            if (free < MIN_FREE_SPACE) {
                getLogger().info("Speicher knapp, leere den Cache");
                delete(cacheDir, false);
            }
        });
    }

    private void delete(File file, boolean self) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child, true);
            }
        }
        if (self && !file.delete()) {
            getLogger().error("Konnte " + file + " nicht löschen");
        }
    }
}
