/*
 * Carries the start values of an edition between screens as one JSON string. toJsonString and
 * fromJsonString use the same six keys. Every field starts as "", and optString gives "" for a
 * missing key, so parsed values are never null. A string that cannot be parsed is logged, and all
 * values stay empty. Setters return this, so values can be chained as fromJsonString does.
 */
package de.pelsavia.framework.module.brochure.presenter;

import de.pelsavia.framework.core.analytics.Logger;

import org.json.JSONObject;

/**
 * Startwerte einer Ausgabe für die Screens 2003, 2017 und 2018; wird als JSON im Extra
 * {@code initValues} übergeben.
 */
public class InitValues {
    /**
     * Used as the intent extra key, and BrochureActivity reuses it when forwarding to screen 2003.
     */
    public static final String EXTRA = "initValues";

    private String ePaperId = "";
    private String initPage = "";
    private String versionName = "";
    private String size = "";
    private String date = "";
    private String androidConfigString = "";

    public String toJsonString() {
        try {
            return new JSONObject()
                    .put("ePaperId", ePaperId)
                    .put("initPage", initPage)
                    .put("versionName", versionName)
                    .put("size", size)
                    .put("date", date)
                    .put("androidConfigString", androidConfigString)
                    .toString();
        } catch (Exception e) {
            Logger.getLogger(this).error(e);
            // Read back through fromJsonString, "{}" gives all-empty values.
            return "{}";
        }
    }

    /** Liest die Werte aus {@link #toJsonString()}; fehlende Werte bleiben leer. */
    public static InitValues fromJsonString(String json) {
        InitValues values = new InitValues();
        // A null or unparsable string makes the JSONObject constructor throw. The catch then
        // returns the all-empty defaults.
        try {
            JSONObject object = new JSONObject(json);
            values.setePaperId(object.optString("ePaperId"))
                    .setInitPage(object.optString("initPage"))
                    .setVersionName(object.optString("versionName"))
                    .setSize(object.optString("size"))
                    .setDate(object.optString("date"))
                    .setAndroidConfigString(object.optString("androidConfigString"));
        } catch (Exception e) {
            Logger.getLogger(InitValues.class).error("initValues nicht lesbar: " + json);
        }
        return values;
    }

    /** Die Startseite; 1, wenn keine gültige Seite angegeben ist. */
    public int getInitPageNumber() {
        try {
            // Examples: "12" gives 12. "0" and "-3" are raised to 1. "" and "abc" throw
            // NumberFormatException and give 1.
            return Math.max(1, Integer.parseInt(initPage));
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    public String getePaperId() {
        return ePaperId;
    }

    public InitValues setePaperId(String ePaperId) {
        this.ePaperId = ePaperId;
        return this;
    }

    public InitValues setInitPage(String initPage) {
        this.initPage = initPage;
        return this;
    }

    public String getVersionName() {
        return versionName;
    }

    public InitValues setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public String getSize() {
        return size;
    }

    public InitValues setSize(String size) {
        this.size = size;
        return this;
    }

    public String getDate() {
        return date;
    }

    public InitValues setDate(String date) {
        this.date = date;
        return this;
    }

    public String getAndroidConfigString() {
        return androidConfigString;
    }

    public InitValues setAndroidConfigString(String androidConfigString) {
        this.androidConfigString = androidConfigString;
        return this;
    }
}
