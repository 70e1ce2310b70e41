/*
 * Converts between objects and byte arrays with Java serialization, reading through
 * LegacyObjectInputStream so older class names still resolve; failures are logged, never rethrown.
 */
package com.velralor.pos.rksvhelper;

import app.log.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Support
{
	public static final String TAG = "Support";
	public static final boolean debugging = false;

	public static Object deserializearray(byte[] buf)
	{
		ByteArrayInputStream bistream;
		Object obj = null;

		bistream = new ByteArrayInputStream(buf);

		// Any exception, such as an unknown class or a malformed stream, is logged and null is
		// returned.
		try {
			ObjectInputStream ois11 = new LegacyObjectInputStream(bistream);
			obj = ois11.readObject();
		} catch (Exception e) {
			AppLog.error(null, e);
		}
		return obj;
	}

	public static byte[] serializeobject(Object obj)
	{
		ByteArrayOutputStream bostream;
		ObjectOutputStream oout;

		bostream = new ByteArrayOutputStream();

		try {
			oout = new ObjectOutputStream(bostream);
			oout.writeObject(obj);
			oout.flush();
		} catch (IOException e) {
			AppLog.debug(TAG, "serialize error : " + e.toString());
			AppLog.error(null, e);
		}
		// After an IOException the bytes written so far are still returned, possibly an incomplete
		// stream.
		return bostream.toByteArray();
	}
}
