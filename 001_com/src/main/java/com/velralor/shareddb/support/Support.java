/*
 * Static helpers that turn objects into Java-serialized byte arrays and back. They are used for
 * the blobs stored in the service-states database. Read failures are logged and give null instead
 * of an exception. The one-argument reader retries with LegacyObjectInputStream when a class is
 * not found. The varargs overload limits which classes may resolve and has no retry.
 */
package com.velralor.shareddb.support;

import app.log.AppLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Hilfsfunktionen zum Serialisieren
 * Alles static
 */
public class Support {
    public static final String TAG = "Support";
	
	public static final boolean debugging = false;

   /**
    * A null array makes the ByteArrayInputStream constructor throw NullPointerException, which is
    * not caught here, so callers check for null first. Bytes that are not a serialization stream
    * fail in the ObjectInputStream constructor and yield null.
    */
   public static Object deserializearray(byte[] bytearray) {
	    Object deserialized = null;
	    try {
	            ByteArrayInputStream bis = new ByteArrayInputStream(bytearray);
	    	    ObjectInputStream dois = new ObjectInputStream(bis);	    
	    	    deserialized = dois.readObject();
        } catch (StreamCorruptedException e) {
            // mal so berücksichtigt, als wenn gar keine Daten da sind
            AppLog.log(TAG, "deserialize error : "+e.toString());
            AppLog.logException(null, e);
        } catch (IOException e) {
            AppLog.log(TAG, "deserialize error : "+e.toString());
            AppLog.logException(null, e);
        } catch (ClassNotFoundException e) {
            AppLog.log(TAG, "deserialize error : "+e.toString()+" => Workaround");
            // Reads the same bytes again from the start with the legacy class mapping. If this
            // also fails, the result stays null.
            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(bytearray);
                LegacyObjectInputStream dois = new LegacyObjectInputStream(bis);
                deserialized = dois.readObject();
            } catch (Exception e3) {
                AppLog.logException(null, e3);
            }
        }
    	return(deserialized);	
    }

   /**
    * For bytes from another terminal: only the classes given resolve. Returns null on any read
    * failure, including a class not given.
    */
   public static Object deserializearray(byte[] bytearray, Class<?>... classes) {
	    // Unlike the one-argument form, a ClassNotFoundException here goes straight to null with
	    // no legacy retry.
	    try {
	            return new AllowedClassesObjectInputStream(new ByteArrayInputStream(bytearray), classes).readObject();
        } catch (IOException | ClassNotFoundException e) {
            AppLog.log(TAG, "deserialize error : "+e.toString());
            AppLog.logException(null, e);
            return null;
        }
    }
    
    /**
     * An IOException is logged, and whatever bytes the stream wrote before it are still returned,
     * so the result is never null.
     */
    public static byte[] serializeobject(Object o) {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
        	ObjectOutputStream oos = new ObjectOutputStream(baos);
        	oos.writeObject(o);
        	// Pushes any data still buffered in the ObjectOutputStream into baos before its bytes
        	// are taken.
        	oos.flush();
        } catch (IOException e) {
            AppLog.log(TAG, "serialize error : "+e.toString());
            AppLog.logException(null, e);
        }
    	byte outbuff[]=baos.toByteArray();
    	return(outbuff);    	    	    
    }	

}
