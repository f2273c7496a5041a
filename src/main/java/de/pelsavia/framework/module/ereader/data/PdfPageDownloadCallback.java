package de.pelsavia.framework.module.ereader.data;

/**
 * Fortschritt des Downloads einer Seiten-PDF.
 */
public interface PdfPageDownloadCallback {
    /**
     * @param loadedBytes bisher geladene Bytes
     * @param totalBytes  Gesamtgröße, -1 wenn unbekannt
     */
    void onProgress(long loadedBytes, long totalBytes);
}
