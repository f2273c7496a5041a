package de.pelsavia.framework.utility;

/**
 * Hilfsmethoden für Texte.
 */
public class StringUtilities {

    /** Ersetzt jedes Vorkommen des Musters (wörtlich) durch den Ersatztext. */
    public String replaceStringPattern(String text, String pattern, String replacement) {
        if (text == null || pattern == null || replacement == null) {
            return text;
        }
        return text.replace(pattern, replacement);
    }
}
