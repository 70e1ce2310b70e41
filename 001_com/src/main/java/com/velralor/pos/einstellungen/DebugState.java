package com.velralor.pos.einstellungen;

import android.content.Context;

import androidx.compose.animation.a_2;
import androidx.compose.material3.d;

import com.velralor.pos.R;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.shareddb.smartorderservice.OrderUpService;

import java.util.Map;

/**
 * Builds the status text for the settings screens from the service's state maps. A null or empty
 * map yields the "printer not connected" string.
 */
public class DebugState
{
    //info for user
    public static String getPrintState(OrderUpService mService , Context context)
    {
        String state = "";

        if (mService.mPrintState != null && mService.mPrintState.size()  > 0)
        {
            for (Map.Entry<String, Integer> entry : mService.mPrintState.entrySet()) {
                String printerName = entry.getKey();
                int count = entry.getValue();

                // A positive count is listed as the number; zero or less shows OK.
                if (count > 0)
                    state += printerName + ": " + count + "\n";
                else
                    state = a_2.D(state, printerName, ": OK\n");
            }
            state = d.e(1, 0, state);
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
                // The key is resolved to a device name through the database, followed by its
                // counter.
                state += DB.getGeraetName(UIDIP) + ": " + entry.getValue().intValue() + "\n";
            }
            state = d.e(1, 0, state);
        }
        else
        {
            state = context.getString(R.string.printer_not_connected);
        }

        return state;
    }

}
