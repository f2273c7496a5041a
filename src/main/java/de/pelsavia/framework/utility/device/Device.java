package de.pelsavia.framework.utility.device;

import de.pelsavia.framework.utility.BaseClass;

/**
 * Angaben zum Gerätetyp.
 */
public class Device {

    private static Device instance;

    public static Device getInstance() {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

    /** true für Geräte mit kleinster Breite unter 600 dp. */
    public boolean isPhone() {
        return BaseClass.getInstance().getContext().getResources().getConfiguration().smallestScreenWidthDp < 600;
    }
}
