package de.pelsavia.framework.core.config;

import android.text.TextUtils;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.utility.UtilsMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Process-wide singleton over java.util.Properties. Every value is stored as a String.
 */
public class FcmsProperties extends Properties implements PropertiesRepo {

  private static FcmsProperties instance;

  private FcmsProperties() {
  }

  public static FcmsProperties getInstance() {
    if (instance == null) {
      instance = new FcmsProperties();
    }

    return instance;
  }
  /**
   * Liefert einen int-Wert aus den Properties.
   *
   * @param key Key
   */
  @Override
  public Integer getInt(String key) {
    // Missing or non-numeric values give -1. A missing key reaches parseInt as "null", so it is
    // logged as a parse error too.
    Integer value = -1;
    try {
      value = Integer.parseInt(String.valueOf(getValue(key)));
    } catch (NumberFormatException e) {
      Logger.getLogger(FcmsProperties.class).error(e);
    }

    return value;
  }

  /**
   * Liefert einen boolean-Wert aus den Properties.
   *
   * @param key     Key
   * @param defVal  default Wert sollte der Key nicht verfügbar sein
   * @return {@code PropertiesRepo.getBool(key)}
   */
  public boolean getBool(String key, boolean defVal) {
    boolean val = defVal;

    // The default applies only when the key is absent. A present value other than "true" still
    // gives false.
    if (containsKey(key)) {
      val = getBool(key);
    }

    return val;
  }

  /**
   * Liefert einen boolean-Wert aus den Properties; false, wenn der Wert
   * fehlt oder nicht true ist.
   *
   * @param key
   *          Schlüssel zur Eigenschaft
   * @return boolean-Wert
   */
  @Override
  public Boolean getBool(String key) {
    // parseBoolean ignores case, so "TRUE" counts as true.
    return Boolean.parseBoolean(String.valueOf(getValue(key)));
  }

  /**
   * Liefert den String-Wert aus den Properties.
   *
   * @param key
   *          Key
   */
  @Override
  public String getString(String key) {
    // A missing key returns the four-character text "null", not null. Callers compare against that
    // text.
    return String.valueOf(getValue(key));
  }

  /**
   * Liefert den String-Wert aus den Properties.
   *
   * @param key Key
   * @return String
   */
  public String getString(String key, String defVal) {
    String val = String.valueOf(getValue(key));
    String res = defVal;
    // The default covers missing keys, empty values and the literal text "null".
    if (!TextUtils.isEmpty(val) && !"null".equals(val)) {
      res = val;
    }

    return res;
  }

  private Object getValue(String key) {
    Object value;
    // Null or empty keys are logged and treated as missing.
    if (key == null || key.isEmpty()) {
      Logger.getLogger(FcmsProperties.class).error("Der Key " + key + " ist null oder leer");
      value = null;
    } else {
      value = getProperty(key);
    }

    return value;
  }

  /**
   * Setzt alle Features in die Properties Systemgloabal.
   *
   * @param features
   *          Map von Features aus der Config-Api
   */
  public void setFeatures(Map<String, Object> features) {

    if (features != null && !features.isEmpty()) {
      for (Map.Entry<String, Object> entry : features.entrySet()) {
        // Values are stored as their String.valueOf text, so nested maps become their toString
        // output.
        setProperty(entry.getKey(), String.valueOf(entry.getValue()));

      }

    }
  }

  public void setValues(List<String> startKeys, Map<String, Object> inData) {

    if (startKeys != null && inData != null && !startKeys.isEmpty() && !inData.isEmpty()) {
      for (String startKey : startKeys) {
        // The child map is looked up under the last segment of startKey. That is why the recursion
        // wraps each child in a one-entry map keyed by its own name.
        Map<String, Object> keyChilds = UtilsMap.getMap(getLast(startKey), inData);

        if (keyChilds == null) {
          // Without a child map, a leaf value is stored directly under startKey.
          if (UtilsMap.getObject(startKey, inData) != null) {
            setProperty(startKey, String.valueOf(UtilsMap.getObject(startKey, inData)));
          }
        } else {

            for (Map.Entry<String, Object> entry : keyChilds.entrySet()) {
              if (entry.getValue() instanceof Map) {
                List<String> childKeys = new ArrayList<>();
                Map<String, Object> childData = new HashMap<>();
                childData.put(entry.getKey(), entry.getValue());
                // Nested maps flatten into dotted keys. With startKey "a" and a: {b: 1, c: {d:
                // 2}}, this yields "a.b"="1" and "a.c.d"="2".
                childKeys.add(startKey + "." + entry.getKey());
                setValues(childKeys, childData);
              } else {
                setProperty(startKey + "." + entry.getKey(), String.valueOf(entry.getValue()));
              }

            }


        }
      }

    }
  }

  /**
   * "a.b.c" gives "c", a key without a dot is returned whole, and null gives "".
   */
  public String getLast(String key) {
    String last = "";

    if (key != null) {
      if (key.contains(".")) {
        last = key.substring(key.lastIndexOf(".") + 1);
      } else {
        last = key;
      }
    }

    return last;
  }

  public void setCommonValues(List<String> blackList, Map<String, Object> inData) {
    if (blackList != null && inData != null) {
      List<String> starterList = new ArrayList<>();
      for (Map.Entry<String, Object> entry : inData.entrySet()) {
        // Top-level keys named "features" are always skipped, in any case, along with blacklisted
        // ones.
        if (!blackList.contains(entry.getKey()) && !"features".equalsIgnoreCase(entry.getKey())) {
          starterList.add(entry.getKey());
        }
      }

      setValues(starterList, inData);
    }
  }
}
