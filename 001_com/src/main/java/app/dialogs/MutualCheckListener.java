package app.dialogs;

import android.widget.CompoundButton;

/**
 * Keeps the two detail boxes of IntermediateStandDialog consistent. Kind 0 (product details):
 * checking it also checks products. Kind 1 (products): unchecking it also unchecks product
 * details.
 */
public final class MutualCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final IntermediateStandDialog owner;
    public final int kind;

    public MutualCheckListener(IntermediateStandDialog owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (kind == 0) {
            if (isChecked)
                owner.productCheck.setChecked(true);
        } else {
            if (!isChecked)
                owner.productDetailsCheck.setChecked(false);
        }
    }
}
