package app.menu;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.dialogs.KeyDispatcher;
import app.dialogs.KeyEventListener;

/**
 * Abstract base class for menu dialog fragments.
 *
 * <p>Sets a {@link KeyDispatcher} as the dialog's OnKey listener and keeps the
 * host activity as a {@link KeyEventListener} while attached.</p>
 *
 * @see KeyDispatcher
 * @see KeyEventListener
 */
public abstract class BaseDialogFragment extends DialogFragment
{
    /**
     * Null when the activity does not implement KeyEventListener (the cast failure is ignored),
     * and again after onDestroy.
     */
    public KeyEventListener host;

    /**
     * Sets up the key dispatcher on the dialog.
     *
     * @param savedInstanceState The previously saved instance state, or null
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // getDialog() is null when the fragment is not shown as a dialog, so this requires dialog
        // display.
        getDialog().setOnKeyListener(new KeyDispatcher(this, 2));
    }

    /**
     * Keeps the host activity as {@link KeyEventListener} if it implements it.
     *
     * @param context The activity to which this fragment is attached
     */
    @Override
    public void onAttach(Activity context)
    {
        super.onAttach(context);

        try
        {
            host = (KeyEventListener) context;
        }
        catch (ClassCastException e)
        {
        }
    }

    /**
     * Clears the listener reference.
     */
    @Override
    public void onDestroy()
    {
        host = null;
        super.onDestroy();
    }

    /**
     * Reloads the dialog content.
     */
    public abstract void refresh();
}
