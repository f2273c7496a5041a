package de.pelsavia.framework.module.gallery.utils;

/**
 * Maps an incoming gallery type to module and method names. Null or unknown input leaves both
 * empty.
 */
public class GalleryType {

    private String type = "";

    public GalleryType(String type) {
        if (type == null) {
            return;
        }
        if ("articlepictures".equals(type)) {
            this.type = "article";
        } else if ("gallery".equals(type)) {
            this.type = "picture_gallery";
        }
    }

    public String getModule() {
        return type;
    }

    /**
     * Decided by the mapped module, not the raw input; unmapped types give "".
     */
    public String getMethod() {
        if ("picture_gallery".equals(this.type)) {
            return "fetchSeries";
        }
        if ("article".equals(this.type)) {
            return "fetchPictureSeries";
        }
        return "";
    }
}
