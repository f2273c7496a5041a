/*
 * Contract between the gallery screen and its presenter. The view calls setBaseData before
 * getFirstData, and the presenter answers through initUi with the start index, error messages and
 * progress-bar calls while pages of containers load.
 */
package de.pelsavia.framework.module.gallery;

import de.pelsavia.framework.core.mvp.FcmsMvp;
import de.pelsavia.framework.module.gallery.utils.GalleryContainer;

public interface GalleryMvp {
    interface Presenter {
        void getFirstData();

        void fetchNext(int index);

        void setBaseData(String galleryId, String galleryType);

        GalleryContainer getContainer(int index);

        int getContainerSize();

        void trackGalleryData(String extPixel, String pixelUrl);
    }

    interface View extends FcmsMvp.View {
        void initUi(int index);

        void showErrorMessage(String message);

        void showProgressBar();

        void hideProgressBar();
    }
}
