/*
 * Drives the download of an e-paper's per-page PDFs and their rendering into cached JPEG images,
 * using the wrapped Epaper's id and page count for every path lookup through EpaperDirFactory.
 * Downloads run on ThreadFactory threads, and page-range threads are kept with their tasks so
 * stopPdfDownloader can stop them. startRendering queues RenderTasks with Weaver for pages whose
 * PDF exists but whose image does not. isRendered later rejects and deletes images that are too
 * small for their PDF. The Epaper should be loaded first, since every page count comes from its
 * EpaperData.
 */
package de.pelsavia.framework.module.ereader.data;

import android.content.Context;
import android.text.TextUtils;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;
import de.pelsavia.framework.module.ereader.render.RenderTask;
import de.pelsavia.framework.module.ereader.render.RenderTaskCallback;
import de.pelsavia.framework.module.ereader.ui.Ereader;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.Weaver;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import needle.Needle;

public class EpaperCreator extends BasicClass {
    /**
     * Maps each thread started by getRemainingPdfs to its task; entries stay until
     * stopPdfDownloader clears them.
     */
    private Map<Thread, PdfDownloadTask> downloads = new HashMap<>();
    private Epaper ePaper = null;

    public EpaperCreator(Epaper ePaper) {
        this.ePaper = ePaper;
    }

    /**
     * Returns at once and runs the download with its retries on a new thread, discarding the
     * resulting file. Any exception, including an interrupt during a retry pause, is only logged,
     * so the caller learns of progress and completion only through the two callbacks.
     */
    public void storeCurrentPdf(String pdfUrl, String savePath, int page, PdfPageDownloadCallback progressCallback, ICallback onDownloadFinished) {
        Runnable runnable = () -> {
            try {
                retryPdfDownload(pdfUrl, savePath, page, progressCallback, onDownloadFinished);
            } catch (Exception e) {
                getLogger().error(e);
            }
        };

        new ThreadFactory().trigger(runnable);
    }

    private File retryPdfDownload(String pdfUrl, String path, int page, PdfPageDownloadCallback progressCallback, ICallback onDownloadFinished) throws InterruptedException {
        File file = new HttpRequest().getPdfFile(pdfUrl, path, page, progressCallback, onDownloadFinished);
        Logger.getLogger(EpaperCreator.class).debug("::retryPdfDownload -> new HttpRequest().getPdfFile(), page: " + page + ", file name: " + file.getName() + ", exists: " + file.exists());

        // Retries every 200 ms, without a cap, while the result still has the .temp extension or
        // does not exist. The last try's file is returned.
        while (new FileSystemHelper().isFileExtensionMatching(file, ".temp") || !file.exists()) {
            Thread.sleep(200);
            file = new HttpRequest().getPdfFile(pdfUrl, path, page, progressCallback, onDownloadFinished);
        }
        return file;
    }

    /**
     * Starts a download of pages start to end only when checkPdfs finds some page of the whole
     * issue missing, so nothing starts when every PDF is present. A null ereader is logged and
     * ignored.
     */
    public void getRemainingPdfs(final Ereader ereader, String path, int start, int end) {
        if (ereader == null) {
            getLogger().panic("Konnte keinen Download der anderen PDFs anstoßen, da ereader == null");
            return;
        }

        Context context = ereader.getContext();

        if (checkPdfs(context) == false) {
            PdfDownloadTask downloadTask = new PdfDownloadTask(ereader, path, start, end);
            Thread thread = new ThreadFactory().trigger(downloadTask);
            downloads.put(thread, downloadTask);
        }
    }

