/*
 * Walks every page of the caller's issue in order and counts the pages whose PDF is already on
 * disk or downloads successfully. After each page it reports the running share to the menu entry
 * as a percentage. If the running thread is interrupted, the loop ends early.
 */
package de.pelsavia.framework.module.ereader.data;

import android.content.Context;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.navigation.view.listentry.ProgressListEntry;

/**
 * Lädt alle fehlenden Seiten-PDFs einer Ausgabe und zeigt den Fortschritt am Menüeintrag.
 */
public class FullPdfDownloadTask implements Runnable {
    private final Context context;
    private final ProgressListEntry progressListEntry;
    private final EpaperCreator caller;

    public FullPdfDownloadTask(Context context, ProgressListEntry progressListEntry, EpaperCreator caller) {
        this.context = context;
        this.progressListEntry = progressListEntry;
        this.caller = caller;
    }

    @Override
    public void run() {
        int id = caller.getEpaper().getId();
        int pageCount = caller.getEpaper().getEpaperData().getPageCount();
        String path = new EpaperDirFactory(context).getEpaperPdfDir(id);
        int loaded = 0;

        for (int page = 1; page <= pageCount && !Thread.currentThread().isInterrupted(); page++) {
            // Short-circuit: a page already on disk is counted without downloading, and no
            // progress listener is passed for the download.
            if (caller.pdfExists(context, page) || PdfDownloadTask.download(caller, path, page, null)) {
                loaded++;
            }
            // The share uses integer division: 7 of 20 pages gives 7*100/20 = 35. With pageCount 0
            // the loop body never runs, so there is no division by zero.
            progressListEntry.setProgress(loaded * 100 / pageCount);
        }
        Logger.getLogger(this).info("Ausgabe " + id + ": " + loaded + " von " + pageCount + " PDFs geladen.");
        // Progress is set to 100 even when pages failed or the loop stopped early, so the entry
        // always finishes; only the log line carries the real count.
        progressListEntry.setProgress(100);
    }
}
