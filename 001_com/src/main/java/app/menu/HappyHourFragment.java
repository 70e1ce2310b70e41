/*
 * Edit screen for happy-hour records: a list fed by cursor loader -12 beside a form with a name,
 * two time ranges and seven weekday check boxes. onActivityCreated builds the list adapter from
 * the parallel column arrays and starts the loader. Each onLoadFinished swaps in the new cursor,
 * enables or disables the form and reloads the record whose ID is in listAdapter.actID. Time
 * buttons open a 24-hour picker that writes HH:mm text into the matching field, and the add, save
 * and delete actions write through the DatenbankzugriffLokalAdmin instance.
 */
package app.menu;

import android.app.TimePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.dialogs.FragmentCursorLoader;
import app.log.AppLog;
import table.TableSpec;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.CHappyHourInfo;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guimenu.MenuActivity;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HappyHourFragment extends BaseMenuListFragment implements LoaderManager.LoaderCallbacks {
   
    public TextView fromView;
    public TextView toView;
    public TextView fromSecView;
    public TextView toSecView;
    /**
     * Weekday boxes in Monday-to-Sunday order: loadItem maps index 0 to Monday and 6 to Sunday,
     * and saveItem passes them to UpdateHappyHour in the same order.
     */
    public final CheckBox dayBoxes[] = new CheckBox[7];
    public DatenbankzugriffLokalAdmin database;

    /**
     * Cursor column indexes, where -1 means not yet looked up; onLoadFinished fills all five when
     * any is still -1, and getColumnIndex also yields -1 for a missing column, so such a column is
     * looked up again on every load.
     */
    public int nameColumn = -1;
    public int fromColumn = -1;
    public int toColumn = -1;
    public int fromSecColumn = -1;
    public int toSecColumn = -1;

    /**
     * The next five arrays are parallel, one entry per column, and are handed together to
     * KonfigurationsListAdapter, so adding or removing a column means changing every array at the
     * same index. Entries 0 to 4 are the text columns and 5 to 11 the weekday flags from Monday to
     * Sunday.
     */
    public static final String[] COLUMN_NAMES = {
        "hh_name",
        "hh_from",
        "hh_to",
        "hh_from_sec",
        "hh_to_sec",
        "hh_day_mon",
        "hh_day_tue",
        "hh_day_wed",
        "hh_day_thu",
        "hh_day_fri",
        "hh_day_sat",
        "hh_day_sun"
    };
    /**
     * Only the name column is marked required.
     */
    public static final boolean[] REQUIRED_COLUMNS = {
        true,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false
    };
    /**
     * The five text columns use type 1 and the seven weekday columns type 0.
     */
    public static final int[] COLUMN_TYPES = {
        1,
        1,
        1,
        1,
        1,
        0,
        0,
        0,
        0,
        0,
        0,
        0
    };

    public static final int[] VIEW_IDS = {
        R.id.hh_list_name,
        R.id.hh_list_from,
        R.id.hh_list_to,
        R.id.hh_list_fromsec,
        R.id.hh_list_tosec,
        R.id.hh_list_mon,
        R.id.hh_list_tue,
        R.id.hh_list_wed,
        R.id.hh_list_thu,
        R.id.hh_list_fri,
        R.id.hh_list_sat,
        R.id.hh_list_sun
    };

    /**
     * No column is read-only.
     */
    public static final boolean[] READ_ONLY_COLUMNS = {
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false,
        false
    };

    // Opens the time picker for the text field that belongs to the button index
    private final class ZielGroupClickListener implements View.OnClickListener
    {
        /**
         * Button index: 0 first from, 1 first to, 2 second from, 3 second to; any other value
         * makes onClick do nothing.
         */
        private int value;
            
        public ZielGroupClickListener(int value)
        {
            this.value = value;
        }
            
        public void onClick(View v) 
        {
            switch (value)
            {
                case 0:
                    showTimePicker(HappyHourFragment.this, fromView);
                    break;
                case 1:
                    showTimePicker(HappyHourFragment.this, toView);
                    break;
                case 2:
                    showTimePicker(HappyHourFragment.this, fromSecView);
                    break;
                case 3:
                    showTimePicker(HappyHourFragment.this, toSecView);
                    break;
            }
        }
    }

    /**
     * Writes the picked time into the given field as zero-padded 24-hour text: hour 9 and minute 5
     * give 09:05, while 14:30 stays 14:30. The builder capacity of 5 fits that HH:mm form.
     */
    private final static class TimeTextListener implements TimePickerDialog.OnTimeSetListener
    {
        TextView senderView;

        public TimeTextListener(TextView sender)
        {
            super();
            this.senderView = sender;
        }

        public void onTimeSet(TimePicker view, int hour, int minute)
        {
            final StringBuilder sb = new StringBuilder(5);
            if (hour < 10)
            {
                sb.append('0');
            }
            sb.append(hour);
            sb.append(':');
            if (minute < 10)
            {
                sb.append('0');
            }
            sb.append(minute);
            senderView.setText(sb);
        }
    }

    /**
     * Seeds the picker from the field's current text by parsing it as HH:mm in the resource
     * locale, falling back to 00:00 when it is empty or does not parse, then reads hour and minute
     * back out of a Calendar. The dialog opens in 24-hour mode, and any exception while building
     * or showing it is swallowed, in which case no picker appears.
     */
    public static void showTimePicker(HappyHourFragment hhFragment, TextView sender)
    {

        final Locale locale = hhFragment.getResources().getConfiguration().locale;
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", locale);
        Date uhrzeit = null;
        try 
        {
            // SimpleDateFormat.parse reads from the start of the text and ignores what follows, so
            // 12:30 followed by other characters still yields 12:30.
            uhrzeit = sdf.parse(sender.getText().toString());
        } 
        catch (Exception ignore) 
        {
            try 
            {
                uhrzeit = sdf.parse("00:00");
            } 
            catch (ParseException e) {}
        }

        try 
        {
            final Calendar cal = Calendar.getInstance(locale);
            cal.setTime(uhrzeit);
            final int hour = cal.get(Calendar.HOUR_OF_DAY);
            final int minute = cal.get(Calendar.MINUTE);

            new TimePickerDialog(hhFragment.getActivity(), new TimeTextListener(sender), hour, minute, true).show();
        }
        catch (Exception ignore) {}
    }

    @Override
    public final void onAddItem()
    {
        // The new row starts with an empty name and becomes the current item. setFields enables
        // the form first, then clearFields blanks it, which also unchecks every weekday.
        long newID = database.InsertHappyHour("");
        listAdapter.actID = newID;
        setFields(true);
        nameEdit.requestFocus();
        clearFields();
        toggleKeyboard(getActivity(), nameEdit, true);
    }

	@Override
    public final void saveItem(long actID, boolean saveNow)
    {
        // The form's values are saved under the previous actID before the selection moves to
        // actID, so they always belong to the item being left.
        final long oldActID = listAdapter.actID;
        final String name = nameEdit.getText().toString();
        final String from = fromView.getText().toString();
        final String to = toView.getText().toString();
        final String fromSec = fromSecView.getText().toString();
        final String toSec = toSecView.getText().toString();
                
        listAdapter.actID = actID;

        if (!database.UpdateHappyHour(oldActID, name, from, to, fromSec, toSec, 
                                      dayBoxes[0].isChecked(), dayBoxes[1].isChecked(), dayBoxes[2].isChecked(), dayBoxes[3].isChecked(),
                                      dayBoxes[4].isChecked(), dayBoxes[5].isChecked(), dayBoxes[6].isChecked(), listAdapter, saveNow))
        {
            // A false result from UpdateHappyHour only shows a toast; the selection has already
            // moved to the new ID.
            ToastHelper.makeText(getActivity(), R.string.db_save_error, Toast.LENGTH_SHORT).show();
        }

        toggleKeyboard(getActivity(), nameEdit, false);
    }

    @Override
    public final void deleteItem()
    {
        database.DeleteHappyHour(listAdapter.actID);
        // The product check runs after the delete, on the same ID.
        long hhID = listAdapter.actID;
        int hhUse = database.checkHappyhourInProdukt(hhID);
        // When the check returns 1 and the fragment has a parent activity, a status value built
        // from zero by BigIntegerHelper.setBits is passed to MenuActivity.updateStatus.
        if(hhUse == 1)
        {
            if(parentActivity != null)
            {
                BigInteger status = BigInteger.valueOf(0);
                status = BigIntegerHelper.setBits(status, 1, 3);
                ((MenuActivity)parentActivity).updateStatus(status);
            }
        }
        toggleKeyboard(getActivity(), nameEdit, false);
    }

    @Override
    public final TableSpec getTableConfig()
    {
        return null;
    }

    @Override
    public final boolean isInputEmpty()
    {
        // Name, from and to must all be non-empty; the second time range is optional.
        return nameEdit.getText().toString().length() == 0 || fromView.length() == 0 || toView.length() == 0;
    }

	@Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        AppLog.log("MenuHappyhourEingabeFragment", "onActivityCreated()");
        super.onActivityCreated(savedInstanceState);
        // Row dragging is turned off for this list.
        listView.setDragEnabled(false);
        database = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
        listAdapter = new KonfigurationsListAdapter(this, getActivity(), COLUMN_NAMES, REQUIRED_COLUMNS, VIEW_IDS, READ_ONLY_COLUMNS, COLUMN_TYPES, selectedColor, defaultColor);
        setListAdapter(listAdapter);
        // Loader ID -12 is the only one this fragment creates, and every loader callback ignores
        // other IDs.
        getActivity().getSupportLoaderManager().initLoader(-12, null, this);
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args)
    {
        Loader l = null;

        try
        {
            AppLog.log("MenuHappyhourEingabeFragment", "onCreateLoader: " + id);

            // Any other ID, or an exception while building the loader, returns null.
            if(id == -12)
            {
                l = new FragmentCursorLoader(this, getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI, args, 9);
            }
        }
        catch (Exception e)
        {
            AppLog.logException("MenuHappyhourEingabeFragment", e);
        }

        return l;
    }
	
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        AppLog.log("MenuHappyhourEingabeFragment", "onCreateView()");
        View v = inflater.inflate(R.layout.fragment_happyhour_eingabe, container, false);
		nameEdit = v.findViewById(R.id.name_text);
        fromView = v.findViewById(R.id.from_text);
        toView = v.findViewById(R.id.to_text);
        fromSecView = v.findViewById(R.id.fromsec_text);
        toSecView = v.findViewById(R.id.tosec_text);
        
        dayBoxes[0] = v.findViewById(R.id.day1_text);
        dayBoxes[1] = v.findViewById(R.id.day2_text);
        dayBoxes[2] = v.findViewById(R.id.day3_text);
        dayBoxes[3] = v.findViewById(R.id.day4_text);
        dayBoxes[4] = v.findViewById(R.id.day5_text);
        dayBoxes[5] = v.findViewById(R.id.day6_text);
        dayBoxes[6] = v.findViewById(R.id.day7_text);

        // Each button passes its index to ZielGroupClickListener, which picks the time field to
        // fill.
        final Button fromBtn = v.findViewById(R.id.select_hh_from);
        fromBtn.setOnClickListener(new ZielGroupClickListener(0));

        final Button toBtn = v.findViewById(R.id.select_hh_to);
        toBtn.setOnClickListener(new ZielGroupClickListener(1));

        final Button fromSecBtn = v.findViewById(R.id.select_hh_fromsec);
        fromSecBtn.setOnClickListener(new ZielGroupClickListener(2));

        final Button toSecBtn = v.findViewById(R.id.select_hh_tosec);
        toSecBtn.setOnClickListener(new ZielGroupClickListener(3));

        return v;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object cr)
    {
        Cursor cursor = (Cursor)cr;
        // Locks this fragment, the same monitor as the synchronized onLoaderReset, so a cursor
        // swap and a reset do not interleave.
        synchronized (this)
        {
            try
            {
                int id = loader.getId();
                AppLog.log("MenuHappyhourEingabeFragment", "onLoadFinished: " + id);

                if (id == -12)
                {
                    if (nameColumn == -1 || fromColumn == -1 || toColumn == -1 || fromSecColumn == -1 || toSecColumn == -1)
                    {
                        nameColumn = cursor.getColumnIndex("hh_name");
                        fromColumn = cursor.getColumnIndex("hh_from");
                        toColumn = cursor.getColumnIndex("hh_to");
                        fromSecColumn = cursor.getColumnIndex("hh_from_sec");
                        toSecColumn = cursor.getColumnIndex("hh_to_sec");
                    }

                    listAdapter.swapCursor(cursor);
                    // With no rows, the form is blanked and disabled and the empty view is shown;
                    // otherwise the form is enabled and the empty view is hidden.
                    if(cursor.getCount() == 0)
                    {
                        clearFields();
                        setFields(false);
                        listView.getEmptyView().setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        setFields(true);
                        listView.getEmptyView().setVisibility(View.INVISIBLE);
                    }
                    notifyMenuUpdate();
                    // Reloads the current record after every load so the form shows the row that
                    // actID names, or falls back to loadItem's defaults when that ID has no row.
                    loadItem(listAdapter.actID);
                }
            }
            catch (Exception e)
            {
                AppLog.logException("MenuHappyhourEingabeFragment", e);
            }
        }
    }

    @Override
    public final synchronized void onLoaderReset(Loader loader)
    {
        try
        {
            int id = loader.getId();
            AppLog.log("MenuHappyhourEingabeFragment", "onLoaderReset: " + id);
            if (id == -12)
            {
                // The adapter drops its cursor here, since the loader's data must not be used once
                // it is reset.
                listAdapter.swapCursor(null);
                listView.getEmptyView().setVisibility(View.INVISIBLE);
            }
        }
        catch (Exception e)
        {
            AppLog.logException("MenuHappyhourEingabeFragment", e);
        }
    }

    @Override
    public final void onPause()
    {
        super.onPause();

        // Destroying the loader while paused stops cursor delivery; LoaderManager calls
        // onLoaderReset for it if it had delivered data.
        getActivity().getSupportLoaderManager().destroyLoader(-12);
    }

    @Override
    public final void onResume()
    {
        pendingTask = new FragmentHolder(this, 5);
        super.onResume();
    }

    @Override
    public final void refreshData()
    {
        AppLog.log("MenuHappyhourEingabeFragment", "refreshData()");
        // The restart is asynchronous. loadItem(-1) selects the first row of the adapter's current
        // cursor, then clearFields blanks the form, which stays empty until onLoadFinished reloads
        // that item.
        getActivity().getSupportLoaderManager().restartLoader(-12, null, this);
        setMenuItemsEnabled();
        loadItem(-1);
        clearFields();
    }

    @Override
    public final void loadItem(long id)
    {
        if(listAdapter != null)
        {
            CHappyHourInfo hh = new CHappyHourInfo();
            // ID -1 selects the first list row when there is one; with an empty list actID stays
            // -1, and any other ID is used as given.
            if (id == -1 && listAdapter.getCount() != 0)
            {
                listAdapter.actID = listAdapter.getItemId(0);
            }
            else
            {
                listAdapter.actID = id;
            }

            hh = database.getHappyHour(listAdapter.actID);

            if (hh != null)
            {
                nameEdit.setText(hh.Name);
                fromView.setText(hh.From);
                toView.setText(hh.To);
                fromSecView.setText(hh.FromSec);
                toSecView.setText(hh.ToSec);
                dayBoxes[0].setChecked(hh.Monday);
                dayBoxes[1].setChecked(hh.Tuesday);
                dayBoxes[2].setChecked(hh.Wednesday);
                dayBoxes[3].setChecked(hh.Thursday);
                dayBoxes[4].setChecked(hh.Friday);
                dayBoxes[5].setChecked(hh.Saturday);
                dayBoxes[6].setChecked(hh.Sunday);

            }
            else
            {
                // No record exists for this ID, so the form is blanked but every weekday is
                // checked, unlike clearFields, which unchecks them.
                nameEdit.setText("");
                fromView.setText("");
                toView.setText("");
                fromSecView.setText("");
                toSecView.setText("");
                dayBoxes[0].setChecked(true);
                dayBoxes[1].setChecked(true);
                dayBoxes[2].setChecked(true);
                dayBoxes[3].setChecked(true);
                dayBoxes[4].setChecked(true);
                dayBoxes[5].setChecked(true);
                dayBoxes[6].setChecked(true);
            }
        }
    }
        
    public final void clearFields()
    {
        // Does nothing until onCreateView has bound the text views.
        if (nameEdit != null && fromView != null && toView != null && fromSecView != null && toSecView != null)
        {
            nameEdit.setText("");
            fromView.setText("");
            toView.setText("");
            fromSecView.setText("");
            toSecView.setText("");
            for(int i = 0; i < 7; i++)
            {
                dayBoxes[i].setChecked(false);
            }
        }
    }

    /**
     * Only the name field and weekday boxes are toggled; the time fields and their picker buttons
     * stay as they are.
     */
    public final void setFields(boolean enable)
    {
        nameEdit.setEnabled(enable);
        for(int i = 0; i < 7; i++)
        {
            dayBoxes[i].setEnabled(enable);
        }
    }
}
