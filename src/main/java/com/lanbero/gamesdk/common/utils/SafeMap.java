package com.lanbero.gamesdk.common.utils;

import java.util.Map;

/**
 * Typed reads from the loosely typed maps that carry an action's data.
 */
public class SafeMap {

    /**
     * The value under key, or defaultValue when the map, the key or the value is missing or of
     * another type. A number is read as the default's number type (JSON gives 10 or 10.0 alike).
     */
    @SuppressWarnings("unchecked")
    public static <T> T transformTo(Map map, String key, T defaultValue) {
        if (map == null) {
            return defaultValue;
        }
        Object value = map.get(key);
        if (value == null) {
            return defaultValue;
        }
        if (defaultValue == null) {
            return (T) value;
        }
        if (value instanceof Number && defaultValue instanceof Number) {
            Number number = (Number) value;
            if (defaultValue instanceof Integer) {
                return (T) Integer.valueOf(number.intValue());
            } else if (defaultValue instanceof Long) {
                return (T) Long.valueOf(number.longValue());
            } else if (defaultValue instanceof Float) {
                return (T) Float.valueOf(number.floatValue());
            } else if (defaultValue instanceof Double) {
                return (T) Double.valueOf(number.doubleValue());
            }
        }
        if (defaultValue.getClass().isInstance(value)) {
            return (T) value;
        }
        return defaultValue;
    }
}
