/*
 * Shows a dialog where the user picks product options, which are grouped into pager tabs. It can
 * also take a free price, validated against min/max bounds and optionally scaled by a factor, and
 * a comment. The selection goes to Datenbankzugriff, either as a new product entry or as options
 * for an existing basket item. A factory puts the settings into the fragment arguments, and
 * onCreateView reads them back, builds the views and starts two loaders. The groups cursor feeds
 * an adapter that creates one ProduktOptionenListFragment per group, and the product-info cursor
 * sets the title. On confirm, checkAndClose collects the checked ids from those child fragments
 * and writes them. onStart and onStop size the window, lock the orientation and toggle the host's
 * dialog-running flag.
 */
package com.velralor.pos.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.andreabaccega.widget.FormEditText;
import com.example.fontlib.CustomFont;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.guihelper.CursorGruppenAdapterEingabe;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guimenu.MyDialogFragment;
import com.velralor.pos.validator.MinMaxPriceValidator;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.Collection;

import me.drakeet.support.toast.ToastCompat;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Acts as the loader callback for its own group and product-info cursors, and as the click
 * listener for its two buttons.
 */
public class ProduktOptionenDialog extends MyDialogFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
    /**
     * Argument keys written by the newInstance factories and read back in onCreateView.
     */
    private static final String PRODUKT_NAME = "produkt_name";
    private static final String PRODUKT_ID = "produkt_id";
    private static final String MASTER_PRODUKT_OPTIONEN_ID = "master_produkt_optionen_id";
    private static final String WITH_COMMENT = "with_comment";
    private static final String FREIER_PREIS = "freier_preis";
    private static final String BARCODE_PREIS = "barcode_preis";
    private static final String COMMENT_STR = "comment_str";
    private static final String FREIER_PREIS_MIN = "freier_preis_min";
    private static final String FREIER_PREIS_MAX = "freier_preis_max";
    private static final String GANG_ID = "gang_id";
    private static final String TAX_SELECTION = "tax_selection";
    private static final String SCALE_FACTOR = "scale_factor";
    private static final String BASKETCASE_ITEM_ID = "basketcase_item_id";
    public static final String TAG = "ProduktOptionenDialog";
    /**
     * Both ids are negative; any other loader id reaching the callbacks is handled as a tab key.
     */
    private static final int LOADER_GRUPPEN_ID = -100;
    private static final int LOADER_PRODUCT_INFO_ID = -101;
    private CursorGruppenAdapterEingabe mGruppenAdapter;
    private ViewPager mPager;
    private long mProduktId;
    private long mGangId;
    /**
     * Greater than 0 only when the basket-item factory was used; it then routes the result to
     * AddOptions and makes every group optional.
     */
    private long mItemId;
    private boolean mWithComment;
    /**
     * Keys of the bundle that getItem builds for each ProduktOptionenListFragment page.
     */
    public static final String PRODUKT_AUSWAHL_MODE = "produkt_auswahl_mode";
    public static final String PRODUKT_OPTIONAL = "produkt_optional";
    public static final String PRODUKT_ALL = "produkt_all";
    public static final String PRODUKT_OPTIONEN_GRUPPE_ID = "produkt_optionen_gruppe_id";
    public static final String PRODUKT_OPTIONEN_GRUPPE_POS = "produkt_optionen_gruppe_pos";
    private EditText mCommetEt;
    private FormEditText mPreisEt;
    private boolean mFreierPreis;
    /**
     * Read from column 1 of the product-info cursor and shown in the title; reset to 0 when that
     * loader resets.
     */
    private float mPrice = 0;
    /**
     * 0 means no left icon. The window feature is requested in onCreateView, before the dialog
     * gets its content, and the drawable is applied in onStart.
     */
    private int mIconRes = 0;
    private int mTaxSelection = 0;
    /**
     * Stays null unless SCALE_FACTOR was passed; when non-null, checkAndClose parses the price
     * through parsePrice instead of parsePriceInt.
     */
    private Float mScale;

    private Datenbankzugriff DB;

    /**
     * May return null instead of a dialog: when neither a comment nor a free price is asked for
     * and the auto-select check yields exactly one option id or flags a single group, the product
     * is passed straight to HinzufuegenProdukte. Callers must check for null before showing the
     * result.
     */
    public static ProduktOptionenDialog newInstance(Context context,
                                                    String produktName, long produktId, long masterProduktId,
                                                    boolean withComment, String commentStr, long gangId,
                                                    boolean freierPreis, Float freierPreisMin, Float freierPreisMax,
                                                    int taxSelection, Float barcodePreis, Float scaleFactor) {
        Datenbankzugriff datenbankzugriff = Datenbankzugriff.getInstance(context);

        if (!withComment && !freierPreis) {
            Datenbankzugriff.OptionOptionGroup optionsToAdd = datenbankzugriff
                    .checkProductOptionAutoSelect(masterProduktId);
            // Both branches make the same call; they differ only in the condition that allows
            // skipping the dialog.
            if (optionsToAdd.mOptionIds.size() == 1) {
                datenbankzugriff.HinzufuegenProdukte(produktId, null, optionsToAdd.mOptionIds, gangId, null, false, null, 0, 0, 0, null, taxSelection, 0);
                return null;
            } else if (optionsToAdd.mOneOptionGroup) {
                // add product with all (all options from group should be added)
                datenbankzugriff.HinzufuegenProdukte(produktId, null, optionsToAdd.mOptionIds, gangId, null, false, null, 0, 0, 0, null, taxSelection, 0);
                return null;
            }
        }
        ProduktOptionenDialog frag = new ProduktOptionenDialog();
        Bundle args = new Bundle();
        args.putString(PRODUKT_NAME, produktName);
        args.putLong(PRODUKT_ID, produktId);
        args.putLong(MASTER_PRODUKT_OPTIONEN_ID, masterProduktId);
        args.putBoolean(WITH_COMMENT, withComment);
        args.putBoolean(FREIER_PREIS, freierPreis);
        // Nullable floats are stored only when present, so onCreateView can tell a missing key,
        // read back as null, from a real 0.
        if (barcodePreis != null)
            args.putFloat(BARCODE_PREIS, barcodePreis);
        if (freierPreisMin != null)
            args.putFloat(FREIER_PREIS_MIN, freierPreisMin);
        if (freierPreisMax != null)
            args.putFloat(FREIER_PREIS_MAX, freierPreisMax);
        if (scaleFactor != null)
            args.putFloat(SCALE_FACTOR, scaleFactor);
        args.putString(COMMENT_STR, commentStr);
        args.putLong(GANG_ID, gangId);
        args.putInt(TAX_SELECTION, taxSelection);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Builds the dialog for an existing basket item: no product, course or tax, comment and free
     * price off, and no auto-select shortcut; only the item id and option master id matter.
     */
    public static ProduktOptionenDialog newInstance(Context context,
                                                    String produktName, long itemId, long masterProduktId) {
        ProduktOptionenDialog frag = new ProduktOptionenDialog();
        Bundle args = new Bundle();
        args.putString(PRODUKT_NAME, produktName);
        args.putLong(PRODUKT_ID, 0);
        args.putLong(MASTER_PRODUKT_OPTIONEN_ID, masterProduktId);
        args.putBoolean(WITH_COMMENT, false);
        args.putBoolean(FREIER_PREIS, false);
        args.putLong(GANG_ID, 0);
        args.putInt(TAX_SELECTION, 0);
        args.putLong(BASKETCASE_ITEM_ID, itemId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root;
        FileLogger.d(TAG, "onCreateView()");
        // Kept in a field because the loaders' loadCursor methods query through it.
        DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
        Bundle args = getArguments();
        // Defaults to 0 for the first factory, which never writes this key.
        mItemId = args.getLong(BASKETCASE_ITEM_ID, 0);
        String produktName = args.getString(PRODUKT_NAME);
        mProduktId = args.getLong(PRODUKT_ID);
        mGangId = args.getLong(GANG_ID);
        long masterProduktId = args.getLong(MASTER_PRODUKT_OPTIONEN_ID);
        mWithComment = args.getBoolean(WITH_COMMENT);
        mFreierPreis = args.getBoolean(FREIER_PREIS);
        Float barcodePreis = args.get(BARCODE_PREIS) == null ? null : args
                .getFloat(BARCODE_PREIS);
        Float freierPreisMin =
                args.containsKey(FREIER_PREIS_MIN) ? args
                        .getFloat(FREIER_PREIS_MIN) : null;
        Float freierPreisMax =
                args.containsKey(FREIER_PREIS_MAX) ? args
                        .getFloat(FREIER_PREIS_MAX) : null;
        if (args.containsKey(SCALE_FACTOR))
            mScale = args.getFloat(SCALE_FACTOR);
        mTaxSelection = args.getInt(TAX_SELECTION);

        // Lets the dialog be dismissed with back or an outside touch; cancelling here saves
        // nothing.
        getDialog().setCancelable(true);

        root = inflater.inflate(R.layout.produkt_optionen_dlg, null);

        TextView titleTv = (TextView) root.findViewById(R.id.pod_produkt);
        titleTv.setText(produktName);
        mPreisEt = (FormEditText) root.findViewById(R.id.PreisEdit);
        mCommetEt = (EditText) root.findViewById(R.id.KommentarEdit);
        // Shows the scale factor as a hint so the user knows the typed value will be multiplied.
        if (mScale != null)
            mPreisEt.setHint(getText(R.string.txt_PreisFaktorText) + ": " + mScale);
        // Free-price mode: pre-fills any barcode price, attaches the bounds validator, focuses the
        // field with the keyboard open and shows "---" for a missing bound.
        if (mFreierPreis) {
            if (barcodePreis != null)
                mPreisEt.setText(PreisRunden.PRundenSimple(barcodePreis));
            mIconRes = R.drawable.preis;
            mPreisEt
                    .addValidator(new MinMaxPriceValidator(getActivity()
                            .getResources().getString(
                                    R.string.txt_PreisMinMaxValidationText),
                            freierPreisMax, freierPreisMin));
            mPreisEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            mPreisEt.requestFocus();
            KeyboardHelper.toggleKeyboard(getActivity(), mPreisEt, true);

            TextView minTv = (TextView) root.findViewById(R.id.PreisMin);
            TextView maxTv = (TextView) root.findViewById(R.id.PreisMax);
            if (freierPreisMin == null)
                minTv.setText("---");
            else
                minTv.setText(PreisRunden.PRunden(freierPreisMin));
            if (freierPreisMax == null)
                maxTv.setText("---");
            else
                maxTv.setText(PreisRunden.PRunden(freierPreisMax));
        } else {
            ((RelativeLayout) root.findViewById(R.id.Preis_Lay)).setVisibility(View.GONE);
        }
        // The comment field takes focus only when the price field has not already claimed it.
        if (mWithComment) {
            mIconRes = R.drawable.comment;
            if (!mFreierPreis) {
                mCommetEt.requestFocus();
            }
        } else {
            ((RelativeLayout) root.findViewById(R.id.Kommentar_Lay)).setVisibility(View.GONE);
        }
        // The preset comment is written even when the comment block is hidden, so checkAndClose
        // can still pass it on.
        String str = getArguments().getString(COMMENT_STR);
        if (str != null)
            mCommetEt.setText(str);

        // check which icon should be displayed
        if (mFreierPreis && mWithComment)
            mIconRes = R.drawable.preis_comment;
        else if (!mFreierPreis && !mWithComment) {
            // With neither price nor comment, the whole input block is hidden and only the option
            // pager remains.
            root.findViewById(R.id.pod_produktauswahl_kommentar_lay)
                    .setVisibility(View.GONE);
        }

        // Must run before the dialog's content is set; the matching drawable is applied later in
        // onStart.
        if (mIconRes != 0) {
            getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
        }

        // Reads mPager, which is assigned further down; this works because the listener runs only
        // after onCreateView returns.
        mPreisEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // On Next, a valid price with no comment field closes the keyboard and moves focus
                // to the pager; in every other case the error set by testValidity is cleared.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    boolean closeKeyboard = mPreisEt.testValidity();
                    if (!mWithComment && closeKeyboard) {
                        KeyboardHelper.toggleKeyboard(getActivity(), mPreisEt, false);
                        mPager.requestFocus();
                    } else {
                        mPreisEt.setError(null);
                    }
                }
                // Returning true consumes the action, so the IME's own focus move to the comment
                // field happens only when that field exists.
                return !mWithComment;
            }
        });

        // pager config
        TitlePageIndicator indicator = (TitlePageIndicator) root
                .findViewById(R.id.pod_pager_indicator);
        CustomFont.setFontTitlePageIndicator(getActivity(), indicator);
        mPager = (ViewPager) root.findViewById(R.id.pod_pager);
        // Cursor columns used: 0 group id, 1 title, 2 selection mode, 3 optional flag, 4 all flag.
        // The cursor stays null until the groups loader delivers.
        mGruppenAdapter = new CursorGruppenAdapterEingabe(getActivity()
                .getApplicationContext(), getChildFragmentManager(), null) {
            @Override
            public Fragment getItem(Context context, Cursor cursor) {
                Bundle bundle = new Bundle();
                // tab positions are offset by 1073741823 for the fragment tags
                bundle.putInt(PRODUKT_OPTIONEN_GRUPPE_POS, cursor.getPosition()
                        + 1073741823);
                // The group id is what a child page would use to load its own option list.
                bundle.putLong(PRODUKT_OPTIONEN_GRUPPE_ID, cursor.getLong(0));
                bundle.putBoolean(PRODUKT_AUSWAHL_MODE, cursor.getInt(2) != 0);
                // if from basket the product options may be changed at any time
                if (mItemId > 0) {
                    bundle.putBoolean(PRODUKT_OPTIONAL, true);
                    bundle.putBoolean(PRODUKT_ALL, false);
                } else {
                    bundle.putBoolean(PRODUKT_OPTIONAL, cursor.getInt(3) != 0);
                    bundle.putBoolean(PRODUKT_ALL, cursor.getInt(4) != 0);
                }
                return Fragment.instantiate(getActivity(),
                        ProduktOptionenListFragment.class.getName(), bundle);
            }

            @Override
            public CharSequence getTitle(int position, Cursor data) {
                return data.getString(1);
            }

            // Moves the shared adapter cursor as a side effect; checkAndClose calls it to name a
            // group in the warning.
            @Override
            public CharSequence getPageTitle(int position) {
                Cursor cursor = getCursor();
                cursor.moveToPosition(position);
                return cursor.getString(1);
            }
        };
        mPager.setAdapter(mGruppenAdapter);
        indicator.setViewPager(mPager);

        // button1 confirms through checkAndClose and button2 cancels; both are routed through
        // onClick.
        Button or = (Button) root.findViewById(R.id.button1);
        Button ab = (Button) root.findViewById(R.id.button2);
        or.setText(R.string.txt_srv_pod_dlg_ok);
        ab.setText(R.string.txt_srv_pod_dlg_cancel);
        or.setOnClickListener(this);
        ab.setOnClickListener(this);

        // Hier wird der Loader initialisiert
        Bundle bundle = new Bundle();
        bundle.putLong(MASTER_PRODUKT_OPTIONEN_ID, masterProduktId);
        // Both loaders get the same bundle, but the product-info loader ignores it and reads
        // mProduktId instead.
        restartLoader(LOADER_GRUPPEN_ID, bundle);
        restartLoader(LOADER_PRODUCT_INFO_ID, bundle);
        return root;
    }

    /**
     * Uses the activity's LoaderManager, so loaders outlive this view unless destroyed. An
     * existing, non-reset loader is restarted, because initLoader would reuse it with its old
     * arguments; otherwise a new one is created.
     */
    private void restartLoader(int loaderId, Bundle bundle) {
        FragmentActivity activity = getActivity();
        Loader loader = activity.getSupportLoaderManager().getLoader(loaderId);
        if (loader != null && !loader.isReset()) {
            FileLogger.d(TAG, "restart Loader, loaderId: " + loaderId);
            activity.getSupportLoaderManager().restartLoader(loaderId, bundle,
                    this);
        } else {
            FileLogger.d(TAG, "init Loader, loaderId: " + loaderId);
            activity.getSupportLoaderManager().initLoader(loaderId, bundle, this);
        }
    }

    /**
     * Destroys both loaders before teardown so the activity-level manager stops delivering cursors
     * to this fragment after its views are gone.
     */
    @Override
    public void onDestroyView() {
        LoaderManager loaderManager = getActivity().getSupportLoaderManager();
        loaderManager.destroyLoader(LOADER_GRUPPEN_ID);
        loaderManager.destroyLoader(LOADER_PRODUCT_INFO_ID);
        super.onDestroyView();
    }

    /**
     * Sizes the window as a fraction of the display chosen by screen size and orientation, adding
     * 0.075 of height for each visible input block. Example: xlarge portrait, comment only, 1600
     * by 1200 display gives height 1600 × 0.825 = 1320 and width 1200 × 0.8 = 960.
     */
    private void adjustDlg(Dialog dialog) {
        Configuration config = getResources().getConfiguration();
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int screenSize = config.screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        int heightPixel = 0;
        int widthPixel = 0;
        int screenOrientation = config.orientation;
        float additionHieght = 0;
        if (mWithComment)
            additionHieght += 0.075;
        if (mFreierPreis)
            additionHieght += 0.075;
        // An unmatched size class or orientation leaves both values 0, and the window keeps its
        // default size.
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    heightPixel = (int) (metrics.heightPixels * (0.85 + additionHieght));
                    widthPixel = metrics.widthPixels;
                }
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    heightPixel = (int) (metrics.heightPixels * (0.9 + additionHieght));
                    widthPixel = metrics.widthPixels;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    heightPixel = (int) (metrics.heightPixels * (0.8 + additionHieght));
                    widthPixel = (int) (metrics.widthPixels * 0.8);
                }
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    heightPixel = (int) (metrics.heightPixels * (0.85 + additionHieght));
                    widthPixel = (int) (metrics.widthPixels * 0.7);
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    heightPixel = (int) (metrics.heightPixels * (0.75 + additionHieght));
                    widthPixel = (int) (metrics.widthPixels * 0.8);
                }
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    heightPixel = (int) (metrics.heightPixels * (0.75 + additionHieght));
                    widthPixel = (int) (metrics.widthPixels * 0.6);
                }
                break;
        }

        // Starts from the current attributes and overwrites only the dimensions that were
        // computed.
        if (heightPixel != 0 || widthPixel != 0) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            if (heightPixel != 0)
                params.height = heightPixel;
            if (widthPixel != 0)
                params.width = widthPixel;
            dialog.getWindow().setAttributes(params);
        }
    }

    /**
     * The cast fails silently when the host is not a MyFragmentActivityAuthentication; the
     * orientation is unlocked once the dialog stops.
     */
    @Override
    public void onStop() {
        FileLogger.d(TAG, "onStop()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
        } catch (Exception e) {
        }
        super.onStop();

        OrientationLockHelper.doOrientationLock(getActivity(), false);
    }

    /**
     * super.onStart shows the dialog, so its window exists before it is sized and given its icon;
     * the orientation stays locked while the dialog is visible.
     */
    @Override
    public void onStart() {
        FileLogger.d(TAG, "onStart()");
        try {
            ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
        } catch (Exception e) {
        }
        super.onStart();

        Dialog dialog = getDialog();
        adjustDlg(dialog);
        if (mIconRes != 0)
            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, mIconRes);

        OrientationLockHelper.doOrientationLock(getActivity(), true);
    }

    /**
     * The anonymous loaders capture the bundle. The product-info loader reads mProduktId at load
     * time, and any other id loads one group's options using PRODUKT_OPTIONEN_GRUPPE_ID from its
     * bundle. Any exception yields a null loader.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle bundle) {
        try {
            FileLogger.d(TAG, "onCreateLoader: " + id);
            Loader loader = null;
            if (id == LOADER_GRUPPEN_ID) {
                loader = new SimpleCursorLoader(getActivity(),
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG) {
                    @Override
                    public Cursor loadCursor() {
                        long masterProduktId = bundle.getLong(MASTER_PRODUKT_OPTIONEN_ID);
                        Cursor cursor = DB.getProduktOptionenGruppen(masterProduktId);
                        return cursor;
                    }
                };
            } else if (id == LOADER_PRODUCT_INFO_ID) {
                loader = new SimpleCursorLoader(getActivity(),
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG) {
                    @Override
                    public Cursor loadCursor() {
                        return DB.getProdukteInfo(mProduktId);
                    }
                };
            } else {
                loader = new SimpleCursorLoader(getActivity(),
                        Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG) {
                    @Override
                    public Cursor loadCursor() {
                        long produktOptionenId = bundle.getLong(ProduktOptionenDialog.PRODUKT_OPTIONEN_GRUPPE_ID);
                        return DB.getProduktOptionen(produktOptionenId);
                    }
                };
            }
            return loader;
        } catch (Exception e) {
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoadFinished: " + id);
            if (id == LOADER_GRUPPEN_ID) {
                mGruppenAdapter.swapCursor(data);
                // Keeps every group page alive. checkAndClose looks up each group's fragment by
                // tag and skips missing ones, so a page that was never created could escape the
                // required-group check.
                mPager.setOffscreenPageLimit(data.getCount());
            } else if (id == LOADER_PRODUCT_INFO_ID) {
                // Column 0 is the name and column 1 the price, giving a title such as "Soup (" +
                // PRunden(4.5) + ")".
                if (data.moveToFirst() && data.getCount() > 0) {
                    mPrice = data.getFloat(1);
                    getDialog().setTitle(
                            data.getString(0) + " ("
                                    + PreisRunden.PRunden(mPrice) + ")");
                }
            } else {
                // The loader id is treated as a tab key: Bestellung.getTabFragment maps it to the
                // child fragment's tag. This requires the host to be a Bestellung; a failed cast
                // is swallowed.
                String title = ((Bestellung) getActivity()).getTabFragment(id);
                ProduktOptionenListFragment fragment = (ProduktOptionenListFragment) getChildFragmentManager()
                        .findFragmentByTag(title);
                if (fragment != null)
                    fragment.swapCursor(data);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors onLoadFinished, clearing each consumer's cursor for the same id routing.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        try {
            int id = loader.getId();
            FileLogger.d(TAG, "onLoaderReset: " + id);
            if (id == LOADER_GRUPPEN_ID) {
                mGruppenAdapter.swapCursor(null);
            } else if (id == LOADER_PRODUCT_INFO_ID) {
                mPrice = 0f;
            } else {
                String title = ((Bestellung) getActivity()).getTabFragment(id);
                ProduktOptionenListFragment fragment = (ProduktOptionenListFragment) getChildFragmentManager()
                        .findFragmentByTag(title);
                if (fragment != null)
                    fragment.swapCursor(null);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button1:
                checkAndClose();
                break;
            case R.id.button2:
                getDialog().cancel();
                break;
        }

    }

    /**
     * With exactly one group, a list click confirms at once; with several, the user must press OK.
     */
    public void onListClick() {
        int groupCount = mGruppenAdapter.getCount();
        if (groupCount == 1)
            checkAndClose();
    }

    /**
     * Does nothing unless free price is off or the price validates. Each group's fragment is found
     * by a tag built from i + 1073741823, which must match the offset used in getItem. A
     * non-optional group with no checked ids raises a toast, scrolls to that group and aborts;
     * otherwise the ids are gathered in tab order.
     */
    private void checkAndClose() {
        if (!mFreierPreis || mPreisEt.testValidity()) {
            // check if all group are checked
            int count = mGruppenAdapter.getCount();
            ArrayList<Long> checkedIds = new ArrayList<Long>();
            FragmentManager fragmentManager = getChildFragmentManager();
            for (int i = 0; i < count; i++) {
                ProduktOptionenListFragment fragment = (ProduktOptionenListFragment) fragmentManager
                        .findFragmentByTag(((Bestellung) getActivity()).getTabFragment(i
                                + 1073741823));
                if (fragment != null) {
                    Collection<Long> l = fragment.getCheckedIds();
                    if (!fragment.getOptional()
                            && (l == null || (l != null && l.size() == 0))) {
                        String warning = getActivity().getText(
                                R.string.txt_srv_pod_dlg_warnung1)
                                + " \""
                                + mGruppenAdapter.getPageTitle(i)
                                + "\" "
                                + getActivity().getText(
                                R.string.txt_srv_pod_dlg_warnung2);
                        ToastCompat.makeText(getActivity(), warning, Toast.LENGTH_SHORT)
                                .show();
                        mPager.setCurrentItem(i, true);
                        return;
                    }

                    if (l != null)
                        checkedIds.addAll(l);
                }
            }
            // A price that cannot be parsed leaves the dialog open and stores nothing.
            Float preis = null;
            if (mFreierPreis) {
                if (mScale != null)
                    preis = parsePrice(mPreisEt, mScale);
                else
                    preis = parsePriceInt(mPreisEt);
                if (preis == null)
                    return;
            }
            // Read even when the comment block is hidden, giving the preset text or an empty
            // string.
            String comment = null;
            if (mCommetEt != null)
                comment = mCommetEt.getText().toString();

            // For a basket item only the option ids are stored, and the comment and price are
            // dropped; otherwise a full product entry is added with the comment, course, price and
            // tax selection.
            if (mItemId > 0)
                DB.AddOptions(mItemId, checkedIds);
            else
                DB.HinzufuegenProdukte(mProduktId, comment, checkedIds, mGangId,
                        preis, false, null, 0, 0, 0, null, mTaxSelection, 0);

            // Cancelling dismisses the dialog, and onStop then clears the dialog-running flag.
            getDialog().cancel();
        }
    }

    /**
     * Closes through cancel, like the cancel button, so no selection is stored.
     */
    @Override
    public void forceClose() {
        getDialog().cancel();
    }

    /**
     * Applies the scale by rewriting the field as an expression and evaluating it with exp4j. For
     * example, "2.5" with scale 1.2 becomes "(2.5)*1.2", which gives 3.0. A null or zero scale
     * leaves the text unwrapped, so input such as "3+2" is still evaluated. The field holds the
     * expression or its result while the price is calculated, and then the typed text is put
     * back.
     */
    private Float parsePrice(FormEditText editText, Float scale) {
        Float preis = null;
        String originalText = editText.getText().toString();
        // A zero scale skips the wrapping, so the text is not multiplied by 0.
        if (scale != null && scale.floatValue() != 0D)
            editText.setText("(" + originalText + ")*" + scale);
        // If the validator accepts the current text, it is evaluated only when that text also
        // parses as a plain float. If the validator rejects it, the text is evaluated directly. In
        // both paths the result goes through parsePriceInt, so the computed number, not the typed
        // one, is checked against the bounds. Build or evaluation errors leave the result null.
        if (editText.testValidity()) {
            Float validPreis = parsePriceInt(editText);
            try {
                if (validPreis != null) {
                    Expression e = new ExpressionBuilder(editText.getText()
                            .toString()).build();
                    editText.setText(String.valueOf(e.evaluate()));
                    preis = parsePriceInt(editText);
                }
            } catch (Exception e) {
            }
        } else {
            try {
                Expression e = new ExpressionBuilder(editText.getText().toString())
                        .build();
                editText.setText(String.valueOf(e.evaluate()));
                preis = parsePriceInt(editText);
            } catch (Exception e) {
            }
        }

        // show the entered text again after the calculation
        editText.setText(originalText);
        return preis;
    }

    /**
     * Runs the field's validators first, then parses; it returns null when validation fails or the
     * text is not a plain number, e.g. "4,5" throws NumberFormatException.
     */
    private Float parsePriceInt(FormEditText editText) {
        if (editText.testValidity()) {
            try {
                return Float.parseFloat(editText.getText().toString());
            } catch (NumberFormatException e1) {
            }
        }
        return null;
    }

}
