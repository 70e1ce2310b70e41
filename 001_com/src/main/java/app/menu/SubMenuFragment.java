package app.menu;

import android.app.Activity;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.log.AppLog;

import com.velralor.pos.guimenu.MenuActivity;

/**
 * Abstract base for fragments of the menu screens.
 *
 * <p>When attached the fragment reads its parent activity as a {@link MenuHost}.
 * Subclasses must implement two hooks:</p>
 * <ul>
 *   <li>{@link #onRefreshContent()} &ndash;
 *       reloads the content of the fragment.</li>
 *   <li>{@link #onSaveState()} &ndash;
 *       called when the fragment is paused.</li>
 * </ul>
 *
 * <p>The {@code standalone} flag is {@code true} when the host is not a
 * {@link SubMenuActivity}; only then {@link #runPendingAction()} passes the
 * pending task to {@link MenuActivity#initialiseFragments(FragmentHolder)}.</p>
 *
 * @see SubMenuActivity
 */
public abstract class SubMenuFragment extends Fragment
{
    /**
     * Null when the activity does not implement MenuHost. The cast failure is only logged.
     */
    public MenuHost host;
    public FragmentHolder pendingAction;
    public boolean standalone;

    /**
     * Reloads the content of the fragment.
     */
    public abstract void onRefreshContent();

    /**
     * Called when the fragment is paused.
     */
    public abstract void onSaveState();

    /**
     * Passes the pending {@link FragmentHolder} to the hosting {@link MenuActivity}.
     *
     * <p>Has no effect when this fragment runs inside a {@link SubMenuActivity}.</p>
     */
    public final void runPendingAction()
    {
        try
        {
            if (standalone)
            {
                // Casts the host to MenuActivity. If the host is another MenuHost, the failed cast
                // is caught and logged.
                if (host != null && pendingAction != null)
                {
                    ((MenuActivity) host).initialiseFragments(pendingAction);
                }
            }
        }
        catch ( Exception e ) { AppLog.error("SubMenuFragment", e); }
    }

    /**
     * Resolves and stores the parent activity as a {@link MenuHost} and sets the
     * {@code standalone} flag when the activity is not a {@link SubMenuActivity}.
     *
     * @param activity The hosting activity, expected to implement {@link MenuHost}.
     */
    @Override
    public final void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            host = (MenuHost) activity;
            // Set only when the cast above succeeds. Otherwise it keeps its previous value.
            standalone = !(activity instanceof SubMenuActivity);
        }
        catch (ClassCastException e)
        {
            AppLog.error("SubMenuFragment", e);
        }
    }

    /**
     * Calls {@link #onSaveState()} and discards a pending action.
     */
    @Override
    public final void onPause()
    {
        onSaveState();
        // The pending action is dropped on pause, so runPendingAction does nothing until a new one
        // is assigned.
        pendingAction = null;
        super.onPause();
    }

    /**
     * Keeps the soft keyboard hidden when the fragment is shown.
     */
    @Override
    public void onResume()
    {
        // The keyboard state is forced to hidden on every resume, before the superclass runs.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }
}
