package de.pelsavia.framework.module.navigation.menu;

/**
 * Repräsentiert den Typ des {@link FcmsMenu}.
 */
public enum MenuType {
    /**
     * Combined with MenuLocation in MenuAdapter to pick the entry layout.
     */
    menuSideways,
    menuBottom,
    overflow
}
