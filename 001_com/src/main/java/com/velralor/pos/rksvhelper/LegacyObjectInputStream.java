/*
 * Deserializes Java object streams while redirecting two older fully qualified class names to the
 * local RKSVDepData, so data written under those names still loads. The static map drives both
 * overrides: readClassDescriptor swaps in the local descriptor, and resolveClass returns the
 * mapped class before falling back to the default lookup.
 */
package com.velralor.pos.rksvhelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

public class LegacyObjectInputStream extends ObjectInputStream {
    /**
     * Keys are class names as written in the stream; filled once in the static block and only read
     * afterwards.
     */
    private static final Map<String, Class<?>> classMapping = new HashMap<>();

    public LegacyObjectInputStream(InputStream in) throws IOException
    {
        super(in);
    }

    static {
        classMapping.put("com.velralor.shareddb.rksv.RKSVDepData", RKSVDepData.class);
        classMapping.put("com.velralor.shareddb.fiscal.rksv.RKSVDepData", RKSVDepData.class);
    }

    @Override
    public ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException
    {
        ObjectStreamClass resultClassDescriptor = null;
        resultClassDescriptor = super.readClassDescriptor();

        // Replacing the descriptor makes the stream be read with the local class's fields and
        // serialVersionUID; unmapped names keep the descriptor from the stream.
        Class<?> c = classMapping.get(resultClassDescriptor.getName());
        if (c != null) {
            ObjectStreamClass mappedClassDescriptor = ObjectStreamClass.lookup(c);
            if (mappedClassDescriptor != null)
                resultClassDescriptor = mappedClassDescriptor;
        }
        return resultClassDescriptor;
    }

    @Override
    public Class<?> resolveClass(ObjectStreamClass desc)
            throws IOException, ClassNotFoundException {
        // Mapped names resolve directly; all others use the default lookup.
        Class<?> res = classMapping.get(desc.getName());
        return (res != null) ? res : super.resolveClass(desc);
    }
}
