package de.pelsavia.framework.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Wandelt Datumstexte von einem Format in ein anderes.
 */
public class DateConverter extends BasicClass {

    /** "yyyy-MM-dd" nach "dd.MM.yyyy". */
    public String convert(String date) {
        return convert(date, "yyyy-MM-dd", "dd.MM.yyyy");
    }

    /** Wandelt das Datum; ist es nicht lesbar, kommt der Text unverändert zurück. */
    public String convert(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(toPattern, Locale.GERMANY)
                    .format(new SimpleDateFormat(fromPattern, Locale.GERMANY).parse(date));
        } catch (ParseException e) {
            getLogger().error("Datum " + date + " passt nicht zu " + fromPattern);
            return date;
        }
    }
}
