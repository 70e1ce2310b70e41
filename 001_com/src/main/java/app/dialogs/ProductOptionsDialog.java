/*
 * Lets the user choose options for a product, and optionally enter a free price and a comment.
 * newInstance packs the inputs into the arguments bundle; when nothing needs asking, it adds the
 * product itself and returns null. onCreateView reads the bundle back, builds the view and starts
 * loader -100 for the option groups and -101 for the title and base price. The group cursor feeds
 * pagerAdapter, and loader callbacks with any other id go to the tab fragment that getTabFragment
 * names for that id. submitSelection gathers the checked ids of every tab, checks required groups
 * and the price, writes through the database and cancels the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.andreabaccega.widget.FormEditText;
import com.velralor.pos.R;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.OrientationLockHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.OptionsGruppeVariantAdapterEingabe;
import com.velralor.pos.validator.MinMaxPriceValidator;
import com.viewpagerindicator.TitlePageIndicator;

import app.menu.BaseDialogFragment;
import app.log.AppLog;
import net.objecthunter.exp4j.ExpressionBuilder;
import app.toast.ToastHelper;

import java.util.ArrayList;
import java.util.Collection;

public class ProductOptionsDialog extends BaseDialogFragment implements LoaderManager.LoaderCallbacks,
    View.OnClickListener {

  /**
   * Holds the option group cursor from loader -100. Its count is the number of tabs that
   * submitSelection walks.
   */
  public OptionsPagerAdapter      pagerAdapter;
  /**
   * Set in onCreateView. OptionsCursorLoader also queries through it, so the loaders must start
   * after it is assigned.
   */
  public Datenbankzugriff         database;
  public long                     produktId;
  public long                     gangId;
  /**
   * Read from "basketcase_item_id". Above 0, the selection is added to that item through
   * AddOptions; otherwise submitSelection calls HinzufuegenProdukte.
   */
  public long                     basketcaseItemId;
  public EditText                 commentEdit;
  public FormEditText             priceEdit;
  public boolean                  freierPreis;
  public boolean                  withComment;
  public ViewPager                pager;
  /**
   * Null when no factor was passed. When set, submitSelection multiplies the entered price by it,
   * except that 0 leaves the entry unscaled.
   */
  public Float                    scaleFactor;
  /**
   * Left-icon drawable chosen in onCreateView and applied in onStart. 0 means no icon feature is
   * requested.
   */
  public int                      backgroundRes    = 0;
  /**
   * Filled from column 1 of the -101 cursor and reset to 0 when that loader resets.
   */
  public float                    basePrice        = 0.0f;
  public int                      taxSelection     = 0;

  /**
   * Returns a configured dialog, or null after adding the product directly, so callers must handle
   * a null result. The direct path runs only when neither a comment nor a free price is asked for,
   * and the option check finds exactly one option id or a single option group. Nullable floats are
   * stored only when non-null, so onCreateView can tell an absent value from 0.
   */
  public static ProductOptionsDialog newInstance(final Context appContext, final String produktName,
      final long produktId, final long masterOptionsId, final boolean withComment,
      final String commentStr, final long gangId, final boolean freierPreis,
      final Float freierPreisMin, final Float freierPreisMax, final int taxSelection,
      final Float barcodePreis, final Float scaleFactor) {

    Datenbankzugriff db = Datenbankzugriff.getInstance(appContext);

    if (!withComment && !freierPreis) {
      Datenbankzugriff.OptionOptionGroup checkProductOptionAutoSelect = db.checkProductOptionAutoSelect(masterOptionsId);

      if (checkProductOptionAutoSelect.mOptionIds.size() == 1) {
        db.HinzufuegenProdukte(produktId, null, checkProductOptionAutoSelect.mOptionIds, gangId, null, false, null, 0l, 0l, 0, null, taxSelection, 0);

        return null;
      }

      if (checkProductOptionAutoSelect.mOneOptionGroup) {
        db.HinzufuegenProdukte(produktId, null, checkProductOptionAutoSelect.mOptionIds, gangId, null, false, null, 0l, 0l, 0, null, taxSelection, 0);

        return null;
      }
    }

    final ProductOptionsDialog dialog = new ProductOptionsDialog();


    // "basketcase_item_id" is never put here, so dialogs from this factory read 0 and take the
    // HinzufuegenProdukte path on save.
    final Bundle args = new Bundle();
    args.putString("produkt_name", produktName);
    args.putLong("produkt_id", produktId);
    args.putLong("master_produkt_optionen_id", masterOptionsId);
    args.putBoolean("with_comment", withComment);
    args.putBoolean("freier_preis", freierPreis);

    if (barcodePreis != null)
      args.putFloat("barcode_preis", barcodePreis);
    if (freierPreisMin != null)
      args.putFloat("freier_preis_min", freierPreisMin);
    if (freierPreisMax != null)
      args.putFloat("freier_preis_max", freierPreisMax);
    if (scaleFactor != null)
      args.putFloat("scale_factor", scaleFactor);

    args.putString("comment_str", commentStr);
    args.putLong("gang_id", gangId);
    args.putInt("tax_selection", taxSelection);
    
    dialog.setArguments(args);

    return dialog;
  }

  /**
   * Returns the value only when every validator passes and the text parses as a float; otherwise
   * it returns null. For example, "3,50" fails parseFloat and yields null.
   */
  public static Float parseAmount(final FormEditText priceEdit) {
    Float result = null;

    if (priceEdit.testValidity()) {
      try {
        result = Float.parseFloat(priceEdit.getText().toString());
      } catch (NumberFormatException e) {
        result = null;
      }
    }

    return result;
  }

  @Override
  public void refresh() {
    // Refreshing closes the dialog by cancelling it.
    getDialog().cancel();
  }

  /**
   * Returns early, leaving the dialog open, on an invalid free price, on a required group with
   * nothing checked, or on a price that cannot be computed. Only a full pass writes to the
   * database and cancels the dialog.
   */
  public void submitSelection() {
    if (freierPreis && !priceEdit.testValidity()) {
      return;
    }

    int count = pagerAdapter.getCount();

    ArrayList<Long> listAllItemIds = new ArrayList<Long>();

    FragmentManager fm = getChildFragmentManager();

    for (int i = 0; i < count; i++) {
      // loader ids of the option group tabs start at 1073741823
      final String tabFragment = ((Bestellung) getActivity()).getTabFragment(1073741823 + i);

      // A tab whose fragment is not found by its tag is skipped, so it is neither checked nor adds
      // ids. onLoadFinished raises the offscreen page limit to the tab count to keep every tab
      // fragment alive.
      OptionsGroupFragment fragment = (OptionsGroupFragment)fm.findFragmentByTag(tabFragment);
      if (fragment == null) {
        continue;
      }

      OptionsGruppeVariantAdapterEingabe adapter = fragment.optionsAdapter;

      Collection<Long> optionIds = null;


      // The values of mChecked are this tab's selected option ids. A tab without an adapter or map
      // counts as empty.
      if (adapter != null && adapter.mChecked != null) {
        optionIds = adapter.mChecked.values();
      }

      // Only groups not marked isAdditional need a selection. The first empty one is named in a
      // toast, and the pager scrolls to it.
      if (!fragment.isAdditional && (optionIds == null || optionIds.size() == 0)) {
        String errorMsg = getActivity().getText(R.string.ProduktOptionenListen_option_missing) + " \"" + pagerAdapter.getPageTitle(i) + "\" " + getActivity().getText(R.string.ProduktOptionenListen_is_missing);

        ToastHelper.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();

        pager.setCurrentItem(i, true);

        return;
      }

      if (optionIds != null) {
        listAllItemIds.addAll(optionIds);
      }
    }

    Float customPrice = null;

    if(freierPreis) {
      // With a scale factor, the entry is rewritten as an exp4j expression, evaluated and
      // validated. For example, 2.50 with factor 1.5 becomes "(2.50)*1.5", which evaluates to
      // 3.75.
      if(scaleFactor != null) {
        String originalPriceString = null;
        
        originalPriceString = priceEdit.getText().toString();
        
        // A factor of 0 leaves the text unwrapped, so the entry is used as typed.
        if(scaleFactor != 0f) {
          priceEdit.setText("("+originalPriceString+")*"+scaleFactor+"");
        }
        
        // Text that already passes validation is parsed first, and it is evaluated again only if
        // that parse succeeds.
        if(priceEdit.testValidity()) {
          customPrice = parseAmount(priceEdit);
          
          if(customPrice != null) {
            // Any evaluation failure, including a malformed expression, sets customPrice to null
            // and aborts the submit below.
            try {
              ExpressionBuilder parser = new ExpressionBuilder(priceEdit.getText().toString());
              
              priceEdit.setText(String.valueOf(parser.build().evaluate()));

              customPrice = parseAmount(priceEdit);
            } catch (Exception e) {
              customPrice = null;
            }
          }
        } else {
          // Otherwise the text is evaluated and the result written back, so parseAmount checks the
          // computed price against the validators.
          try {
            ExpressionBuilder parser = new ExpressionBuilder(priceEdit.getText().toString());
            
            priceEdit.setText(String.valueOf(parser.build().evaluate()));
            
            customPrice = parseAmount(priceEdit);
          } catch (Exception e) {
            customPrice = null;
          }          
        }
        
        // After the calculation the field shows the unscaled entry again, so pressing save twice
        // does not scale twice.
        priceEdit.setText(originalPriceString);
      } else {        
        customPrice = parseAmount(priceEdit);
      }
      
      // Without a usable price nothing is saved and the dialog stays open.
      if (customPrice == null) {
        return;
      }
    }

    String comment = null;

    if (commentEdit != null) {
      comment = commentEdit.getText().toString();
    }

    // An existing item receives only the option ids. The comment and customPrice are used only by
    // HinzufuegenProdukte.
    if (basketcaseItemId > 0) {
      database.AddOptions(basketcaseItemId, listAllItemIds);
    } else {
      // customPrice stays null unless freierPreis is set.
      database.HinzufuegenProdukte(produktId, comment, listAllItemIds, gangId, customPrice, false, null, 0, 0, 0, null, taxSelection, 0);
    }
    getDialog().cancel();
  }

  /**
   * Uses the activity's LoaderManager rather than the fragment's. A live loader with this id is
   * restarted so the new args apply; otherwise one is created. Either way the callbacks come to
   * this dialog.
   */
  public void startLoader(int loaderId, Bundle args) {
    FragmentActivity context = getActivity();

    Loader loader = context.getSupportLoaderManager().getLoader(loaderId);

    if (loader != null && !loader.isReset()) {
      AppLog.debug("ProduktOptionenDialog", "restart Loader, loaderId: " + loaderId);
      context.getSupportLoaderManager().restartLoader(loaderId, args, this);
    } else {
      AppLog.debug("ProduktOptionenDialog", "init Loader, loaderId: " + loaderId);
      context.getSupportLoaderManager().initLoader(loaderId, args, this);
    }
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
    case R.id.saveSupplement:
      submitSelection();
      break;
    case R.id.cancelSupplement:
      getDialog().cancel();
      break;
    default:
      break;
    }
  }

  /**
   * Maps each id to a loader. -100 gives the option groups (type 0). -101 gives a
   * FragmentCursorLoader2 of type 6, built without the bundle. Every other id gives the options of
   * one group, taken from the bundle (type 1). A failure during construction returns null.
   */
  @Override
  public Loader onCreateLoader(final int loaderId, final Bundle arg1) {
    try {      
      AppLog.debug("ProduktOptionenDialog", "onCreateLoader: " + loaderId);

      if (loaderId == -100) {
        return new OptionsCursorLoader(this, getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, arg1, 0);
      } else if (loaderId == -101) {
        return new FragmentCursorLoader2(this, getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, 6);
      } else {
        return new OptionsCursorLoader(this, getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG, arg1, 1);
      }
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    AppLog.debug("ProduktOptionenDialog", "onCreateView()");

    // This must be assigned before the loaders below start, since OptionsCursorLoader queries
    // through it.
    database = Datenbankzugriff.getInstance(getActivity().getApplicationContext());

    final Bundle args = getArguments();
    // An absent key gives 0, which selects the HinzufuegenProdukte path in submitSelection.
    basketcaseItemId = args.getLong("basketcase_item_id", 0);

    final String productName = args.getString("produkt_name");
    produktId = args.getLong("produkt_id");
    gangId = args.getLong("gang_id");
    final long masterOptionsId = args.getLong("master_produkt_optionen_id");
    withComment = args.getBoolean("with_comment");
    freierPreis = args.getBoolean("freier_preis");
    // These presence checks turn missing keys into null, because getFloat would return 0 instead.
    Object _barcodePreis = args.get("barcode_preis");
    final Float barcodePreis = _barcodePreis == null ? null : args.getFloat("barcode_preis");
    final Float freierPreisMin = args.containsKey("freier_preis_min") ? args.getFloat("freier_preis_min") : null;

    final Float freierPreisMax = args.containsKey("freier_preis_max") ? args.getFloat("freier_preis_max") : null;
    
    if(args.containsKey("scale_factor")) {
      scaleFactor = args.getFloat("scale_factor");
    }

    taxSelection = args.getInt("tax_selection");

    getDialog().setCancelable(true);

    View view = inflater.inflate(R.layout.bestellung_dialog_preis_und_optionsgruppen, null);

    TextView tvProductName = (TextView)view.findViewById(R.id.productName);
    tvProductName.setText(productName);

    priceEdit = (FormEditText)view.findViewById(R.id.editPreis);

    commentEdit = (EditText)view.findViewById(R.id.bestellung_kommentar);

    if(scaleFactor != null) {
      priceEdit.setHint(getText(R.string.hint_scale_factor)+": "+scaleFactor);
    }

    // With a free price, the field is prefilled with the rounded barcode price, gets the range
    // validator and takes focus with the keyboard open. A missing limit is shown as "---".
    if (freierPreis) {
      if (barcodePreis != null) {
        priceEdit.setText(PreisRunden.PRundenSimple(barcodePreis));
      }

      backgroundRes = R.drawable.shadedblue23;
      
      priceEdit.addValidator(new MinMaxPriceValidator(getActivity().getResources().getString(R.string.personaleingabe_warning_price_outofrange), freierPreisMax, freierPreisMin));
      
      priceEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);

      priceEdit.requestFocus();
      KeyboardHelper.toggleKeyboard(getActivity(), priceEdit, true);

      TextView tvMin = (TextView)view.findViewById(R.id.tvMin);
      TextView tvMax = (TextView)view.findViewById(R.id.tvMax);

      if (freierPreisMin == null) {
        tvMin.setText("---");
      } else {
        tvMin.setText(PreisRunden.PRunden(freierPreisMin));
      }

      if (freierPreisMax == null) {
        tvMax.setText("---");
      } else {
        tvMax.setText(PreisRunden.PRunden(freierPreisMax));
      }
    } else {
      RelativeLayout rlPrice = (RelativeLayout)view.findViewById(R.id.rlPrice);
      rlPrice.setVisibility(View.GONE);
    }

    if (withComment) {
      backgroundRes = R.drawable.blue;

      // When there is a price field as well, focus stays on the price, which was requested above.
      if (!freierPreis) {
        commentEdit.requestFocus();
      }
    } else {
      RelativeLayout rlComment = (RelativeLayout)view.findViewById(R.id.rlComment);
      rlComment.setVisibility(View.GONE);
    }

    String commentStr = getArguments().getString("comment_str");

    // A passed comment is set even when the comment row is hidden.
    if (commentStr != null) {
      commentEdit.setText(commentStr);
    }

    // Together with the branches above: price only keeps shadedblue23, comment only keeps blue,
    // and both switch to shadedbluegray23. With neither, the buttons are hidden and backgroundRes
    // stays 0.
    if (freierPreis && withComment) {
      backgroundRes = R.drawable.shadedbluegray23;
    } else if (!freierPreis && !withComment) {
      View buttons = view.findViewById(R.id.rlButtons);
      buttons.setVisibility(View.GONE);
    }

    if (backgroundRes != 0) {
      // The feature must be requested before the dialog sets its content. onStart later applies
      // the drawable for it.
      getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
    }

    priceEdit.setOnEditorActionListener((v, actionId, event) -> {
      if (actionId == EditorInfo.IME_ACTION_NEXT) {
        // An invalid price keeps the keyboard open.
        boolean closeKeyboard = priceEdit.testValidity();
        if (!withComment && closeKeyboard) {
          KeyboardHelper.toggleKeyboard(getActivity(), priceEdit, false);
          pager.requestFocus();
        } else {
          priceEdit.setError(null);
        }
      }
      // Without a comment field the action is consumed, keeping focus on the pager.
      return !withComment;
    });

    TitlePageIndicator indicator = (TitlePageIndicator)view.findViewById(R.id.indicator);

    pager = (ViewPager)view.findViewById(R.id.pager);

    // The child fragment manager hosts the tab fragments, which submitSelection and the loader
    // callbacks look up by tag.
    pagerAdapter = new OptionsPagerAdapter(this, getActivity().getApplicationContext(), getChildFragmentManager());

    pager.setAdapter(pagerAdapter);
    indicator.setViewPager(pager);

    Button saveSupplement = (Button)view.findViewById(R.id.saveSupplement);
    Button cancelSupplement = (Button)view.findViewById(R.id.cancelSupplement);

    saveSupplement.setText(R.string.btn_supplement);
    cancelSupplement.setText(R.string.btn_cancel);

    saveSupplement.setOnClickListener(this);
    cancelSupplement.setOnClickListener(this);

    Bundle params = new Bundle();
    params.putLong("master_produkt_optionen_id", masterOptionsId);

    // Both fixed loaders get the master options id, although onCreateLoader builds -101 without
    // the bundle.
    startLoader(-100, params);

    startLoader(-101, params);

    return view;
  }

  @Override
  public void onDestroyView() {
    // The fixed loaders live on the activity's LoaderManager, which outlives this view, so they
    // are destroyed here explicitly.
    LoaderManager loaderManager = getActivity().getSupportLoaderManager();
    loaderManager.destroyLoader(-100);
    loaderManager.destroyLoader(-101);
    super.onDestroyView();
  }

  /**
   * Releases what a resetting loader fed. -100 clears the group cursor, -101 resets the base
   * price, and any other id clears that tab's option cursor. A tab that is not found is ignored.
   */
  @Override
  public void onLoaderReset(final Loader loader) {
    try {
      int loaderId = loader.getId();

      AppLog.debug("ProduktOptionenDialog", "onLoaderReset: " + loaderId);

      if (loaderId == -100) {
        pagerAdapter.swapCursor(null);
      } else if (loaderId == -101) {
        basePrice = 0f;
      } else {
        final String tabFragment = ((Bestellung) getActivity()).getTabFragment(loaderId);
        OptionsGroupFragment fragment = (OptionsGroupFragment)getChildFragmentManager().findFragmentByTag(tabFragment);
        if (fragment != null) {
          AppLog.debug("ProduktOptionenListFragment", "swapCursor()");
          fragment.optionsAdapter.swapCursor(null);
        }
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onLoadFinished(final Loader loader, final Object data) {
    Cursor cursor = (Cursor)data;

    try {
      int loaderId = loader.getId();

      AppLog.debug("ProduktOptionenDialog", "onLoadFinished: " + loaderId);

      if (loaderId == -100) {
        pagerAdapter.swapCursor(cursor);
        // Keeps every group page alive so that submitSelection can find each tab fragment by tag.
        // For example, 4 groups give a limit of 4.
        pager.setOffscreenPageLimit(cursor.getCount());
      } else if (loaderId == -101) {
        // Column 0 is the title text and column 1 the base price. The title becomes that text
        // followed by the rounded price in parentheses.
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
          basePrice = cursor.getFloat(1);
          
          getDialog().setTitle(cursor.getString(0)+" ("+PreisRunden.PRunden(basePrice)+")");
        }
      } else {
        // Any other id belongs to a tab, and its cursor goes to the fragment registered under the
        // tag for that id.
        final String tabFragment = ((Bestellung) getActivity()).getTabFragment(loaderId);
        OptionsGroupFragment fragment = (OptionsGroupFragment)getChildFragmentManager().findFragmentByTag(tabFragment);

        if (fragment != null) {
          AppLog.debug("ProduktOptionenListFragment", "swapCursor()");
          fragment.optionsAdapter.swapCursor(cursor);
        }
      }
    } catch (Exception e) {
    }
  }

  /**
   * Flags a running dialog on the activity, sizes the window to the screen class and orientation,
   * applies the icon and locks the orientation. onStop undoes the flag and the lock.
   */
  @Override
  public void onStart() {
    AppLog.debug("ProduktOptionenDialog", "onStart()");

    try {
      ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(true);
    } catch (Exception e) {
    }

    super.onStart();

    final Dialog dialog = getDialog();

    final Configuration configuration = getResources().getConfiguration();

    final DisplayMetrics metrics = new DisplayMetrics();
    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

    final int screenSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

    final int ORIENTATION = configuration.orientation;

    int height = 0, width = 0;

    float percentageDimension = 0f;

    // extra height for the comment and the price input
    percentageDimension += withComment ? 0.075 : 0.0;
    percentageDimension += freierPreis ? 0.075 : 0.0;

    // Height is a fraction of the screen height plus the extras. For example, a large landscape
    // screen with both a comment and a free price gives 0.85 + 0.15 = 1.0 of the height and 0.7 of
    // the width. Small and normal screens use the full width in either orientation.
    switch(screenSize) {
    case Configuration.SCREENLAYOUT_SIZE_SMALL:
    case Configuration.SCREENLAYOUT_SIZE_NORMAL:
      if (ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
        height = (int)(metrics.heightPixels * (percentageDimension +0.85));
        width = metrics.widthPixels;
      }

      if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
        height = (int)(metrics.heightPixels * (percentageDimension +0.90));
        width = metrics.widthPixels;
      }
      break;
    case Configuration.SCREENLAYOUT_SIZE_LARGE:
      if (ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
        height = (int)(metrics.heightPixels * (percentageDimension +0.80));
        width = (int)(metrics.widthPixels * 0.8);
      }

      if (ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
        height = (int)(metrics.heightPixels * (percentageDimension +0.85));
        width = (int)(metrics.widthPixels * 0.7);
      }
      break;
    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
      if(ORIENTATION == Configuration.ORIENTATION_PORTRAIT) {
        height = (int)(metrics.heightPixels * (percentageDimension +0.75));
        width = (int)(metrics.widthPixels * 0.8);
      }

      if(ORIENTATION == Configuration.ORIENTATION_LANDSCAPE) {
        height = (int)(metrics.heightPixels * (percentageDimension +0.75));
        width = (int)(metrics.widthPixels * 0.6);
      }
      break;
    case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
      break;
    }

    // When no case set a size, as with an undefined screen size, both stay 0 and the window keeps
    // its size. Otherwise only the nonzero values override the copied attributes.
    if(height != 0 || width != 0) {
      WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

      Window dialogWindow = dialog.getWindow();

      lp.copyFrom(dialogWindow.getAttributes());

      if(height != 0) {
        lp.height = height;
      }

      if(width != 0) {
        lp.width = width;
      }

      dialog.getWindow().setAttributes(lp);
    }

    if (backgroundRes != 0) {
      dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, backgroundRes);
    }

    // The orientation stays locked while the dialog is started and is released in onStop.
    OrientationLockHelper.doOrientationLock(getActivity(), true);
  }

  @Override
  public void onStop() {
    AppLog.debug("ProduktOptionenDialog", "onStop()");

    try {
      ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
    } catch (Exception e) {
    }

    super.onStop();

    OrientationLockHelper.doOrientationLock(getActivity(), false);
  }
}