    /**
     * Checks pages 1 to pageCount and stops at the first missing file: with 3 pages and page 2
     * absent, it checks pages 1 and 2 and returns false. Only existence counts, so an empty file
     * passes, and a page count of 0 gives true.
     */
    public boolean checkPdfs(Context context) {
        EpaperDirFactory factory = new EpaperDirFactory(context);
        EpaperData epaperData = getEpaper().getEpaperData();
        int pagesCount = epaperData.getPageCount();

        boolean allPdfsLoaded = true;
        for (int i = 1; i <= pagesCount; i++) {
            if (factory.getEpaperPdf(getEpaper().getId(), i).exists() == false) {
                allPdfsLoaded = false;
                break;
            }
        }

        getLogger().debug("::checkPdfs -> allPdfsLoaded: " + allPdfsLoaded);
        return allPdfsLoaded;
    }

    /**
     * The scan runs on a Needle background thread, and progress is reported once after queueing,
     * not as the renders finish. pdfPages must hold a descriptor for every page that needs
     * rendering, because that descriptor's URI is set to the page's PDF path.
     */
    public void startRendering(RenderTaskCallback callback, Context context, Map<Integer, PageDescriptor> pdfPages, ICallback onProgressChanged) {
        Runnable runnable = () -> {
            EpaperDirFactory factory = new EpaperDirFactory(context);
            String cacheDirPath = factory.getEpaperCacheDir(getEpaper().getId());
            int pageCount = getEpaper().getEpaperData().getPageCount();
            // renderCount starts at the page count and loses one for each page that lacks a PDF or
            // a cached image, so it ends as the number of pages already rendered. With 10 pages, 6
            // cached, 2 queued and 2 without a PDF, 6 / 10 reports 60 percent.
            int renderCount = pageCount;

            int startPageIndex = 1;

            for (int page = startPageIndex; page <= pageCount; page++) {

                if (pdfExists(context, page)) {
                    // The image name is the page number plus ".jpg", appended directly to the
                    // cache directory string. Only existence is tested here, not isRendered's size
                    // rule.
                    boolean rendered = new File(cacheDirPath + page + ".jpg").exists();

                    if (!rendered) {
                        --renderCount;
                    }

                    getLogger().verbose("::startRendering -> cache file for page " + page + " exists: " + rendered);
                    if (rendered == false) {
                        String pdfPath = new EpaperDirFactory(context).getEpaperPdfDir(getEpaper().getId()) + page + ".pdf";
                        PageDescriptor pageDescriptor = pdfPages.get(page);
                        pageDescriptor.setUri(pdfPath);
                        RenderTask renderTask = new RenderTask(getEpaper().getId(), callback, pageDescriptor, context);

                        Weaver.add(renderTask);
                    }
                } else --renderCount;
            }

            float readyRatio = (float) renderCount / pageCount;
            int percent = (int) (readyRatio * 100f);
            getLogger().debug("::startRendering, renderCount / pageCount -> " + renderCount + " / " + pageCount + "=" + readyRatio + "(" + percent + "%)");
            onProgressChanged.notify(percent);
        };

        Needle.onBackgroundThread().execute(runnable);
    }

