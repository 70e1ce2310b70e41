package app.dialogs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Spinners of IntermediateStandDialog. Kinds 0 and 1 (from and to) re-check the time range on
 * every change; any other kind (the user spinner) remembers the chosen position.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final IntermediateStandDialog owner;
    public final int kind;

    public SpinnerSelectionListener(IntermediateStandDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (kind == 0 || kind == 1) {
            owner.updateRangeCheck();
        } else {
            owner.userPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (kind == 0 || kind == 1) {
            owner.updateRangeCheck();
        }
    }
}
