/*
 * The base WebView class for the app's browsers. It adds a logger and a static switch that allows
 * web content debugging based on the build type.
 */
package de.pelsavia.framework.module.mainbrowser.skeleton;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.BuildInfo;

/**
 * WebView der App; Basis aller Browser-Views.
 */
public class FcmsBrowser extends WebView {

    public FcmsBrowser(Context context) {
        super(context);
    }

    public FcmsBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FcmsBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Erlaubt das Debuggen der Web-Inhalte in Debug-Builds.
     */
    public static void enableWebContentDebugging() {
        // The setting applies to every WebView in the process. In a non-debug build the call
        // switches debugging off, not just leaves it unchanged.
        WebView.setWebContentsDebuggingEnabled(new BuildInfo().isDebug());
    }

    public Logger getLogger() {
        return Logger.getLogger(this);
    }
}
