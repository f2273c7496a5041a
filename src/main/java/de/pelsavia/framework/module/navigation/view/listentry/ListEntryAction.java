package de.pelsavia.framework.module.navigation.view.listentry;

import de.pelsavia.framework.module.navigation.menu.MenuActionType;

/**
 * Aktion eines Menüeintrags: Art (kann {@code null} sein) und Wert (URL oder nativer Befehl).
 */
public class ListEntryAction {
    private final MenuActionType type;
    private final String value;

    public ListEntryAction(MenuActionType type, String value) {
        this.type = type;
        this.value = value;
    }

    public MenuActionType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return type + ":" + value;
    }
}
