/*
 * Turns the print and sync state maps held by an OrderUpService into multi-line text for settings
 * summaries, one "name: value" line per entry. Both methods fall back to the same
 * printer_not_connected string when their map is null or empty.
 */
package com.velralor.pos.einstellungen;

import android.content.Context;


import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.smartorderservice.OrderUpService;

import java.util.Map;

public class DebugState
{
    //info for user
    public static String getPrintState(OrderUpService mService , Context context)
    {
        String state = "";

        // A count above zero is shown as the number, and zero or below as OK. Lines follow the
        // map's iteration order; for example, {Bar=2, Kitchen=0} can give "Bar: 2" and "Kitchen:
        // OK". The substring drops the trailing newline, which a non-empty map always leaves.
        if (mService.mPrintState != null && mService.mPrintState.size()  > 0)
        {
            for (Map.Entry<String, Integer> entry : mService.mPrintState.entrySet()) {
                String printerName = entry.getKey();
                int count = entry.getValue();

                if (count > 0)
                    state += printerName + ": " + count + "\n";
                else
                    state += printerName + ": OK\n";
            }
            state = state.substring(0, state.length() - 1);
        }
        else
        {
            state = context.getString(R.string.printer_not_connected);
        }

        return state;
    }

    //info for user
    public static String getSynchState(final OrderUpService mService, Datenbankzugriff DB , Context context)
    {
        String state ="";

        if (mService.mSynchState != null && mService.mSynchState.size()  > 0)
        {
            for (Map.Entry<String, Integer> entry : mService.mSynchState.entrySet())
            {
                String UIDIP = entry.getKey();
                // Keys are device identifiers turned into device names through DB, and values are
                // printed as plain numbers.
                state += DB.getGeraetName(UIDIP) + ": " + entry.getValue().intValue() + "\n";
            }
            state = state.substring(0, state.length() - 1);
        }
        else
        {
            state = context.getString(R.string.printer_not_connected);
        }

        return state;
    }

}
