/*
 * Mutable triple of a label, a timestamp and a float value.
 */
package app.pos.misc;

public final class TimedLabel {
    public String label;
    public long timestamp;
    public float value;
}
