package de.pelsavia.framework.module.settings;

/**
 * Hilfen für die Einstellungen.
 */
public class SettingsHelper {

    /**
     * Die Feedback-Adresse aus der Konfiguration; ein fehlender Wert (Text "null") oder ein leerer
     * gibt {@code null}, die Mail hat dann keinen Empfänger.
     */
    public String getMailingAddress(String propertyValue) {
        if (propertyValue == null || propertyValue.trim().isEmpty() || "null".equalsIgnoreCase(propertyValue)) {
            return null;
        }
        return propertyValue.trim();
    }
}
