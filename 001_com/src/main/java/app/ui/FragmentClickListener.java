package app.ui;

import android.view.View;

/**
 * Click handler for buttons of the table change screen. Kind 1 is the confirm button: it writes the
 * moves and ends the change like the confirm menu item.
 */
public final class FragmentClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public FragmentClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 1:
                TableTransferFragment.moveOrdersToCurrentTable((TableTransferFragment) target);
                break;
        }
    }
}
