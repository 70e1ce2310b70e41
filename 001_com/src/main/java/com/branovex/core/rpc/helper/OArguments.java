/*
 * Collects call arguments, in the order added, into one JSONArray that get returns live, so later
 * adds still show in it.
 */
package com.branovex.core.rpc.helper;

import org.json.JSONArray;

/**
 * Positional arguments of an Odoo method call.
 */
public class OArguments {
    private final JSONArray mArgs = new JSONArray();

    public OArguments add(Object value) {
        mArgs.put(value);
        return this;
    }

    public JSONArray get() {
        return mArgs;
    }

    @Override
    public String toString() {
        return mArgs.toString();
    }
}
