/*
 * Key handler for ZielEingabeFragment's spinners. On every key event, down and up alike, it
 * reloads the current ziel_tmp row through dbAdmin and re-applies its stored value: size for mode
 * 0 and Zielgruppe otherwise. It then hides the keyboard for the name field.
 */
package app.menu;

import android.view.KeyEvent;
import android.view.View;

import com.velralor.pos.common.CZielInfo;

public final class ZielSpinnerKeyListener
	implements View.OnKeyListener
{
	public final int mode;
	public final ZielEingabeFragment fragment;

	public ZielSpinnerKeyListener(final ZielEingabeFragment fragment, final int mode)
	{
		this.mode = mode;
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(
		final View v,
		final int keyCode,
		final KeyEvent event)
	{
		switch (this.mode)
		{
			case 0:
			{
				CZielInfo ziel = new CZielInfo();
				ziel = fragment.dbAdmin.getZiel(fragment.listAdapter.actID);

				if (ziel != null)
				{
					// The stored size is a list position, the same encoding that saveItem writes
					// from the size spinner.
					BaseMenuListFragment.setSpinnerSelectionById(fragment.sizeSpinner, fragment.sizeAdapter, ziel.Size);
				}
				else
				{
					// With no stored row, re-attaching the adapter resets the spinner's selection.
					fragment.sizeSpinner.setAdapter(fragment.sizeAdapter);
				}

				fragment.toggleKeyboard(fragment.getActivity(), fragment.nameEdit, false);
				// Returning false does not consume the event, so the spinner still handles the
				// key.
				return false;
			}
			default:
			{
				CZielInfo ziel = new CZielInfo();
				ziel = fragment.dbAdmin.getZiel(fragment.listAdapter.actID);

				if (ziel != null)
				{
					BaseMenuListFragment.setSpinnerSelectionById(fragment.zielgruppeSpinner, fragment.zielgruppeAdapter, ziel.Zielgruppe);
				}
				else
				{
					fragment.zielgruppeSpinner.setAdapter(fragment.zielgruppeAdapter);
				}

				fragment.toggleKeyboard(fragment.getActivity(), fragment.nameEdit, false);
				return false;
			}
		}
	}
}
