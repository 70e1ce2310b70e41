/*
 * Reads serialized data in which RKSVDepData still carries its former package name, and maps that
 * name to the current class. One static name map drives both the descriptor swap and the class
 * resolution. Names not in the map go through the normal ObjectInputStream path.
 */
package com.velralor.shareddb.support;

import com.velralor.shareddb.fiscal.rksv.RKSVDepData;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

public class LegacyObjectInputStream extends ObjectInputStream {
    private static final Map<String, Class<?>> classMapping = new HashMap<>();
    static {
        classMapping.put("com.velralor.shareddb.rksv.RKSVDepData", RKSVDepData.class);
    }

    public LegacyObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    /**
     * Swapping in the local class's descriptor makes the stream read fields by the current class
     * layout. If lookup gives null because the class is not serializable, the descriptor from the
     * stream is kept.
     */
    @Override
    public ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        ObjectStreamClass osc = super.readClassDescriptor();
        Class<?> c = classMapping.get(osc.getName());
        if (c != null) {
            ObjectStreamClass osc2 = ObjectStreamClass.lookup(c);
            if (osc2 != null) {
                return osc2;
            }
        }
        return osc;
    }

    /**
     * Mapped names resolve straight to the current class. All other names use the default class
     * lookup.
     */
    @Override
    public Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
        Class<?> c = classMapping.get(osc.getName());
        if (c != null) {
            return c;
        }
        return super.resolveClass(osc);
    }
}
