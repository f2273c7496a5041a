/*
 * A FrameLayout that shows one page of an issue at a time from its rendered cache image. open
 * creates a PageDescriptor for each page, pointing at that page's cache file, then shows the start
 * page. showPage decodes the cached image if it exists; otherwise it renders the page when its PDF
 * is present, or calls loadPdf when it is not. Finished downloads return through onPdfDownloaded
 * and rendered pages through onPageRendered, which shows the current page again; Poster moves
 * these callbacks onto the main thread. The remaining methods carry out the IEreaderView menu
 * actions.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.ereader.data.Epaper;
import de.pelsavia.framework.module.ereader.data.EpaperCreator;
import de.pelsavia.framework.module.ereader.data.EpaperData;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.data.PdfPageDownloadCallback;
import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;
import de.pelsavia.framework.module.ereader.nativeApi.Poster;
import de.pelsavia.framework.module.ereader.render.RenderTaskCallback;
import de.pelsavia.framework.module.navigation.view.ereader.IEreaderView;
import de.pelsavia.framework.module.navigation.view.listentry.ProgressListEntry;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.Weaver;
import de.pelsavia.framework.utility.web.ImageDownloader;
import de.pelsavia.webapp.mainecho.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Die Leseansicht einer Ausgabe: zeigt die gerenderte Seite, blättert per Wischen oder Tippen an
 * den Rändern, lädt fehlende Seiten-PDFs nach, lässt sie rendern und führt die Aktionen des
 * E-Reader-Menüs aus.
 */
public class Ereader extends FrameLayout implements IEreaderView, RenderTaskCallback {
    /**
     * Request code for the bookmark screen; goToBookmarks passes it to BaseActivity.startActivity.
     */
    public static final int REQUEST_BOOKMARK = 2004;

    private ImageView pageImage;
    private TextView pageLabel;
    private ProgressBar progressBar;
    private InteractiveContentLayer interactiveLayer;
    private HorizontalScrollView slider;
    private LinearLayout sliderContent;

    private BaseActivity activity;
    private Epaper epaper;
    private EpaperCreator creator;
    private EpaperDirFactory dirFactory;
    /**
     * Filled once in open with one entry per page number, each pointing at that page's cache
     * image; the whole map goes to the creator for rendering.
     */
    private final Map<Integer, PageDescriptor> pdfPages = new HashMap<>();
    /**
     * A concurrent set, because PdfDownloadTask reads it through isLoading from its own thread
     * while loadPdf and the download callback add and remove pages.
     */
    private final Set<Integer> loadingPages = ConcurrentHashMap.newKeySet();
    /**
     * Stays 0 until open has run; showPage returns at once while it is 0, so early gestures do
     * nothing.
     */
    private int pageCount = 0;
    private int currentPage = 1;

    public Ereader(Context context) {
        super(context);
    }

    public Ereader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pageImage = findViewById(R.id.ereader_page);
        pageLabel = findViewById(R.id.ereader_page_label);
        progressBar = findViewById(R.id.ereader_progress);
        interactiveLayer = findViewById(R.id.ereader_interactive_layer);
        slider = findViewById(R.id.ereader_slider);
        sliderContent = findViewById(R.id.ereader_slider_content);

