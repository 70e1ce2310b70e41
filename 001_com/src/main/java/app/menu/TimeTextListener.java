/*
 * Writes the time picked in a TimePickerDialog into the given TextView as zero-padded hours and
 * minutes, so 9 and 5 become "09:05". Both switch branches produce the same text, so kind has no
 * effect on the output.
 */
package app.menu;

import android.app.TimePickerDialog;
import android.widget.TextView;
import android.widget.TimePicker;

public final class TimeTextListener implements TimePickerDialog.OnTimeSetListener
{
    public final TextView view;
    public final int kind;

    public TimeTextListener(TextView view, int kind)
    {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        switch (kind)
        {
            case 0:
                this.view.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                break;
            default:
                this.view.setText(String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute));
                break;
        }
    }
}
