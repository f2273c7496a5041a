/*
 * Reads values at a nested key path in the maps Json produces, without throwing on a broken path.
 * Each level is fetched with getMap, which returns null for a missing key or a non-map value.
 * getObject on a null map returns null, so a gap at any depth ends as null. The String and Integer
 * variants convert only the final value.
 */
package de.pelsavia.framework.utility;

import java.util.Map;

/**
 * Lesen verschachtelter Werte aus den Maps von {@link Json}.
 */
public class UtilsMap {

    /** Die Map unter dem Schlüssel oder null. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getMap(String key, Map<String, ?> map) {
        Object value = getObject(key, map);
        // ArrayMap is also a Map, so a JSON list can be walked with index keys such as "0".
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    public static Object getObject(String key, Map<String, ?> map) {
        return map == null ? null : map.get(key);
    }

    public static Object getObject(String key, String subKey, Map<String, ?> map) {
        return getObject(subKey, getMap(key, map));
    }

    public static Object getObject(String key, String subKey, String subSubKey, Map<String, ?> map) {
        // Keys apply from outer to inner: getObject("a", "b", "c", m) reads m["a"]["b"]["c"].
        return getObject(subSubKey, getMap(subKey, getMap(key, map)));
    }

    /** Der Wert als Text oder null. */
    public static String getString(String key, String subKey, Map<String, ?> map) {
        return toString(getObject(key, subKey, map));
    }

    public static String getString(String key, String subKey, String subSubKey, Map<String, ?> map) {
        return toString(getObject(key, subKey, subSubKey, map));
    }

    /** Der Wert als Zahl oder null, wenn er fehlt oder keine Zahl ist. */
    public static Integer getInt(String key, String subKey, Map<String, ?> map) {
        return toInt(getObject(key, subKey, map));
    }

    public static Integer getInt(String key, String subKey, String subSubKey, Map<String, ?> map) {
        return toInt(getObject(key, subKey, subSubKey, map));
    }

    private static String toString(Object value) {
        // Uses String.valueOf, so the number 5 becomes "5" and a nested map becomes its toString
        // text.
        return value == null ? null : String.valueOf(value);
    }

    private static Integer toInt(Object value) {
        // Numbers are narrowed with intValue: 2.7 becomes 2, and a Long beyond the int range
        // wraps.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            // Text is trimmed before parsing, so " 42 " gives 42, while "4.2" or "abc" give null.
            return value == null ? null : Integer.valueOf(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
