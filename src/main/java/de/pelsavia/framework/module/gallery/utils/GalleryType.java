/*
 * Maps a gallery type string to a module name and a fetch method name. "articlepictures" gives
 * article with fetchPictureSeries, and "gallery" gives picture_gallery with fetchSeries.
 */
package de.pelsavia.framework.module.gallery.utils;

public class GalleryType {

    private String module = "";

    public GalleryType(String type) {
        if (type == null) {
            return;
        }
        if ("articlepictures".equals(type)) {
            this.module = "article";
        } else if ("gallery".equals(type)) {
            this.module = "picture_gallery";
        }
    }

    public String getModule() {
        return module;
    }

    public String getMethod() {
        if ("picture_gallery".equals(this.module)) {
            return "fetchSeries";
        }
        if ("article".equals(this.module)) {
            return "fetchPictureSeries";
        }
        // A null or unknown type leaves module empty, so both getters return empty strings.
        return "";
    }
}
