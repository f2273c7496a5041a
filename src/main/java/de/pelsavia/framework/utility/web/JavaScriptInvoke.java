package de.pelsavia.framework.utility.web;

import de.pelsavia.framework.core.config.FcmsProperties;

/**
 * Die javascript:-Urls, mit denen die App Funktionen der Seite aufruft.
 */
public class JavaScriptInvoke {

    /**
     * Oeffnet die Standortauswahl der Seite.
     */
    public static String locate() {
        return "javascript:openLocateSelector();";
    }

    /**
     * Ruft die HTML-Navigation der Seite auf; "navigation.triggerHtmlNavigation" nennt ihre Funktion.
     */
    public static String triggerHtmlNavigation() {
        return "javascript:" + FcmsProperties.getInstance().getString("navigation.triggerHtmlNavigation") + "();";
    }

    /**
     * Setzt die Kennung fuer den SZM-Tracker der Seite.
     */
    public static String identifierCallForSzmTracker(String identifier) {
        return "javascript:iom.setMultiIdentifier('" + identifier + "');";
    }
}
