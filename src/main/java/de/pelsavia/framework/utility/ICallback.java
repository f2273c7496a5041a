package de.pelsavia.framework.utility;

/**
 * Allgemeiner Rückruf mit beliebigen Daten.
 */
public interface ICallback {

    void notify(Object... data);
}
