package eu.elnerex.mapi.opi.nl.property_resolver;

/**
 * A chain of getters that may pass through null objects.
 */
public interface PropertyExpression<T> {
    T execute();
}
