package com.branovex.core.orm;

import java.util.HashMap;

/**
 * One row read from a model's table: column name to value. Rows read through a model know it,
 * so many-to-one columns can be followed.
 */
public class ODataRow extends HashMap<String, Object> {
    private OModel mModel = null;

    public void setModel(OModel model) {
        mModel = model;
    }

    public OModel getModel() {
        return mModel;
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public Integer getInt(String key) {
        Object value = get(key);
        if (value == null) return null;
        if (value instanceof Number) return ((Number) value).intValue();
        String str = value.toString();
        if (str.isEmpty() || str.equals("false")) return 0;
        if (str.equals("true")) return 1;
        return (int) Double.parseDouble(str);
    }

    public Float getFloat(String key) {
        Object value = get(key);
        if (value == null) return null;
        if (value instanceof Number) return ((Number) value).floatValue();
        String str = value.toString();
        return str.isEmpty() || str.equals("false") ? 0f : Float.parseFloat(str);
    }

    public Double getDouble(String key) {
        Object value = get(key);
        if (value == null) return null;
        if (value instanceof Number) return ((Number) value).doubleValue();
        String str = value.toString();
        return str.isEmpty() || str.equals("false") ? 0d : Double.parseDouble(str);
    }

    public Boolean getBoolean(String key) {
        Object value = get(key);
        if (value == null) return false;
        if (value instanceof Boolean) return (Boolean) value;
        return value.toString().equals("true") || value.toString().equals("1");
    }

    /** The local _id of the row. */
    public int getId() {
        Integer id = getInt("_id");
        return id == null ? 0 : id;
    }

    /** The record a many-to-one column of this row points at. */
    public OM2ORecord getM2ORecord(String column) {
        return new OM2ORecord(mModel, column, getInt(column));
    }
}
