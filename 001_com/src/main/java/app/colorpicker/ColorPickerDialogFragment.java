package app.colorpicker;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.talvemex.adapter.R;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerPalette;

/**
 * Creates an {@link AlertDialog} with a {@link ColorPickerPalette} used to
 * select a color from a predefined set of colors.
 *
 * <p>The selected color is passed to the registered
 * {@link OnColorSelectedListener} and to the target fragment if it
 * implements that interface.</p>
 *
 * @see OnColorSelectedListener
 */
public class ColorPickerDialogFragment extends DialogFragment implements OnColorSelectedListener {

    /**
     * Not saved with the instance state, so after recreation it is null until set again.
     */
    public OnColorSelectedListener listener;
    /**
     * 1 selects the large swatch size and spacing. Any other value selects the normal ones.
     */
    public int size;
    public ProgressBar progressBar;
    public ColorPickerPalette palette;
    public int[] colors;
    public int selectedColor;
    /**
     * Kept when the fragment has no arguments.
     */
    public int titleId = R.string.color_picker_default_title;
    public int columns;
    public boolean iconMode;

    /**
     * Creates a new instance of a color picker dialog.
     *
     * @param titleId       the title id for the dialog.
     * @param selectedColor the selected color of the picker.
     * @param columns       the number of columns to be displayed at the color palette.
     * @param size          the swatch size; 1 selects the large size.
     * @param isIcon        if true the color picker will display icons instead of colors.
     * @param colors        the array of colors for the palette.
     * @return the new dialog instance.
     */
    public static ColorPickerDialogFragment newInstance(int titleId,
                                                        int selectedColor,
                                                        int columns,
                                                        int size,
                                                        boolean isIcon,
                                                        int[] colors) {
        ColorPickerDialogFragment colorPickerDialogFragment = new ColorPickerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("title_id", titleId);
        bundle.putInt("columns", columns);
        bundle.putInt("size", size);
        bundle.putBoolean("is_icon", isIcon);
        colorPickerDialogFragment.setArguments(bundle);
        // The colors and selection go into fields, not arguments. onSaveInstanceState carries them
        // across recreation.
        if (colorPickerDialogFragment.colors != colors
                || colorPickerDialogFragment.selectedColor != selectedColor) {
            colorPickerDialogFragment.colors = colors;
            colorPickerDialogFragment.selectedColor = selectedColor;
            if (colorPickerDialogFragment.palette != null
                && colors != null) {
                colorPickerDialogFragment.palette.drawPalette(colors, selectedColor);
            }
        }
        return colorPickerDialogFragment;
    }

    /**
     * Listener invoked when a color in the palette is selected. The selected color is
     * passed on to the registered listener and the target fragment.
     *
     * @param color the newly selected color.
     */
    @Override
    public final void onColorSelected(int color) {
        // The direct listener and a target fragment are each notified when present. Either, both
        // or neither may receive the color.
        if (listener != null) {
            listener.onColorSelected(color);
        }
        if (getTargetFragment() instanceof OnColorSelectedListener) {
            OnColorSelectedListener target =
                    (OnColorSelectedListener) getTargetFragment();
            target.onColorSelected(color);
        }
        // The palette is redrawn only when the selection actually changed.
        if (color != selectedColor) {
            selectedColor = color;
            palette.drawPalette(colors, selectedColor);
        }
        // Any swatch click closes the dialog, even when the same color is chosen again.
        dismiss();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: the default title, zero columns, size
        // 0 and color mode.
        if (getArguments() != null) {
            titleId = getArguments().getInt("title_id");
            columns = getArguments().getInt("columns");
            size = getArguments().getInt("size");
            iconMode = getArguments().getBoolean("is_icon");
        }
        // Restores the fields that newInstance set directly, since they are not in the arguments.
        if (savedInstanceState != null) {
            colors = savedInstanceState.getIntArray("colors");
            selectedColor = (int) savedInstanceState.getSerializable("selected_color");
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View rootView = LayoutInflater.from(getActivity())
                .inflate(R.layout.loading_color_picker_dialog, null);
        progressBar = rootView.findViewById(android.R.id.progress);
        palette = rootView.findViewById(R.id.color_picker);
        palette.numColumns = this.columns;
        palette.iconMode = this.iconMode;
        Resources resources = palette.getResources();
        // Example: size 1 uses color_picker_swatch_large and its large spacing. Size 0 or 2 uses
        // the normal dimensions.
        if (this.size == 1) {
            palette.swatchLength = resources
                    .getDimensionPixelSize(R.dimen.color_picker_swatch_large);
            palette.marginSize = resources
                    .getDimensionPixelSize(R.dimen.color_picker_swatch_spacing_large);
        } else {
            palette.swatchLength = resources
                    .getDimensionPixelSize(R.dimen.color_picker_swatch);
            palette.marginSize = resources
                    .getDimensionPixelSize(R.dimen.color_picker_swatch_spacing);
        }
        palette.listener = this;
        palette.description = resources
                .getString(R.string.color_swatch_description);
        palette.descriptionSelected = resources
                .getString(R.string.color_swatch_description_selected);
        // With no colors yet, the progress bar stays visible and the palette is not filled.
        if ((colors != null) && (progressBar != null)
                && (this.palette != null)) {
            progressBar.setVisibility(View.GONE);
            if (this.palette != null && colors != null) {
                this.palette.drawPalette(colors, selectedColor);
            }
            this.palette.setVisibility(View.VISIBLE);
        }
        return new AlertDialog.Builder(activity)
                .setTitle(titleId)
                .setView(rootView)
                .create();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore them. The int selection is autoboxed to an Integer.
        outState.putIntArray("colors", colors);
        outState.putSerializable("selected_color", selectedColor);
    }
}
