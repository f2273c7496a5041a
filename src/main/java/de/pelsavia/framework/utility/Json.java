package de.pelsavia.framework.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Wandelt JSON-Texte in Maps und zurück. Objekte werden zu {@link ObjectMap}, Listen zu
 * {@link ArrayMap} mit den Indizes "0", "1", ... als Schlüssel; ganze Zahlen bleiben Integer
 * oder Long.
 */
public class Json extends BasicClass {

    /** Ein JSON-Objekt. */
    public static class ObjectMap extends LinkedHashMap<String, Object> {
    }

    /** Eine JSON-Liste, nach Index ("0", "1", ...) geordnet. Einfache Werte liegen unverändert darin. */
    public static class ArrayMap extends LinkedHashMap<String, ObjectMap> {
    }

    /** Liest ein JSON-Objekt; ein ungültiger Text ergibt eine leere Map. */
    public Map<String, Object> decode(String json) {
        try {
            return toMap(new JSONObject(json));
        } catch (JSONException | NullPointerException e) {
            getLogger().error("Konnte JSON nicht lesen: " + json);
            return new ObjectMap();
        }
    }

    /** Schreibt eine Map als JSON-Objekt. */
    public JSONObject encode(Map<String, Object> map) {
        return new JSONObject(map);
    }

    private static ObjectMap toMap(JSONObject object) throws JSONException {
        ObjectMap map = new ObjectMap();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ArrayMap toArrayMap(JSONArray array) throws JSONException {
        ArrayMap map = new ArrayMap();
        for (int i = 0; i < array.length(); i++) {
            ((Map) map).put(String.valueOf(i), toValue(array.get(i)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return toArrayMap((JSONArray) value);
        }
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
