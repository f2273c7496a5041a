/*
 * String helpers for URLs: each slash helper strips at most one slash and passes null through, and
 * urlEncode produces form-style UTF-8 text.
 */
package de.pelsavia.framework.utility.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Hilfen fuer Url-Texte.
 */
public class FcmsUri {

    public static String removeTrailingSlash(String url) {
        // Only one character is removed, so "a//" becomes "a/".
        return url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String removeLeadingSlash(String url) {
        return url != null && url.startsWith("/") ? url.substring(1) : url;
    }

    /**
     * UTF-8-kodiert fuer einen Query-Parameter; null ergibt "".
     */
    public static String urlEncode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Cannot happen in practice, since every Java platform must support UTF-8.
            throw new IllegalStateException(e);
        }
    }
}
