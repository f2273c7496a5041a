/*
 * Fills GalleryActivity's four view fields by id from a source view and clears them again in
 * unbind. The one-argument constructor uses the window's decor view as the source.
 * findRequiredViewAsType fails when a view is missing or has the wrong type, and names the field
 * in its message. unbind works only once; a second call throws IllegalStateException.
 */
package de.pelsavia.framework.module.gallery.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.pelsavia.webapp.mainecho.R;

public class GalleryActivity_ViewBinding implements Unbinder {
    private GalleryActivity target;

    public GalleryActivity_ViewBinding(GalleryActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public GalleryActivity_ViewBinding(GalleryActivity target, View source) {
        this.target = target;

        target.galleryRoot = Utils.findRequiredViewAsType(source, R.id.gallery_root, "field 'galleryRoot'", ViewGroup.class);
        target.galleryBack = Utils.findRequiredViewAsType(source, R.id.gallery_back, "field 'galleryBack'", ImageView.class);
        target.galleryViewPager = Utils.findRequiredViewAsType(source, R.id.gallery_view_pager, "field 'galleryViewPager'", ViewPager.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.indeterminateBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        GalleryActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first so that a repeated unbind is detected. After the fields are
        // nulled, the activity's progress methods see a null bar and do nothing.
        this.target = null;

        target.galleryRoot = null;
        target.galleryBack = null;
        target.galleryViewPager = null;
        target.progressBar = null;
    }
}
