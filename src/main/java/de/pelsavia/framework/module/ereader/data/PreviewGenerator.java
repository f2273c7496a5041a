package de.pelsavia.framework.module.ereader.data;

import android.content.Context;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.io.File;

/**
 * Erzeugt das Vorschaubild einer Ausgabe aus dem Thumbnail ihrer ersten Seite.
 */
public class PreviewGenerator {

    /**
     * Lädt das Bild synchron in die Zieldatei und meldet sie danach dem Callback (falls gesetzt).
     */
    public void generate(Context context, String imageUrl, File target, Integer id, ICallback onGenerated) {
        if (imageUrl == null || imageUrl.isEmpty()) {
            Logger.getLogger(this).error("Kein Thumbnail für die Vorschau der Ausgabe " + id);
            return;
        }
        String url = BaseClass.getInstance().buildBaseUrl(imageUrl);
        try {
            new HttpRequest().getFile(url, target.getParent() + File.separator, target.getName(), null, null);
        } catch (Exception e) {
            Logger.getLogger(this).error("Vorschau der Ausgabe " + id + " konnte nicht geladen werden: " + e);
        }
        Logger.getLogger(this).debug("::generate -> Vorschau " + target + " vorhanden: " + target.exists());
        if (onGenerated != null && target.exists()) {
            onGenerated.notify(target);
        }
    }
}
