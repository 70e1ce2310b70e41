/*
 * Holds column-to-value pairs in insertion order and converts them for the two places they go: a
 * plain HashMap row, or Android ContentValues for SQLite. The typed getters read loosely, turning
 * numbers or numeric strings into the type asked for.
 */
package com.branovex.core.orm;

import android.content.ContentValues;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Values to write into a model: column name to value.
 */
public class OValues {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void remove(String key) {
        values.remove(key);
    }

    public Set<String> keys() {
        // The key set is backed by the map, so removing a key from it also removes the value.
        return values.keySet();
    }

    public int size() {
        return values.size();
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? null : value.toString();
    }

    public Integer getInt(String key) {
        Object value = values.get(key);
        if (value == null) return null;
        // A non-number is parsed as a double and then truncated, so "3.7" gives 3; text that is
        // not numeric throws NumberFormatException.
        return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(value.toString());
    }

    public Double getDouble(String key) {
        Object value = values.get(key);
        if (value == null) return null;
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString());
    }

    public void addAll(Map<String, Object> map) {
        values.putAll(map);
    }

    public HashMap<String, Object> toDataRow() {
        // The row is a copy in a HashMap, so later puts do not reach it, and the insertion order
        // is lost.
        return new HashMap<>(values);
    }

    /** Booleans are stored as "true"/"false", the way the tables keep them. */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            putInto(cv, entry.getKey(), entry.getValue());
        }
        return cv;
    }

    public static void putInto(ContentValues cv, String key, Object value) {
        // Null becomes SQL NULL. A type without its own branch, Boolean among them, is written as
        // its toString, so true is stored as "true".
        if (value == null) cv.putNull(key);
        else if (value instanceof Integer) cv.put(key, (Integer) value);
        else if (value instanceof Long) cv.put(key, (Long) value);
        else if (value instanceof Float) cv.put(key, (Float) value);
        else if (value instanceof Double) cv.put(key, (Double) value);
        else if (value instanceof byte[]) cv.put(key, (byte[]) value);
        else cv.put(key, value.toString());
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
