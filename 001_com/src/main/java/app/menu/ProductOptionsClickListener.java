/*
 * Opens one of two product dialogs from the form, chosen by mode: 0 shows
 * MenuProduktOptionenDialog, and any other value shows HappyHourDialog unless the item is marked
 * fixed-price. Each path parses the price field and saves the current item. It then passes the
 * item's id, name and price to the dialog as arguments under the keys produkt_id, produkt_name and
 * product_price.
 */
package app.menu;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

public final class ProductOptionsClickListener implements View.OnClickListener {
    public final int mode;
    public final ProductFragment fragment;

    public ProductOptionsClickListener(ProductFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                final ProductFragment fragment = this.fragment;
                FragmentManager supportFragmentManager = fragment.getActivity().getSupportFragmentManager();
                float price = 0.0f;
                try {
                    // Commas become dots, so input such as "12,50" parses as 12.5; an empty or
                    // non-numeric field throws, and the price stays 0.0.
                    price = Float.valueOf(fragment.priceEdit.getText().toString().replace(",", ".")).floatValue();
                } catch (Exception ignored) {
                }
                MyKonfigurationsListAdapter myKonfigurationsListAdapter = fragment.listAdapter;
                // The price is read before the save, and actID and the name are read after it, so
                // the dialog gets the id that is current once saveItem returns.
                fragment.saveItem(myKonfigurationsListAdapter.actID, true);
                myKonfigurationsListAdapter = fragment.listAdapter;
                long productId = myKonfigurationsListAdapter.actID;
                String productName = fragment.nameEdit.getText().toString();
                MenuProduktOptionenDialog menuProduktOptionenDialog = new MenuProduktOptionenDialog();
                Bundle bundle = new Bundle();
                bundle.putLong("produkt_id", productId);
                bundle.putString("produkt_name", productName);
                bundle.putFloat("product_price", price);
                menuProduktOptionenDialog.setArguments(bundle);
                // Each path shows its dialog under its own tag, which findFragmentByTag on the
                // same manager can use to find it.
                menuProduktOptionenDialog.show(supportFragmentManager, "MenuProduktOptionenDlg");
                return;
            }
            default: {
                final ProductFragment fragment = this.fragment;
                // A fixed-price item is refused with a toast before anything is saved or any
                // dialog opens.
                if (fragment.fixedPriceCheck.isChecked()) {
                    ToastHelper.makeText(fragment.getActivity(), R.string.FixPriceMenueItemAlreadyPartsOfFixedPriceMenu, Toast.LENGTH_SHORT).show();
                    return;
                }
                MyKonfigurationsListAdapter myKonfigurationsListAdapter = fragment.listAdapter;
                // This path saves once with the adapter's mWasDropped flag and then again below
                // with true, as in mode 0.
                fragment.saveItem(myKonfigurationsListAdapter.actID, myKonfigurationsListAdapter.mWasDropped);
                FragmentManager supportFragmentManager = fragment.getActivity().getSupportFragmentManager();
                float price = 0.0f;
                try {
                    price = Float.valueOf(fragment.priceEdit.getText().toString().replace(",", ".")).floatValue();
                } catch (Exception ignored) {
                }
                MyKonfigurationsListAdapter myKonfigurationsListAdapter2 = fragment.listAdapter;
                fragment.saveItem(myKonfigurationsListAdapter2.actID, true);
                myKonfigurationsListAdapter2 = fragment.listAdapter;
                long productId = myKonfigurationsListAdapter2.actID;
                String productName = fragment.nameEdit.getText().toString();
                HappyHourDialog happyHourDialog = new HappyHourDialog();
                Bundle bundle = new Bundle();
                bundle.putLong("produkt_id", productId);
                bundle.putString("produkt_name", productName);
                // The bundle layout matches mode 0, so both dialogs receive id, name and price
                // under the same keys.
                bundle.putFloat("product_price", price);
                happyHourDialog.setArguments(bundle);
                happyHourDialog.show(supportFragmentManager, "MenuHappyHourDlg");
                return;
            }
        }
    }
}
