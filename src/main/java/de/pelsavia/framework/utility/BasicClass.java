package de.pelsavia.framework.utility;

import de.pelsavia.framework.core.analytics.Logger;

/**
 * Basisklasse mit Logger für die Klasse des Objekts.
 */
public class BasicClass {

    protected Logger getLogger() {
        return Logger.getLogger(this);
    }
}
