package de.pelsavia.framework.module.navigation.view.ereader;

import de.pelsavia.framework.module.navigation.view.listentry.ProgressListEntry;

/**
 * Die Aktionen, die das Menü des E-Readers auslösen kann (siehe NativeViewHandler).
 */
public interface IEreaderView {
    void startFullPdfDownload(ProgressListEntry entry);

    void reloadPdfPage();

    void search();

    void showIndex();

    void showSlider();

    void goToBookmarks();

    void goToOfflineLib();

    void close();

    void enableInteractiveLayer();

    void disableInteractiveLayer();
}
