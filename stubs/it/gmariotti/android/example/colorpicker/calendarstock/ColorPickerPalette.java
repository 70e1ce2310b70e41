// Stands in for ColorPickerPalette of the colour-picker sample (it.gmariotti, calendar stock colour picker; no artifact
// of it is served); only the members the app's colour picker dialog (app.colorpicker) calls.
package it.gmariotti.android.example.colorpicker.calendarstock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;

import app.colorpicker.ColorPickerDialogFragment;
import app.colorpicker.ColorSwatch;

/**
 * Table of color (or icon) swatches, numColumns per row; rows run in alternating direction.
 * Layout of the color picker dialog (R.id.color_picker).
 */
public class ColorPickerPalette extends TableLayout {
    public ColorPickerDialogFragment listener;
    public String description;
    public String descriptionSelected;
    public int swatchLength;
    public int marginSize;
    public int numColumns;
    public boolean iconMode;

    public ColorPickerPalette(Context context) {
        super(context);
    }

    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills the table with one swatch per entry of colors, checking the selected one. */
    public void drawPalette(int[] colors, int selectedColor) {
        if (colors == null) {
            return;
        }
        removeAllViews();
        int tableElements = 0;
        int rowElements = 0;
        int rowNumber = 0;
        TableRow row = createTableRow();
        for (int color : colors) {
            tableElements++;
            ColorSwatch swatch = new ColorSwatch(getContext(), color, color == selectedColor, iconMode, listener);
            swatch.setLayoutParams(swatchParams());
            String text = color == selectedColor ? descriptionSelected : description;
            if (text != null) {
                swatch.setContentDescription(String.format(text, tableElements));
            }
            addSwatchToRow(row, swatch, rowNumber);
            rowElements++;
            if (rowElements == numColumns) {
                addView(row);
                row = createTableRow();
                rowElements = 0;
                rowNumber++;
            }
        }
        if (rowElements > 0) {
            while (rowElements != numColumns) {
                ImageView blank = new ImageView(getContext());
                blank.setLayoutParams(swatchParams());
                addSwatchToRow(row, blank, rowNumber);
                rowElements++;
            }
            addView(row);
        }
    }

    private TableRow createTableRow() {
        TableRow row = new TableRow(getContext());
        row.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return row;
    }

    private TableRow.LayoutParams swatchParams() {
        TableRow.LayoutParams params = new TableRow.LayoutParams(swatchLength, swatchLength);
        params.setMargins(marginSize, marginSize, marginSize, marginSize);
        return params;
    }

    private static void addSwatchToRow(TableRow row, View swatch, int rowNumber) {
        if (rowNumber % 2 == 0) {
            row.addView(swatch);
        } else {
            row.addView(swatch, 0);
        }
    }
}
