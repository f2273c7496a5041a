/*
 * Background runnable that fetches missing page PDFs for the Ereader in a wrap-around order. After
 * each page that arrives, it tells the Ereader so the page can be rendered. stop sets a volatile
 * flag that the loop reads on the worker thread. The static download method is shared with
 * FullPdfDownloadTask and judges success by checking the written file.
 */
package de.pelsavia.framework.module.ereader.data;

import android.content.Context;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.ereader.ui.Ereader;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.io.File;

/**
 * Lädt die fehlenden Seiten-PDFs von start bis end, danach die Seiten davor, und meldet jede
 * angekommene Seite dem E-Reader; Seiten, die der E-Reader selbst gerade lädt, überspringt sie.
 */
public class PdfDownloadTask implements Runnable {
    private final Ereader ereader;
    private final String path;
    private final int start;
    private final int end;
    /**
     * volatile makes a stop call from another thread visible to the download loop without locking.
     */
    private volatile boolean stopped = false;

    public PdfDownloadTask(Ereader ereader, String path, int start, int end) {
        this.ereader = ereader;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        EpaperCreator creator = ereader.getEpaperCreator();
        Context context = ereader.getContext();
        // end serves both as the page count and as the loop bound, so at most end pages are tried
        // per run.
        for (int i = 0; i < end && !stopped && !Thread.currentThread().isInterrupted(); i++) {
            // Wrap-around order: with start 5 and end 8 the pages are 5,6,7,8,1,2,3,4. i runs from
            // 0 to end-1, so every page from 1 to end is visited exactly once.
            int page = (start - 1 + i) % end + 1;
            // Pages already on disk, and pages the Ereader is fetching through loadPdf, are
            // skipped before any download starts; only a successful download is reported.
            if (!creator.pdfExists(context, page) && !ereader.isLoading(page) && download(creator, path, page, ereader.getPageDownloadCallback(page))) {
                ereader.onPdfDownloaded(page);
            }
        }
    }

    /**
     * Lädt die PDF einer Seite nach {@code path<seite>.pdf}.
     *
     * @return true, wenn die Datei danach vollständig vorliegt
     */
    static boolean download(EpaperCreator creator, String path, int page, PdfPageDownloadCallback progress) {
        String pdfUrl = creator.getEpaper().getEpaperData().getPdfUrl().get(page);
        // A page without a URL counts as failed, and no request is made.
        if (pdfUrl == null || pdfUrl.isEmpty()) {
            Logger.getLogger(PdfDownloadTask.class).error("Keine PDF-Url für Seite " + page);
            return false;
        }
        try {
            File file = new HttpRequest().getPdfFile(BaseClass.getInstance().buildBaseUrl(pdfUrl), path + page + ".pdf", page, progress, null);
            // Success requires an existing, non-empty file ending in ".pdf"; a zero-length file
            // counts as a failure.
            return file != null && file.exists() && file.getName().endsWith(".pdf") && file.length() > 0;
        } catch (Exception e) {
            // Exceptions become false, so one broken page does not end the loop in the callers.
            Logger.getLogger(PdfDownloadTask.class).error("Download der Seite " + page + " fehlgeschlagen: " + e);
            return false;
        }
    }
}
