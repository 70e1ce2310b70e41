/*
 * Holds one object under construction. build returns it and immediately starts a fresh one, so
 * later setter calls never alter a result already returned.
 */
package eu.elnerex.mapi.opi.core.util;

public abstract class AbstractBuilder<T> {

    protected T construction;

    protected AbstractBuilder() {
        construction = createConstruction();
    }

    protected T construction() {
        return construction;
    }

    public T build() {
        T result = construction;
        construction = createConstruction();
        return result;
    }

    protected abstract T createConstruction();
}
