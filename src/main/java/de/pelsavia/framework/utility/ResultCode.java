/*
 * Holds a fixed table from activity simple class names to int codes in a lazily created singleton.
 * getResultCode looks up the activity's class and then each superclass until a name matches.
 */
package de.pelsavia.framework.utility;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Liefert den Start-Code einer Activity (auch als Request-Code genutzt).
 */
public class ResultCode {

    private static final int DEFAULT_CODE = 2000;
    private static ResultCode instance;

    /**
     * Keys are simple names, so same-named classes in different packages get the same code.
     */
    private final Map<String, Integer> codes = new HashMap<>();

    private ResultCode() {
        codes.put("StartUpActivity", 2009);
        // This value equals DEFAULT_CODE, so this activity's code cannot be told apart from the
        // fallback.
        codes.put("MainBrowserActivity", 2000);
        codes.put("OverviewPageBrowserActivity", 2011);
        codes.put("EpaPageBrowserActivity", 2012);
        codes.put("ExternalBrowserActivity", 2002);
        codes.put("GalleryActivity", 2013);
        codes.put("BookmarkActivity", 2004);
        codes.put("SettingsActivity", 2001);
        codes.put("EreaderActivity", 2003);
    }

    public static ResultCode getInstance() {
        if (instance == null) {
            instance = new ResultCode();
        }
        return instance;
    }

    /** Code der Activity oder ihrer nächsten bekannten Oberklasse; null und Unbekanntes ergeben 2000. */
    public int getResultCode(Activity activity) {
        if (activity == null) {
            return DEFAULT_CODE;
        }
        // For example, a subclass of BookmarkActivity with no entry of its own gets 2004 from its
        // superclass. The walk ends after Object, whose superclass is null.
        for (Class<?> c = activity.getClass(); c != null; c = c.getSuperclass()) {
            Integer code = codes.get(c.getSimpleName());
            if (code != null) {
                return code;
            }
        }
        return DEFAULT_CODE;
    }
}
