/*
 * Shows a titled list of payment kinds taken from a string array and reports the tapped entry to
 * the hosting activity. The activity is captured as the listener in onAttach, so the dialog can
 * only be attached to an activity that implements the click interface. The tap handler then reads
 * the parallel name and value arrays and sends both in a Bundle tagged with TAG_INT.
 */
package com.velralor.pos.guimenu;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.velralor.pos.R;
import com.velralor.pos.dialogs.OnDialogClickListener;

public class MenuBezahlartDialog extends DialogFragment {
	public static final int TAG_INT = 85296;

	public static final String TAG = "MenuBezahlartDialog";
	public static final String BUNDLE_BEZAHLART_NAME = "bezahlart_name";
	public static final String BUNDLE_BEZAHLART_VALUE = "bezahlart_value";

	private OnDialogClickListener mListener;
	
	@Override
	public void onAttach(Activity activity) { 
	    super.onAttach(activity); 
	    try {   
			mListener = (OnDialogClickListener) activity;
	    } catch (ClassCastException e) {
	        // The activity doesn't implement the interface, throw exception
	        throw new ClassCastException(activity.toString()
	                + " must implement NoticeDialogListener");
	    }
	}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder;
		
		builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
        
        builder.setTitle(R.string.txt_srv_ba_konf_bezahlart_dlg_title);
        builder.setItems(R.array.dialog_bezahlart_entries, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
				// The two resource arrays work as parallel lists: the index which picks both the
				// shown name and its numeric value, so both arrays must keep the same order and
				// length.
				String[] vararrstr = getResources().getStringArray(R.array.dialog_bezahlart_entries);
				int[] varaintarr = getResources().getIntArray(R.array.dialog_bezahlart_vals);

            	// Bounds are checked against the value array only. A tap outside it, or a missing
            	// listener, is ignored without any message.
            	if ((which >= 0) && (which < varaintarr.length) && mListener != null) {
            		int varValue = varaintarr[which];
            		// NEUE Item erstellen
					Bundle vararg = new Bundle();
            		vararg.putString(BUNDLE_BEZAHLART_NAME, vararrstr[which]);
            		vararg.putInt(BUNDLE_BEZAHLART_VALUE, varValue);
            		
            		mListener.onDialogClick(
            			TAG_INT,
            			true,
            			vararg);
            	}
            }
        });
        
        return builder.create();
    }
}
