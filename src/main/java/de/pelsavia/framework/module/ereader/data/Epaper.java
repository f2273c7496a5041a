/*
 * Wraps one e-paper's id and raw JSON text and turns them into an EpaperData on request. The
 * constructor stores the inputs and creates an empty EpaperData, which only load() fills.
 * downloadFullPDF hands the full download to a background thread and keeps that thread's handle
 * for getDownloadTask.
 */
package de.pelsavia.framework.module.ereader.data;

import android.content.Context;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.navigation.view.listentry.ProgressListEntry;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ThreadFactory;

import org.json.JSONObject;

public class Epaper extends BasicClass {
    private String epaperJsonString = null;
    private int id = 0;

    private Thread downloadTask = null;
    private EpaperData ePaperData = null;

    private FullPdfDownloadTask downloader = null;

    public Epaper(int id, String epaperJsonString) {
        this.id = id;
        this.epaperJsonString = epaperJsonString;

        ePaperData = new EpaperData();
    }

    /**
     * Returns true after handing the "data" object to the EpaperData. Any failure, such as
     * malformed JSON or a missing "data" key, is logged with the id and full JSON and yields
     * false, and the data may then be partly filled.
     */
    public boolean load() {
        try {
            JSONObject jsonEpaper = new JSONObject(epaperJsonString);

            JSONObject jsonEpaperData = jsonEpaper.getJSONObject("data");
            getEpaperData().fillWithJsonData(jsonEpaperData);

            return true;
        } catch (Exception e) {
            Logger.getLogger(Epaper.class).panic("Fehler beim Laden des Epapers: " + e + ", Epaper-Id: " + id + ", Epaper-JSON: { " + epaperJsonString + " }");
            return false;
        }
    }

    /**
     * Only exceptions thrown while building or starting the task give false; failures inside the
     * running task do not change the result.
     */
    public boolean downloadFullPDF(EpaperCreator caller, Context context, ProgressListEntry progressListEntry) {
        try {
            FullPdfDownloadTask fullPdfDownloadTask = new FullPdfDownloadTask(context, progressListEntry, caller);
            downloadTask = new ThreadFactory().trigger(fullPdfDownloadTask);

            return true;
        } catch (IllegalArgumentException e) {
            getLogger().panic(e);
        } catch (Exception e) {
            getLogger().panic(e);
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public Thread getDownloadTask() {
        return downloadTask;
    }

    public EpaperData getEpaperData() {
        return ePaperData;
    }
}
