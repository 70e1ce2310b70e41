// Stand-in for the Epson ePOS2 SDK class com.epson.epos2.printer.tmutility.data.JSONData (vendor jar + libepos2.so, not on Maven);
// only the members the app and Printer.java use, no device behind it.
package com.epson.epos2.printer.tmutility.data;

import org.json.JSONObject;

public class JSONData {
    private JSONObject mObj = new JSONObject();

    public void setJSONObj(JSONObject obj) {
        mObj = obj;
    }

    /** The value of a key found anywhere in the object, or null. */
    public String getJSONValue2(String key) {
        return find(mObj, key);
    }

    private static String find(JSONObject obj, String key) {
        if (obj.has(key)) return obj.optString(key);
        for (java.util.Iterator<String> it = obj.keys(); it.hasNext(); ) {
            JSONObject child = obj.optJSONObject(it.next());
            if (child != null) {
                String value = find(child, key);
                if (value != null) return value;
            }
        }
        return null;
    }
}
