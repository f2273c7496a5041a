/*
 * Shows a full-screen picture gallery in a ViewPager and serves as the view side of GalleryMvp.
 * onCreate binds the layout, builds a GalleryPresenterImpl from the intent extras
 * "galleryBaseData" and "galleryType", and asks it for the first data. The presenter then calls
 * initUi with a start index, which attaches a TouchImageAdapter. It also calls the progress, error
 * and back methods. Progress bar changes are posted to the main thread, so those methods can be
 * called from any thread.
 */
package de.pelsavia.framework.module.gallery.view;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.gallery.GalleryMvp;
import de.pelsavia.framework.module.gallery.presenter.GalleryPresenterImpl;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.ui.BaseProgressDialog;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.mainecho.R;

import needle.Needle;

public class GalleryActivity extends BaseActivity implements GalleryMvp.View {
// ------------------------------ FIELDS ------------------------------

    @BindView(R.id.gallery_root)
    ViewGroup galleryRoot;
    @BindView(R.id.gallery_back)
    ImageView galleryBack;
    @BindView(R.id.gallery_view_pager)
    ViewPager galleryViewPager;
    @BindView(R.id.indeterminateBar)
    ProgressBar progressBar;
    private GalleryMvp.Presenter presenter = null;
// -------------------------- OTHER METHODS --------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        new UiHelperClass().forceUnspecifiedOrientation(getIntent(), true);

        // The layout is set before super.onCreate. galleryBack is dereferenced two lines below, so
        // the bound views must exist once super.onCreate returns.
        setContentView(R.layout.gallery);
        super.onCreate(savedInstanceState);
        this.waitingDialog = new BaseProgressDialog(this, "Loading", "Bitte warten. Galerie wird geladen...");
        this.galleryBack.setOnClickListener((v) -> goBack());

        this.presenter = new GalleryPresenterImpl(this);
        // Either extra is null if the intent lacks it; the presenter receives both as they are.
        this.presenter.setBaseData(getIntent().getStringExtra("galleryBaseData"), getIntent().getStringExtra("galleryType"));
        this.presenter.getFirstData();
    }

    @Override
    public void initUi(int index) {
        // The pager and adapter are set up inside doOnUiThread because views may only be changed
        // on the main thread.
        this.doOnUiThread(() -> {
            // The pager keeps one page on each side of the current page alive.
            galleryViewPager.setOffscreenPageLimit(1);
            TouchImageAdapter adapter = new TouchImageAdapter(presenter, galleryRoot);
            // The same adapter object supplies the pages and listens for page changes.
            galleryViewPager.addOnPageChangeListener(adapter);
            galleryViewPager.setAdapter(adapter);
            // Index 0 is the pager's default page, so only a later start page needs the delayed
            // jump.
            if (index > 0) {
                Needle
                        .onBackgroundThread()
                        .withTaskType("idle")
                        .execute(() -> {
                            try {
                                // The wait runs on a background thread, then setCurrentItem is
                                // posted back to the main thread. If the sleep is interrupted, the
                                // error is logged and the jump still happens.
                                Thread.sleep(150);
                            } catch (InterruptedException e) {
                                getLogger().error(e);
                            }
                            Needle.onMainThread().execute(() -> galleryViewPager.setCurrentItem(index));
                        });
            }
        });
    }

    @Override
    public void showProgressBar() {
        // Guards against calls after unbind nulled the field. The field is read once on the
        // calling thread; the change runs on the main thread with that view.
        final ProgressBar bar = progressBar;
        if (bar != null) {
            Needle.onMainThread().execute(() -> bar.setVisibility(View.VISIBLE));
        }
    }

    @Override
    public void hideProgressBar() {
        final ProgressBar bar = progressBar;
        if (bar != null) {
            Needle.onMainThread().execute(() -> bar.setVisibility(View.GONE));
        }
    }

    @Override
    public void goBack() {
        this.finish();
    }

    @Override
    public void showErrorMessage(String message) {
        // The message appears as a short toast.
        SystemInterface.showToast(this, message, Toast.LENGTH_SHORT);
    }
}
