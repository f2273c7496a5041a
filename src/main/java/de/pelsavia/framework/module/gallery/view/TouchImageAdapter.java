/*
 * Feeds the gallery ViewPager with one zoomable TouchImageView per page. For the page in front, it
 * updates the shared caption, counter, date and author line, and share URL. Page views are cached
 * in a map by position: instantiateItem reuses or creates them, and destroyItem drops them. When
 * the pager sets the primary item, adjust is handed to EventOmitter. adjust loads the image, fills
 * the texts, prefetches the next picture, calls the presenter's fetchNext and passes on the pixel
 * values. The presenter supplies the page count and each page's container.
 */
package de.pelsavia.framework.module.gallery.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.ereader.ui.EventOmitter;
import de.pelsavia.framework.module.gallery.GalleryMvp;
import de.pelsavia.framework.module.gallery.utils.GalleryContainer;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.framework.utility.web.ImageDownloader;
import de.pelsavia.webapp.mainecho.R;

import java.util.HashMap;
import java.util.Map;

public class TouchImageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
// ------------------------------ FIELDS ------------------------------

    private GalleryMvp.Presenter presenter;
    private ViewGroup galleryRoot;
    //stores values of the gallery for one image
    private TextView description;
    private TextView number = null;
    private TextView dateAndAuthor;
    /**
     * Holds the picture URL of the page adjusted last; the share button sends this value.
     */
    private String currentUrl = "";
    /**
     * Page views by position. The Picasso success callback also reads this map and checks the
     * entry before zooming.
     */
    private Map<Integer, TouchImageView> views = new HashMap<>();

// --------------------------- CONSTRUCTORS ---------------------------

    protected TouchImageAdapter(GalleryMvp.Presenter presenter, ViewGroup galleryRoot) {
        this.presenter = presenter;
        this.galleryRoot = galleryRoot;
        this.description = this.galleryRoot.findViewById(R.id.gallery_desc);
        this.number = this.galleryRoot.findViewById(R.id.gallery_number);
        this.dateAndAuthor = this.galleryRoot.findViewById(R.id.gallery_date_and_author);
        // The listener is registered once and reads currentUrl at click time, so it shares the URL
        // of the page adjusted last.
        this.clickOnShareButton();
    }

    private void clickOnShareButton() {
        galleryRoot.findViewById(R.id.gallery_share).setOnClickListener(view -> BaseActivity.shareUrl(view.getContext(), this.currentUrl));
    }

// ------------------------ INTERFACE METHODS ------------------------


// --------------------- Interface ViewPager.OnPageChangeListener ---------------------

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Page changes are handled through setPrimaryItem; these listener callbacks have empty bodies.
     */
    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

