/*
 * Turns the display's densityDpi into one of five bucket names, using the context held by
 * BaseClass. The lazily created singleton keeps no state.
 */
package de.pelsavia.framework.utility.device;

import android.util.DisplayMetrics;

import de.pelsavia.framework.utility.BaseClass;

/**
 * Dichteklasse des Displays, wie sie in den Icon-Schlüsseln der Config steht.
 */
public class Density {

    private static Density instance;

    public static Density getInstance() {
        if (instance == null) {
            instance = new Density();
        }
        return instance;
    }

    /** "mdpi", "hdpi", "xhdpi", "xxhdpi" oder "xxxhdpi". */
    public String getDensityOfDevice() {
        // BaseClass.init must have run, or getContext returns null and this line throws.
        int dpi = BaseClass.getInstance().getContext().getResources().getDisplayMetrics().densityDpi;
        // The bounds are inclusive: 160 gives "mdpi" and so does 120, 200 gives "hdpi", 480 gives
        // "xxhdpi", and 560 gives "xxxhdpi".
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }
}
