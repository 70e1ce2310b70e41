/*
 * Keeps conditions and prefix operators in one ordered list and turns it into JSON only in
 * getArray, so each operator stays right before the terms it applies to.
 */
package com.branovex.core.rpc.helper;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An Odoo search domain: a list of [field, operator, value] conditions and the prefix
 * operators "&", "|", "!".
 */
public class ODomain {
    private final List<Object> mItems = new ArrayList<>();

    public ODomain add(String field, String operator, Object value) {
        List<Object> condition = new ArrayList<>();
        condition.add(field);
        condition.add(operator);
        condition.add(value);
        mItems.add(condition);
        return this;
    }

    /** A prefix operator: "&", "|" or "!". */
    public ODomain add(String operator) {
        mItems.add(operator);
        return this;
    }

    /**
     * Copies the other domain's items after these without any operator, which Odoo reads as AND;
     * null is ignored.
     */
    public ODomain append(ODomain domain) {
        if (domain != null) mItems.addAll(domain.mItems);
        return this;
    }

    public int size() {
        return mItems.size();
    }

    public JSONArray getArray() {
        JSONArray array = new JSONArray();
        for (Object item : mItems) {
            // A condition list becomes a JSON array, and a collection value inside it a nested
            // array: add("id", "in", [1, 2]) gives ["id","in",[1,2]]; bare operators stay strings.
            if (item instanceof List) {
                JSONArray condition = new JSONArray();
                for (Object part : (List<?>) item) {
                    condition.put(part instanceof Collection ? new JSONArray((Collection<?>) part) : part);
                }
                array.put(condition);
            } else {
                array.put(item);
            }
        }
        return array;
    }

    @Override
    public String toString() {
        return getArray().toString();
    }
}
