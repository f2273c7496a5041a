package de.pelsavia.framework.module.mainbrowser;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;

/**
 * Hauptbrowser fuer Seiten ausser der Startseite (Start-Code 2011, Extra "url"). Zurueck am Anfang
 * des Verlaufs schliesst ihn.
 */
public class OverviewPageBrowserActivity extends MainBrowserActivity {

    @Override
    protected void doLastOperationOnBack() {
        finish();
    }
}
