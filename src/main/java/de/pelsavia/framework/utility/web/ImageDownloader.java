package de.pelsavia.framework.utility.web;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.pelsavia.framework.core.analytics.Logger;

/**
 * Laedt Bilder ueber Picasso. Die Picasso-Instanz wird einmal gebaut und als Singleton gesetzt,
 * da kein Provider sie anlegt.
 */
public class ImageDownloader {

    private static Picasso picasso;

    private static synchronized Picasso getPicasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
            Picasso.setSingletonInstance(picasso);
        }
        return picasso;
    }

    /**
     * Laedt das Bild in die ImageView; callback darf null sein.
     */
    public void load(Context context, String url, ImageView view, Callback callback) {
        if (TextUtils.isEmpty(url)) {
            Logger.getLogger(this).error("Keine Bild-Url fuer " + view);
            return;
        }
        getPicasso(context).load(url).into(view, callback);
    }

    /**
     * Laedt das Bild nur in den Cache.
     */
    public void fetch(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        getPicasso(context).load(url).fetch();
    }
}
