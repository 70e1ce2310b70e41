package app.colorpicker;

/**
 * Listener interface for receiving color selection events.
 *
 * <p>When a color is selected on a {@link ColorSwatch} (rendered by a
 * ColorPickerPalette), {@link ColorPickerDialogFragment} notifies
 * the registered listeners by invoking this interface.</p>
 *
 * @see ColorPickerDialogFragment
 */
public interface OnColorSelectedListener {
    /**
     * Invoked when a color is selected on a ColorSwatch.
     *
     * @param color the newly selected color.
     */
    void onColorSelected(int color);
}
