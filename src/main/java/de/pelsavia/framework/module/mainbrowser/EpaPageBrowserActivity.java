package de.pelsavia.framework.module.mainbrowser;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;

/**
 * Hauptbrowser fuer epa-Seiten (Start-Code 2012, Extra "url"). Zurueck am Anfang des Verlaufs
 * schliesst ihn.
 */
public class EpaPageBrowserActivity extends MainBrowserActivity {

    @Override
    protected void doLastOperationOnBack() {
        finish();
    }
}
