package de.pelsavia.framework.module.ereader.nativeApi;

/**
 * Eingabe des Renderers für eine Seite: die PDF-Datei (Uri) und die Zieldatei des gerenderten
 * Bildes.
 */
public class PageDescriptor {
    private final int page;
    private final ImagePaths imagePaths;
    private String uri;

    public PageDescriptor(int page, String imagePath) {
        this.page = page;
        this.imagePaths = new ImagePaths(imagePath);
    }

    public int getPage() {
        return page;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public ImagePaths imagePaths() {
        return imagePaths;
    }

    /** Pfade der Bilder einer Seite. */
    public static class ImagePaths {
        private final String path;

        ImagePaths(String path) {
            this.path = path;
        }

        /** Pfad des gerenderten Seitenbildes (Cache-Datei). */
        public String path() {
            return path;
        }
    }

    @Override
    public String toString() {
        return "PageDescriptor{page=" + page + ", uri=" + uri + ", image=" + imagePaths.path() + "}";
    }
}
