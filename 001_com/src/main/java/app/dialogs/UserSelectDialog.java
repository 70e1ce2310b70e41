/*
 * Shows a non-cancelable list of users to pick from, with OK and cancel buttons. onCreateDialog
 * builds the list on an adapter with no cursor and restarts the user loader; onCreateLoader
 * creates the cursor loader, and onLoadFinished and onLoaderReset swap its cursor into and out of
 * the adapter. Taps on the list store the chosen row id and name in userId and selection. onStart
 * wires both buttons to DismissClickListener, marks the activity's dialog as running and locks
 * orientation, and onStop undoes the flag and the lock.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.log.AppLog;
import app.menu.BaseDialogFragment;

import com.velralor.pos.R;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.SafeSimpleCursorAdapter;

public class UserSelectDialog
        extends BaseDialogFragment implements LoaderManager.LoaderCallbacks
{
  /**
   * Same id in restartLoader, onCreateLoader, onLoadFinished, onLoaderReset and destroyLoader;
   * changing it in one place alone would leave the list empty.
   */
  private static final int LOADER_USER = -1105;
  /**
   * Column u_name is bound to the single view id in VIEW_IDS, so both arrays must keep the same
   * length and order.
   */
  public static final String[] USER_COLUMNS = { "u_name" };
  public static final int[] VIEW_IDS = { 2131363617 };
  public SafeSimpleCursorAdapter adapter;
  public DialogClickListener3 listener;
  public long lastUpdate = 0L;
  public ListView listView;
  public Datenbankzugriff database;
  /**
   * Starts as the user_id argument and is replaced by the row id of each tapped item.
   */
  public long userId;
  /**
   * Name of the tapped user, or empty when the tapped row id is not positive; null until the first
   * tap.
   */
  public String selection;

  @Override
  public final void onAttach(Activity paramActivity)
  {
    super.onAttach(paramActivity);
    try
    {
      // The host activity must implement DialogClickListener3, otherwise attaching fails with a
      // ClassCastException naming the activity.
      this.listener = (DialogClickListener3) paramActivity;
      return;
    }
    catch (ClassCastException e )
    {
      StringBuilder stringBuilder = new StringBuilder();
      String str = paramActivity.toString();
      stringBuilder = stringBuilder.append(str);
      throw new ClassCastException(stringBuilder.append(" must implement NoticeDialogListener").toString());
    }
  }

  @Override
  public final Dialog onCreateDialog(Bundle savedInstanceState)
  {
    AppLog.INSTANCE.log("UserDialog", "onCreateDialog()");
    setCancelable(false);
    Activity activity = getActivity();
    Context context = activity.getApplicationContext();
    database = Datenbankzugriff.getInstance(context);
    // Arguments must be set; a missing user_id key reads as 0.
    userId = getArguments().getLong("user_id");
    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
    View view = layoutInflater.inflate(2131558763, (ViewGroup) null);
    listView= (ListView) view.findViewById(R.id.user_list);
    // The adapter starts with no cursor, so rows appear only after onLoadFinished swaps in the
    // loaded cursor.
    SafeSimpleCursorAdapter adapter = new SafeSimpleCursorAdapter(
            getActivity(), R.layout.user_dlg_list_item, null, USER_COLUMNS,
            VIEW_IDS, 0);
    this.adapter = adapter;
    listView.setOnItemClickListener((parent, v, pos, id) -> {
      // A positive id takes the name from column 1 of the cursor; otherwise the name is empty.
      userId = id;
      if (userId > 0) {
        // Cursor errors are swallowed, leaving selection at its previous value while userId
        // already holds the new id.
        try {
          Cursor cursor = this.adapter.getCursor();
          if (cursor.moveToPosition(pos)) {
            selection = cursor.getString(1);
          }
        } catch (Exception e) {
        }
      } else {
        selection = "";
      }
    });


    listView.setAdapter(adapter);

    AlertDialog.Builder builder = new AlertDialog
            .Builder(getActivity(), R.style.MyAlertDialogTheme);
    builder.setCancelable(false);
    AlertDialog.Builder builderTitle = builder.setTitle(R.string.txt_dlg_Userchange_title);
    AlertDialog.Builder builderView=builderTitle.setView(view);
    // Both buttons get null listeners here; onStart replaces their click handlers with
    // DismissClickListener once the dialog exists.
    AlertDialog.Builder builderPositive = builderView.setPositiveButton(R.string.txt_dlg_Userchange_antwort_ok,
            (DialogInterface.OnClickListener) null);
    AlertDialog.Builder builderNegative = builderPositive.setNegativeButton(R.string.txt_dlg_Userchange_antwort_abbrechen, (DialogInterface.OnClickListener) null);
    FragmentActivity fragmentActivity=this.getActivity();
    LoaderManager loaderManager = fragmentActivity.getSupportLoaderManager();
    // restartLoader discards any earlier loader with this id, so each new dialog queries the user
    // list afresh.
    loaderManager.restartLoader(LOADER_USER, null, this);
    return builderNegative.create();
  }

  @Override
  public final Loader onCreateLoader(int loaderId, Bundle args)
  {
    Object loaderTmp;
    try
    {
      String teg = "UserDialog";
      StringBuilder stringBuilder = new StringBuilder();
      String resText = "onCreateLoader: ";
      String resString = stringBuilder.append(resText).append(loaderId).toString();
      AppLog.INSTANCE.log(teg, resString);

      // Any other id, or any exception while building the loader, yields a null loader.
      if (loaderId == LOADER_USER)
      {
        Activity activity = getActivity();
        loaderTmp = new FragmentCursorLoader2(this, activity, Datenbankzugriff.CONTENT_URI_USER, 9);
      }
      else
        loaderTmp = null;
    }
    catch (Exception e)
    {
      loaderTmp = null;
    }
    return (Loader) loaderTmp;
  }

  @Override
  public final void onDestroyView()
  {
    try
    {
      FragmentActivity fragmentActivity = this.getActivity();
      // The loader is destroyed and the adapter detached before the view goes away; errors are
      // swallowed so super.onDestroyView always runs.
      if (fragmentActivity != null)
        fragmentActivity.getSupportLoaderManager().destroyLoader(LOADER_USER);
      ListView listView = this.listView;
      if (listView != null)
      {
        listView = this.listView;
        listView.setAdapter(null);
        listView = null;
        this.listView = listView;
      }
    }
    catch (Exception e) {}
    super.onDestroyView();
  }

  @Override
  public final void onDetach()
  {
    super.onDetach();
    // Cleared so the detached activity is no longer referenced.
    listener = null;
  }

  @Override
  public final void onLoadFinished(Loader loader, Object data)
  {
    Cursor cursor = (Cursor) data;

    try
    {
      final int id = loader.getId();
      final String teg = "UserDialog";
      final StringBuilder sb = new StringBuilder();
      final String s = sb.append("onLoadFinished: ").append(id).toString();
      AppLog.INSTANCE.log(teg, s);
      if (id == LOADER_USER)
      {
        // Only the user loader's cursor is shown; other ids are ignored, and any exception is
        // swallowed.
        this.adapter.swapCursor(cursor);
      }
    }
    catch (Exception e) {}
  }

  @Override
  public final void onLoaderReset(Loader loader)
  {
    try
    {
      int id = loader.getId();
      String teg = "UserDialog";
      StringBuilder sb = new StringBuilder();
      String s = sb.append("onLoaderReset: ").append(id).toString();
      AppLog.INSTANCE.log(teg, s);
      if (id == LOADER_USER)
      {
        this.adapter.swapCursor(null);
      }
    }
    catch (Exception e) {}
  }

  @Override
  public final void refresh()
  {
    // Refreshing closes the dialog instead of reloading the list.
    dismiss();
  }

  @Override
  public final void onStart()
  {
    AppLog.INSTANCE.log("UserDialog", "onStart()");
    Activity activity1 = null;
    try
    {
      // Marks the dialog as running on the activity; a null or non-matching activity throws, and
      // the error is ignored.
      activity1 = this.getActivity();
      ((MyFragmentActivityAuthentication) activity1).setDlgRunning(true);
    }
    catch (Exception e) {}
    super.onStart();
    Activity activity = this.getActivity();
    OrientationLockHelper.doOrientationLock(activity, true);
    // The buttons exist only after super.onStart has shown the dialog, so they are wired here,
    // with mode 0 for the positive and 1 for the negative button.
    AlertDialog alertDialog = (AlertDialog) getDialog();
    if (alertDialog != null)
    {
      Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
      DismissClickListener dismissClickListener = new DismissClickListener(this, 0);
      button.setOnClickListener(dismissClickListener);
      Button button2 = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      DismissClickListener dismissClickListener2 = new DismissClickListener(this, 1);
      button2.setOnClickListener(dismissClickListener2);
    }
  }

  @Override
  public final void onStop()
  {
    AppLog.INSTANCE.log("UserDialog", "onStop()");
    Activity activity = null;
    try
    {
      activity = this.getActivity();
      ((MyFragmentActivityAuthentication) activity).setDlgRunning(false);
    }
    catch (Exception e) {}
    super.onStop();
    // The orientation lock taken in onStart is released after super.onStop.
    activity = getActivity();
    OrientationLockHelper.doOrientationLock(activity, false);
  }
}
