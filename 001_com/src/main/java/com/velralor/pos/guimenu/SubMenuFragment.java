/*
 * Base fragment for submenu detail panes that reports change checks to its host activity. onAttach
 * takes the host as the status listener and treats any host other than SubMenuActivity as
 * dual-pane. intCheckForChanges forwards the registered check listener only in that dual-pane
 * case. onPause saves through the subclass and then drops the check listener, so it must be
 * registered again after each pause.
 */
package com.velralor.pos.guimenu;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.common.KeyboardHelper;

public abstract class SubMenuFragment extends Fragment {
    
    private final static String TAG = "SubMenuFragment";
    
    protected OnCheckForChangeListener mCheckForChangeListener; // Interner Listener
    protected OnStatusChangeListener mStatusChangeListener;
    
    private boolean mDualPane;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mStatusChangeListener = (OnStatusChangeListener) activity;
            mDualPane = !(activity instanceof SubMenuActivity);
        } catch (ClassCastException e) {
            FileLogger.e(TAG, e);
        }
    }
    
    protected void keyboardOn(Context context, View view, boolean status) {
        // The window is switched to show the soft keyboard before toggling it, because onResume
        // sets it to always hidden.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        KeyboardHelper.toggleKeyboard(context, view, status);
    }
    
    @Override
    public void onResume() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onResume();
    }
    
    @Override
    public void onPause() {
        saveAndCleanUp();
        mCheckForChangeListener = null;
        super.onPause();
    }
    
    public void setCheckForChangeListener(OnCheckForChangeListener listener) {
        mCheckForChangeListener = listener;
        
    }
    
    public void intCheckForChanges() {
        try {
            if (mDualPane && mStatusChangeListener != null && mCheckForChangeListener != null) {
                mStatusChangeListener.onStatusChange(mCheckForChangeListener);
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    public abstract void saveAndCleanUp();
    public abstract void refreshData();

}
