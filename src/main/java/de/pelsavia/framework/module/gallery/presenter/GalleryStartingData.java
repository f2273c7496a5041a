/*
 * Value holder that GalleryPresenterImpl.getStartingData fills from the gallery path and type. Its
 * setters return the instance so that calls can be chained. The presenter reads the id and type
 * for each web-service call and the initial picture id to find the start index.
 */
package de.pelsavia.framework.module.gallery.presenter;

import de.pelsavia.framework.module.gallery.utils.GalleryType;

public class GalleryStartingData {
    private String galleryId = "";
    private String initPictureId = "";
    /**
     * Null until setGalleryType runs. getStartingData sets it before splitting the path, so every
     * instance it returns carries a type.
     */
    private GalleryType galleryType = null;

    public GalleryStartingData() {
    }

    public String getGalleryId() {
        return galleryId;
    }

    public GalleryStartingData setGalleryId(String galleryId) {
        this.galleryId = galleryId;
        return this;
    }

    public String getInitPictureId() {
        return initPictureId;
    }

    public GalleryStartingData setInitPictureId(String initPictureId) {
        this.initPictureId = initPictureId;
        return this;
    }

    public GalleryType getGalleryType() {
        return galleryType;
    }

    public GalleryStartingData setGalleryType(GalleryType galleryType) {
        this.galleryType = galleryType;
        return this;
    }
}
