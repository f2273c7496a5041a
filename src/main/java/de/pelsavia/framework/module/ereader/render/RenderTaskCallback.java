package de.pelsavia.framework.module.ereader.render;

import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;

/**
 * Meldet dem E-Reader, dass eine Seite fertig gerendert wurde (oder nicht).
 */
public interface RenderTaskCallback {
    void onPageRendered(int epaperId, PageDescriptor pageDescriptor, boolean success);
}
