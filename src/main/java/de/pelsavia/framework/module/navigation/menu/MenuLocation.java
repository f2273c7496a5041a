package de.pelsavia.framework.module.navigation.menu;

/**
 * Der Ort wo das Menü eigentlich verorted wurde.
 */
public enum MenuLocation {
    /**
     * Combined with MenuType in MenuAdapter to pick the entry layout.
     */
    MAINBRROWSER,
    EREADER
}
