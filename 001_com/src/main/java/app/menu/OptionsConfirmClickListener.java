package app.menu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import app.storage.BackgroundTask;
import app.toast.ToastHelper;
import com.velralor.pos.R;
import com.velralor.pos.common.CMasterProduktOptionen;

/**
 * Click handler for button dialog presses of the product options dialog.
 * The button ID of the pressed button is passed to hint which action is carried out:
 * replacing the options in a background task, or copying the chosen options onto
 * the master options of the product.
 * Nothing happens while no choice is selected.
 */
public final class OptionsConfirmClickListener implements android.content.DialogInterface.OnClickListener {

	/**
	 * Reference to the assigned {@link MenuProduktOptionenDialog} fragment to control.
	 */
	public final MenuProduktOptionenDialog F;

	/**
	 * Button ID that correlates to the button pressed in the dialog.
	 * <p>This member variable is set by the constructor {@link #OptionsConfirmClickListener(MenuProduktOptionenDialog, int)}
	 */
	public final int hintId;

	/**
	 * Constructs a new listener to perform either replace or ok operations.
	 * @param fragment Reference to the {@link MenuProduktOptionenDialog} fragment to control.
	 * @param id Button ID passed to the button click event to hint which one was pressed.
	 */
	public OptionsConfirmClickListener(MenuProduktOptionenDialog fragment, int id) {
		F = fragment;
		hintId = id;
	}

	/**
	 * If the event is called from the replace button, start the background task replacing
	 * the options.
	 * <p>If the event is called from the ok button, copy the chosen options onto the master
	 * options and reload them.
	 * @param dialog The dialog assigned to this click listener.
	 * @param which The id of the button pressed. (Unused!)
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {

		// A choice id of 0 means nothing is selected; the click then does nothing.
		long choiceId = F.selectedChoiceId;

		if (choiceId != 0) {
			// The replace path passes both ids to background task 9 and destroys loader -102
			// before dismissing.
			if (hintId == R.id.options_dialog_replace) { 
				long masterId = F.masterOptions.mpoId;

				BackgroundTask task = new BackgroundTask(F, 9);
				CashBookFragment args = new CashBookFragment();
				args.kagr = Long.valueOf(choiceId);
				args.dbNew = Long.valueOf(F.masterOptions.mpoId);
				task.execute(args);

				F.getActivity().getSupportLoaderManager()
				.destroyLoader(-102);

				dialog.dismiss();
			}
			else if (hintId == R.id.options_dialog_ok) {
				CMasterProduktOptionen masterOptions = F.masterOptions;

				// Negative ids or a missing master fall through to the invalid-master toast below.
				if (masterOptions != null && masterOptions.mpoId > 0 && choiceId > 0) {
					// The master's options are cleaned before the clone runs; keep this order.
					F.dbAdmin.cleanProduktOptionen(masterOptions.mpoId);
					F.dbAdmin.cloneProduktOptionen(F.produktId, F.selectedChoiceId);

					// The master id is switched before loader -100 restarts. For choice 42, the
					// bundle carries master_produkt_optionen_id 42.
					F.masterOptions.mpoId = F.selectedChoiceId;

					Bundle options = new Bundle();
					options.putLong("master_produkt_optionen_id", F.masterOptions.mpoId);
					F.initOrRestartLoader(-100, options);

					ToastHelper.makeText(F.getActivity(), R.string.menu_options_saved, Toast.LENGTH_SHORT).show();

					F.getActivity().getSupportLoaderManager().destroyLoader(-102);
					dialog.dismiss();
					return;
				}

				// The dialog is dismissed even when the master is invalid.
				ToastHelper.makeText(F.getActivity(), R.string.menu_options_invalid_master, Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		}
	}
	
	
}
