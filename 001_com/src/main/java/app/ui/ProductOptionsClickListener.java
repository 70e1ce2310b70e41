/*
 * Handles a choice in a product dialog by closing it and opening a ProductOptionsDialog for the
 * same product. The product, table, note, quantity, prices and flags stored at construction are
 * passed on together with the clicked index, so the options dialog knows which entry was picked.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.dialogs.ProductOptionsDialog;
import com.velralor.pos.common.CProduktNameTyp;

public final class ProductOptionsClickListener implements DialogInterface.OnClickListener
{
	public final OrderFragment fragment;
	public final Context context;
	public final String productName;
	public final long productId;
	public final long tableId;
	public final boolean flagOne;
	public final String note;
	public final long quantity;
	public final boolean flagTwo;
	public final Float priceOne;
	public final Float priceTwo;
	public final Float priceThree;
	public final CProduktNameTyp nameType;

	public ProductOptionsClickListener(OrderFragment fragment, Context context,
			String productName, long productId, long tableId, boolean flagOne, String note, long quantity, boolean flagTwo,
			Float priceOne, Float priceTwo, Float priceThree, CProduktNameTyp nameType)
	{
		this.fragment = fragment;
		this.context = context;
		this.productName = productName;
		this.productId = productId;
		this.tableId = tableId;
		this.flagOne = flagOne;
		this.note = note;
		this.quantity = quantity;
		this.flagTwo = flagTwo;
		this.priceOne = priceOne;
		this.priceTwo = priceTwo;
		this.priceThree = priceThree;
		this.nameType = nameType;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The current dialog is dismissed before the new fragment is shown, so the two never
		// appear together.
		dialog.dismiss();
		FragmentManager frgManager = fragment.getActivity().getSupportFragmentManager();
		// Only the scale of nameType is passed, and priceThree comes after `which` rather than
		// beside the other two prices, so the argument order must match newInstance exactly.
		DialogFragment optionsDlgFrg = ProductOptionsDialog.newInstance(context, productName, productId, tableId, flagOne, note, quantity, flagTwo, priceOne, priceTwo, which, priceThree, nameType.mScale);
		// A null result is skipped and no dialog appears.
		if(optionsDlgFrg != null)
		{
			// The tag lets the fragment manager find this dialog fragment again later.
			optionsDlgFrg.show(frgManager, "ProduktOptionenDialog");
		} // if
	}
}
