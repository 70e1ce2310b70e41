/*
 * Shows one product option group as a checkable list inside the Bestellung activity, which the
 * fragment registers itself with under its tab position. The arguments set the group id and the
 * modes that pick the row layout and the adapter behaviour. Loading is started here with the tab
 * position as loader id, but the callbacks belong to the parent ProductOptionsDialog. The
 * adapter's checked map is serialised into the saved state and restored when the view is rebuilt.
 */
package app.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.velralor.pos.R;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.guihelper.OptionsGruppeVariantAdapterEingabe;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedHashMap;

import app.log.AppLog;

public class OptionsGroupFragment extends Fragment {

    /**
     * Passed to the adapter with the column arrays; optionColumns and optionViewIds pair by index,
     * so po_preis is shown in the po_additional view.
     */
    public static final Boolean[] optionCheckDefaults = new Boolean[] { false, null };
    public static final String[] optionColumns = new String[] { "po_name", "po_preis" };
    public static final int[] optionViewIds = new int[] { R.id.po_name, R.id.po_additional };

    public OptionsGruppeVariantAdapterEingabe optionsAdapter;
    public Context appContext;
    public boolean isSelectionMode;
    public boolean isAdditional;
    public boolean isAllMode;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

	// The fragment must be created with these arguments, because every value is read without a
	// null check.
	int pos = getArguments().getInt("produkt_optionen_gruppe_pos");
	long id = getArguments().getLong("produkt_optionen_gruppe_id");
	isSelectionMode = getArguments().getBoolean("produkt_auswahl_mode");
	isAdditional = getArguments().getBoolean("produkt_optional");
	isAllMode = getArguments().getBoolean("produkt_all");

	appContext = getActivity().getApplicationContext();

	// The host activity must be a Bestellung; it records this fragment's tag under its position.
	String myTag = this.getTag();
	((Bestellung) getActivity()).setTabFragment(pos, myTag);

	AppLog.log("ProduktOptionenListFragment", "onCreateView(), TAG: " + myTag + " pos: " + pos + " id: " + id);

	View v = inflater.inflate(R.layout.produkt_optionen_gruppe, null);

	ListView listView = (ListView) v.findViewById(R.id.po_items_list);
	int layoutResId;
	// The entry layout is used only when neither selection mode nor all mode is set; every other
	// combination uses the variant layout.
	if (!isSelectionMode && !isAllMode) {
	    layoutResId = R.layout.produkt_optionen_eingabe_item;
	} else {
	    layoutResId = R.layout.produkt_optionen_gruppe_variante_item;
	}

	// ListView Adapter
	optionsAdapter = new OptionsGruppeVariantAdapterEingabe(getActivity(), layoutResId, optionColumns, optionViewIds, optionCheckDefaults, isSelectionMode, isAdditional, isAllMode,
		new OptionsVariantListener(this), 3);

	listView.setAdapter(optionsAdapter);

	// Restore checkbox state
	if (savedInstanceState != null && savedInstanceState.containsKey("CHECKBOX_STATUS")) {
	    // Wiederherstellen der gespeicherten Liste
	    try {
		// Replaces the adapter's checked map with the deserialised one; any failure keeps the
		// adapter's own map.
		ByteArrayInputStream byteIn = new ByteArrayInputStream(savedInstanceState.getByteArray("CHECKBOX_STATUS"));
		ObjectInputStream in = new ObjectInputStream(byteIn);
		Object o = in.readObject();
		@SuppressWarnings("unchecked")
		LinkedHashMap<Integer, Long> map = (LinkedHashMap<Integer, Long>) o;
		optionsAdapter.mChecked = map;
	    } catch (Exception ex) {
	    }
	}

	FragmentActivity parentActivity = getActivity();
	LoaderManager lm = parentActivity.getSupportLoaderManager();
	// The loader id is the group position, so each tab has its own loader. restartLoader applies
	// the new group id to a live loader.
	Loader loader = lm.getLoader(pos);

	Bundle mCursorArgs = new Bundle();
	mCursorArgs.putLong("produkt_optionen_gruppe_id", id);

	// Start loading the data asynchronously. Depending on whether the
	// query was previously performed, we'll either want to initialize
	// a new loader or restart the existing one.
	if (loader != null && !loader.isReset()) {
	    AppLog.log("ProduktOptionenListFragment", "restart Loader, Pos: " + pos);
	    // The parent fragment must be a ProductOptionsDialog, because it supplies the loader
	    // callbacks.
	    lm.restartLoader(pos, mCursorArgs, ((ProductOptionsDialog) getParentFragment()));
	} else {
	    AppLog.log("ProduktOptionenListFragment", "init Loader, Pos: " + pos);
	    lm.initLoader(pos, mCursorArgs, ((ProductOptionsDialog) getParentFragment()));
	}

	return v;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
	// Speichern der Liste bei einem Neuaufbau des Aufrufers
	ByteArrayOutputStream byteOut = null;
	ObjectOutputStream out;
	// Writes the checked map with Java serialisation into a byte array under CHECKBOX_STATUS,
	// which onCreateView reads back.
	try {
	    byteOut = new ByteArrayOutputStream();
	    out = new ObjectOutputStream(byteOut);
	    out.writeObject(optionsAdapter.mChecked);
	    out.flush();
	    out.close();
	    outState.putByteArray("CHECKBOX_STATUS", byteOut.toByteArray());
	} catch (Exception ex) {
	    outState = null;
	}
	super.onSaveInstanceState(outState);
    }

}
