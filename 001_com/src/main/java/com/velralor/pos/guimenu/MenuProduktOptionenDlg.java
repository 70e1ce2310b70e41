/*
 * Shows a dialog for managing the option groups of one product, with one tab per group in a
 * ViewPager, each tab holding a MenuProduktOptionenDlgListFragment. The user can add, rename and
 * delete groups, copy or clone the options of another product, or remove everything. All data
 * comes from loaders backed by mLokalDB: a group loader keyed by the master options id in
 * mMpoData, a combined options cursor kept in a field and handed to every list fragment, and a
 * product list for the copy/clone picker. Any other loader id is routed to the list fragment whose
 * tag the activity maps to that id. onCreateView must load mMpoData before any button can act, and
 * freeMemory releases loaders and cursors when the view is destroyed.
 */
package com.velralor.pos.guimenu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CMasterProduktOptionen;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.DatenbankzugriffLokalAdmin;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.CursorGruppenAdapter;
import com.velralor.pos.guihelper.MyFragmentActivity;

import me.drakeet.support.toast.ToastCompat;

/**
 * Mit diesem Fragment kann man Artikeloptionen Verwalten
 *
 */
public class MenuProduktOptionenDlg extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    public static final String TAG = "MenuProduktOptionenDlg";

    /**
     * Public keys, so other classes can read the values that getItem puts into each tab fragment's
     * arguments under the same names.
     */
    public static final String PRODUCT_PRICE = "product_price";
    public static final String PRODUKT_OPTIONEN_GRUPPE_POS = "produkt_optionen_gruppe_pos";
    public static final String PRODUKT_OPTIONEN_GRUPPE_ID = "produkt_optionen_gruppe_id";
    public static final String PRODUKT_OPTIONEN_GRUPPE_AUSWAHLTYP = "produkt_optionen_gruppe_auswahltyp";
    public static final String PRODUKT_OPTIONEN_GRUPPE_OPTIONAL = "produkt_optionen_gruppe_optional";
    public static final String PRODUKT_OPTIONEN_GRUPPE_ALL = "produkt_optionen_gruppe_all";

    /**
     * Private keys for the arguments stored by newInstance and for the loader argument bundles
     * built in this class.
     */
    private static final String PRODUKT_ID = "produkt_id";
    private static final String PRODUKT_NAME = "produkt_name";
    private static final String MASTER_PRODUKT_OPTIONEN_ID = "master_produkt_optionen_id";

    /**
     * The negative ids keep these three loaders apart from ids 0 up to the tab count minus 1,
     * which freeMemory destroys per tab position. They also keep them apart from the ids that
     * onLoadFinished passes on to list fragments.
     */
    private static final int LOADER_GRUPPEN_ID = -100;
    private static final int LOADER_PRODUKT_OPTIONEN_ID = -101;
    private static final int LOADER_PRODUCT_ID = -102;

    /**
     * Has no cursor when created; the group loader supplies its rows in onLoadFinished, and the
     * cursor's position indexes both pages and tabs.
     */
    private CursorGruppenAdapter mGruppenAdapter;
    private SimpleCursorAdapter mGruppenAutoCompleteAdapter;
    /**
     * Last cursor from LOADER_PRODUKT_OPTIONEN_ID. No adapter owns it, so this class closes it in
     * onLoaderReset and freeMemory, and passes it to each list fragment with that fragment's own
     * cursor.
     */
    private Cursor mProduktOptionenCursor;
    private long mProductId;
    /**
     * Row id picked in the copy/clone list; 0 means nothing picked yet, and it is reset each time
     * the picker opens.
     */
    private long mCopyProductItemMPOId = 0;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mPager;
    /**
     * Master record of the product. Its mpoId keys the group loader, new groups and copy targets,
     * and a clone replaces it with the source id.
     */
    private CMasterProduktOptionen mMpoData;
    private float mPrice;
    private DatenbankzugriffLokalAdmin mLokalDB;
    private SimpleCursorAdapter mProductAdapter;
    private Button mCopyBu;

    /**
     * Packs id, name and price into the arguments that onCreateView reads back; an id below 1
     * makes the dialog close at once.
     */
    static MenuProduktOptionenDlg newInstance(long produkt_id, String produkt_name, float price) {
        MenuProduktOptionenDlg frag = new MenuProduktOptionenDlg();
        Bundle args = new Bundle();
        args.putLong(PRODUKT_ID, produkt_id);
        args.putString(PRODUKT_NAME, produkt_name);
        args.putFloat(PRODUCT_PRICE, price);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Also reached from the OK button and from remove-all, since both call getDialog().cancel().
     * Passes the master id first to cleanProduktOptionen and then to calcMpoOptional. This is
     * skipped when onCreateView closed the dialog before mMpoData was set.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mMpoData != null ){
            mLokalDB.cleanProduktOptionen(mMpoData.mpoId);
            mLokalDB.calcMpoOptional(mMpoData.mpoId);
        }
        super.onCancel(dialog);
    }

    @Override
    public void onDestroyView() {
        FileLogger.d(TAG, "onDestroyView()");
        // Runs before super.onDestroyView so the adapters and loaders are still in reach when they
        // are released.
        freeMemory();
        super.onDestroyView();
    }

    /**
     * Three separate try blocks let each stage run even if an earlier one fails. If
     * mGruppenAdapter is null because onCreateView returned early, the first loop throws, the
     * error is logged, and the named loaders are still destroyed.
     */
    private synchronized void freeMemory() {
        FragmentActivity context = getActivity();
        try {
            // One loader id per tab position, 0 up to getCount() minus 1; missing loaders are
            // skipped.
            for (int i = 0; i < mGruppenAdapter.getCount(); ++i) {
                Loader<Cursor> l = context.getSupportLoaderManager().getLoader(i);
                if (l != null) {
                    l.stopLoading();
                    context.getSupportLoaderManager().destroyLoader(i);
                }
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        try {
            context.getSupportLoaderManager().destroyLoader(LOADER_GRUPPEN_ID);
            context.getSupportLoaderManager().destroyLoader(LOADER_PRODUKT_OPTIONEN_ID);
            // After the loaders are gone, asks mLokalDB to refresh loaders on CONTENT_URI.
            mLokalDB.refreshLoader(DatenbankzugriffLokalAdmin.CONTENT_URI);
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
        try {
            // Each cursor is closed before its adapter reference is dropped; the null checks let
            // this run after a partial setup.
            if (mGruppenAdapter != null) {
                Cursor c = mGruppenAdapter.getCursor();
                if (c != null) {
                    c.close();
                }
                mGruppenAdapter = null;
            }

            if (mGruppenAutoCompleteAdapter != null) {
                Cursor c = mGruppenAutoCompleteAdapter.getCursor();
                if (c != null) {
                    c.close();
                }
                mGruppenAutoCompleteAdapter = null;
            }

            if (mProductAdapter != null) {
                Cursor c = mProductAdapter.getCursor();
                if (c != null) {
                    c.close();
                }
                mProductAdapter = null;
            }

            if (mProduktOptionenCursor != null) {
                if (mProduktOptionenCursor != null) {
                    mProduktOptionenCursor.close();
                }
                mProduktOptionenCursor = null;
            }
        } catch (Exception e) {
            FileLogger.e(TAG, e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FileLogger.d(TAG, "onCreateView()");
        // Gets the shared instance through the application context, so it does not hold this
        // activity.
        mLokalDB = DatenbankzugriffLokalAdmin.getInstance(getActivity().getApplicationContext());
        mProductId = this.getArguments().getLong(PRODUKT_ID);
        String produk_name = this.getArguments().getString(PRODUKT_NAME);
        mPrice = this.getArguments().getFloat(PRODUCT_PRICE);
        Dialog dlg = getDialog();
        dlg.setCancelable(true);
        // The title shows the product name followed by the price run through PreisRunden.PRunden
        // in parentheses.
        dlg.setTitle(produk_name + " (" + PreisRunden.PRunden(mPrice) + ")");
        // An id below 1 shows a toast, closes the dialog and returns the default view, leaving
        // mMpoData null for onCancel to check.
        if (mProductId < 1) {
            ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_srv_toast_keine_produkt), Toast.LENGTH_SHORT).show();
            dlg.dismiss();
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // A null master record closes the dialog without a toast, in the same way as the invalid
        // id.
        mMpoData = mLokalDB.getCreateMasterProduktOptionen(mProductId);
        if (mMpoData == null) {
            dlg.dismiss();
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        View v = inflater.inflate(R.layout.menu_produkt_optionen_dlg, null);
        mTabs = (PagerSlidingTabStrip) v.findViewById(R.id.po_tabs);
        mPager = (ViewPager) v.findViewById(R.id.po_pager);
        // For each group row, getItem builds a list fragment. Column 0 is the group id, and the
        // ints in columns 2, 3 and 4 become booleans that are true when nonzero. getTitle uses
        // column 1 as the tab text.
        mGruppenAdapter = new CursorGruppenAdapter(getActivity().getApplicationContext(), getChildFragmentManager(), null) {
            @Override
            public Fragment getItem(Context context, Cursor cursor) {
                Bundle args = new Bundle();
                args.putInt(PRODUKT_OPTIONEN_GRUPPE_POS, cursor.getPosition());
                args.putLong(PRODUKT_OPTIONEN_GRUPPE_ID, cursor.getLong(0));
                args.putBoolean(PRODUKT_OPTIONEN_GRUPPE_AUSWAHLTYP, cursor.getInt(2) != 0);
                args.putBoolean(PRODUKT_OPTIONEN_GRUPPE_OPTIONAL, cursor.getInt(3) != 0);
                args.putBoolean(PRODUKT_OPTIONEN_GRUPPE_ALL, cursor.getInt(4) != 0);
                return Fragment.instantiate(getActivity(), MenuProduktOptionenDlgListFragment.class.getName(), args);
            }

            @Override
            public CharSequence getTitle(int pos, Cursor c) {
                return c.getString(1);
            }
        };

        // The tab strip is bound only after the pager has its adapter, because it takes its pages
        // from the pager.
        mPager.setAdapter(mGruppenAdapter);
        mTabs.setViewPager(mPager);

        //Adapter mit DB Inhalt
        mGruppenAutoCompleteAdapter = new SimpleCursorAdapter(
                getActivity(), //aktuelles Fenster
                android.R.layout.simple_dropdown_item_1line,
                null,
                new String[]{"pog_name"},
                new int[]{android.R.id.text1},
                0);
        //Bei Tastendruck wird der Adapter Inhalt geFiltert
        mGruppenAutoCompleteAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {    //constraint kommt vom EditText
                // The CursorAdapter filter calls this off the main thread with the typed text, and
                // the returned cursor replaces the adapter's current one.
                return mLokalDB.getAllProduktOptionenGruppen(constraint);
            }
        });
        //Inhalt des Adapters wird zum EditText String gespeichert
        mGruppenAutoCompleteAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor c) {
                // Column 1 is the text placed into the field when a suggestion is chosen, the same
                // column shown as the group name in the tabs.
                return c.getString(1);    //der String wird in den EditText geschrieben
            }
        });

        // Single-choice rows showing p_name for the copy/clone picker, filled by
        // LOADER_PRODUCT_ID.
        mProductAdapter = new SimpleCursorAdapter(getActivity(),
                android.R.layout.simple_list_item_single_choice, null, new String[]{"p_name",}, new int[]{android.R.id.text1,}, 0);

        ImageButton rm_b = (ImageButton) v.findViewById(R.id.po_remove_bt);
        ImageButton add_b = (ImageButton) v.findViewById(R.id.po_add_bt);
        Button ok_b = (Button) v.findViewById(R.id.po_ok_bt);
        ok_b.setOnClickListener(this);
        mCopyBu = (Button) v.findViewById(R.id.po_copy_bt);
        Button clone_b = (Button) v.findViewById(R.id.po_clone_bt);
        Button rm_a_b = (Button) v.findViewById(R.id.po_removeall_bt);

        Bundle args = new Bundle();
        // Carries the master id to the group loader, which reads it when it loads.
        args.putLong(MASTER_PRODUKT_OPTIONEN_ID, mMpoData.mpoId);

        rm_b.setOnClickListener(this);
        add_b.setOnClickListener(this);
        rm_a_b.setOnClickListener(this);
        clone_b.setOnClickListener(this);
        mCopyBu.setOnClickListener(this);

        //überlanges Click
        mTabs.setOnPageLongClickListener(new PagerSlidingTabStrip.OnPageLongClickListener() {
            @Override
            public void onPageLongClick(final View v, int position) {
                Cursor c = mGruppenAdapter.getCursor();
                if (c.moveToPosition(position)) {
                    final String grpName = c.getString(1);
                    final long id = c.getLong(0);
                    AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                    b.setTitle(R.string.txt_srv_pol_dlg_rename_titel);

                    LayoutInflater adbInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = adbInflater.inflate(R.layout.alert_dlg_edittext, null);

                    final AutoCompleteTextView tv = (AutoCompleteTextView) view.findViewById(R.id.alert_et);
                    tv.setAdapter(mGruppenAutoCompleteAdapter);
                    tv.addTextChangedListener(mTextWatcher);
                    tv.setText(grpName);
                    tv.selectAll();
                    b.setView(view);
                    b.setPositiveButton(R.string.txt_srv_pol_dlg_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String tmp = tv.getText().toString();
                            if (tmp.length() > 0) {
                                mLokalDB.renameProduktGruppe(id, tmp);
                            }
                        }
                    });
                    b.setNegativeButton(R.string.txt_srv_pol_dlg_abbrechen, null);
                    AlertDialog ad = b.create();
                    ad.show();
                }
            }
        });
        // The group loader gets the master id; the combined options loader needs no arguments.
        restartLoader(LOADER_GRUPPEN_ID, args);
        restartLoader(LOADER_PRODUKT_OPTIONEN_ID, null);
        return v;
    }

    /**
     * An existing loader that is not reset is restarted so that new arguments take effect, because
     * initLoader reuses an existing loader and keeps its old arguments. After a clone, for
     * example, the group loader already exists, so restarting it makes it load with the new master
     * id.
     */
    private void restartLoader(int loaderId, Bundle args) {
        Loader<Cursor> l = getActivity().getSupportLoaderManager().getLoader(loaderId);
        if (l != null && !l.isReset()) {
            FileLogger.d(TAG, "restart Loader, loaderId: " + loaderId);
            getActivity().getSupportLoaderManager().restartLoader(loaderId, args, this);
        } else {
            FileLogger.d(TAG, "init Loader, loaderId: " + loaderId);
            getActivity().getSupportLoaderManager().initLoader(loaderId, args, this);
        }
    }

    /**
     * Only in portrait: large screens get 85% and extra-large screens 65% of the screen height.
     * For example, 1920 px on a large screen gives (int)(1920 * 0.85) = 1632. Small, normal and
     * landscape leave height at 0, so the window is left unchanged.
     */
    private void adjustDlg(Dialog dlg) {
        Configuration config = getResources().getConfiguration();
        final DisplayMetrics metrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = 0;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    height = (int) (metrics.heightPixels * 0.85);
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    height = (int) (metrics.heightPixels * 0.65);
                    break;
            }
        }
        if (height != 0) {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dlg.getWindow().getAttributes());
            lp.height = height;
            dlg.getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onStart() {
        FileLogger.d(TAG, "onStart()");
        super.onStart();
        // Comes after super.onStart(), where DialogFragment shows the dialog, so the window exists
        // when its size is set.
        Dialog dlg = getDialog();
        adjustDlg(dlg);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, final Bundle args) {
        FileLogger.d(TAG, "onCreateLoader: " + id);
        if (id == LOADER_GRUPPEN_ID) {
            // Unlike the product and combined loaders, which pass null, this loader is given the
            // group content URI.
            SimpleCursorLoader loader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI_PRODUK_OPTIONEN_GRUPPE) {
                @Override
                public Cursor loadCursor() {
                    long mp_id = args.getLong(MASTER_PRODUKT_OPTIONEN_ID);
                    return mLokalDB.getProduktOptionenGruppen(mp_id);
                }
            };
            return loader;
        }
        if (id == LOADER_PRODUCT_ID) {
            return new SimpleCursorLoader(getActivity(), null) {
                @Override
                public Cursor loadCursor() {
                    long mp_id = args.getLong(MASTER_PRODUKT_OPTIONEN_ID);
                    return mLokalDB.getProduktMitOptionen(mp_id);
                }
            };
        }
        if (id == LOADER_PRODUKT_OPTIONEN_ID) {
            SimpleCursorLoader loader = new SimpleCursorLoader(getActivity(), null) {
                @Override
                public Cursor loadCursor() {
                    return mLokalDB.getProdukteOptionenCombined();
                }
            };
            return loader;
        }
        SimpleCursorLoader loader = new SimpleCursorLoader(getActivity(), DatenbankzugriffLokalAdmin.CONTENT_URI_PRODUKT_OPTIONEN) {
            @Override
            public Cursor loadCursor() {
                long optionen_gruppen_id = args.getLong(PRODUKT_OPTIONEN_GRUPPE_ID);
                return mLokalDB.getProduktOptionen(optionen_gruppen_id);
            }
        };
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int loaderId = loader.getId();
        FileLogger.d(TAG, "onLoadFinished: " + loaderId);
        if (loaderId == LOADER_GRUPPEN_ID) {
            int count0 = 0;
            Cursor c0 = mGruppenAdapter.getCursor();
            if (c0 != null)
                count0 = c0.getCount();
            int count1 = cursor.getCount();
            mGruppenAdapter.swapCursor(cursor);
            mTabs.notifyDataSetChanged();
            FileLogger.d(TAG, "onLoadFinished: " + loaderId + " countBefore: " + count0 + " countAfter " + count1);
            if (count0 < count1)
                mPager.setCurrentItem(count1);
            else if (count0 > count1)
                mPager.setCurrentItem(0);
            mGruppenAdapter.notifyDataSetChanged();
        } else if (loaderId == LOADER_PRODUCT_ID) {
            mProductAdapter.swapCursor(cursor);
        } else if (loaderId == LOADER_PRODUKT_OPTIONEN_ID) {
            // Only stored here; it reaches the list fragments when their own loaders finish, so a
            // fragment loaded before this cursor arrives receives null.
            mProduktOptionenCursor = cursor;
        } else {
            //aktuelle Seite finden
            String page = ((MyFragmentActivity) getActivity()).getTabFragment(loaderId);
            // zum Findem der Fragmente vom Adapter lesen wir den Namen des Fragments aus so genannten TAG aus
            MenuProduktOptionenDlgListFragment f = (MenuProduktOptionenDlgListFragment) getChildFragmentManager().findFragmentByTag(page);
            if (f != null) {
                f.swapCursor(cursor);
                f.swapProduktOptionenCursor(mProduktOptionenCursor);
            }
        }
    }

    /**
     * Mirrors onLoadFinished, clearing each consumer's cursor. The combined cursor is closed here
     * because no adapter owns it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        try {
            int loaderId = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + loaderId);
            if (loaderId == LOADER_GRUPPEN_ID) {
                mGruppenAdapter.swapCursor(null);
            } else if (loaderId == LOADER_PRODUCT_ID) {
                mProductAdapter.swapCursor(null);
            } else if (loaderId == LOADER_PRODUKT_OPTIONEN_ID) {
                if (mProduktOptionenCursor != null) {
                    mProduktOptionenCursor.close();
                    mProduktOptionenCursor = null;
                }
            } else {
                //aktuelle Seite finden
                String page = ((MyFragmentActivity) getActivity()).getTabFragment(loaderId);
                // zum Findem der Fragmente vom Adapter lesen wir den Namen des Fragments aus so genannten TAG aus
                MenuProduktOptionenDlgListFragment f = (MenuProduktOptionenDlgListFragment) getChildFragmentManager().findFragmentByTag(page);
                if (f != null) {
                    f.swapCursor(null);
                    f.swapProduktOptionenCursor(null);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Creates a group under the current master id from the typed name. An empty name does
            // nothing, and a result of -1 shows the conflict toast.
            case R.id.po_add_bt:
                AlertDialog.Builder b = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                b.setTitle(R.string.txt_srv_pol_dlg_add_titel);
                LayoutInflater adbInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = adbInflater.inflate(R.layout.alert_dlg_edittext, null);
                final AutoCompleteTextView tv = (AutoCompleteTextView) view.findViewById(R.id.alert_et);
                tv.setAdapter(mGruppenAutoCompleteAdapter);
                tv.addTextChangedListener(mTextWatcher);
                b.setView(view);
                b.setPositiveButton(R.string.txt_srv_pol_dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String tmp = tv.getText().toString();
                        if (tmp.length() > 0) {
                            long r = mLokalDB.newProduktGruppe(mMpoData.mpoId, tmp);
                            if (r == -1) {
                                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_srv_pol_dlg_add_conflict), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
                b.setNegativeButton(R.string.txt_srv_pol_dlg_abbrechen, null);
                AlertDialog ad = b.create();
                ad.show();
                break;
            // Deletes the group of the current pager page after a confirmation that names it; the
            // cursor position equals the page index.
            case R.id.po_remove_bt:
                //hier holt man sich die aktuelle Page
                mTabs.performClick();

                int pos = mPager.getCurrentItem();
                Cursor c = mGruppenAdapter.getCursor();
                if (c.moveToPosition(pos)) {
                    final long id = c.getLong(0);
                    final String title = c.getString(1);
                    AlertDialog.Builder b_alert = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                    b_alert.setTitle(R.string.txt_srv_pol_dlg_remove_titel);
                    b_alert.setMessage(title + ": " + getResources().getText(R.string.txt_srv_pol_dlg_remove_msg));
                    b_alert.setPositiveButton(R.string.txt_srv_pol_dlg_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mLokalDB.delProduktGruppe(id);
                        }
                    });

                    b_alert.setNegativeButton(R.string.txt_srv_pol_dlg_abbrechen, null);
                    AlertDialog ad_alert = b_alert.create();
                    ad_alert.show();
                }
                break;
            case R.id.po_ok_bt:
                // Cancel rather than dismiss, so that onCancel runs for OK as well.
                getDialog().cancel();
                break;
            // Copy and clone share one picker. It opens with an empty list, and the
            // LOADER_PRODUCT_ID restart at the end of this case fills it for the current master
            // id.
            case R.id.po_copy_bt:
            case R.id.po_clone_bt:
                final int vId = v.getId();
                mCopyProductItemMPOId = 0;
                //diesef Alertdialog braucht eine Liste um Auswählen zu können
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                builder.setTitle(R.string.txt_srv_po_dlg_title_copy);
                DialogInterface.OnClickListener onCopy = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no row picked, the id is still 0 and nothing happens; the
                        // AlertDialog button still closes the picker.
                        if (mCopyProductItemMPOId != 0) {
                            // Copy runs copyTask in the background from the picked master id into
                            // the current one. Destroying the product loader makes the next picker
                            // build a fresh one.
                            if (vId == R.id.po_copy_bt) {
                                Long idFrom = mCopyProductItemMPOId;
                                Long idTo = mMpoData.mpoId;
                                copyTask task = new copyTask();
                                task.execute(new TaskIds(idFrom, idTo));
                                getActivity().getSupportLoaderManager().destroyLoader(LOADER_PRODUCT_ID);
                                dialog.dismiss();
                            } else if (vId == R.id.po_clone_bt) {
                                // Clone clears the current options, clones into this product from
                                // the picked id, and then uses the picked id as its own master id.
                                // It restarts the group loader with that id so the tabs show the
                                // cloned groups.
                                if (mMpoData != null && mMpoData.mpoId > 0 && mCopyProductItemMPOId > 0) {
                                    mLokalDB.cleanProduktOptionen(mMpoData.mpoId);
                                    mLokalDB.cloneProduktOptionen(mProductId, mCopyProductItemMPOId);
                                    mMpoData.mpoId = mCopyProductItemMPOId;
                                    Bundle args = new Bundle();
                                    args.putLong(MASTER_PRODUKT_OPTIONEN_ID, mMpoData.mpoId);
                                    restartLoader(LOADER_GRUPPEN_ID, args);
                                    ToastCompat.makeText(getActivity(), R.string.txt_srv_po_dlg_title_clone_ok, Toast.LENGTH_SHORT).show();
                                    getActivity().getSupportLoaderManager().destroyLoader(LOADER_PRODUCT_ID);
                                    dialog.dismiss();
                                } else {
                                    ToastCompat.makeText(getActivity(), R.string.txt_srv_po_dlg_title_copy_clone_error, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                        }
                    }
                };
                builder.setSingleChoiceItems(mProductAdapter, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
                builder.setPositiveButton(R.string.txt_srv_po_dlg_ok, onCopy);
                builder.setNegativeButton(R.string.txt_srv_po_dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dlg = builder.create();
                dlg.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                        // The item's row id, not its position, is the master id used as the copy
                        // or clone source.
                        mCopyProductItemMPOId = arg3;
                    }
                });
                dlg.show();
                Bundle args = new Bundle();
                args.putLong(MASTER_PRODUKT_OPTIONEN_ID, mMpoData.mpoId);
                restartLoader(LOADER_PRODUCT_ID, args);
                break;
            // After confirmation, removes all options of the current master id and cancels this
            // dialog, so onCancel then also runs for that id.
            case R.id.po_removeall_bt:
                AlertDialog.Builder suche = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                suche.setTitle(R.string.txt_srv_po_dlg_del);
                suche.setMessage(R.string.txt_srv_po_dlg_del_all);
                suche.setPositiveButton(R.string.txt_srv_po_dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mLokalDB.cleanAllProduktOptionen(mMpoData.mpoId);
                        getDialog().cancel();
                    }
                });
                suche.setNegativeButton(R.string.txt_srv_po_dlg_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                });
                AlertDialog adialog = suche.create();
                adialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the add and rename fields: each text change refilters the autocomplete adapter
     * with the full current text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String tmp = s.toString();
            FileLogger.d(TAG, "onTextChanged(), text: " + tmp + " " + start + " " + before + " " + count);
            mGruppenAutoCompleteAdapter.getFilter().filter(tmp);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The copy button is disabled while the copy runs and enabled again afterwards. The result
     * toast is skipped if the fragment has lost its activity in the meantime.
     */
    private class copyTask extends AdvancedAsyncTask<TaskIds, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            if (mCopyBu != null) {
                mCopyBu.setEnabled(false);
            }
        }

        @Override
        protected Boolean doInBackground(TaskIds idsParam) {
            return mLokalDB.copyProduktOptionen(idsParam.id1, idsParam.id2);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (mCopyBu != null) {
                mCopyBu.setEnabled(true);
            }
            if (getActivity() == null) {
                return;
            }
            if (success) {
                ToastCompat.makeText(getActivity(), R.string.txt_srv_po_dlg_title_copy_ok, Toast.LENGTH_SHORT).show();
            } else {
                ToastCompat.makeText(getActivity(), R.string.txt_srv_po_dlg_title_copy_clone_error, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
        }
    }

    /**
     * As used by copyTask, id1 is the source master id and id2 the target one.
     */
    static class TaskIds {
        Long id1;
        Long id2;

        public TaskIds(Long id1, Long id2) {
            this.id1 = id1;
            this.id2 = id2;
        }
    }
}
