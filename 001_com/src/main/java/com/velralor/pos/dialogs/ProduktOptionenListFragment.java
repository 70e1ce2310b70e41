/*
 * Shows the variants of one product option group as a list tab inside a parent
 * ProduktOptionenDialog. onCreateView reads the group's position and id from the arguments and
 * registers the tab with the Bestellung activity. It then builds the adapter, restores the checked
 * entries saved by onSaveInstanceState and starts the loader, whose callbacks are the parent
 * dialog. The parent reads the selection through getCheckedIds and getOptional.
 */
package com.velralor.pos.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.guihelper.OptionsGruppeVariantAdapterEingabe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.LinkedHashMap;

import me.drakeet.support.toast.ToastCompat;

public class ProduktOptionenListFragment  extends Fragment
{
	public static final String TAG = "ProduktOptionenListFragment";
	
    public static final int LOADER_POSITION_OFFSET = 1073741823;
    
    private OptionsGruppeVariantAdapterEingabe mAdapter;
	private boolean mAuswahlMode;
	private boolean mOptional;
	private boolean mAll;

    private Context mCtx;
 
    /**
     * Column names read from each cursor row; entry i is bound to the view id at index i of mTo,
     * so both arrays must stay the same length and order.
     */
    private static final String[] mFrom = new String[] {
    	"po_name", 
    	"po_preis"};
    
    private static final int[] mTo = new int[] { R.id.pod_dlg_item_name, R.id.pod_dlg_item_preis };
    /**
     * One entry per column of mFrom, passed to the adapter unchanged.
     */
    private static final Boolean[] mCurrency = new Boolean[] { false, null };
    
    /**
     * The adapter's checked map is stored with Java serialization under the same key that
     * onCreateView reads back after recreation.
     */
    public void onSaveInstanceState(Bundle outState)
    {
    	try
        {
        	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        	ObjectOutput out = new ObjectOutputStream(baos);
        	out.writeObject(mAdapter.mChecked);
        	out.flush();
        	out.close();
        	// Nothing is stored under this key if serialization throws.
        	outState.putByteArray("CHECKBOX_STATUS", baos.toByteArray());   
        }
        catch (Exception e) { outState = null; }
		super.onSaveInstanceState(outState);
    }
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
    	Bundle args = getArguments();
    	// The group's position doubles as the loader id in restartLoader, so each tab needs a
    	// distinct position.
    	int pos = args.getInt("produkt_optionen_gruppe_pos");
    	long id = args.getLong("produkt_optionen_gruppe_id");
    	mAuswahlMode = args.getBoolean("produkt_auswahl_mode");
    	mOptional = args.getBoolean("produkt_optional");
    	mAll = args.getBoolean("produkt_all");
    	
    	mCtx = getActivity().getApplicationContext();
    	
    	String tag = getTag();
    	((Bestellung)getActivity()).setTabFragment(pos, tag);
    	FileLogger.d(ProduktOptionenListFragment.TAG, "onCreateView(), TAG: " + tag + " pos: " + pos + " id: " + id);
    	
    	View v =  inflater.inflate(R.layout.produkt_optionen_dlg_list, null);
    	ListView listView = (ListView)v.findViewById(R.id.podl_list);

    	// Multi-select rows are used when either selection mode or "all" is set; only when both
    	// are false does the list use single-select rows.
    	int resourceID =  (mAuswahlMode || mAll) ? R.layout.produkt_optionen_dlg_list_item_multi : R.layout.produkt_optionen_dlg_list_item_single; 
    	
    	mAdapter = new OptionsGruppeVariantAdapterEingabe(
    			getActivity(), resourceID, mFrom, mTo, mCurrency, mAuswahlMode, mOptional, mAll, new OptionsGruppeVariantAdapterEingabe.OnOptionsVariantSelectListener() {
					@Override
					public void onOptionsVariantSelected(long id, int Verfuegbarkeit_Ampel) {
						// The toast and the list click only happen while this fragment sits inside
						// a parent dialog; with no parent the selection callback does nothing.
						ProduktOptionenDialog pod = (ProduktOptionenDialog) getParentFragment();
						if (pod != null)
						{
							// Zeige Toasts
							if (Verfuegbarkeit_Ampel <= 0) {
								CharSequence text = getResources().getText(R.string.txt_Verfuegbarkeit);
								ToastCompat.makeText(mCtx, text, Toast.LENGTH_SHORT).show();
							} else {
								pod.onListClick();
							}
						}
					}
				},
   		3);

    	listView.setAdapter(mAdapter);

	    // Restoration runs after the adapter is built, replacing its checked map; if reading
	    // fails, the exception is swallowed and the adapter keeps the map it started with.
	    if(savedInstanceState != null)
	    {
	    	if(savedInstanceState.containsKey("CHECKBOX_STATUS")) 
	    	{    
	        	try
	        	{
	        		ByteArrayInputStream bais = new ByteArrayInputStream(savedInstanceState.getByteArray("CHECKBOX_STATUS"));
	        		ObjectInputStream ois = new ObjectInputStream(bais);
	                Object o = ois.readObject();
	        		mAdapter.mChecked = (LinkedHashMap) o;
	        	}
	        	catch (Exception e) { ; }
	        }
	    }

	    restartLoader(pos, id);

	    return v;
	}
    
    /**
     * A live, non-reset loader with this id is restarted so it queries again with the new
     * arguments; otherwise initLoader creates one or reattaches to an existing reset one.
     */
    private void restartLoader(int loader_ID, Long ogID) 
	{
		FragmentActivity a = getActivity();
		LoaderManager lm = a.getSupportLoaderManager();

        final Loader<Object> loader = (Loader<Object>) lm.getLoader(loader_ID);
        
        Bundle b = null;
        // The caller passes an auto-boxed long, so the group id always goes into the bundle here.
        if(ogID != null)
        {
        	b = new Bundle();
            b.putLong("produkt_optionen_gruppe_id", ogID);
        }

        if (loader != null && !loader.isReset()) 
        {
    		FileLogger.d(ProduktOptionenListFragment.TAG, "restart Loader, Pos: " + loader_ID);
    		lm.restartLoader(loader_ID, b, (ProduktOptionenDialog)getParentFragment()); 
        } 
        else 
        {
    		FileLogger.d(ProduktOptionenListFragment.TAG, "init Loader, Pos: " + loader_ID);
    		lm.initLoader(loader_ID, b, (ProduktOptionenDialog)getParentFragment()); 
        }

    }
    
	/**
	 * Hands a new cursor to the adapter; mAdapter is created in onCreateView, so this must not be
	 * called before the view exists.
	 */
	public void swapCursor(Cursor c) 
	{ 
		FileLogger.d(ProduktOptionenListFragment.TAG, "swapCursor()" );
		mAdapter.swapCursor(c); 
	}
	
	
	/**
	 * Returns null before the view is created; otherwise a view of the checked map's values, which
	 * tracks later changes to that map.
	 */
	public Collection<Long> getCheckedIds() 
	{ 
		if(mAdapter == null || mAdapter.mChecked == null)
			return null;
		
		return mAdapter.mChecked.values(); 
	}
	public boolean getOptional() { return mOptional; }

}
