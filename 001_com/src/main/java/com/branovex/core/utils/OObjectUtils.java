/*
 * Turns any object into a byte array with Java serialization and back again. A round trip needs
 * the object graph to be Serializable, and reading back needs the same classes on the classpath.
 */
package com.branovex.core.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class OObjectUtils {
    public static byte[] objectToByte(Object obj) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        // The bytes begin with the stream header, so only byteToObject or another
        // ObjectInputStream reader can parse them.
        return bos.toByteArray();
    }

    public static Object byteToObject(byte[] byte_data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream bis = new ByteArrayInputStream(byte_data);
        ObjectInputStream ois = new ObjectInputStream(bis);
        // Reads exactly one object; the caller casts the result to the type it expects.
        return ois.readObject();
    }
}