        GestureDetector detector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed; otherwise the detector ignores the rest of the
                // gesture and never reports a fling or tap-up.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings turn the page. A leftward fling has negative
                // velocityX and moves forward.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showPage(velocityX < 0 ? currentPage + 1 : currentPage - 1);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The image is split into thirds. With a width of 900, taps at x < 300 go back,
                // taps at x > 600 go forward, and taps in between do nothing.
                int third = pageImage.getWidth() / 3;
                if (e.getX() < third) {
                    showPage(currentPage - 1);
                } else if (e.getX() > pageImage.getWidth() - third) {
                    showPage(currentPage + 1);
                }
                return true;
            }
        });
        // The detector's result is returned so handled touches are consumed by the page image.
        pageImage.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }

    /**
     * Öffnet die Ausgabe auf der Startseite.
     */
    public void open(BaseActivity activity, Epaper epaper, int initPage) {
        this.activity = activity;
        this.epaper = epaper;
        this.creator = new EpaperCreator(epaper);
        this.dirFactory = new EpaperDirFactory(getContext());
        this.pageCount = epaper.getEpaperData().getPageCount();
        // Page numbers are 1-based, so the keys run from 1 to pageCount.
        for (int page = 1; page <= pageCount; page++) {
            pdfPages.put(page, new PageDescriptor(page, dirFactory.getEpaperCacheFile(epaper.getId(), page).getAbsolutePath()));
        }
        showPage(initPage);
        // The stored layer setting is applied after showPage, so the layer uses the already
        // clamped currentPage.
        if (new InteractiveLayerManager().isShowLayers()) {
            interactiveLayer.show(getLayerUrl(currentPage));
        }
    }

    /** Stoppt die Downloads und verwirft wartende Render-Aufgaben. */
    public void release() {
        if (creator != null) {
            creator.stopPdfDownloader();
        }
        Weaver.clear();
    }

    /**
     * Zeigt die Seite, sobald ihr Bild vorliegt; fehlt es, wird die PDF geladen oder gerendert.
     */
    public void showPage(int page) {
        if (pageCount == 0) {
            return;
        }
        // Clamping keeps gestures in range: page 0 becomes 1, and pageCount+1 stays on the last
        // page, so swiping past either end shows the same page again.
        currentPage = Math.max(1, Math.min(page, pageCount));
        getLogger().debug("showPage ( " + currentPage + " )");
        // Any page change hides the thumbnail slider.
        slider.setVisibility(View.GONE);

        File image = dirFactory.getEpaperCacheFile(epaper.getId(), currentPage);
        // A zero-length cache file counts as missing, so the page is rendered or loaded again
        // instead of showing an empty bitmap.
        if (image.exists() && image.length() > 0) {
            pageImage.setImageBitmap(BitmapFactory.decodeFile(image.getAbsolutePath()));
            pageLabel.setText(getContext().getString(R.string.ereader_page_label, currentPage, pageCount));
        } else {
            pageImage.setImageDrawable(null);
            // With the PDF on disk only the render step is missing; otherwise the PDF must be
            // downloaded first.
            if (creator.pdfExists(getContext(), currentPage)) {
                pageLabel.setText(getContext().getString(R.string.ereader_page_rendering, currentPage));
                render();
            } else {
                pageLabel.setText(getContext().getString(R.string.ereader_page_loading, currentPage));
                loadPdf(currentPage);
            }
        }
        // The layer follows the page only while it is visible.
        if (interactiveLayer.getVisibility() == View.VISIBLE) {
            interactiveLayer.show(getLayerUrl(currentPage));
        }
    }

    /**
     * Lädt die PDF der Seite, wiederholt bis sie auf dem Server liegt, und die übrigen PDFs ab der
     * Folgeseite im Hintergrund.
     */
    private void loadPdf(int page) {
        // The previous background download is stopped before a new order starting at this page is
        // set up.
        creator.stopPdfDownloader();
        String pdfUrl = epaper.getEpaperData().getPdfUrl().get(page);
        // add returns false when the page is already being fetched, so repeated showPage calls for
        // the same page start no second download. A page without a URL is not fetched here.
        if (pdfUrl != null && loadingPages.add(page)) {
            creator.storeCurrentPdf(BaseClass.getInstance().buildBaseUrl(pdfUrl), dirFactory.getEpaperPdf(epaper.getId(), page).getAbsolutePath(),
                    page, getPageDownloadCallback(page), data -> {
                        // The mark is cleared before rendering, so a later request, for example
                        // from reloadPdfPage, can fetch the page again.
                        loadingPages.remove(page);
                        onPdfDownloaded(page);
                    });
        }
        // The remaining pages start at the next page and wrap around: on page 12 of 12, 12 % 12 +
        // 1 = 1.
        creator.getRemainingPdfs(this, dirFactory.getEpaperPdfDir(epaper.getId()), page % pageCount + 1, pageCount);
    }

    /** True, solange die PDF der Seite über {@link #loadPdf(int)} geladen wird. */
    public boolean isLoading(int page) {
        return loadingPages.contains(page);
    }

    public EpaperCreator getEpaperCreator() {
        return creator;
    }

    /** Fortschritt des Downloads einer Seite; angezeigt wird er nur für die aktuelle Seite. */
    public PdfPageDownloadCallback getPageDownloadCallback(int page) {
        return (loadedBytes, totalBytes) -> {
            // Progress is shown only for the page on screen, and only when the total size is
            // known; -1 means unknown.
            if (page == currentPage && totalBytes > 0) {
                // The product is computed in long before the cast: 250000 of 1000000 bytes gives
                // 25.
                int percent = (int) (loadedBytes * 100 / totalBytes);
                // Download callbacks can come from a worker thread, so the label is set through
                // Poster.
                Poster.post(() -> pageLabel.setText(getContext().getString(R.string.ereader_page_loading_progress, page, percent)));
            }
        };
    }

    /** Eine Seiten-PDF ist angekommen: sie wird gerendert. */
    public void onPdfDownloaded(int page) {
        getLogger().debug("onPdfDownloaded ( " + page + " )");
        render();
    }

    private void render() {
        // The creator reports render progress as an Integer in data[0], which is posted to the
        // progress bar on the main thread.
        creator.startRendering(this, getContext(), pdfPages, data -> Poster.post(() -> progressBar.setProgress((Integer) data[0])));
    }

    @Override
    public void onPageRendered(int epaperId, PageDescriptor pageDescriptor, boolean success) {
        Poster.post(() -> {
            // The progress bar advances for every rendered page. The view is refreshed only when
            // the finished page is still the one on screen, so pages the user has already left
            // just fill the cache.
            progressBar.setProgress(creator.getRenderProgress(getContext()));
            if (success && pageDescriptor.getPage() == currentPage) {
                showPage(currentPage);
            }
        });
    }

    @Override
    public void startFullPdfDownload(ProgressListEntry entry) {
        epaper.downloadFullPDF(creator, getContext(), entry);
    }

    @Override
    public void reloadPdfPage() {
        creator.stopPdfDownloader();
        // Both the PDF and the cache image of the current page are deleted, so showPage finds
        // neither and starts a fresh download.
        dirFactory.getEpaperPdf(epaper.getId(), currentPage).delete();
        dirFactory.getEpaperCacheFile(epaper.getId(), currentPage).delete();
        creator.clearTempFiles(new File(dirFactory.getEpaperPdfDir(epaper.getId())));
        showPage(currentPage);
    }

    /** Sucht in den Seitentiteln und Ressorts und springt zur gewählten Seite. */
    @Override
    public void search() {
        EditText input = new EditText(getContext());
        input.setId(R.id.ereader_search_input);
        input.setHint(R.string.ereader_search_hint);
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.ereader_search_title)
                .setView(input)
                .setPositiveButton(R.string.ereader_search_button, (dialog, which) -> showSearchResult(input.getText().toString().trim()))
                .setNegativeButton(R.string.ereader_cancel, null)
                .show();
    }

    private void showSearchResult(String query) {
        EpaperData data = epaper.getEpaperData();
        List<Integer> pages = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (int page = 1; page <= pageCount; page++) {
            String title = data.getTitle().get(page);
            String ressort = data.getRessortTitle().get(page);
            // An empty query matches nothing and ends in the no-result toast. Title and ressort
            // are both checked, case-insensitively.
            if (!query.isEmpty() && (contains(title, query) || contains(ressort, query))) {
                pages.add(page);
                items.add(getContext().getString(R.string.ereader_page_item, page, title));
            }
        }
        if (pages.isEmpty()) {
            SystemInterface.showToast(getContext(), getContext().getString(R.string.ereader_search_no_result, query), Toast.LENGTH_SHORT);
            return;
        }
        showPageList(getContext().getString(R.string.ereader_search_title), pages, items);
    }

    private static boolean contains(String text, String query) {
        // A page without a title or ressort never matches.
        return text != null && text.toLowerCase().contains(query.toLowerCase());
    }

    /** Ressort-Übersicht; ein Ressort öffnet seine erste Seite. */
    @Override
    public void showIndex() {
        // Keys and values of the same unchanged map iterate in matching order, so pages and items
        // stay parallel and each row maps to its page.
        List<Integer> pages = new ArrayList<>(epaper.getEpaperData().getRessortIndexMap().keySet());
        List<String> items = new ArrayList<>(epaper.getEpaperData().getRessortIndexMap().values());
        showPageList(getContext().getString(R.string.ereader_index_title), pages, items);
    }

    private void showPageList(String title, List<Integer> pages, List<String> items) {
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setItems(items.toArray(new String[0]), (dialog, which) -> showPage(pages.get(which)))
                .setNegativeButton(R.string.ereader_cancel, null)
                .show();
    }

    /** Blendet die Leiste mit den Seiten-Thumbnails ein oder aus. */
    @Override
    public void showSlider() {
        if (slider.getVisibility() == View.VISIBLE) {
            slider.setVisibility(View.GONE);
            return;
        }
        // Thumbnails are built only on the first opening; later calls just show or hide the bar
        // again.
        if (sliderContent.getChildCount() == 0) {
            ImageDownloader downloader = new ImageDownloader();
            int width = getResources().getDimensionPixelSize(R.dimen.ereader_thumb_width);
            for (int page = 1; page <= pageCount; page++) {
                // An effectively final copy of the loop variable is needed for the click lambda.
                final int target = page;
                LinearLayout item = new LinearLayout(getContext());
                item.setOrientation(LinearLayout.VERTICAL);
                ImageView thumb = new ImageView(getContext());
                item.addView(thumb, new LinearLayout.LayoutParams(width, getResources().getDimensionPixelSize(R.dimen.ereader_thumb_height)));
                TextView number = new TextView(getContext());
                number.setText(String.valueOf(page));
                item.addView(number);
                item.setOnClickListener(v -> showPage(target));
                sliderContent.addView(item);
                // Each thumbnail URL is made absolute with buildBaseUrl before it is loaded into
                // its slot.
                downloader.load(getContext(), BaseClass.getInstance().buildBaseUrl(epaper.getEpaperData().getThumbUrl().get(page)), thumb, null);
            }
        }
        slider.setVisibility(View.VISIBLE);
    }

    /** Lesezeichen im E-Reader-Modus; das gewählte kommt über onActivityResult zurück. */
    @Override
    public void goToBookmarks() {
        Map<String, String> extras = new HashMap<>();
        extras.put("ePaperId", String.valueOf(epaper.getId()));
        extras.put("ePaperPage", String.valueOf(currentPage));
        // The current page's title is sent as the bookmark description, along with the issue id
        // and page.
        extras.put("description", epaper.getEpaperData().getTitle().get(currentPage));
        BaseActivity.startActivity(activity, REQUEST_BOOKMARK, 2004, extras);
    }

    /** Zurück zur Offline-Bibliothek im Hauptbrowser. */
    @Override
    public void goToOfflineLib() {
        String url = FcmsProperties.getInstance().getString("offlineCache.urls.epaper");
        // The property can hold the text "null" when no library URL is set; then no new screen
        // opens and the reader only closes.
        if (!"null".equals(url)) {
            Map<String, String> extras = new HashMap<>();
            extras.put("url", BaseClass.getInstance().buildBaseUrl(url));
            BaseActivity.startActivity(activity, ResultCode.getInstance().getResultCode(activity), 2000, extras);
        }
        // The reader closes in both cases; when a library URL exists, the library is started
        // first.
        activity.finish();
    }

    @Override
    public void close() {
        activity.finish();
    }

    @Override
    public void enableInteractiveLayer() {
        // The setting is stored through InteractiveLayerManager, so open shows the layer again the
        // next time it reads isShowLayers.
        new InteractiveLayerManager().setShowLayers(true);
        interactiveLayer.show(getLayerUrl(currentPage));
    }

    @Override
    public void disableInteractiveLayer() {
        new InteractiveLayerManager().setShowLayers(false);
        interactiveLayer.hide();
    }

    /** Url der Lesehilfe einer Seite: {@code /epa<ausgabe>,<seiten-id>/}. */
    private String getLayerUrl(int page) {
        String pageId = String.valueOf(page);
        // Looks for the media id whose mapped PDF page equals this page; if several match, the
        // last one wins, and without a match the page number itself is used. Issue 42, page 3,
        // mapped from media 1017 gives "/epa42,1017/".
        for (Map.Entry<Integer, Integer> entry : epaper.getEpaperData().getMediaToPdfMap().entrySet()) {
            if (entry.getValue() == page) {
                pageId = String.valueOf(entry.getKey());
            }
        }
        return BaseClass.getInstance().buildBaseUrl("/epa" + epaper.getId() + "," + pageId + "/");
    }

    private Logger getLogger() {
        return Logger.getLogger(this);
    }
}
