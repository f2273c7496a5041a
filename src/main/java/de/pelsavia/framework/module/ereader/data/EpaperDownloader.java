/*
 * Turns the asynchronous DownloadWebService callback into a blocking call. A one-slot array and a
 * CountDownLatch carry the response JSON from the callback back into start, which waits up to
 * TIMEOUT_SECONDS. On success the text is written to the issue's JSON file, onStored receives the
 * id, and an Epaper is built from the same text. On failure or timeout an Epaper with an empty
 * JSON object is returned.
 */
package de.pelsavia.framework.module.ereader.data;

import android.content.Context;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.push.autodownload.DownloadWebService;
import de.pelsavia.framework.utility.ICallback;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Lädt die Daten einer Ausgabe synchron (im Hintergrund aufrufen) und legt sie als Ausgabe-JSON
 * ab. Gibt nie null zurück: ohne Daten scheitert {@link Epaper#load()}.
 */
public class EpaperDownloader {
    private static final long TIMEOUT_SECONDS = 30;

    public Epaper start(Context context, Integer id, ICallback onStored) {
        // The array lets the lambda set the result. The latch's countDown and await make the value
        // written in the callback visible here after await returns.
        final String[] json = {null};
        final CountDownLatch latch = new CountDownLatch(1);

        new DownloadWebService(response -> {
            // Only a payload that contains a "data" key counts as success. Anything else leaves
            // json[0] null, but it still releases the latch.
            if (response != null && response.getData() != null && response.getData().has("data")) {
                json[0] = response.getData().toString();
            }
            latch.countDown();
        }).getAndroidConfig(String.valueOf(id));

        try {
            // The boolean result is ignored: after a timeout the method simply goes on with
            // json[0], which is then normally still null.
            latch.await(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored so code further up the thread can still see it.
            Thread.currentThread().interrupt();
        }

        if (json[0] == null) {
            Logger.getLogger(this).error("Daten der Ausgabe " + id + " konnten nicht geladen werden.");
            return new Epaper(id, "{}");
        }

        // The file is written before onStored fires, so the listener can already read the stored
        // JSON.
        store(new EpaperDirFactory(context).getEpaperJson(id), json[0]);
        if (onStored != null) {
            onStored.notify(id);
        }
        return new Epaper(id, json[0]);
    }

    /** Schreibt die Ausgabe-JSON. */
    public static void store(File file, String json) {
        // try-with-resources closes the stream even if write throws. Errors are only logged, so
        // start still returns an Epaper even when the file was not written.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.getLogger(EpaperDownloader.class).error("Ausgabe-JSON konnte nicht gespeichert werden: " + e);
        }
    }
}
