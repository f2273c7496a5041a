package de.pelsavia.framework.utility;

/**
 * Hilfsmethoden für Zahlen.
 */
public class NumberUtils {

    /** Bytes in MB, auf eine Nachkommastelle gerundet. */
    public double getDownloadSizeInMB(int bytes) {
        return Math.round(bytes / 1048576.0 * 10) / 10.0;
    }
}