    /**
     * Judges one cached image. A missing file is not rendered; an empty file is rejected and
     * deleted. Otherwise sizes are compared in whole KB, truncated by integer division.
     */
    private boolean isRendered(int page, String pdfPath, File file) {
        boolean rendered = true;
        boolean deleteFile = false;

        if (!file.exists()) {
            rendered = false;
            getLogger().info("::isRendered, Seite " + page + " -> Datei existiert nicht. Pfad: " + file.getAbsolutePath());
        } else if (file.length() == 0) {
            getLogger().info("::isRendered, Seite " + page + " -> Datei ist leer und wird gelöscht. Pfad: " + file.getAbsolutePath());
            rendered = false;
            deleteFile = true;
        } else {
            final long bytesInKb = 1024;
            // A null pdfPath, or a PDF under 1 KB, gives size 0 and therefore the 30 KB minimum.
            final long sizePdf = pdfPath != null ? new File(pdfPath).length() / bytesInKb : 0;
            final long sizePdfFifth = sizePdf / 5L;
            final long sizeCache = file.exists() ? file.length() / bytesInKb : 0;
            // minimum cache size: a fifth of the PDF size, 30 KB without a PDF, 300 KB for PDFs above 2000 KB
            long minimumSize = sizePdf > 0 ? sizePdfFifth : 30L;
            minimumSize = sizePdf > 2000 ? 300L : minimumSize;

            if (sizeCache < minimumSize) {
                getLogger().info("::isRendered, Seite " + page + " -> " + sizeCache + " KB. Kleiner als " + minimumSize + " KB. Renderingfehler wahrscheinlich, daher wird die Seite als nicht gerendert gewertet und gelöscht.");
            } else if (sizeCache > 0) {
                getLogger().info("::isRendered, Seite " + page + ": \nCache=" + sizeCache + " KB, \nPdf = " + sizePdf + "KB, \nCache : Pdf = " + ((float) sizeCache / sizePdf) + " : 1");
            }

            // An image at or below the minimum is rejected and deleted. With a 1500 KB PDF the
            // minimum is 300 KB, so a 250 KB image fails. With a 5000 KB PDF the minimum is 300 KB
            // rather than 1000 KB.
            if (sizeCache <= minimumSize) {
                rendered = false;
                deleteFile = true;
            }
        }

        if (deleteFile) {
            // A failed delete is logged only if the file still exists afterwards; the result stays
            // false either way.
            if (!file.delete() && file.exists()) {
                getLogger().error("::isRendered -> Seite " + page + " konnte nicht gelöscht werden.");
            }
        }
        return rendered;
    }

    /**
     * Any exception while reading the descriptor's PDF and image paths, such as from a null
     * descriptor, is logged and counts as not rendered.
     */
    public boolean isRendered(PageDescriptor pageDescriptor) {
        try {
            String pdfPath = pageDescriptor.getUri();
            File file = new File(pageDescriptor.imagePaths().path());

            return isRendered(pageDescriptor.getPage(), pdfPath, file);
        } catch (Exception e) {
            getLogger().error(e);
        }
        return false;
    }

    public boolean isRendered(Context context, int page, String pdfPath) {
        File file = new EpaperDirFactory(context).getEpaperCacheFile(getEpaper().getId(), page);
        return isRendered(page, pdfPath, file);
    }

