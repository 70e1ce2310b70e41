/*
 * Holds a low and a high bound as boxed Floats, so either can be null.
 */
package app.storage;

public final class FloatRange {
    public Float low;
    public Float high;
}
