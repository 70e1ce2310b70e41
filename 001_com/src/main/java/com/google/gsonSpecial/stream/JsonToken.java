/*
 * Lists each kind of JSON token, from array and object bounds to values.
 */
package com.google.gsonSpecial.stream;

public enum JsonToken {
    BEGIN_ARRAY,
    END_ARRAY,
    BEGIN_OBJECT,
    END_OBJECT,
    NAME,
    STRING,
    NUMBER,
    BOOLEAN,
    NULL,
    END_DOCUMENT;
}
