/*
 * Hosts the single admin fragment that a subclass returns from onMenuCreate, which must be a
 * SubMenuFragment or a SubMenuListFragment. onCreate adds that fragment under its class name as
 * tag. refresh() later finds it by that tag and calls its refreshData(). refresh() runs on every
 * resume and on each license-expired broadcast, whose receiver lives only from onResume to
 * onPause. Dialog clicks are passed to the list fragment, and the home button closes the activity.
 */
package com.velralor.pos.guimenu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.dialogs.OnDialogClickListener;
import com.velralor.pos.guihelper.MyFragmentActivity;

import me.drakeet.support.toast.ToastCompat;

//
//Generische Activity für die Verwaltungen. Sie zeigt das in onMenuCreate() gelieferte
//SubMenuFragment bzw. SubMenuListFragment an.
//
public abstract class SubMenuActivity extends MyFragmentActivity implements OnDialogClickListener{
	
	private static final String TAG = "SubMenuActivity";
	/**
	 * The instance returned by onMenuCreate in this onCreate. After recreation the manager holds a
	 * restored instance instead, so live access goes through the class-name tag.
	 */
	private Fragment mFragment;
	
	public abstract Fragment onMenuCreate(Bundle savedInstanceState) ;
	
	public void refresh(){
		// If no fragment is attached under the tag yet, nothing happens.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragment.getClass().getName());
		if (fragment != null) {
			ActionBar mExBar = getSupportActionBar(); 
			// Clears only the custom-view flag, hiding the custom action bar view and leaving the
			// other display options as they are.
			mExBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_CUSTOM); 
			if (fragment instanceof SubMenuListFragment) { 
				((SubMenuListFragment)fragment).refreshData();
			} else if (fragment instanceof SubMenuFragment){    
				((SubMenuFragment)fragment).refreshData();
			}
		}			
	}
						
	private class LicenceExpired extends BroadcastReceiver { 
		@Override
		public void onReceive(Context context, Intent intent) {	   	
	    	// A stop extra of true adds a toast unless the application marks the license fragment
	    	// as visible. refresh() runs for every matching broadcast, with or without stop.
	    	if (intent.getAction().equals("com.velralor.license_expired")) {	    
            String aExStatus = "";
            boolean aStop = intent.getBooleanExtra("stop", false);
            if (aStop == true){ // Lizenz ist abgelaufen
            	aExStatus = getResources().getString(R.string.txt_srv_l_lizens_expired_titel_txt);
				if (!((orderup)context.getApplicationContext()).menuLizenzFragmentVisible){
					FileLogger.d(TAG, "onReceive(), LicrenceExpired");
	            	ToastCompat.makeText(context, aExStatus, Toast.LENGTH_SHORT).show();		            
				}
            }   
            refresh();
	    	}    	
		 }
	}  	
    private LicenceExpired mLicenceExpiredReceiver;	
    
    @Override
    public void onResume(){
        FileLogger.d(TAG, "onResume()");
        
		mLicenceExpiredReceiver = new LicenceExpired(); 
	    IntentFilter mFilterLE = new IntentFilter("com.velralor.license_expired");
	    // From API 33 the receiver is registered as not exported, so broadcasts from other apps do
	    // not reach it.
	    if (Build.VERSION.SDK_INT >= 33) {
	    	registerReceiver(mLicenceExpiredReceiver, mFilterLE, Context.RECEIVER_NOT_EXPORTED);
	    } else  {
	    	registerReceiver(mLicenceExpiredReceiver, mFilterLE);
	    }
	    
		// Runs before super.onResume(); this is also what restarts the loaders that the fragment
		// destroyed on pause.
		refresh();
		
        super.onResume();
    }    
    
    @Override
    protected void onPause() {   
        FileLogger.d(TAG, "onPause()");
        
        // Pairs with the registration in onResume, so the receiver exists only while the activity
        // is resumed.
        unregisterReceiver(mLicenceExpiredReceiver);
        mLicenceExpiredReceiver = null;
        
        super.onPause();
    }	    
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// onMenuCreate runs before super.onCreate. A null or wrong type throws ClassCastException
		// without super.onCreate having run.
		mFragment = onMenuCreate(savedInstanceState);
		
		boolean aForceActivityCreation = false;
		
		FileLogger.d(TAG, "onCreate()");
		
		if (mFragment != null && ((mFragment instanceof SubMenuFragment) || (mFragment instanceof SubMenuListFragment))){
			super.onCreate(savedInstanceState);
	        setSkipSyncIndicator(true);
	        setResult(RESULT_OK,new Intent());
	    	setContentView(R.layout.menu_activity);
	        
	        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
	        setSupportActionBar(actionBarToolbar);
	        ActionBar mExBar = getSupportActionBar();        
	    	
	        mExBar.setDisplayHomeAsUpEnabled(true);        
	        mExBar.setDisplayShowTitleEnabled(false);
	        mExBar.setCustomView(R.layout.menu_demo_anzeige);
												
	    	// Parameter aus dem startenden Intent lesen
	    	Bundle extras = getIntent().getExtras();
	    	if(extras != null)
	    	{
	    		aForceActivityCreation = extras.getBoolean("force_activity_creation");
	    		mRuntimeCall = extras.getBoolean("at_runtime",false);
	    	}

	    	// Without force_activity_creation, a landscape screen of size class
	    	// SCREENLAYOUT_SIZE_XLARGE closes the activity at once. For example, an xlarge tablet
	    	// in landscape finishes here, while a normal-size phone in landscape continues.
	    	if (!aForceActivityCreation){
		    	Configuration cnf = getResources().getConfiguration();
				int screenSize=cnf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				if (cnf.orientation==Configuration.ORIENTATION_LANDSCAPE && screenSize==Configuration.SCREENLAYOUT_SIZE_XLARGE) 
				{
					finish();
					return;
				}	    
	    	}

	        // The fragment is added only on first creation; after recreation the manager restores
	        // it under the same tag.
	        if (savedInstanceState == null) {
	            FragmentManager mFragmentManager = getSupportFragmentManager();                    
	            if (mFragment != null){
	                // Fragment per Transaction zur Activity hinzufügen
	                FragmentTransaction mTrans = mFragmentManager.beginTransaction();                
	                // The fragment gets the starting intent's extras, including at_runtime, as its
	                // arguments.
	                mFragment.setArguments(getIntent().getExtras());
	                mTrans.add(R.id.menu_fragment, mFragment, mFragment.getClass().getName()); 
	                mTrans.commit();                
	            }  
	        }
	    }
		else {
			throw new ClassCastException("onMenuCreate() muss vom Typ SubMenuFragment oder SubMenuListFragment sein");
		}
	}
	
    @Override 
    public boolean onCreateOptionsMenu(Menu menu){ 
        FileLogger.d(TAG, "onCreateOptionsMenu()");
        MenuInflater mMenuInflater = getMenuInflater(); 
        mMenuInflater.inflate(R.menu.konfigurationsactivitymenue, menu); 
        // Makes the icons of the inflated menu items visible in the overflow menu too.
        if (menu instanceof MenuBuilder){ 
            MenuBuilder m = (MenuBuilder) menu; 
            m.setOptionalIconsVisible(true); 
        } 
        return super.onCreateOptionsMenu(menu); 
    }	
    
    @Override 
    public boolean onOptionsItemSelected(MenuItem item) { 
        FileLogger.d(TAG, "onOptionsItemSelected()");
        if (item.getItemId() == android.R.id.home) { // Activity schließen
        	finish(); 
            return true;
        } else 
            return super.onOptionsItemSelected(item); 
    }   
		
    @Override 
    public void onDialogClick(int aliDlgId, boolean alRepeat, Bundle args) {
    	// The tag lookup is preferred. If it finds no list fragment, the call falls back to the
    	// instance from onMenuCreate.
    	String aTag = mFragment.getClass().getName();
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(aTag);
		
		if (fragment != null && fragment instanceof SubMenuListFragment){ 
			((SubMenuListFragment)fragment).onDlgClick (aliDlgId, alRepeat, args); 
		} else ((SubMenuListFragment)mFragment).onDlgClick (aliDlgId, alRepeat, args);
    }
}
