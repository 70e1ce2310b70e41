/*
 * Runs a database change for an OptionGroupFragment on the background side, chosen by kind. Kind 0
 * adds an option for the id given as a Long. Any other kind takes an OptionMove and stores the new
 * order through the fragment's adapter. For kind 1 the adapter's mBinding flag is cleared before
 * the work and set again after it; every other kind falls back to the base class callbacks there.
 */
package app.menu;

import app.log.AppLog;
import app.task.BackgroundTask;

public final class OptionTask extends BackgroundTask
{
    public final int kind;
    public final OptionGroupFragment fragment;

    public OptionTask(OptionGroupFragment fragment, int kind)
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
              // insert an optionen detail item
              long oId = (Long) param;
              AppLog.log("MenuProduktOptionenDlgListFragment", "AddTask, ID: " + oId);
              // The parameter must be a non-null Long, or the cast and unboxing throw.
              fragment.database.addProduktOption(oId, true);
              break;
          }
          default:
          {
              // change position of option detail item
              OptionMove item = (OptionMove) param;
              // Unboxing to int throws if either position in the OptionMove is null.
              int from = item.from;
              int to = item.to;
              AppLog.log("MenuProduktOptionenDlgListFragment", "OrderTask, From: " + from + " To: " + to);
              // save new order in DB
              fragment.database.saveProduktOptionOrder(fragment.adapter, from, to);
              break;
          }
      }
      return null;
    }

    @Override
    public final void onBackgroundError(Exception e)
    {
      switch (this.kind) {
          case 0:
          {
              AppLog.logError("MenuProduktOptionenDlgListFragment", "onBackgroundError", e);
              break;
          }
          default:
          {
              AppLog.logError("MenuProduktOptionenDlgListFragment", "onBackgroundError", e);
              break;
          }
      }
    }

    @Override
    public void onPostExecute(Object param)
    {
        switch (this.kind)
        {
            case 1:
            {
                fragment.adapter.mBinding = true;
                break;
            }
            default:
                super.onPostExecute(param);
                break;
        }
    }

    @Override
    public void onPreExecute()
    {
        switch (this.kind)
        {
            case 1:
            {
                fragment.adapter.mBinding = false;
                break;
            }
            default:
                super.onPreExecute();
                break;
        }
    }
}
