/*
 * Calls a gallery image's counter pixel on a background thread started through ThreadFactory. The
 * response code and any error are only logged, and nothing is returned to the caller.
 */
package de.pelsavia.framework.module.gallery.presenter;

import android.text.TextUtils;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ThreadFactory;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Ruft den fCMS-Zählpixel eines Galeriebildes auf, im Hintergrund.
 */
public class FcmsGalleryTracker extends BasicClass {

    /**
     * @param pixelUrl Pixel-URL des Bildes (fcmsPixelUrl), absolut oder relativ zur Basis-URL
     */
    public void track(String pixelUrl) {
        if (TextUtils.isEmpty(pixelUrl)) {
            getLogger().debug("Kein fCMS-Pixel für das Bild.");
            return;
        }
        // Any value starting with "http" (https too) is used as is. Anything else, such as a path
        // like "/pixel?id=1", is passed to buildBaseUrl.
        final String url = pixelUrl.startsWith("http") ? pixelUrl : BaseClass.getInstance().buildBaseUrl(pixelUrl);
        new ThreadFactory().trigger(() -> {
            HttpURLConnection connection = null;
            try {
                // getResponseCode sends the default GET request and waits for the reply.
                connection = (HttpURLConnection) new URL(url).openConnection();
                // Connecting and reading may each take up to 10 seconds before an exception is
                // thrown.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                int code = connection.getResponseCode();
                getLogger().verbose("fCMS-Pixel " + url + " -> " + code);
            } catch (Exception e) {
                getLogger().error("fCMS-Pixel konnte nicht gesendet werden: " + url + " " + e);
            } finally {
                // The connection is released on both success and failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
