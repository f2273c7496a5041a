/*
 * Holds the display data for one gallery picture: id, capture date, author, caption text, picture
 * URL and two pixel strings. Every setter returns this, so calls can be chained. The string
 * setters ignore null or empty input, which keeps the empty-string defaults. Author and text are
 * turned from markup into plain text, and the picture URL is made absolute through BaseClass when
 * it does not start with "http".
 */
package de.pelsavia.framework.module.gallery.utils;

import android.text.Html;

import de.pelsavia.framework.utility.BaseClass;

public class ContainerData {
// ------------------------------ FIELDS ------------------------------

    private int id;
    private String captureDate = "";
    private String author = "";
    private String text = "";
    private String pictureUrl = "";
    private String extPixel = "";
    private String fcmsPixelUrl = "";

// --------------------- GETTER / SETTER METHODS ---------------------

    public int getId() {
        return id;
    }

    public ContainerData setId(int id) {
        this.id = id;
        return this;
    }

    public String getCaptureDate() {
        return captureDate;
    }

    public ContainerData setCaptureDate(String captureDate) {
        if (captureDate != null && !captureDate.isEmpty()) {
            this.captureDate = captureDate;
        }
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public ContainerData setAuthor(String author) {
        if (author != null && !author.isEmpty()) {
            // Html.fromHtml resolves tags and entities into plain text, so "&amp;" is stored as
            // "&".
            this.author = Html.fromHtml(author).toString();
        }
        return this;
    }

    public String getText() {
        return text;
    }

    public ContainerData setText(String text) {
        if (text != null && !text.isEmpty()) {
            this.text = Html.fromHtml(text).toString();
        }
        return this;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public ContainerData setPictureUrl(String pictureUrl) {
        // Unlike the other setters, an empty string is not skipped here: it does not start with
        // "http", so it goes to buildBaseUrl.
        if (pictureUrl == null) {
            return this;
        }
        // Any value starting with "http", including "https", is kept as given; every other value
        // is treated as relative and resolved by BaseClass.
        if (pictureUrl.startsWith("http")) {
            this.pictureUrl = pictureUrl;
        } else {
            this.pictureUrl = BaseClass.getInstance().buildBaseUrl(pictureUrl);
        }
        return this;
    }

    public String getExtPixel() {
        return extPixel;
    }

    public ContainerData setExtPixel(String extPixel) {
        if (extPixel != null && !extPixel.isEmpty()) {
            this.extPixel = extPixel;
        }
        return this;
    }

    public String getFcmsPixelUrl() {
        return fcmsPixelUrl;
    }

    public ContainerData setFcmsPixelUrl(String fcmsPixelUrl) {
        if (fcmsPixelUrl != null && !fcmsPixelUrl.isEmpty()) {
            this.fcmsPixelUrl = fcmsPixelUrl;
        }
        return this;
    }
}