    /**
     * Checks only the file's final byte. After seeking there, readLine returns that byte as a
     * one-character line, or an empty line when the byte is a line break. The file passes if that
     * line is empty or matches one of the listed endings: a file ending in "%%EOF" plus a newline
     * passes, while one ending "%%EO" fails. Missing or empty files and read errors leave the
     * result true.
     */
    public static boolean validatePdf(File file) {
        boolean isValid = true;
        try {
            if (file.exists() && file.length() > 0) {
                try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                    randomAccessFile.seek(randomAccessFile.length() - 1);
                    String line = randomAccessFile.readLine();

                    if (TextUtils.isEmpty(line) || "%%EOF".equals(line) || "F".equals(line) || "0a".equals(line.substring(Math.max(line.length() - 2, 0)))) {
                    } else isValid = false;

                    if (isValid == false) {
                        Logger.getLogger(EpaperCreator.class).info("Last line of " + file.getName() + " is INVALID: \nLine content:'" + line + "'");
                    } else {
                        randomAccessFile.seek(randomAccessFile.length() - 2);
                        String secondLastLine = randomAccessFile.readLine();
                        Logger.getLogger(EpaperCreator.class).verbose("Last line of " + file.getName() + " is VALID: \nLast 2 lines:" + "---\n'" + secondLastLine + "'\n'" + line + "'\n---]");
                    }
                }
            }

        } catch (Exception e) {
            Logger.getLogger(EpaperCreator.class).error(e);
        }
        return isValid;
    }

    /**
     * Signals each task to stop, interrupts its thread, then clears the map. If an exception
     * breaks the loop, it is logged and the map keeps its entries.
     */
    public void stopPdfDownloader() {
        if (downloads == null) {
            getLogger().error("Konnte PDF-Downloader nicht stoppen");
            return;
        }
        try {
            for (Map.Entry<Thread, PdfDownloadTask> download : downloads.entrySet()) {
                Thread thread = download.getKey();
                download.getValue().stop();
                thread.interrupt();
            }
            downloads.clear();
        } catch (Exception e) {
            getLogger().error(e);
        }
    }

    /**
     * Returns whichever existing preview image, preview URL file or page-1 thumbnail doesAnyExist
     * reports. If none exists, it returns null at once and builds the preview on a background
     * thread, so the caller has to look again later.
     */
    public static File ensurePreviewImage(final Context context, final Integer ePaperId) {
        final EpaperDirFactory factory = new EpaperDirFactory(context);
        final File previewFile = factory.getPreviewImage(ePaperId);
        final File previewUrlJson = factory.getPreviewStringFile(ePaperId);
        final File thumbnailFile = factory.getEpaperThumbnail(ePaperId, 1);
        File existingFile = new FileSystemHelper().doesAnyExist(previewFile, previewUrlJson, thumbnailFile);

        if (existingFile == null) {
            Runnable runnable = () -> {
                File epaperJsonFile = factory.getEpaperJson(ePaperId);
                Epaper ePaper;

                if (new FileSystemHelper().doesFileExist(epaperJsonFile) == true) {
                    String epaperJSONString = new FileSystemHelper().readStringFromFile(epaperJsonFile);
                    ePaper = new Epaper(ePaperId, epaperJSONString);

                    if (ePaper.load() == false) {
                        ePaper = null;
                    }
                } else {
                    ePaper = null;
                }

                if (ePaper == null) {
                    ePaper = new EpaperDownloader().start(context, ePaperId, null);
                }

                // This also runs for an e-paper read from the saved JSON, which then parses a
                // second time; a failure ends the task without a preview.
                if (ePaper.load() == false) {
                    return;
                }

                EpaperData epaperData = ePaper.getEpaperData();
                if (epaperData != null) {
                    TreeMap<Integer, String> thumbUrls = epaperData.getThumbUrl();

                    // Only the thumbnail URL under page key 1 is used; without it, no preview is
                    // generated.
                    if (thumbUrls.containsKey(1)) {
                        String imageUrl = thumbUrls.get(1);
                        PreviewGenerator generator = new PreviewGenerator();
                        File imageFile = factory.getPreviewImage(ePaperId);
                        generator.generate(context, imageUrl, imageFile, ePaperId, null);
                    }
                }

            };

            Needle.onBackgroundThread().execute(runnable);
        }
        return existingFile;
    }

    public void clearTempFiles(File pdfFile) {
        new FileSystemHelper().deleteFilesInDirMatchingFileExtension(pdfFile, ".temp");
    }

    public Epaper getEpaper() {
        return ePaper;
    }

    /**
     * Stricter than checkPdfs: the PDF must exist and be non-empty.
     */
    public boolean pdfExists(Context context, int page) {
        File pdfFile = new EpaperDirFactory(context).getEpaperPdf(getEpaper().getId(), page);
        return pdfFile.exists() && pdfFile.length() > 0;
    }

    /**
     * Counts every file in the cache directory, whatever its type, against the page count and
     * truncates the percentage, so 7 files for 20 pages give 35. A missing directory yields 0, and
     * extra files can push the value past 100.
     */
    public int getRenderProgress(Context context) {
        EpaperDirFactory factory = new EpaperDirFactory(context);
        final String cacheDirPath = factory.getEpaperCacheDir(getEpaper().getId());
        final File cacheDir = new File(cacheDirPath);
        final int pageCount = getEpaper().getEpaperData().getPageCount();
        final float fileCount = cacheDir.listFiles() != null ? cacheDir.listFiles().length : 0;
        final float ratio = fileCount / pageCount;
        final int progress = (int) (ratio * 100);
        getLogger().debug("::getRenderProgress -> " + progress + "%");
        return progress;
    }
}
