/*
 * Relays spinner selections in ConfigurationFragment to its dbAdmin. Mode 0 writes the
 * currencyAdapter item through setWaehrung_tmp, and any other mode writes the currency2Adapter
 * item through setWaehrung2_tmp. Each write is paired with the locale string that localeMap holds
 * for that item.
 */
package app.menu;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener
	implements AdapterView.OnItemSelectedListener
{
	public final int mode;
	public final ConfigurationFragment fragment;

	public SpinnerSelectionListener(final ConfigurationFragment fragment, final int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public void onItemSelected(
		final AdapterView parent,
		final View view,
		final int pos,
		final long id)
	{
		switch (this.mode)
		{
			case 0:
			{
				// pos indexes the adapter, so the stored value is the item's display string, which
				// is also the localeMap key.
				final String selectedItem = (String) this.fragment.currencyAdapter.getItem(pos);
				final String locale = (String) this.fragment.localeMap.get(selectedItem);
				this.fragment.dbAdmin.setWaehrung_tmp(selectedItem, locale);
				break;
			}
			default:
			{
				final String selectedItem = (String) this.fragment.currency2Adapter.getItem(pos);
				final String localeValue = (String) this.fragment.localeMap.get(selectedItem);
				this.fragment.dbAdmin.setWaehrung2_tmp(selectedItem, localeValue);
				break;
			}
		}
	}

	@Override
	public void onNothingSelected(final AdapterView parent)
	{
		// Both branches end in empty methods, so losing the selection writes nothing.
		switch (this.mode)
		{
			case 0:
				ignoreSelection(parent);
				break;
			default:
				ignoreSelection2(parent);
				break;
		}
	}

	private void ignoreSelection(final AdapterView parent)
	{
	}

	private void ignoreSelection2(final AdapterView parent)
	{
	}
}
