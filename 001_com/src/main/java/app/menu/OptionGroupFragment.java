/*
 * Builds one tab of the product option group dialog: a drag-sortable list of the options of one
 * group plus three checkboxes for the group's settings. Every setting comes from the fragment
 * arguments. The public fields keep these settings together with the database, adapter and list,
 * so listeners and background tasks given this fragment can reach them. Rows arrive through a
 * loader whose id is the tab position and whose callbacks are the parent dialog fragment, so each
 * tab has its own loader.
 */
package app.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.loader.content.Loader;

import com.mobeta.android.dslv.DragSortListView;
import com.velralor.pos.R;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.OptionsGruppeAdapter;

import app.ui.handlers.ClickDispatcher;
import app.log.AppLog;

public class OptionGroupFragment extends Fragment
{
    /**
     * Tab index from the arguments; it also serves as this tab's loader id and is reported to the
     * activity along with the tag.
     */
    public int tabPos;
    /**
     * Id of the option group whose options are listed; it is handed to the loader in its
     * arguments.
     */
    public long groupId;

    public DatenbankzugriffLokalAdmin database;

    public boolean selectionType;
    public boolean optional;
    public boolean allowAll;
    /**
     * OptionTask reads this adapter to store a new order and toggles its mBinding flag around a
     * reorder.
     */
    public OptionsGruppeAdapter adapter;
    public DragSortListView listView;

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // This is the database OptionTask uses to add options and to save their order for this
        // fragment.
        database = DatenbankzugriffLokalAdmin.getInstance(this.getActivity().getApplicationContext());

        tabPos = getArguments().getInt( "produkt_optionen_gruppe_pos");
        groupId = getArguments().getLong("produkt_optionen_gruppe_id");
        selectionType = getArguments().getBoolean("produkt_optionen_gruppe_auswahltyp");
        optional = getArguments().getBoolean("produkt_optionen_gruppe_optional");
        allowAll = getArguments().getBoolean("produkt_optionen_gruppe_all");
        String tag = this.getTag();

        ((MyFragmentActivity)getActivity()).setTabFragment(tabPos, tag);
        AppLog.log("MenuProduktOptionenDlgListFragment", "onCreateView(), TAG: "+tag+" mPos: "+tabPos+" mId: "+groupId);

        View v = inflater.inflate(R.layout.menu_produkt_optionen_dlg_list, null);
        CheckBox cbSelectionType = (CheckBox)v.findViewById(R.id.chkProduktOptionsTyp);
        CheckBox cbOptional = (CheckBox)v.findViewById(R.id.chkProduktOptionsOpt);
        CheckBox cbAll = (CheckBox)v.findViewById(R.id.chkProduktOptionsAufschlag);

        listView = (DragSortListView) v.findViewById(R.id.menu_list_options_dialog_list);

        View footerView =  inflater.inflate(R.layout.menu_produkt_optionen_dlg_list_footer, null);
        cbSelectionType.setChecked(selectionType);
        cbOptional.setChecked(optional);
        cbAll.setChecked(allowAll);
        // Each listener gets an index naming the checkbox it serves: 0 for selection type, 1 for
        // optional and 2 for all.
        cbSelectionType.setOnCheckedChangeListener(new ProduktOptionenCheckListener(this, 0));
        cbOptional.setOnCheckedChangeListener(new ProduktOptionenCheckListener(this, 1));
        cbAll.setOnCheckedChangeListener(new ProduktOptionenCheckListener(this, 2));
        listView.setDragEnabled(true);
        // The footer becomes the last list row, after every option; its clicks go to dispatcher
        // code 21.
        footerView.setOnClickListener(new ClickDispatcher(this, 21));
        listView.addFooterView(footerView);

        adapter = new OptionsGruppeAdapter(getActivity(), true);
        // callback for deletion of an option
        adapter.setOnItemDelete(new ProduktOptionDeleteListener(this));

        adapter.setOnItemUpdate(new ProduktOptionUpdateListener(this));

        listView.setAdapter(adapter);
        listView.setDropListener(new ProduktOptionDropListener(this));

        Bundle args = new Bundle();
        Loader loader = null;

        loader = getActivity().getSupportLoaderManager().getLoader(tabPos);
        args.putLong("produkt_optionen_gruppe_id", groupId);
        // An existing loader that has not been reset is restarted, so the current group id in args
        // takes effect, because initLoader would reuse that loader and ignore new arguments. The
        // parent fragment must be a MenuProduktOptionenDialog, or the cast throws.
        if( (loader != null) && (!loader.isReset()))
        {
            AppLog.log("MenuProduktOptionenDlgListFragment", "restart Loader, Pos: "+tabPos);
            getActivity().getSupportLoaderManager().restartLoader(tabPos, args, (MenuProduktOptionenDialog)getParentFragment());
        }
        else {
            AppLog.log("MenuProduktOptionenDlgListFragment", "init Loader, Pos: "+tabPos);
            getActivity().getSupportLoaderManager().initLoader(tabPos, args, (MenuProduktOptionenDialog)getParentFragment());
        }

        return(v);
    }
}
