/*
 * Runs one of two background jobs for a MenuFragment, chosen by kind. Kind 0 asks a new
 * MenuButtonStatus about changes in each configuration area and ORs the answers into one
 * BigInteger. On completion it clears the activity's initRunning flag and applies that value to
 * the menu buttons. Any other kind polls the same initRunning flag for up to four seconds, then
 * opens a database dialog or shows a toast, so a kind-0 run that clears the flag ends its wait
 * early. Only kind 1 also saves the state of the fragment shown in the content container before it
 * starts.
 */
package app.menu;

import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.velralor.pos.R;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guimenu.MenuActivity;

import java.math.BigInteger;

import com.velralor.pos.guimenu.MenuButtonStatus;
import app.dialogs.LoadDbDialog;
import app.dialogs.UpdateDbDialog;
import app.log.AppLog;
import app.task.BackgroundTask;
import app.ui.toast.DialogHelper;

public final class MenuTask extends BackgroundTask
{

    /**
     * Selects the branch in every callback: 0 is the change check, and any other value is the
     * wait-then-dialog job; onPreExecute alone singles out 1.
     */
    public final int kind;
    /**
     * Supplies the application context, the host activity with its initRunning flag, the fragment
     * manager and the dialog and button methods used below.
     */
    public final MenuFragment fragment;

    public MenuTask(MenuFragment fragment, int kind)
    {
      this.kind = kind;
      this.fragment = fragment;
    }

    @Override
    public final Object doInBackground(Object param)
    {
      switch (this.kind) {
          case 0:
          {
              BigInteger combStatus;

              AppLog.log("MenuFragment", "ForChangesTask, doInBackground()");
              MenuButtonStatus sm = new MenuButtonStatus(fragment.appContext);
              synchronized (sm) {
                  AppLog.log("MenuButtonStatus", "*** BEGIN *** checkForChanges()");
                  // Starting from zero means each OR only adds bits. A check that returns -1,
                  // which has every bit set in two's complement, forces the total to -1, the value
                  // onPostExecute treats as no button update.
                  combStatus = BigInteger.valueOf(0);
                  combStatus = combStatus.or(sm.checkForChangesLizens());
                  combStatus = combStatus.or(sm.checkForChangesKonfiguration());
                  combStatus = combStatus.or(sm.checkForChangesProdukte());
                  combStatus = combStatus.or(sm.checkForChangesPrinter());
                  combStatus = combStatus.or(sm.checkForChangesRabatte());
                  combStatus = combStatus.or(sm.checkForChangesBezahlart());
                  combStatus = combStatus.or(sm.checkForChangesStornogrund());
                  combStatus = combStatus.or(sm.checkForChangesGang());
                  combStatus = combStatus.or(sm.checkForChangesZiel());
                  combStatus = combStatus.or(sm.checkForChangesGeraete());
                  combStatus = combStatus.or(sm.checkForChangesBenutzer());
                  combStatus = combStatus.or(sm.checkForChangesKunden());
                  AppLog.log("MenuButtonStatus", "*** END *** checkForChanges(): #" + combStatus.toString(16));
              }
              return combStatus;
          }
          default:
          {
              AppLog.log("MenuFragment", "WaitForChangeTask: doInBackground()");
              long start = System.currentTimeMillis();
              int count = 0;
              // Spins until the flag the change check clears turns false, or until 4000 ms after
              // start, whichever comes first; count only records the number of passes for the log.
              while ((((MenuActivity) fragment.activity).initRunning.get())
                      && (System.currentTimeMillis() < start + 4000)) // 4 seconds maximum
              {
                  count++;
              }
              AppLog.log("MenuFragment", "WaitForChangeTask: waitet: " + count + " Cycles");
              // The value is not used for a decision; onPostExecute acts on button state, not on
              // whether the wait timed out.
              return Boolean.TRUE;
          }
      }
    }

    @Override
    public final void onBackgroundError(Exception e)
    {
      switch (this.kind) {
          case 0:
          {
              AppLog.logError("MenuFragment", "onBackgroundError", e);
              // Clearing the flag on failure as well lets a waiting task stop polling at once
              // instead of running to its four-second limit; the null check skips this when the
              // fragment has no activity.
              if( fragment.activity != null )
                  ((MenuActivity)fragment.activity).initRunning.set(false);
              break;
          }
          default:
          {
              AppLog.logError("MenuFragment", "onBackgroundError", e);
              break;
          }
      }
    }

    @Override
    public final void onPostExecute(Object param)
    {
        switch (this.kind)
        {
            case 0:
            {
                BigInteger combStatus = (BigInteger)param;
                AppLog.log("MenuFragment", "ForChangesTask, onPostExecute(), combStatus: "+combStatus.toString(16));
                // The flag is cleared before the buttons are touched, so a waiting task is
                // released even if setMenuButtons throws below.
                if( fragment.activity != null )
                {
                    ((MenuActivity)fragment.activity).initRunning.set(false);
                    AppLog.log("MenuFragment", "ForChangesTask, onPostExecute(), changesTaskRunning=false");
                }
                // -1 means no button update. Any other combination, 0 included, goes to
                // setMenuButtons, and its exceptions are only logged.
                if(!combStatus.equals(BigInteger.valueOf(-1)))
                {
                    try
                    { fragment.setMenuButtons(combStatus); }
                    catch( Exception ex )
                    { AppLog.logException("MenuFragment", ex); }
                }
                break;
            }
            default:
            {
                Boolean result = (Boolean) param;
                AppLog.log("MenuFragment", "WaitForChangeTask: onPostExecute()");
                // A dialog opens only when every menu button is enabled: an update dialog in
                // runtime-call mode, otherwise a load dialog built from the activity's initValues.
                // With buttons disabled, only a long toast appears.
                if (fragment.allButtonsEnabled) {
                    if (((MyFragmentActivity) fragment.activity).mRuntimeCall) {
                        fragment.showDialog(UpdateDbDialog.newInstance(2), "UpdateDBDialog");
                    } else {
                        fragment.showDialog(LoadDbDialog.newInstance(0, null,
                                ((MenuActivity) fragment.activity).initValues, false, false, false), "loadDBDialog");
                    }
                } else
                    DialogHelper.showToast(fragment, 2131954432, fragment.getActivity(), Toast.LENGTH_LONG);

                break;
            }
        }
    }

    @Override
    public void onPreExecute()
    {
        switch (this.kind)
        {
            case 1:
            {
                AppLog.log("MenuFragment", "WaitForChangeTask: onPreExecute()");
                // Edits of the list or submenu fragment filling the content container are saved
                // before the wait starts; other fragment types and an empty container are left
                // alone.
                Fragment fragment = this.fragment.fragmentManager.findFragmentById(R.id.content_container);
                if (fragment != null) {
                    if (fragment instanceof BaseMenuListFragment)
                        ((BaseMenuListFragment) fragment).saveCurrent();
                    else {
                        if (fragment instanceof SubMenuFragment)
                            ((SubMenuFragment) fragment).onSaveState();
                    }
                }
                break;
            }
            default: super.onPreExecute();
            break;
        }
    }
}
