/*
 * Routes spinner selections from several screens through one listener, using the selector fixed at
 * construction to pick a branch and cast the stored fragment. For a cashbook dialog it locks or
 * unlocks the tax field from the row id and booking type. On cashbook and receipt screens it
 * clears a static task, whitens the shown item and reloads only when the position really changes.
 * Producer input toggles which of two spinners may be used, printer editing prefills address and
 * connection mode for some types, and any other selector copies a product group's tax into the
 * product form while it is updating.
 */
package app.dialogs;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velralor.pos.common.CProduktgruppeInfo;
import com.velralor.pos.dialogs.CashbookDialog;

import app.menu.PrinterEditFragment;
import app.menu.ProducerInputFragment;
import app.menu.ProductFragment;
import app.ui.CashbookFragment;
import app.ui.ReceiptsFragment;

// Shared spinner listener; the selector tells which fragment owns it.
public final class ItemSelectionListener implements AdapterView.OnItemSelectedListener {
    /**
     * Target of every branch; its runtime class has to match selector, and being final it is never
     * replaced after construction.
     */
    public final Fragment fragment;
    public final int selector;

    public ItemSelectionListener(Fragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    private final void onLocationSelected(AdapterView parent) {
    }

    private final void onDurationSelected(AdapterView parent) {
    }

    private final void onPercentSelected(AdapterView parent) {
    }

    private final void onTypeSelected(AdapterView parent) {
    }

    private final void onModeSelected(AdapterView parent) {
    }

    private final void onProductGroupSelected(AdapterView parent) {
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        // The selector fixes the fragment type. 0 is CashbookDialog, 1 CashbookFragment, 2
        // ReceiptsFragment, 3 ProducerInputFragment, 4 PrinterEditFragment, and anything else
        // ProductFragment. The wrong pairing throws on the cast, except in the default branch,
        // which swallows it.
        switch (this.selector) {
            // Worked example: with booking type 1, id 6 disables the field and writes 0.0; with
            // any other type the same id 6 fails id < 5, so the field is enabled and emptied. Id 0
            // always leaves the field editable and empty.
            case 0: {
                // An id of -1 only locks the tax field and leaves its text as it is.
                if(id == ((long)-1)) {
                    ((CashbookDialog)this.fragment).mTaxEt.setEnabled(false);
                } else if(((CashbookDialog)this.fragment).mType == 1) {
                    // Booking type 1 locks the tax at 0.0 for every id below 8 except 0. Other
                    // types do this below 5. All remaining ids unlock the field and clear any
                    // typed tax.
                    if(id != 0 && id < 8) {
                        ((CashbookDialog)this.fragment).mTaxEt.setEnabled(false);
                        ((CashbookDialog)this.fragment).mTaxEt.setText("0.0");
                    } else {
                        ((CashbookDialog)this.fragment).mTaxEt.setEnabled(true);
                        ((CashbookDialog)this.fragment).mTaxEt.setText("");
                    }
                } else if(id != 0 && id < 5) {
                    ((CashbookDialog)this.fragment).mTaxEt.setEnabled(false);
                    ((CashbookDialog)this.fragment).mTaxEt.setText("0.0");
                } else {
                    ((CashbookDialog)this.fragment).mTaxEt.setEnabled(true);
                    ((CashbookDialog)this.fragment).mTaxEt.setText("");
                }
                return;
            }
            case 1: {
                ((CashbookFragment)this.fragment).dbSpinner.setVisibility(View.VISIBLE);
                ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
                // balanceTask is static, so clearing it affects the class as a whole, and it is
                // cleared on every selection, including a repeat of the current position.
                CashbookFragment.balanceTask = null;
                // Only a position different from selectedDbIndex reopens a database; the new index
                // is stored before openSelectedDb is called, and a repeated position just falls
                // through to break.
                if(position != ((CashbookFragment)this.fragment).selectedDbIndex) {
                    ((CashbookFragment)this.fragment).selectedDbIndex = position;
                    ((CashbookFragment)this.fragment).openSelectedDb();
                    return;
                }

                break;
            }
            case 2: {
                ((ReceiptsFragment)this.fragment).navigationSpinner.setVisibility(View.VISIBLE);
                ((TextView)parent.getChildAt(0)).setTextColor(Color.WHITE);
                // Same pattern as the cashbook case: the static dialogTask is cleared every time,
                // but reloadDatabase runs only after selectedNavigationItem has been updated to a
                // new position.
                ReceiptsFragment.dialogTask = null;

                if(position != ((ReceiptsFragment)this.fragment).selectedNavigationItem) {
                    ((ReceiptsFragment)this.fragment).selectedNavigationItem = position;
                    ((ReceiptsFragment)this.fragment).reloadDatabase();
                }

                break;
            }
            case 3: {
                // Positions 0 and 1 make the two spinners exclusive, and the one being disabled is
                // reset first; any other position enables both and resets neither.
                if(position == 0) {
                    ((ProducerInputFragment)this.fragment).resetSpinner(((ProducerInputFragment)this.fragment).printerSpinner);
                    ((ProducerInputFragment)this.fragment).printerSpinner.setEnabled(false);
                    ((ProducerInputFragment)this.fragment).deviceSpinner.setEnabled(true);
                }
                else {
                    if(position == 1) {
                        ((ProducerInputFragment)this.fragment).resetSpinner(((ProducerInputFragment)this.fragment).deviceSpinner);
                        ((ProducerInputFragment)this.fragment).deviceSpinner.setEnabled(false);
                        ((ProducerInputFragment)this.fragment).printerSpinner.setEnabled(true);
                    }
                    else {
                        ((ProducerInputFragment)this.fragment).printerSpinner.setEnabled(true);
                        ((ProducerInputFragment)this.fragment).deviceSpinner.setEnabled(true);
                    }
                }

                break;
            }
            case 4: {
                // The selection a loaded printer sets (reported again after each refill) keeps its
                // stored address and mode.
                if(position == ((PrinterEditFragment)this.fragment).loadedTypePos)
                    break;
                ((PrinterEditFragment)this.fragment).loadedTypePos = -1;
                // With loadedTypePos set to -1, which matches no selected position, a later return
                // to the loaded type is prefilled like any other choice. Position 11 fills a
                // serial device path and selects connection-mode position 5.
                if(position == 11) {
                    ((PrinterEditFragment)this.fragment).addressEdit.setText("/dev/ttyS1");
                    ((PrinterEditFragment)this.fragment).connectModeSpinner.setSelection(5);
                }

                // Position 14 fills the same fixed address that PrinterSearchDialog lists for some
                // device models and selects connection-mode position 2.
                if(position == 14 || position == 14) {
                    ((PrinterEditFragment)this.fragment).addressEdit.setText("00:11:22:33:44:55");
                    ((PrinterEditFragment)this.fragment).connectModeSpinner.setSelection(2);
                }

                break;
            }
            default: {
                try {
                    // While updating is false the tax field is left untouched.
                    if(!((ProductFragment)this.fragment).updating) {
                        return;
                    }

                    // The spinner row id is the product group key; any exception from the lookup
                    // or from reading Steuer lands in the empty catch, so taxInput keeps its
                    // current text.
                    CProduktgruppeInfo produktgruppe = ((ProductFragment)this.fragment).database2.getProduktgruppe(id);
                    ((ProductFragment)this.fragment).taxInput.setText(String.valueOf(produktgruppe.Steuer));
                }
                catch(Exception ex) {
                }
           }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {
        // Every branch only breaks, so losing the selection leaves all fragment state as it was.
        switch (this.selector) {
            case 0: {
                break;
            }
            case 1: {
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                break;
            }
            case 4: {
                break;
            }
            default:
        }
    }
}
