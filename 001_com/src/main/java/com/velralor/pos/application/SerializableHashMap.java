/*
 * Raw HashMap subclass that adds only a fixed serialVersionUID for serialization.
 */
package com.velralor.pos.application;

import java.util.HashMap;

public final class SerializableHashMap extends HashMap {
	private static final long serialVersionUID = 1L;
}
