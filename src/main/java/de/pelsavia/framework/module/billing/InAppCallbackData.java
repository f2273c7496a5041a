/*
 * Holds the callback URL and item type taken from a purchase link; each setter returns this so
 * calls can be chained, for example new InAppCallbackData().setCallbackUrl(url).setItemType(type).
 */
package de.pelsavia.framework.module.billing;

/**
 * Daten aus dem Kauf-Link, die nach Abschluss des Kaufs gebraucht werden.
 */
public class InAppCallbackData {
    private String callbackUrl;
    private String itemType;

    public InAppCallbackData setCallbackUrl(String iCallbackUrl) {
        callbackUrl = iCallbackUrl;
        return this;
    }

    public InAppCallbackData setItemType(String iItemType) {
        itemType = iItemType;
        return this;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getItemType() {
        return itemType;
    }
}
