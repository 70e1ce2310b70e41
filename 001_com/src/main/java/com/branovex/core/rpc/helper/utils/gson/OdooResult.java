/*
 * A sorted map of one server reply with lenient typed getters.
 */
package com.branovex.core.rpc.helper.utils.gson;

import java.util.TreeMap;

/**
 * A dictionary answered by the Odoo server.
 */
public class OdooResult extends TreeMap<String, Object> {

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    /**
     * Booleans, true included, and missing keys read as 0.0; other values are parsed from their
     * text, so non-numeric text throws NumberFormatException.
     */
    public Double getDouble(String key) {
        Object value = get(key);
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value == null || value instanceof Boolean) return 0d;
        return Double.parseDouble(value.toString());
    }

    /**
     * Truncates toward zero: 2.9 gives 2.
     */
    public Integer getInt(String key) {
        return getDouble(key).intValue();
    }

    /**
     * Any present non-Boolean value counts as true, even 0 or an empty string.
     */
    public Boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : value != null;
    }
}
