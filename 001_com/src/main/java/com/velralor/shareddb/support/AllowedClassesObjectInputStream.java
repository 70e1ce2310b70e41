package com.velralor.shareddb.support;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads streams from other terminals: only the classes given resolve, any other class in the
 * stream ends the read with an InvalidClassException.
 */
public class AllowedClassesObjectInputStream extends ObjectInputStream {
    private final Set<String> allowed = new HashSet<>();

    public AllowedClassesObjectInputStream(InputStream in, Class<?>... classes) throws IOException {
        super(in);
        for (Class<?> c : classes) {
            allowed.add(c.getName());
        }
    }

    @Override
    protected Class<?> resolveClass(ObjectStreamClass osc) throws IOException, ClassNotFoundException {
        if (!allowed.contains(osc.getName())) {
            throw new InvalidClassException(osc.getName(), "not allowed");
        }
        return super.resolveClass(osc);
    }
}
