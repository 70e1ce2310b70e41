package app.menu;

import android.content.DialogInterface;

import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.ipc.POSService;

/**
 * Listener reacting to button presses from a dialog. Performs the requested action
 * on the provided activity based off the chosen action.
 *
 * @see android.content.DialogInterface.OnClickListener
 */
public final class ResetClickListener implements DialogInterface.OnClickListener
{
    /**
     * Code of the action to perform.
     */
    public final int action;

    public final MenuActivity activity;

    /**
     * Instantiates this listener with the provided action code and provided host
     * Activity.
     * @param act MenuActivity to perform the action on.
     * @param id Integer code of the action to perform.
     */
    public ResetClickListener(MenuActivity act, int id) {
        action = id;
        activity = act;
    }

    /**
     * Action 0 closes the database and finishes the activity, any other action deletes
     * the configuration and reinitialises the menu fragment.
     * @param dialog Selected dialog.
     * @param which Integer indicating button pressed.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {

        // Action 0 destroys the database singleton and clears the lock before finishing. Every
        // action other than 0 takes the reset path.
        switch(action) {
            case 0:
                DatenbankzugriffLokalAdmin.destroySingleton();
                // release the database lock
                POSService.mDBLock = 0;
                activity.finish();
                return;
            default:
                // The configuration is deleted before the fragment is reinitialised, so it
                // rebuilds from the emptied state. The cast requires menuFragment to hold a
                // MenuFragment.
                DatenbankzugriffLokalAdmin.getInstance(activity.getApplicationContext()).KonfigLoeschen();
                ((MenuFragment) activity.getSupportFragmentManager()
                        .findFragmentById(R.id.menuFragment)).initialiseFragments();
                return;
        }
    }
}
