/*
 * Base dialog fragment that passes key presses on its dialog to the hosting activity, if that
 * activity implements the dialogs package's OnKeyListener. Subclasses must provide forceClose() so
 * the dialog can be closed from outside.
 */
package com.velralor.pos.guimenu;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.DialogFragment;

import com.velralor.pos.dialogs.OnKeyListener;

// **************************************************************************************************
// Basis-DialogFragment, leitet Tastendrücke an die Activity weiter
// **************************************************************************************************

abstract public class MyDialogFragment extends DialogFragment{
	
    private OnKeyListener mKeyListener; 
    
    // ****************************************************************
    // 
    // ****************************************************************

    @Override 
    public void onAttach(Activity activity){ 
        super.onAttach(activity); 
        try { 
            // A host without the interface leaves mKeyListener null, so keys are not consumed and
            // the dialog handles them itself.
            mKeyListener = (OnKeyListener)activity; 
        } catch (ClassCastException e){ 
        	// Activity hat kein OnKeyListener
        } 
    } 
    
    @Override 
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState); 
        // getDialog() must return a dialog here, so the fragment has to be shown as a dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() { 
            @Override 
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event){             	
               if (mKeyListener != null) return mKeyListener.onKey(event); 
               return false;
            } 
        }); 
    }

    @Override
    public void onDestroy(){
        // Cleared so the fragment keeps no reference to the activity after destruction.
        mKeyListener = null;
        super.onDestroy();
    }   
    
    // schließt den Dialog von außen
    public abstract void forceClose();
    	
}
