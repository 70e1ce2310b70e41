package app.colorpicker;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A {@link LayerDrawable} that handles the <b>pressed</b> and <b>focused</b>
 * states for the color image of a {@link ColorSwatch}.
 */
public final class SelectedColorDrawable extends LayerDrawable {
    /**
     * The base color. Every state change derives the filter from this value.
     */
    public final int color;

    /**
     * @param drawables the layers logically concatenated to this LayerDrawable.
     * @param color     the underlying color for this drawable.
     */
    public SelectedColorDrawable(Drawable[] drawables, int color) {
        super(drawables);
        this.color = color;
    }

    @Override
    public final boolean isStateful() {
        // Always stateful to account for pressed and focused states.
        return true;
    }

    @Override
    public final boolean onStateChange(int[] stateSet) {
        // One pressed or focused entry is enough. The rest of the state set is not checked.
        for (int state : stateSet) {
            if (state == android.R.attr.state_pressed ||
                    state == android.R.attr.state_focused) {
                float[] hsv = new float[3];
                Color.colorToHSV(color, hsv);

                // Decrease value (brightness) by 30%, then convert back
                // to a color integer.
                hsv[2] *= 0.7f;
                // Example: a brightness of 1.0 becomes 0.7. Hue and saturation are unchanged.
                int shade = Color.HSVToColor(hsv);

                // Apply the shade in SRC_ATOP mode.
                this.setColorFilter(shade, PorterDuff.Mode.SRC_ATOP);
                return super.onStateChange(stateSet);
            }
        }

        // Neither pressed nor focused: apply the plain color.
        this.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return super.onStateChange(stateSet);
    }
}
