/*
 * Maps an issue id and page number to files under "epaper" in the app's private files directory.
 * Every directory getter passes through dir, which creates missing folders. As a result, callers
 * can write straight into the returned path, and the pdf, cache and thumbs file getters also
 * create their parent folders. The preview and JSON files rely on getEpaperDir having created the
 * issue folder.
 */
package de.pelsavia.framework.module.ereader.data;

import android.content.Context;

import java.io.File;

/**
 * Liefert die Ordner und Dateien einer Ausgabe: {@code <files>/epaper/<id>/} mit der Ausgabe-JSON,
 * dem Vorschaubild, {@code pdf/<seite>.pdf}, {@code cache/<seite>.jpg} und
 * {@code thumbs/<seite>.jpg}. Die Ordner-Getter enden mit einem Trenner.
 */
public class EpaperDirFactory {
    private final File root;

    public EpaperDirFactory(Context context) {
        this.root = new File(context.getFilesDir(), "epaper");
    }

    public File getEpaperDir(int id) {
        return dir(new File(root, String.valueOf(id)));
    }

    public String getEpaperPdfDir(int id) {
        // The trailing separator lets callers append "<page>.pdf" directly: id 7, page 3 gives
        // ".../epaper/7/pdf/3.pdf" in getEpaperPdf.
        return dir(new File(getEpaperDir(id), "pdf")).getAbsolutePath() + File.separator;
    }

    public String getEpaperCacheDir(int id) {
        return dir(new File(getEpaperDir(id), "cache")).getAbsolutePath() + File.separator;
    }

    public File getEpaperPdf(int id, int page) {
        return new File(getEpaperPdfDir(id) + page + ".pdf");
    }

    public File getEpaperCacheFile(int id, int page) {
        return new File(getEpaperCacheDir(id) + page + ".jpg");
    }

    public File getEpaperThumbnail(Integer id, int page) {
        // Unlike the pdf and cache getters, this builds the file from a File parent, so it needs
        // no trailing separator.
        return new File(dir(new File(getEpaperDir(id), "thumbs")), page + ".jpg");
    }

    public File getPreviewImage(Integer id) {
        return new File(getEpaperDir(id), "preview.jpg");
    }

    public File getPreviewStringFile(Integer id) {
        return new File(getEpaperDir(id), "preview.json");
    }

    public File getEpaperJson(Integer id) {
        // The JSON file is named after the id inside the issue folder, e.g. ".../epaper/7/7.json"
        // for id 7.
        return new File(getEpaperDir(id), id + ".json");
    }

    private static File dir(File dir) {
        if (!dir.exists()) {
            // mkdirs also creates any missing parent folders, such as "epaper" itself on first
            // use.
            dir.mkdirs();
        }
        return dir;
    }
}
