package de.pelsavia.framework.utility.web;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;

/**
 * Basis der JavaScript-Schnittstellen, die einer WebView als "Android" uebergeben werden.
 */
public class BaseJavascriptInterface {

    public BaseJavascriptInterface(FcmsBrowser browser) {
    }

    public Logger getLogger() {
        return Logger.getLogger(this);
    }
}
