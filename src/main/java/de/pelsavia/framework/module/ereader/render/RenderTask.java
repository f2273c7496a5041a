/*
 * A cancelable task that renders one page's PDF into its cache image with PdfPageRenderer.
 * setQueue must be called before the task runs, because doWork reports start and end to that
 * queue. Between these two reports the task passes the render result to the RenderTaskCallback.
 */
package de.pelsavia.framework.module.ereader.render;

import android.content.Context;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;

import needle.CancelableTask;
import nativepdf.PdfPageRenderer;

/**
 * Rendert eine Seiten-PDF in ihre Cache-Datei und meldet das Ergebnis dem E-Reader und der
 * Warteschlange.
 */
public class RenderTask extends CancelableTask {
    private final int epaperId;
    private final RenderTaskCallback callback;
    private final PageDescriptor pageDescriptor;
    private final Context context;
    private IRenderCallback queue;

    public RenderTask(int epaperId, RenderTaskCallback callback, PageDescriptor pageDescriptor, Context context) {
        this.epaperId = epaperId;
        this.callback = callback;
        this.pageDescriptor = pageDescriptor;
        this.context = context;
    }

    public void setQueue(IRenderCallback queue) {
        this.queue = queue;
    }

    public PageDescriptor getPageDescriptor() {
        return pageDescriptor;
    }

    @Override
    protected void doWork() {
        // queue is dereferenced without a check, so a task started without setQueue fails here.
        queue.started(this);
        boolean success = false;
        try {
            // A task cancelled before this point skips rendering but still reports success=false
            // and calls finished, so the queue can move on.
            if (!isCanceled()) {
                success = PdfPageRenderer.render(pageDescriptor.getUri(), pageDescriptor.imagePaths().path(), pageDescriptor.getPage());
            }
        } catch (Exception e) {
            Logger.getLogger(this).error("Fehler beim Rendern von " + pageDescriptor + ": " + e);
        }
        Logger.getLogger(this).debug("::doWork -> Seite " + pageDescriptor.getPage() + " von Epaper " + epaperId + " gerendert: " + success);

        // The callback runs before finished, so the reader learns about the page before the queue
        // starts the next task.
        callback.onPageRendered(epaperId, pageDescriptor, success);
        queue.finished(this);
    }
}
