/*
 * Empty interface declaring no methods; it serves only as a type.
 */
package com.velralor.pos.application;

public interface EntryPointMarker {
}
