/*
 * Keeps the split spinner of a ZielEingabeFragment from going past the size spinner: on a bad
 * selection it resets the split spinner to id 0 and shows a toast. Both checks compare a spinner's
 * selected item id with a position, so they hold only while item ids equal positions.
 */
package app.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velralor.pos.R;

import app.toast.ToastHelper;

public final class SelectionListener implements AdapterView.OnItemSelectedListener
{
	public final ZielEingabeFragment owner;
	public final int kind;

	public SelectionListener(ZielEingabeFragment owner, int kind)
	{
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		switch (kind)
		{
			case 0:
				// For kind 0 the new position is the limit: a split id above it is reset.
				if (owner.splitSpinner.getSelectedItemId() > position)
				{
					owner.selectSpinnerById(owner.splitSpinner, owner.splitAdapter, 0);
					ToastHelper.makeText(owner.getActivity(), owner.getResources().getString(R.string.ZielGoesToMax), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				// For any other kind the new position is the split value: it is reset when it
				// exceeds the selected size id.
				if (position > owner.sizeSpinner.getSelectedItemId())
				{
					owner.selectSpinnerById(owner.splitSpinner, owner.splitAdapter, 0);
					ToastHelper.makeText(owner.getActivity(), owner.getResources().getString(R.string.ZielGoesToMax), Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		switch (kind)
		{
			case 0:
				break;
			default:
				break;
		}
	}
}
