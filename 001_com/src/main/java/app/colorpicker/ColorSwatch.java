package app.colorpicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talvemex.adapter.R;

/**
 * A color swatch that can be checked or unchecked.
 *
 * <p>
 *     It can be configured for displaying a numbered icon or a color.
 * </p>
 */
public final class ColorSwatch extends FrameLayout implements View.OnClickListener {

    /**
     * Holds the color value, or the icon number when the swatch shows an icon.
     */
    public final int color;
    /**
     * May be null. Clicks are then ignored.
     */
    public final ColorPickerDialogFragment listener;
    public final ImageView iconView;
    public final ImageView checkView;

    /**
     * Builds a new color swatch.
     *
     * @param context the context to inflate the swatch with.
     * @param color   the color or icon number this swatch represents.
     * @param checked the value to be used for the check mark.
     * @param isIcon  if <b>true</b> the swatch shows a numbered icon;
     *                otherwise it shows a color.
     */
    public ColorSwatch(Context context, int color, boolean checked, boolean isIcon,
                       ColorPickerDialogFragment listener) {
        super(context);
        this.color = color;
        this.listener = listener;
        // Attaches the layout to this view, so the findViewById lookups below locate its children.
        LayoutInflater.from(context).inflate(R.layout.color_picker_swatch, this);
        iconView = findViewById(R.id.color_picker_swatch);
        checkView = findViewById(R.id.color_picker_checkmark);
        // Show a numbered icon or a color swatch
        if (isIcon) {
            setIcon(color);
        } else {
            setColor(color);
        }
        // The check mark is always set after the icon or color, whichever mode is used.
        setChecked(checked);
        setOnClickListener(this);
    }

    /**
     * Sets the color to be displayed in the swatch view.
     *
     * @param color the color to display.
     */
    public void setColor(int color) {
        Drawable[] drawableArray = new Drawable[]
                {getContext().getResources().getDrawable(R.drawable.color_picker_swatch)};
        // The wrapper darkens the color while the swatch is pressed or focused.
        SelectedColorDrawable colorDrawable = new SelectedColorDrawable(drawableArray, color);
        iconView.setImageDrawable(colorDrawable);
    }

    /**
     * Shows the drawable named "ic_" followed by the three-digit icon number.
     *
     * @param icon the number of the icon to display.
     */
    public void setIcon(int icon) {
        // Pads to at least three digits, so icon 7 gives "ic_007" and 1234 gives "ic_1234".
        String formattedNumber = String.format("%03d", icon);
        // getIdentifier returns 0 when no drawable has that name.
        int drawableResId = getContext().getResources()
                .getIdentifier("ic_" + formattedNumber,
                        "drawable", getContext().getPackageName());
        iconView.setImageResource(drawableResId);
    }

    private void setChecked(boolean checked) {
        if (checked) {
            checkView.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the hidden mark is not laid out.
            checkView.setVisibility(GONE);
        }
    }

    @Override
    public final void onClick(View view) {
        // Only the color is forwarded. The swatch does not update its own check mark.
        if (listener != null) {
            listener.onColorSelected(color);
        }
    }
}
