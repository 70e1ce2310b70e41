/*
 * A mutable scale factor paired with a fixed width and height.
 */
package app.pos.misc;

public final class ScaleSpec {
    public float scale;
    public final int width;
    public final int height;

    public ScaleSpec(float scale, int width, int height) {
        this.scale = scale;
        this.width = width;
        this.height = height;
    }
}
