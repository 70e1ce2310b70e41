/*
 * Reacts to a variant chosen in a ProductVariantDialog, reading and using that dialog's public
 * fields. With a selection state of zero or less, it shows a hint and leaves the dialog open.
 * Otherwise it reads the optional comment, assigns the pending barcode if the product has none,
 * then either hands the choice to the owner's callback or passes it to
 * database.HinzufuegenProdukte. It then cancels the dialog.
 */
package app.dialogs;

import android.widget.Toast;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.OptionsGruppeVariantAdapterEingabe;

import app.toast.ToastHelper;

public final class VariantSelectListener implements OptionsGruppeVariantAdapterEingabe.OnOptionsVariantSelectListener {
    public final ProductVariantDialog owner;

    public VariantSelectListener(ProductVariantDialog owner) {
        this.owner = owner;
    }

    // TODO: why <0 ???
    @Override
    public void onOptionsVariantSelected(long id, int selectionState) {
        // The dialog stays open here, so the user can pick again.
        if (selectionState <= 0) {
            CharSequence text = this.owner.getResources().getText(R.string.product_choose_variant);
            int duration = Toast.LENGTH_SHORT;

            Toast toast = ToastHelper.makeText(this.owner.getActivity().getApplicationContext(), text, duration);
            toast.show();
        } else {
            String szProductComment = null;
            // only read if existent
            if (this.owner.commentField != null)
                szProductComment = this.owner.commentField.getText().toString();

            // A barcode already stored for the product is never overwritten; each outcome shows
            // its own toast.
            if (this.owner.assignBarcode != null) {
                // check if barcode exists already
                String barcode_db = this.owner.database.getBarcodeFromtProdukt(id, this.owner.filterLevels);
                if (barcode_db == null || barcode_db.length() == 0) {
                    boolean fSuccess = this.owner.database.ProduktSaveEANCode(id, this.owner.assignBarcode);
                    if (fSuccess)
                        ToastHelper.makeText(this.owner.getActivity(), R.string.barcode_assigned, Toast.LENGTH_SHORT).show();
                    else
                        ToastHelper.makeText(this.owner.getActivity(), R.string.barcode_not_assigned, Toast.LENGTH_SHORT).show();
                } else
                    ToastHelper.makeText(this.owner.getActivity(), R.string.barcode_exists, Toast.LENGTH_SHORT).show();
            }

            // The callback is used only when it is set and optionOptional is true; in every other
            // case the variant id, comment and gangId go to HinzufuegenProdukte with the remaining
            // arguments fixed.
            if (owner.callback != null && owner.optionOptional)
                this.owner.callback.onResult(this.owner.productName, id, this.owner.optionId, this.owner.gangId, this.owner.taxRate, this.owner.secondTaxRate, szProductComment);
            else
                this.owner.database.HinzufuegenProdukte(id, szProductComment, null, this.owner.gangId, null, false, null, 0, 0, 0, null, 0, 0);

            // Reached on both paths of a valid selection, after the barcode handling.
            this.owner.getDialog().cancel();
        }
    }
}
