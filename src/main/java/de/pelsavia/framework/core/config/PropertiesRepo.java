package de.pelsavia.framework.core.config;

/**
 * Typisierter Lesezugriff auf die Config-Werte.
 */
public interface PropertiesRepo {

    Integer getInt(String key);

    Boolean getBool(String key);

    String getString(String key);
}