// --------------------- PagerAdapter ---------------------

    @Override
    public int getCount() {
        // The page count comes straight from the presenter's container size.
        return this.presenter.getContainerSize();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView;
        // A cached view is reused and added to the container again only when it has no parent,
        // since ViewGroup.addView throws for a child that already has one.
        if (this.views.get(position) == null) {
            imageView = new TouchImageView(container.getContext());
            this.addView(container, imageView);
            this.views.put(position, imageView);
        } else {
            imageView = this.views.get(position);
            if (imageView.getParent() == null) {
                this.addView(container, imageView);
            }
        }
        return imageView;
    }

    private void addView(ViewGroup container, TouchImageView imageView) {
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Every tap on an image toggles the header and footer.
        imageView.setOnClickListener(l -> toogle());
    }

    /**
     * Fills the shared views for the page at position. A null container is logged and ends the
     * call. Any exception thrown inside is caught and passed to panic, so it does not reach the
     * pager.
     */
    private void adjust(final int position) {
        try {
            GalleryContainer container = this.presenter.getContainer(position);
            if (container == null) {
                Logger
                        .getLogger(this)
                        .error("Konnte keine Werte setzen, da Container zur Position: " + position + " null war.");
                return;
            }
            // Loads the picture asynchronously into the cached view for this position. On success,
            // the zoom is reset to 1 on that view's own message queue.
            new ImageDownloader().load(description.getContext(), container.getContainerData().getPictureUrl(), this.views.get(position), new Callback() {
                @Override
                public void onSuccess() {
                    try {
                        (TouchImageAdapter.this.views.get(position))
                                .post(() -> {
                                    // The map is checked again inside post because the page may
                                    // have been destroyed and removed from the map by the time
                                    // this runs.
                                    if (views != null && views.get(position) != null) {
                                        views.get(position).setZoom(1f);
                                    }
                                });
                    } catch (Exception e) {
                        Logger.getLogger(this).error(e);
                    }
                }

                @Override
                public void onError(Exception e) {
                    Logger.getLogger(this).error(e);
                }
            });
            this.description.setText("");
            this.description.setText(container.getContainerData().getText());
            this.currentUrl = container.getContainerData().getPictureUrl();

            UiHelperClass uiHelperClass = new UiHelperClass();

            // A show index of 0 or less hides the counter. Otherwise, show index 3 with 12
            // containers displays "3 von 12". The total is the presenter's container size, not a
            // value from GalleryInfo.
            if (container.getContainerInfo().getShowIndex() <= 0) {
                uiHelperClass.hide(this.number);
            } else {
                this.setNumber(
                        String.valueOf(container.getContainerInfo().getShowIndex()),
                        String.valueOf(this.presenter.getContainerSize())
                );
                uiHelperClass.showView(this.number);
            }
            this.setDateAndAuthor(container.getContainerData().getCaptureDate(), container.getContainerData().getAuthor());
            // Prefetches the following picture into the image cache. This is skipped when the
            // presenter has no container for position + 1.
            if (this.presenter.getContainer(position + 1) != null) {
                new ImageDownloader().fetch(
                        this.description.getContext(),
                        this.presenter.getContainer(position + 1).getContainerData().getPictureUrl()
                );
            }
            this.presenter.fetchNext(position);

            // The page's two pixel strings go to the presenter every time adjust runs for a page.
            this.presenter.trackGalleryData(
                    container.getContainerData().getExtPixel(),
                    container.getContainerData().getFcmsPixelUrl()
            );
        } catch (Exception e) {
            Logger.getLogger(this).panic(e);
        }

    }

    private void setDateAndAuthor(String captureDate, String author) {
        this.dateAndAuthor.setText("");
        // A captureDate "A" and author "B" give "A - Foto: B"; empty values still leave " - Foto:
        // ".
        this.dateAndAuthor.setText(String.format("%s - Foto: %s", captureDate, author));
    }

    private void setNumber(String actValue, String max) {
        this.number.setText("");
        this.number.setText(String.format("%s von %s", actValue, max));
    }

    private void toogle() {
        if (null == this.galleryRoot) {
            return;
        }
        UiHelperClass uiHelperClass = new UiHelperClass();
        View header = this.galleryRoot.findViewById(R.id.gallery_header);
        View footer = this.galleryRoot.findViewById(R.id.gallery_footer);
        // If either bar is visible, both are hidden; otherwise both are shown. So after a tap the
        // header and footer are in the same state.
        if (header.isShown() || footer.isShown()) {
            uiHelperClass.hide(header);
            uiHelperClass.hide(footer);
        } else {
            uiHelperClass.showView(header);
            uiHelperClass.showView(footer);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is removed from the pager and dropped from the cache, so instantiateItem builds
        // a new view when the position comes back.
        container.removeView((View) object);
        if (this.views.containsKey(position)) {
            this.views.remove(position);
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, final int position, Object object) {
        // adjust is not called directly. It is handed to EventOmitter.runFirst under the key
        // "gallery" with the value 100, because the pager can call setPrimaryItem several times
        // for the same page.
        EventOmitter
                .get()
                .runFirst("gallery", () -> adjust(position), 100);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are the views themselves, since instantiateItem returns the TouchImageView as the
        // page object.
        return view == object;
    }
}
