/*
 * Dialog click handler that adds one product to a table's order through the fragment's database
 * object, then closes the dialog. Every order detail is fixed at construction, so the click only
 * supplies which entry was chosen.
 */
package app.ui;

import android.content.DialogInterface;

import com.velralor.pos.db.Datenbankzugriff;

public final class AddProductClickListener implements DialogInterface.OnClickListener
{
	public final OrderFragment fragment;
	public final long productId;
	public final String productName;
	public final long tableId;
	public final Float priceOverride;
	public final Integer optionOne;
	public final Integer optionTwo;
	public final Double scale;
	public final String note;

	public AddProductClickListener(OrderFragment fragment, long productId, String productName, long tableId, Float priceOverride,
							Integer optionOne, Integer optionTwo, Double scale, String note)
	{
		this.fragment = fragment;
		this.productId = productId;
		this.productName = productName;
		this.tableId = tableId;
		this.priceOverride = priceOverride;
		this.optionOne = optionOne;
		this.optionTwo = optionTwo;
		this.scale = scale;
		this.note = note;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		Datenbankzugriff db = fragment.db;
		// The clicked index `which` is passed through as one of the arguments; all the other
		// positional values that are not fields are fixed nulls, false and zeros.
		db.HinzufuegenProdukte(productId, productName, null,
			tableId, priceOverride, false, null, 0L, 0L, 0, null, which, 0L, optionOne, optionTwo, scale, note);
		dialog.dismiss();
	}

}
