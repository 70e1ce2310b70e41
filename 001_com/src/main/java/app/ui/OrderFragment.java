/*
 * Runs the order screen: a pager of product tabs next to the current basket, shown as an
 * expandable list. Barcode scans, deep links and cart-click broadcasts become calls of
 * onProductClick or onProductLongClick. These choose a voucher, variant, option, price/comment or
 * tax dialog and end in Datenbankzugriff.HinzufuegenProdukte through AddProduct. Cursor loaders,
 * with ids derived from the static tabOffset, feed the basket, the sum line, the search tab, the
 * history tab and one product tab per group; onLoadFinished hands each cursor to the adapter or to
 * the matching ProductListFragment. Payment, print, voucher and discount dialogs get this
 * fragment's warenkorbListener and dialogCloseListener through static fields, and orderLocked
 * blocks product input while an order is closing or being paid. onCreateView sets most fields that
 * the loaders, the menu and the key handlers read, so it has to run before them.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;
import com.airbnb.deeplinkdispatch.DeepLink;
import com.andreabaccega.widget.FormEditText;
import com.branovex.core.account.OdooLogin;
import com.branovex.core.utils.OExtraDomainFilter;
import com.example.fontlib.CustomFont;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import app.dialogs.CashCloseDialog;
import app.dialogs.ExportDbDialog;
import app.dialogs.ExportResultCallback;
import app.dialogs.GangDialog;
import app.dialogs.IntermediateStandDialog;
import app.dialogs.LogoutDialog;
import app.dialogs.PaymentDialog;
import app.dialogs.PrintDialogFragment;
import app.dialogs.ProductOptionsDialog;
import app.dialogs.ProductVariantDialog;
import app.dialogs.UpdateDbDialog;
import app.dialogs.VoucherInputDialog;
import app.display.CustomerDisplayManager;
import app.logout.UserSession;
import app.storage.CloudSupporter;
import app.tutorial.DelayedTutorialRunnable;
import app.tutorial.TapTutorials;
import app.ui.handlers.ActionRunnable;
import app.ui.handlers.TaskRunnable;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.common.CBarCodeProduktInfo;
import com.velralor.pos.common.CKonfigInfo;
import com.velralor.pos.common.CManagingSlider;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.ConfigFile;
import com.velralor.pos.common.EllipsizeLineSpan;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.ProduktGruppe;
import com.velralor.pos.common.SingleClickListener;
import com.velralor.pos.common.SunmiScanner;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.einstellungen.KellnerEinstellungen;
import com.velralor.pos.gui.Bestellung;
import com.velralor.pos.gui.BezahlenStornieren;
import com.velralor.pos.gui.Gutscheine;
import com.velralor.pos.gui.Kassenbuch;
import com.velralor.pos.gui.Produktverwaltung;
import com.velralor.pos.gui.Rechnungen;
import com.velralor.pos.guihelper.CustomViewPager;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapter;
import com.velralor.pos.guihelper.ProduktListeRotationHelper;
import com.velralor.pos.guihelper.onGroupBindlistener;
import com.velralor.pos.guihelper.onMySimpleCursorTreeChildClicklistener;
import com.velralor.pos.guimenu.MenuActivity;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.print.DisplaySetup;
import com.velralor.pos.print.LayoutBuilder;
import com.velralor.pos.validator.MinMaxPriceValidator;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;
import com.velralor.sunmis2scalelib.LoggingInterface;
import com.velralor.sunmis2scalelib.SunmiS2Scale;
import com.viewpagerindicator.Category;
import com.viewpagerindicator.CategoryDropdownAdapter;
import com.viewpagerindicator.CategoryDropdownMenu;
import com.viewpagerindicator.TitlePageIndicator;
import eu.elnerex.mapi.hardware.PaxService;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import me.drakeet.support.toast.ToastCompat;
import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

/**
 * Acts as the LoaderCallbacks for every loader id it creates, and as the LocalMessenger listener
 * for the deep-link, cart-click and dialog-dismiss actions that onCreate registers and
 * onDestroyView removes.
 */
public class OrderFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, LocalMessenger.OnReceiveBroadcastListener {


    public boolean orderLocked = false; // Blockiert Eingaben in den Click-Listenern. Dieses Flag kann von außen gesetzt werden.

	/**
	 * Set to this in onCreate and nulled in onDestroyView. The text switcher factories read
	 * resources through it, and the cloud target tasks check it for null before they reset a
	 * preference and recreate the activity.
	 */
	public OrderFragment instance;

	/**
	 * Fetched in onCreateView; the search and product loaders fetch it again if it is still null
	 * when they run.
	 */
	public Datenbankzugriff db;

	// Datenbindings
	public MySimpleCursorTreeAdapter productAdapter;

	/**
	 * The pay button turns into the park button on device types 1 and 2 unless parking is hidden;
	 * UndoAbschickenStatus enables these three buttons only when the basket has at least one
	 * group.
	 */
	public Button payButton; 		// Buttons
	public Button quickPayButton;
	public Button splitButton;

	/**
	 * Menu items are null until onCreateOptionsMenu has run, which is why UndoAbschickenStatus
	 * wraps its calls in a catch.
	 */
	private MenuItem mAbschickenItem; 	// Menüitems
	public MenuItem menuPayItem;
	private MenuItem mBezahlenSplitItem;
	private MenuItem mUndoItem;

	/**
	 * Current gang for new lines; 0 means none. onDialogClick sets it for request 6987 with a zero
	 * line id, and it survives rotation under the key GANG_ID.
	 */
	public long gangId;
	/**
	 * SQL fragment placed in front of the product queries. For example, choosing filter level 3 in
	 * the dropdown makes it "(produkte.p_filter_id IS Null OR produkte.p_filter_id=0 OR
	 * produkte.p_filter_id=3) AND ". It is empty when the database returns no filter levels.
	 */
	public String productFilterString; 	// Filterstring

	/**
	 * MyDispatchKeyEvent drops the whole scan once the buffer already holds more than 40 codes, so
	 * the 42nd key of a scan discards it.
	 */
	private static final int MAX_BARCODE_SIZE = 40;	// Maximale Barcode-Länge
	/**
	 * Character codes of the scan in progress. Each scanner path (camera, hardware keys, scanner
	 * service, PaxService) appends here; processBarcodeScan turns it into a string and sets it
	 * back to null.
	 */
	public ArrayList<Integer> pendingBarcodeChars = null;
	/**
	 * Static, so it outlives this fragment. processDeepLink fills it from the return= part of a
	 * link, and processDeepLinkReturn opens it once and clears it.
	 */
	private static String mDeepLingReturnLink = null;

	/**
	 * Barcode the user agreed to store after an unknown scan. The next short or long product click
	 * saves it to that product if the product has no barcode yet, then clears it either way.
	 */
	public String pendingEanCode = null;

	// Gescannten Barcode zeichenweise übernehmen und verarbeiten
	private final ActivityResultLauncher<ScanOptions> mBarcodeLauncher = registerForActivityResult(new ScanContract(),
			result -> {
				// getContents is null when the scan was cancelled or read nothing, so only a toast
				// is shown.
				if (result.getContents() == null) {
					Toast.makeText(getActivity(), R.string.qr_scan_error, Toast.LENGTH_LONG).show();
				} else {
					String contents = result.getContents();
					if (pendingBarcodeChars == null)
						pendingBarcodeChars = new ArrayList<>();
					// Characters are appended, so any codes still buffered from a keyboard-wedge
					// scan end up in front of this result.
					for (int i = 0; i < contents.length(); i++)
						pendingBarcodeChars.add((int) contents.charAt(i));
					processBarcodeScan();
				}
			});

	/**
	 * Null when the device has no such scale or the licence is basic. showKommentarPreisDlg tries
	 * to create it again if it was lost, and onDestroy destroys it.
	 */
	SunmiS2Scale mSunmiS2Scale;
	/**
	 * Product names read from the comma-separated config value productIgnoreScale; for these
	 * products the price dialog falls back to manual factor entry.
	 */
	private List<String> mProductIgnoreScaleList;

	// Buttons und Menüitems nur aktivieren, wenn Produkte vorhanden sind
	private void UndoAbschickenStatus() {
		try {
			// getGroupCount counts the grouped basket rows bound by the LOADER_BESTELLUNG_ID
			// loader.
			if (productAdapter.getGroupCount() == 0) {
				mAbschickenItem.setEnabled(false);
				payButton.setEnabled(false);
				menuPayItem.setEnabled(false);
				quickPayButton.setEnabled(false);
				mBezahlenSplitItem.setEnabled(false);
				splitButton.setEnabled(false);
				mUndoItem.setEnabled(false);
			} else {
				mAbschickenItem.setEnabled(true);
				payButton.setEnabled(true);
				menuPayItem.setEnabled(true);
				quickPayButton.setEnabled(true);
				mBezahlenSplitItem.setEnabled(true);
				splitButton.setEnabled(true);
				mUndoItem.setEnabled(true);
			}
		} catch (Exception e) { }
	}

	/**
	 * Overload without a comment; barcode scans and deep links enter here.
	 */
	public void onProductClick(long id, long optionId, long variantId, boolean hasGangFolgen, final Float mPreis, final boolean useStandardPreis, Float scale, boolean callshopAlreadyAsked, int productType) {
        onProductClick(id, optionId, variantId, hasGangFolgen, mPreis, useStandardPreis, scale, callshopAlreadyAsked, productType, null);
    }

	public void onProductClick(long id, long optionId, long variantId, boolean hasGangFolgen, final Float mPreis, final boolean useStandardPreis, Float scale,
            boolean callshopAlreadyAsked, int productType, String kommentar) {
		// Short tap on a product, with option, variant, price and scale data. The checks run in
		// this order: the input lock, the external cart listener, voucher input, the pending
		// barcode save, availability, and then the variant dialog or the price-dependent path.
		FileLogger.d("BestellungFragment", "ListClickListener(), id: " + id + " optionId: " + optionId + " variantId: " + variantId);

        // orderLocked is set by finishOrder (when not parking) and by openPayment, so taps during
        // closing or payment add nothing.
        if (orderLocked) {
            FileLogger.d("BestellungFragment", "abort");
            return;
        }

        // Each tap is first offered to POSService unless the caller already asked, as
        // onReceiveBroadcast does for cart clicks; a false answer drops the tap. A null price is
        // sent as 0 with the free-price flag set.
        boolean addEvent = true;
        if (callshopAlreadyAsked == false)
            addEvent = POSService.callshopCartClickListener(false, id, optionId, variantId, hasGangFolgen, mPreis == null ? 0 : mPreis, mPreis == null, useStandardPreis, productType);

        if (!addEvent) {
            FileLogger.d("BestellungFragment", "callshopCartClickListener abort");
            return;
        }

		final long pId = id;

		long ReturnGangFolgen = 0;

		// Name, status, gang default, tax rates, price limits and scale factor of the product;
		// every later branch reads these.
		CProduktNameTyp pInfo = db.ProduktNameTyp(pId); // Produktinfo

        // Produkttypen 203 und 204: Eingabe über GutscheinInputDialog
        if (!callshopAlreadyAsked && (productType == 203 || productType == 204)) {
            // Types 203 and 204 open the voucher dialog with the listeners in its static fields.
            // pendingFlag is false here and true for the long click. The product id is passed in
            // lastTime and the type in selectedPosition. inputDlg was just created, so the null
            // check always passes and the method returns; these types reach the direct booking
            // below only when callshopAlreadyAsked is true.
            VoucherInputDialog inputDlg = new VoucherInputDialog();
            VoucherInputDialog.sPrinterHelper = warenkorbListener;
            VoucherInputDialog.log = dialogCloseListener;
            inputDlg.fixedPrice = mPreis;
            inputDlg.pendingFlag = false;
            inputDlg.lastTime = id;
            inputDlg.selectedPosition = productType;
            inputDlg.productType = pInfo;
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (inputDlg != null) {
                inputDlg.show(fm, "GutscheinInputDialog");
                return;
            }
        }

		// Only plain products, with variantId 0, take a pending barcode; it is written only if the
		// product has no barcode yet for the current filter.
		if (pendingEanCode != null && variantId == 0) {
            String barcode = db.getBarcodeFromtProdukt(id, productFilterString);
            if (barcode == null || (barcode != null && barcode.length() == 0)) {
                boolean result = db.ProduktSaveEANCode(id, pendingEanCode);
                if (result) {
                    ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_save_ok, Toast.LENGTH_SHORT).show();
                    // A saved barcode changes product data, so a cloud update is started when
                    // cloud sync is supported.
                    if (orderup.isCloudSupported(getActivity().getApplicationContext())) {
                        CloudSupporter cloud = new CloudSupporter(getActivity().getApplicationContext());
                        cloud.onDbUpdate();
                    }
                }
                else
                    ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_save_error, Toast.LENGTH_SHORT).show();
            }
            else {
				ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_just_set, Toast.LENGTH_SHORT).show();
            }
			// Cleared whether it was saved or not, so one pending barcode is used at most once,
			// even if the product then turns out to be unavailable.
			pendingEanCode = null;
        }

		// Produkt nicht verfügbar
		if (pInfo.mStatus <= 0) {
			CharSequence text = instance.getResources().getText(R.string.txt_Verfuegbarkeit);
			ToastCompat.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			return;
		}

		// Variant products open the variant dialog. The gang passed is the product's default gang
		// if above 0, else the current gangId, and 0 when the product has no gang follow-ups. For
		// example, hasGangFolgen true, mDefaultGang 0 and gangId 4 give 4; mDefaultGang 2 gives 2.
		// ReturnGangFolgen is always 0 here.
		if (variantId > 0) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			String title = pInfo.mName;

			ProductVariantDialog dialog = ProductVariantDialog.newInstance(title, variantId, false, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang : gangId : ReturnGangFolgen, pendingEanCode, optionId, useStandardPreis && db.isOptionOptional(optionId),
					pInfo.mTax, pInfo.mTax2nd, new ExportResultCallback() {
						@Override
						public void onResult(String name, long groupId, long optionId,
												 long variantId, Float price, Float scale, String kommentar) {
                            // The chosen variant goes on to the option dialog; its price and scale
                            // travel in a new CProduktNameTyp.
                            showOptionDialog(getActivity().getApplicationContext(), name, groupId, optionId, false, kommentar, variantId, false, null, null, new CProduktNameTyp(price, scale), null);
                        }
					});

			if (dialog != null) {
				dialog.show(fm, "ProduktVariantenDialog");
				// The pending barcode was handed to the variant dialog, so it is cleared here.
				pendingEanCode = null;
            }
		} else {
			/* Besondere Vorkommnisse:
			 *
			 * 1) Optionaler Preis (Nur Edit Textfeld)
			 * 2) Freier Preis
			 * 3) Optionaler Preis mit Faktor
			 * 4) Freier Preis mit Faktor
			 * 5) Gutscheine und Wertkarten
			 */

            UserSession auth = UserSession.getInstance(getActivity().getApplicationContext());

			// Reached for types 203 and 204 only when callshopAlreadyAsked is true; they are
			// booked at once with mPreis as the free price, no gang and no options.
			if (productType == 203 || productType == 204) {
				AddProduct(pId, null, null, 0, mPreis, false, null, 0, 0, 0, null, pInfo, null, null, null, kommentar);
			} else if (!useStandardPreis && db.isOptionOptional(optionId)) { // Option Preis optional
				// With neither a price nor a scale value, a free price is needed, which requires
				// the u_per_freier_preis permission; the dialog shows only the price field.
				if (mPreis == null && scale == null) {
					if (UserSession.hasPermission(auth.userId, "u_per_freier_preis")) {
						// Keine Auswahl der Steuer
						showKommentarPreisDlg(pId, hasGangFolgen, mPreis, false, pInfo, false, null, null);
					} else {
						ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
					}
				}
				else { // Kein Null-Preis
					// Preis ist gefüllt also direkt buchen
					if (scale != null && pInfo.mScale != null && pInfo.mScale != 0) {
						// The scale value times the product factor times 100; for example, 1.5
						// with factor 2 gives 300.
						float scalePreis = scale * pInfo.mScale * 100;
						AddProduct(pId, null, null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang
                                : gangId : 0, scalePreis, false, null, 0, 0, 0, null,
                                pInfo, null, null, null);
					}
					else
						AddProduct(pId, null, null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang
                                : gangId : 0, scale, false, null, 0, 0, 0, null, pInfo,
                                null, null, null);
				}
			}
			else if (mPreis != null || UserSession.hasPermission(auth.userId, "u_per_freier_preis"))
				showOptionDialog(getActivity().getApplicationContext(), pInfo.mName, pId, optionId, false,
						null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang : gangId : 0, mPreis == null, pInfo.mMinPreis, pInfo.mMaxPreis, pInfo, scale);
			else
				ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Long press on a product: the same sequence as the short click, but dialogs include the
	 * comment field.
	 */
	public void onProductLongClick(long id, long optionId, long variantId, boolean hasGangFolgen, Float mPreis, boolean useStandardPreis, boolean callshopAlreadyAsked, int productType) {
        onProductLongClick(id, optionId, variantId, hasGangFolgen, mPreis, useStandardPreis, callshopAlreadyAsked, productType, null);
	}

	public void onProductLongClick(long id, long optionId, long variantId, boolean hasGangFolgen, Float mPreis, boolean useStandardPreis, boolean callshopAlreadyAsked, int productType, String kommentar) {
		// Same lock as onProductClick: ignored while an order is closing or being paid.
		FileLogger.d("BestellungFragment", "ListLongClickListener(), id: " + id + " optionId: " + optionId + " variantId: " + variantId);

        if (orderLocked) {
            FileLogger.d("BestellungFragment", "abort");
            return;
        }

        // Passes true as the first argument so POSService can tell a long press from a short one.
        boolean addEvent = true;
        if (callshopAlreadyAsked == false)
            addEvent = POSService.callshopCartClickListener(true, id, optionId, variantId, hasGangFolgen, mPreis == null ? 0 : mPreis, mPreis == null, useStandardPreis, productType);

        if (!addEvent) {
            FileLogger.d("BestellungFragment", "callshopCartClickListener abort");
            return;
        }

		final long pId = id;

		long ReturnGangFolgen = 0;

		CProduktNameTyp pInfo = db.ProduktNameTyp(pId); // Produktinfo

        // Produkttypen 203 und 204: Eingabe über GutscheinInputDialog
        if (!callshopAlreadyAsked && (productType == 203 || productType == 204)) {
            // Voucher input for a long press: the same fields as the short click, except that
            // pendingFlag is true.
            VoucherInputDialog inputDlg = new VoucherInputDialog();
            VoucherInputDialog.sPrinterHelper = warenkorbListener;
            VoucherInputDialog.log = dialogCloseListener;
            inputDlg.fixedPrice = mPreis;
            inputDlg.pendingFlag = true;
            inputDlg.lastTime = id;
            inputDlg.selectedPosition = productType;
            inputDlg.productType = pInfo;
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (inputDlg != null) {
                inputDlg.show(fm, "GutscheinInputDialog");
                return;
            }
        }

        // Same pending-barcode save as the short click, but without the cloud update after a
        // successful save.
        if (pendingEanCode != null && variantId == 0) {
            String barcode = db.getBarcodeFromtProdukt(id, productFilterString);
            if (barcode == null || (barcode != null && barcode.length() == 0)) {
                boolean result = db.ProduktSaveEANCode(id, pendingEanCode);
                if (result)
                    ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_save_ok, Toast.LENGTH_SHORT).show();
                else
                    ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_save_error, Toast.LENGTH_SHORT).show();
            }
            else {
				ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_just_set, Toast.LENGTH_SHORT).show();
            }
			pendingEanCode = null;
        }

        // Produkt nicht verfügbar
        if (pInfo.mStatus <= 0) {
            CharSequence text = instance.getResources().getText(R.string.txt_Verfuegbarkeit);
            ToastCompat.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            return;
        }

        // The variant dialog gets true where the short click passes false; everything else
        // matches.
        if (variantId > 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            String title = pInfo.mName;

            ProductVariantDialog dialog = ProductVariantDialog.newInstance(title, variantId, true, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang : gangId : ReturnGangFolgen, pendingEanCode, optionId, useStandardPreis && db.isOptionOptional(optionId),
					pInfo.mTax, pInfo.mTax2nd, new ExportResultCallback() {
						@Override
						public void onResult(String name, long groupId, long optionId,
												 long variantId, Float price, Float scale, String kommentar) {
                            showOptionDialog(getActivity().getApplicationContext(), name, groupId, optionId, false, kommentar, variantId, false, null, null, new CProduktNameTyp(price, scale), null);
                        }
					});

            if (dialog != null) {
                dialog.show(fm, "ProduktVariantenDialog");
                pendingEanCode = null;
            }
        } else {
            // Without a fixed price the long press needs free-price permission before any dialog
            // opens.
            UserSession auth = UserSession.getInstance(getActivity().getApplicationContext());

			/* Besondere Vorkommnisse:
			 *
			 * 1) Optionaler Preis (Nur Edit Textfeld)
			 * 2) Freier Preis
			 * 3) Optionaler Preis mit Faktor
			 * 4) Freier Preis mit Faktor
             * 5) Gutscheine und Wertkarten
			 */

			if (productType == 203 || productType == 204) {
				// As in the short click, types 203 and 204 get here only after the voucher dialog
				// was skipped.
				AddProduct(pId, null, null, 0, mPreis, false, null, 0, 0, 0, null, pInfo, null, null, null, kommentar);
			} else if (mPreis == null && !UserSession.hasPermission(auth.userId, "u_per_freier_preis")) {
				ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
            }
			else if (!useStandardPreis && db.isOptionOptional(optionId)) { // Option Preis optional, mit Kommentar
				// Optional-price options open the price/comment dialog with the comment field
				// visible.
				showKommentarPreisDlg(pId, hasGangFolgen, mPreis, true, pInfo, false, null, null);
			} else {
				// All other products open the option dialog with comment entry and no barcode
				// price.
				showOptionDialog(getActivity().getApplicationContext(), pInfo.mName, pId, optionId, true,
						null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang : gangId : 0, mPreis == null, pInfo.mMinPreis, pInfo.mMaxPreis, pInfo, null);
			}
		}

	}
	
	/**
	 * Builds the price and/or comment dialog. price == null shows the price field, possibly driven
	 * by the scale; withKommentar shows the comment field. hinzufuegenAendern true makes the input
	 * change the existing line with id instead of adding a product. mPreis prefills the price
	 * field, and kommentarStr prefills the comment.
	 */
	public void showKommentarPreisDlg(final long id, final boolean hasGangFolgen, final Float price, final boolean withKommentar,
                                      final CProduktNameTyp pInfo, final boolean hinzufuegenAendern, Float mPreis, String kommentarStr) {
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View textEntryView = inflater.inflate(R.layout.produktauswahl_kommentar_eingabe, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.MyAlertDialogTheme);

        // True only when the scale view took over the price input; this decides whether the price
        // field is hidden, where focus goes and whether the scale is disconnected when the dialog
        // closes.
        boolean scaleInUse = false;

        final FormEditText preisEt = (FormEditText) textEntryView.findViewById(R.id.PreisEdit);
		final EditText kommentarEt = (EditText) textEntryView.findViewById(R.id.KommentarEdit);


        TextView preisCurrencyTv = textEntryView.findViewById(R.id.PreisCurrency);
        // The currency sign sits next to the price field; it is hidden later when the input is a
        // factor-multiplied quantity.
        preisCurrencyTv.setText(PreisRunden.getCurrencySymbol());

        // No fixed price: the price field is shown with a min/max validator, and the known limits
        // are printed beside it.
        if (price == null) { // Preis EditText
			builder.setIcon(R.drawable.preis);
			preisEt.addValidator(new MinMaxPriceValidator(getActivity().getResources().getString(R.string.txt_PreisMinMaxValidationText), pInfo.mMaxPreis, pInfo.mMinPreis));

			preisEt.requestFocus();

			TextView minPreisTv = (TextView) textEntryView.findViewById(R.id.PreisMin);
			TextView maxPreisTv = (TextView) textEntryView.findViewById(R.id.PreisMax);

			// Min/Max Preis nur ausgeben wenn da
			if (pInfo.mMinPreis == null)
				minPreisTv.setText("---");
			else
				minPreisTv.setText(PreisRunden.PRunden((float)pInfo.mMinPreis));

			// "---" marks an unset limit, just as for the minimum above.
			if (pInfo.mMaxPreis == null)
				maxPreisTv.setText("---");
			else
				maxPreisTv.setText(PreisRunden.PRunden((float)pInfo.mMaxPreis));

            // With a scale factor the field starts empty, because parsePrice multiplies whatever
            // is typed by the factor; otherwise mPreis is shown selected, so typing replaces it.
            if (mPreis != null) {
                if (pInfo.mScale != null && pInfo.mScale != 0)
                    preisEt.setText("");
                else {
                    preisEt.setText(String.valueOf(mPreis));
                    preisEt.selectAll();
                }
            }

            // A non-zero factor means the product is sold by weight or quantity, so the scale is
            // tried first.
            if (pInfo.mScale != null && pInfo.mScale != 0) {
                // The scale object can be lost while the fragment lives; it is recreated here
                // before use.
                if (orderup.isSunmiS2Scale() && mSunmiS2Scale == null) {
                    FileLogger.d("BestellungFragment", "Scale instance lost, reinit...");
                    initSunmiS2Scale();
                }

                if (mSunmiS2Scale != null) {
                    // Products on the ignore list skip the scale and fall through to manual entry.
                    if (mProductIgnoreScaleList != null && mProductIgnoreScaleList.contains(pInfo.mName)) {
                        FileLogger.d("BestellungFragment", "Scale skipped for product: " + pInfo.mName);
                        scaleInUse = false;
                    } else {
                        // If the customer display offers a scale view, it is brought to the front
                        // so the customer sees the weighing.
                        CustomerDisplayManager customerDisplay = CustomerDisplayManager.initialise(getActivity());
                        View customerDisplayScale = null;
                        if (customerDisplay != null)
                            customerDisplayScale = customerDisplay.getScaleView();
                        if (customerDisplayScale != null) {
                            // Push view to front of z-order
                            customerDisplayScale.bringToFront();
                            customerDisplayScale.invalidate();
                        }

                        // "---" is shown if the package info cannot be read.
                        String appVersion = "---";
                        try {
                            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                        }
                        catch (PackageManager.NameNotFoundException e) {}

                        // initView gets the dialog layout, the customer scale view, the product
                        // name, the factor, the currency sign and the tare; its result decides
                        // whether the scale supplies the price.
                        scaleInUse = mSunmiS2Scale.initView(getActivity(), textEntryView, customerDisplayScale, pInfo.mName, pInfo.mScale, PreisRunden.getCurrencySymbol(), pInfo.mTara, appVersion);
                    }
                }
                else {
                    FileLogger.e("BestellungFragment", "Scale cannot be initialized");
                    scaleInUse = false;
                }

                // When the scale provides the value, the typed price layout is hidden entirely.
                if (scaleInUse) {
                    // Hide preisEt, the scale provides the value
                    RelativeLayout relLayout = (RelativeLayout) textEntryView.findViewById(R.id.Preis_Lay);
                    relLayout.setVisibility(View.GONE);
                    FileLogger.d("BestellungFragment", "Scale in use");
                }
				 else {
					// Manual factor entry: the typed value is multiplied by the factor in
					// parsePrice, so the currency sign is hidden and the hint shows the factor.
					preisCurrencyTv.setVisibility(View.INVISIBLE);

					preisEt.setHint(getText(R.string.txt_PreisFaktorText)+": "+pInfo.mScale);

					// The device supports the scale, but it did not take over, so the user gets
					// the tare toast.
					if (orderup.isSunmiS2Scale()) {
                        FileLogger.d("BestellungFragment", "Scale Error");
						ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_tara_problem, Toast.LENGTH_LONG).show();
                    }
				}
			} else {
                scaleInUse = false;
            }
		}
		else { // Preis bereits gefüllt, rel Preis-Layout verbergen
            // A fixed price needs no input; only the comment can still be entered.
            scaleInUse = false;
            RelativeLayout relLayout = (RelativeLayout) textEntryView.findViewById(R.id.Preis_Lay);
			relLayout.setVisibility(View.GONE);
		}
	
		// The comment field is shown only for long presses; short presses hide its layout.
		if (withKommentar) { // Kommentar EditText anzeigen   (Long Click)

			builder.setIcon(R.drawable.comment);
			// Kommentarfeld anzeigen und evtl. fokussieren
			if (price != null && !scaleInUse) {
                kommentarEt.requestFocus();
            }
			
			// Evtl. bestehenden Kommentar reinschreiben
			kommentarEt.setText(kommentarStr);
		} else { // Kommentarfeld ausblenden (Short Click)
			RelativeLayout relLayout = (RelativeLayout) textEntryView.findViewById(R.id.Kommentar_Lay);
			relLayout.setVisibility(View.GONE);
		}
		
		
		// With both fields shown, the IME action of the price field becomes Next, so the keyboard
		// moves on to the comment.
		if (price == null && withKommentar) { // Layouts für Preis und Kommentar ist gefüllt
			builder.setIcon(R.drawable.preis_comment);
			
			// Ime Optionen anpassen
			preisEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	
	    builder.setTitle(pInfo.mName);
	    builder.setView(textEntryView);
	    // Null listeners here; the real button handling is attached in the show listener below,
	    // which the Done actions of the text fields mirror.
	    builder.setPositiveButton(R.string.txt_KommentarButtonOk, null);
		builder.setNegativeButton(R.string.txt_KommentarButtonCancel, null);
		
		final AlertDialog dlg = builder.create();

		final EditText finalKommentarEt = kommentarEt;

        // Copied into a final local so the anonymous listeners can read it.
        final boolean finalScaleInUse = scaleInUse;
		// However the dialog ends, the activity's dialog-running flag is reset (a failing cast is
		// ignored), and a scale in use is disconnected.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dlg) {
                try {
                    ((MyFragmentActivityAuthentication) getActivity()).setDlgRunning(false);
                } catch (Exception e) { }

                // Disconnect scale on dismiss
                if (finalScaleInUse) {
                    if (mSunmiS2Scale != null) {
                        mSunmiS2Scale.disconnect();
                    }
                }
            }
		});
		
		// The buttons are wired once shown: the scale's reading, a typed price or the comment (PriceDialogClickListener).
		dlg.setOnShowListener(new KeyboardOnShowListener(id, finalKommentarEt, dlg, preisEt, pInfo, price, this, finalScaleInUse, hinzufuegenAendern, hasGangFolgen));
		
		
		// On keyboard "done" in editText: Preis übernehmen
		preisEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        // Done on the price field parses the price with the product factor; returning
		        // false leaves the event to the default IME handling and the dialog stays open.
		        @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
		            	return parsePrice(id, hinzufuegenAendern, hasGangFolgen, dlg, preisEt, pInfo.mScale, kommentarEt, pInfo);
		            }
		            return false;
		        }
		    });
		
		// On keyboard "done" in editText: Preis bzw. Kommentar übernehmen
		kommentarEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (actionId == EditorInfo.IME_ACTION_DONE) {		            	
		            	// With a price field, Done on the comment also parses the price. With a
		            	// fixed price it saves the comment alone: it changes the existing line or
		            	// adds a new one with the current gangId when the product has gang
		            	// follow-ups.
		            	if (price == null) {
		            		// Preis hinzufügen
							return parsePrice(id, hinzufuegenAendern, hasGangFolgen, dlg, preisEt, pInfo.mScale, kommentarEt, pInfo);
		            	}
		            	else {
			            	// Kommentar hinzufügen
						    if (hinzufuegenAendern) // Bearbeiten des bestehenden
								db.ProduktPreisKommentarAendern(id, kommentarEt.getText().toString(), null, null, null, null);
						    else // Neu hinzufügen
								AddProduct(id, kommentarEt.getText().toString(), null, hasGangFolgen ? gangId : 0, null, false, null, 0, 0, 0, null, pInfo, null, null, null);
		            	}
						// On the comment-only path the keyboard is hidden, the dialog closed and
						// the scale released here, because parsePrice is not involved.
						KeyboardHelper.toggleKeyboard(getActivity(), kommentarEt, false);
		            	dlg.dismiss();
                        if (finalScaleInUse) {
                            if (mSunmiS2Scale != null) {
                                mSunmiS2Scale.disconnect();
                            }
                        }
		            	return true;
		            }
		            return false;
		        }
		    });
		
		dlg.show();
		
	}


	/**
	 * Tab shown when the screen opens. The default 2 is the first tab after search and favourites
	 * when tabOffset is 0. It is updated on each page change and saved under lastProduktgruppe in
	 * onDestroyView.
	 */
	public int selectedGroupTab = 2;

	private Configuration mConfig;

	/**
	 * Loader ids are static and recomputed in onCreateView from tabOffset; these start values
	 * match tabOffset 0.
	 */
	public static int loaderIdGroupStatus = -3;
	public static int LOADER_SUMME_ID = loaderIdGroupStatus - 1;

	/**
	 * Debounce flag for group refreshes: set when one is scheduled and cleared by refreshAll's
	 * runnable.
	 */
	public boolean groupRefreshPending = false;

	/**
	 * Static shift of tab positions and loader ids, -1 or 0, set in onCreateView by device type.
	 * With -1 an extra history tab sits at position 1.
	 */
	public static int tabOffset = 0;

	/**
	 * Created in onCreateView; it samples sensors only between onResume and onPause.
	 */
	public ProduktListeRotationHelper rotationHelper;


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Handles results of the settings, storno, parked-order and product management activities
		// (request 1) and of MenuActivity (request 1465); only RESULT_OK does anything.
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				// MenuActivity, started from onDialogClick for request 4935, came back OK, so the
				// whole activity is rebuilt.
				case 1465:
					FileLogger.d("BestellungFragment", "RECREATE, Activity: " + getActivity().getComponentName());
					getActivity().recreate();
					break;

				default:
					// Any other OK result ends the order screen. If finishing is not allowed for
					// this device setup, the open transaction is discarded instead.
					if (!finishIfAllowed(Activity.RESULT_OK))
						Datenbankzugriff.TransaktionVerwerfen(false);
					break;
			}
		}
	}
	/**
	 * Registered only when not re-ordering, and unregistered under the same condition in onPause.
	 */
	private ZielUpdateReceiver mZielUpdateReceiver;
	/**
	 * Preference value "0" means basket groups start expanded.
	 */
	public boolean expandCollapseByDefault;
	/**
	 * True when the intent extra re_order is set. It hides the split and quick pay buttons and the
	 * pay, drawer and finish menu items, skips the target receiver and the device type 2 target
	 * setup, and is passed on when the order is closed.
	 */
	private boolean mReOrder;
	public ExpandableListView expandableList;
	/**
	 * Target bundle with the keys ziel_id, ziel_name and sub_ziel_id; it comes from the intent or,
	 * on device type 2, from the device table, and is passed on to BezahlenStornieren.
	 */
	public Bundle bundleZiel;

	/**
	 * Restricts lists to the user's own orders; read from preferences, overridden by the intent
	 * extra bezah_stornier_meine, and saved by changeFilter.
	 */
	public boolean mineFilter = false;

	/**
	 * The first bound basket group view. It anchors the basket tutorial, which is scheduled only
	 * once because this field stays set.
	 */
	public View emptyView = null;

	// Multiplies the input by the given factor if set, then tries the input as number and as arithmetic expression
	final boolean parsePrice(long id, boolean bEdit, boolean bGrpDefault, final AlertDialog dlg, final FormEditText etPreis, Float maxPrice, EditText kommentar, final CProduktNameTyp typ)
	{
		String strInput_preis_orig = etPreis.getText().toString();
		boolean parsed_ok = false;
		if (maxPrice != null && maxPrice != 0)
		{
			// The typed text is wrapped so that an expression such as 2+3 is multiplied as a
			// whole.
			etPreis.setText("(" + strInput_preis_orig + ")*" + maxPrice);
		}

		// If the validator accepts the text, a plain number is tried first; otherwise the text
		// goes straight to the expression evaluator.
		if (etPreis.testValidity())
		{
			parsed_ok = parsePriceInt(id, bEdit, bGrpDefault, dlg, etPreis, kommentar, typ);
			// Plain parsing failed, for instance on a wrapped factor expression, so the text is
			// evaluated and replaced by its result before parsing again.
			if (!parsed_ok)
			{
				try
				{
					Expression exp = new ExpressionBuilder(etPreis.getText()
																	  .toString()).build();
					etPreis.setText(String.valueOf(exp.evaluate()));
					parsed_ok = parsePriceInt(id, bEdit, bGrpDefault, dlg, etPreis, kommentar, typ);
				}
				catch (Exception ex)
				{
					parsed_ok = false;
				}
			}
		}
		else
		{
			// Rejected input may still be an expression, for example "3*4"; its value "12.0" is
			// written back and checked again inside parsePriceInt.
			try
			{
				Expression exp = new ExpressionBuilder(etPreis.getText()
																.toString()).build();
				etPreis.setText(String.valueOf(exp.evaluate()));
				parsed_ok= parsePriceInt(id, bEdit, bGrpDefault, dlg, etPreis, kommentar, typ);
			}
			catch (Exception ex)
			{
				parsed_ok = false;
			}
		}

		if(!parsed_ok)
		{
			// On failure the user's own text returns, instead of the wrapped or evaluated form.
			etPreis.setText(strInput_preis_orig);
		}

		return parsed_ok;
	}

	/**
	 * Books the price only if the field passes validation and parses as a float; on success it
	 * hides the keyboard and dismisses the dialog, on failure the dialog stays open.
	 */
	private boolean parsePriceInt(long id, boolean bEdit, boolean bGrpDefault, final AlertDialog dlg, final FormEditText etPreis, EditText kommentar, final CProduktNameTyp typ)
	{
		boolean parse_ok = false;
		if (etPreis.testValidity())
		{
			Float val = null;
			try
			{
				// parseFloat accepts "12.0" but throws on "(4)*2.5"; the exception leaves val null
				// and the method returns false.
				val = Float.parseFloat(etPreis.getText()
															.toString());
			}
			catch (NumberFormatException ignored)
			{
			}

			if (val != null)
			{
				// Edit mode changes price and comment of the existing line id; otherwise a new
				// line is added.
				if (bEdit)
				{
					db.ProduktPreisKommentarAendern(id, kommentar.getText()
																 .toString(), val, null, null, null);
				}
				else
				{
					// New lines get the product's default gang if above 0, else the current
					// gangId, and 0 when gang follow-ups are off.
					AddProduct(id, kommentar.getText()
											.toString(), null, bGrpDefault ? (typ.mDefaultGang > 0 ? typ.mDefaultGang : gangId) : 0, val, false, null, 0, 0, 0, null, typ, null, null,
							   null);
				}
				KeyboardHelper.toggleKeyboard(getActivity(), etPreis, false);
				dlg.dismiss();
				parse_ok = true;
			}
		}

		return parse_ok;
	}


	/**
	 * The view pager is null after onDestroyView, hence the check.
	 */
	public void setPagingEnabled(boolean aEnabled)
	{
		if (viewPager != null) viewPager.setPagingEnabled(aEnabled);
	}

	/** Single-pane product lists swipe themselves, so the pager must not page. */
	public boolean shouldDisablePaging()
	{
		return !((Bestellung) getActivity()).tabletMode;
	}

	/**
	 * One entry per product group, in cursor order. Group i is loaded by loader id i+1, so
	 * onCreateLoader reads produktGruppen[loaderID - 1].
	 */
	public ProduktGruppe[] produktGruppen = null;
	private ProdutgruppenPagerAdapter mProdutgruppenAdapter;
	public CustomViewPager viewPager;
	private TitlePageIndicator mProduktTitelIndicator;
	/**
	 * Basket slider of layouts with a handle; its SliderState tells whether the basket panel is
	 * open.
	 */
	public CManagingSlider slider;
	public View rootView;


	private ProduktgruppenUpdateReceiver mProduktgruppenUpdateReceiver;

	/**
	 * Restarts the group status loader after the given delay, but only if that loader exists and
	 * is not reset; the callbacks come from Bestellung.getFragmentContext. The new Handler uses
	 * the looper of the calling thread, which for the broadcast receiver is the main thread.
	 */
	private void refreshAll(int aShowLoadingBarAfterDelay)
	{
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				try
				{
					FileLogger.d("BestellungFragment", "send Produktgruppen refresh, running: " + groupRefreshPending);
					FragmentActivity cur_ctx = getActivity();
					Loader loader = cur_ctx.getSupportLoaderManager().getLoader(loaderIdGroupStatus);
					if (loader != null && !loader.isReset())
					{
						cur_ctx.getSupportLoaderManager()
							   .restartLoader(loaderIdGroupStatus, new Bundle(), ((Bestellung) cur_ctx).getFragmentContext());
						FileLogger.d("BestellungFragment", "restart Loader: " + loaderIdGroupStatus);
					}
				}
				catch (Exception ex)
				{
					FileLogger.e("BestellungFragment", ex);
				}
				// Cleared even after a failure, so the next update broadcast can schedule a
				// refresh again.
				groupRefreshPending = false;
			}
		}, aShowLoadingBarAfterDelay);
	}

	@Override
	public void onResume()
	{
		FileLogger.d("BestellungFragment", "onResume()");
		// Reopening with the basket panel open and expand-by-default set expands the list again.
		if (slider != null)
		{
			if (slider.SliderState && expandCollapseByDefault)
			{
				slider.ExpandLV(false);
			}
		}

		// A new receiver is registered on each resume and unregistered on each pause; the two must
		// stay paired, because unregistering a receiver that is not registered throws.
		mProduktgruppenUpdateReceiver = new ProduktgruppenUpdateReceiver();
		IntentFilter intentFilter = new IntentFilter("produktgruppen_update_action");
		// The overload with RECEIVER_NOT_EXPORTED exists from API 33 on, so older versions use the
		// plain call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			getActivity().registerReceiver(mProduktgruppenUpdateReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			getActivity().registerReceiver(mProduktgruppenUpdateReceiver, intentFilter);
		}
		if (!mReOrder)
		{
			mZielUpdateReceiver = new ZielUpdateReceiver();
			IntentFilter intentFilter_Zl = new IntentFilter("ziel_update_action");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			{
				getActivity().registerReceiver(mZielUpdateReceiver, intentFilter_Zl, Context.RECEIVER_NOT_EXPORTED);
			}
			else
			{
				getActivity().registerReceiver(mZielUpdateReceiver, intentFilter_Zl);
			}
		}
		super.onResume();
		// Sensor sampling runs only while the fragment is resumed; onPause stops it.
		rotationHelper.startSensorSampling();
	}

	@Override
	public void onPause()
	{
		FileLogger.d("BestellungFragment", "onPause()");
		// Mirrors onResume: the same receivers, under the same mReOrder condition.
		getActivity().unregisterReceiver(mProduktgruppenUpdateReceiver);
		mProduktgruppenUpdateReceiver = null;

		if (!mReOrder)
		{
			getActivity().unregisterReceiver(mZielUpdateReceiver);
			mZielUpdateReceiver = null;
		}
		super.onPause();
		rotationHelper.stopSensorSampling();
	}

	/**
	 * Reacts to produktgruppen_update_action by refreshing the group tabs at most once per
	 * five-second window.
	 */
	private class ProduktgruppenUpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent == null) return;

			if (intent.getAction()
					  .equals("produktgruppen_update_action"))
			{
				FileLogger.d("BestellungFragment", "REFRESH Produktgruppen");
				// The first broadcast schedules a refresh in 5000 ms; more broadcasts before it
				// runs are ignored because groupRefreshPending is set.
				if (!groupRefreshPending)
				{
					refreshAll(5000);
					groupRefreshPending = true;
				}
			}
		}
	}

	public static OrderFragment newInstance()
	{
		FileLogger.d("BestellungFragment", "newInstance");
		return new OrderFragment();
	}

	/**
	 * Saves the selected tab, drops listeners and views that point back to this fragment, removes
	 * the messenger listeners, destroys the loaders and stops a running scanner.
	 */
	@Override
	public void onDestroyView()
	{
		FileLogger.d("BestellungFragment", "onDestroyView()");
		try
		{
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity()
																								 .getApplicationContext());
			SharedPreferences.Editor editor = sharedPref.edit();
			// Read back in onCreateView as the starting tab.
			editor.putInt("lastProduktgruppe", selectedGroupTab);
			editor.commit();
		}
		catch (Exception ex)
		{
			// If saving fails, the in-memory tab falls back to the first group position.
			selectedGroupTab = 2 - tabOffset;
		}

		try
		{
			slider.destroy();
			slider = null;

			// The adapter's anonymous listeners hold this fragment, so they are cleared before the
			// list lets go of the adapter.
			if(productAdapter != null)
			{
				productAdapter.setonFirstChildBindListener(null);
				productAdapter.setonGroupBindListener(null);
				productAdapter.setonChildClickListener(null);
				productAdapter.setonGroupButtonListener(null);
				productAdapter.setonGroupClickListener(null);
				productAdapter.setonGroupLongClickListener(null);
				productAdapter.setonChildButtonClickListener(null);
				productAdapter.setonSwipeListener(null);
				productAdapter.setonChildButtonClickListener(null);
			}
			if(expandableList != null)
			{
				expandableList.setAdapter((ExpandableListAdapter) null);
				expandableList = null;
			}

			viewPager = null;
			mProdutgruppenAdapter = null;

			if(mProduktTitelIndicator != null)
			{
				mProduktTitelIndicator.setViewPager(null);
				mProduktTitelIndicator = null;
			}
		}
		catch (Exception ex)
		{
		}

		bundleZiel = null;

		mConfig = null;

		emptyView = null;
		instance = null;
		rootView = null;

		try
		{
			LocalMessenger.getInstance()
						  .removeListener(getContext(), "DeepLinkAction");
			LocalMessenger.getInstance()
						  .removeListener(getContext(), "com.velralor.pos.ipc.shop_cart_click");
			LocalMessenger.getInstance()
						  .removeListener(getContext(), "com.velralor.pos.ipc.dlg_dismiss");
		}
		catch (Exception ex)
		{
		}
		try
		{
			// The ids run from LOADER_SUMME_ID (-4) up to length, so the two fixed negative ids,
			// -2, -1 and the ids 0 to length are all destroyed. If mProdukteGruppen is null, the
			// exception is caught and no loader is destroyed.
			for(int index = LOADER_SUMME_ID; index <= produktGruppen.length; ++index)
			{
				// With tabOffset -1 the loop starts at -5, so in that setup the ids -5 to -1 and 0
				// to the group count are covered.
				Loader loader = getActivity().getSupportLoaderManager().getLoader(index);
				if (loader != null && !loader.isReset())
				{
					getActivity().getSupportLoaderManager().destroyLoader(index);
					FileLogger.d("BestellungFragment", "destroy loader:  " + index);
				}
			}
		}
		catch (Exception ex)
		{}
		try
		{
			KeyboardHelper.toggleKeyboard(getActivity(), viewPager, false);
		}
		catch (Exception ex)
		{
		}
		// On the device models that use PaxService, a camera scan still running is stopped.
		if (Build.MODEL.contains("A920") || Build.MODEL.contains("A960"))
		{
			stopScanning();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		// The scale instance lives beyond the view, so it is released only when the fragment
		// itself goes.
		if (mSunmiS2Scale != null)
			mSunmiS2Scale.destroy();
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		FileLogger.d("BestellungFragment", "onCreate");

		// Lets the inner classes and tasks check whether the fragment is still alive.
		this.instance = this;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
		try
		{
			// Default for the own-orders filter; the intent extra below can override it.
			mineFilter = sharedPref.getBoolean("BestellungenMeineBestellungen", false);
		}
		catch (Exception ex)
		{
		}

		Bundle extras = getActivity().getIntent()
									 .getExtras();
		if (extras != null)
		{
			// re_order and ziel come from the intent that started the order screen.
			bundleZiel = extras.getBundle("ziel");
			mReOrder = extras.getBoolean("re_order", false);

			if(extras.containsKey("bezah_stornier_meine"))
				mineFilter = extras.getBoolean("bezah_stornier_meine");
		}
		else
		{
			// Without extras the activity is finished at once, without a result code.
			finishIfAllowed(null);
		}

		// Picks the customer display mode: the menu video when the basket list has rows, the plain
		// video when it is empty and the display is not busy. The list is assigned in
		// onCreateView, so this only acts if it is already set.
		CustomerDisplayManager screenCast = CustomerDisplayManager.initialise(getActivity());
		if (screenCast != null)
		{
			if (expandableList != null)
			{
				if (expandableList.getCount() > 0)
				{
					screenCast.showVideoMenuDisplay();
				}
				else if(!(screenCast.bound && screenCast.service.busy))
				{
					screenCast.showVideoDisplay();
				}
			}
		}

		// Registered on the application context; onDestroyView removes the same three actions.
		LocalMessenger.getInstance()
					  .setListener(getActivity().getApplicationContext(), "DeepLinkAction", this);
		LocalMessenger.getInstance()
					  .setListener(getActivity().getApplicationContext(), "com.velralor.pos.ipc.shop_cart_click", this);
		LocalMessenger.getInstance()
					  .setListener(getActivity().getApplicationContext(), "com.velralor.pos.ipc.dlg_dismiss", this);

		// The scale is set up only on devices that report the scale; otherwise the field stays
		// null and the price dialog uses manual entry.
		if (orderup.isSunmiS2Scale())
		{
			initSunmiS2Scale();
		}
		else
		{
			mSunmiS2Scale = null;
			FileLogger.d("BestellungFragment", "SunmiS2Scale not supported");
		}
	}

	private void initSunmiS2Scale()
	{
		// Basic retail licences get no scale, even on capable devices.
		if(!OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext()))
		{
			// The shared instance uses the app's dialog theme and forwards its debug and error
			// logs to FileLogger.
			mSunmiS2Scale = SunmiS2Scale.getInstance(getActivity().getApplicationContext(), R.style.MyAlertDialogTheme, new LoggingInterface()
			{
				@Override
				public void LogD(String tag, String message, Object... args)
				{
					FileLogger.d(tag, message, args);
				}

				@Override
				public void LogD(String tag, Object... args)
				{
					FileLogger.d(tag, args);
				}

				@Override
				public void LogE(String tag, Throwable e)
				{
					FileLogger.e(tag, e);
				}

				@Override
				public void LogE(String tag, Object... args)
				{
					FileLogger.e(tag, args);
				}
			});
		}
		else
			FileLogger.d("BestellungFragment", "Basic Lizenz: SunmiS2Scale not supported");
	}



	/**
	 * Static ids that onCreateView recomputes from tabOffset; with tabOffset 0 this one is -1.
	 */
	static public int loaderIdSearch=-1;
	static public int LOADER_BESTELLUNG_ID=-2;
	/**
	 * Flags from the order list preferences; groupMode "1" gives one tab per product group instead
	 * of a single group tab.
	 */
	public boolean groupMode,orientationFlag,designFlag,groupNavigation=false;
	/**
	 * Product grid columns; the first start stores 4 on large screens and 3 otherwise.
	 */
	public int productColumns;
	public int fontSizeIndex;
	public boolean groupsInColumns;
	/**
	 * mSecTaxSetting is true when the preference is "0"; products with a second tax rate then ask
	 * for the rate in a dialog, and otherwise the switch value decides.
	 */
	public boolean fontAutoSize, mSecTaxSetting, mSecTaxSelection, mBasicRetail,groupsFavoriteFlag, favoriteMode;
	/**
	 * 1 forces the tax switch off and 2 forces it on after each order; with 2 a failed switch
	 * change is not reverted.
	 */
	private int mSecTaxDefSetting;
	/**
	 * When set, the sum loader reports each change of the basket count to UserSession as a delta.
	 */
	public boolean warenkorbStatistic;
	public boolean productSearchNumberFormat = false;
	/**
	 * Current filter level id; it is read from the config value filterEbeneIdLokal and set by the
	 * dropdown.
	 */
	public long filterEbenId;
	
	/**
	 * Filter dropdown; it is dismissed when the dialog-dismiss broadcast arrives.
	 */
	CategoryDropdownMenu mEbeneMenu;
	
	
	/**
	 * Sub-target index, or -1 for none; the label shows it as a letter after a slash.
	 */
	public int subZielId;
	/**
	 * -1 until a target is known; the target receiver acts only while it is still -1.
	 */
	public long zielId = -1L;
	public String zielName;
	public TextView zielLabel;
	public TextView zielLabelView;
	public TextView infoTextView;
	private TextSwitcher SummeTv;
	private TextSwitcher CntTv;
	private TextSwitcher ExtraSummeTv;
	public boolean hasPagerFlag;
	private SwitchCompat mSecTaxSwitch;
		
	/**
	 * Group rows bind column anzahl to the quantity view and p_name to the product view; neither
	 * is a currency.
	 */
	private static final String[] Bestellung_ListSpalten = new String[] {"anzahl","p_name"};		
	private static final int[] Bestellung_ListSpalten_views = new int[] {R.id.SpalteAnzahl,R.id.SpalteProdukt};	
	private static final boolean[] Bestellung_isCurrency_Group =new boolean[]{false,false};
	
	/**
	 * Child rows bind product name, price and discount name; the price is the only column flagged
	 * as currency.
	 */
	private static final String[] Bestellung_ListSpalten_Childs = new String[] {"p_name","p_preis","ba_rabatteName"};		
	private static final int[] Bestellung_ListSpalten_views_Childs = new int[] {R.id.ChildSpalteProdukte,R.id.ChildSpaltePreis,R.id.ChildSpalteRabatt,R.id.ChildSpalteKommentar};	
	private static final Boolean[] Bestellung_isCurrency_Childs =new Boolean[]{false,true,false,false};
	
	private static final int[] Bestellung_ListSubSpalten_views = {R.id.ChildSpalteProdukte,R.id.ChildSpaltePreis};
	/**
	 * Set at the start of onCreateView; the loader logs show times relative to it.
	 */
	private long mStartTime;
	
	/**
	 * When a local tax is configured, the sum queries return a net and a gross column, and the sum
	 * line shows both.
	 */
	Float mLocalTaxValue;
	private String mLocalTaxStr;
	public boolean orderByInput;
	public String gangName;
	
	/**
	 * Only set when lineDisplayMode1 is 2; the sum loader then builds line display text and sends
	 * it to the print service.
	 */
	private LayoutBuilder mLayoutBuilder;
	/**
	 * Current discount; the rotation helper multiplies prices by (100 - Wert) / 100.
	 */
	public CRabatteInfo rabatteInfo;
	public int groupTabCount;
	/**
	 * Basket total, from loadTotal or the sum loader; gross when a local tax is set.
	 */
	public float totalPrice=0;
	public boolean hasFilterFlag=false;
	
	private boolean mBarCodeScannerEnabled = false;
	/**
	 * Barcode field positions from config: 1-based start and inclusive end, so start 1 and end 7
	 * select the first seven characters. A pair counts only when both values are above 0.
	 */
	private int mBarcodeScannerFixProductStart;
	private int mBarcodeScannerFixProductEnd;
	private int mBarcodeScannerFixInfoLenStart;
	private int mBarcodeScannerFixInfoLenEnd;
	private int mBarcodeScannerFixLastCRCSkip;
	/**
	 * Created only when the scanner service is present; the volume keys trigger it.
	 */
	private SunmiScanner mScanner;
	/**
	 * Created only on the models checked in onCreateView; scanSurface shows its camera preview.
	 */
	private PaxService mPaxService;
	public SurfaceView scanSurface;
	
	private boolean mHideSplitKassieren;
	private boolean mHideParken;
	/**
	 * True when the pay button was turned into a park button; finishOrder receives it as the park
	 * flag.
	 */
	public boolean showAdditionalTabs=false;
	/**
	 * Last product group loader delivered, or -1; a filter change restarts it so the visible group
	 * reloads.
	 */
	int mActualLoader = -1;
	
	/**
	 * Kept in a field so updateSecTaxSwitch can detach and reattach it around programmatic
	 * setChecked calls.
	 */
	CompoundButton.OnCheckedChangeListener mSecTaxSwitchListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			onOptionCheckedChanged(buttonView, isChecked);
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		// Builds the whole screen. Any exception ends in the outer catch, which logs it and
		// finishes the activity.
		try 
		{
			mStartTime = System.currentTimeMillis();
			FileLogger.d("BestellungFragment", "onCreateView", new Object[0]);
			// Timing starts here, and the shared database access is fetched first because almost
			// every step below queries it.
			db = Datenbankzugriff.getInstance(getActivity().getApplicationContext());			
			
			mConfig = getResources().getConfiguration();		
			SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			boolean mWarenkorbAusrichtung = false;
			try
			{
				//Produktgruppenanzeige
				mWarenkorbAusrichtung = sharedPrefs.getString("pref_WarenkorbAusrichtung",getString(R.string.pref_WarenkorbAusrichtung_default)).equals("1");
				expandCollapseByDefault = sharedPrefs.getString("pref_WarenkorbExpandCollapse",getString(R.string.pref_WarenkorbExpandCollapse_default)).equals("0");
				groupMode = sharedPrefs.getString("pref_ListeBestellMode","0").equals("1");
				orientationFlag = sharedPrefs.getString("pref_ListeBestellOrientation","0").equals("1");
				designFlag = sharedPrefs.getString("pref_ListeBestellDesign","0").equals("0");
				groupsFavoriteFlag = sharedPrefs.getString("pref_ListeBestellFavoriten","0").equals("0");
				// "0" maps to index 0, any other value to 1.
				fontSizeIndex = sharedPrefs.getString("pref_ListeBestellSchrift","0").equals("0")?0:1;				
				favoriteMode = sharedPrefs.getBoolean("pref_ListeBestellNoFav", false);
				mSecTaxSetting = sharedPrefs.getString("pref_ListeBestellAuswahlSteuer","1").equals("0");
				// parseInt can throw on a malformed preference; the catch then resets the listed
				// flags, while values read before the throw keep what was read.
				mSecTaxDefSetting = Integer.parseInt(sharedPrefs.getString("pref_ListeBestellAuswahlSteuerDefault","0"));			
				// First start: the column count is stored by screen size, 4 from large up and 3
				// below, so later starts read the saved value.
				if(!sharedPrefs.contains("pref_ListeProduktSpalten"))
				{
					int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

					SharedPreferences.Editor editor = sharedPrefs.edit();
					if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
					    editor.putString("pref_ListeProduktSpalten","4");
					}
					else
					{
						editor.putString("pref_ListeProduktSpalten","3");						
					}
					editor.commit();
				}			
				productColumns = Integer.parseInt(sharedPrefs.getString("pref_ListeProduktSpalten","0"));	
				fontAutoSize = sharedPrefs.getBoolean("pref_ListeBestellSchriftAutoSize",true);
							
				int screenSize = mConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
				// Large and extra-large screens always show groups in columns and never use
				// handheld navigation; smaller ones read both from preferences.
				if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE || screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE)
				{	
					groupsInColumns = true;
					groupNavigation = false;
				}
				else
				{
					String mProduktgruppenSpalten = sharedPrefs.getString("pref_ListeProduktgruppenSpalten", "0");
					String mNavigationHandheld = sharedPrefs.getString("pref_ListeBestellNavigationHandheld","0");
					groupsInColumns = mProduktgruppenSpalten.equals("1");
					// Handheld group navigation is possible only without group mode.
					groupNavigation = mNavigationHandheld.equals("1")&&!groupMode;
				}	
			}
			catch(Exception e)
			{
				groupMode=false;
				orientationFlag=false;
				designFlag=false;
				groupsInColumns=false;
				productColumns = 0;
				fontAutoSize = true;
			}

			// Chooses between two layouts that differ in basket placement; later lookups assume
			// both have the same ids.
			if(mWarenkorbAusrichtung)
			{
				rootView = inflater.inflate(R.layout.produktauswahl_top_fragment_right, container, false);
			}
			else
			{
				rootView = inflater.inflate(R.layout.produktauswahl_top_fragment_left, container, false);
			}
			
			// An empty filter string means no filter levels, and the default loader then skips its
			// label refresh.
			productFilterString=db.getFilterEbenenStr();	
			if(productFilterString.length()>0)
			{
				hasFilterFlag=true;
			}
			
			final ConfigFile configFile = ConfigFile.getInstance(getActivity().getApplicationContext());
			warenkorbStatistic = configFile.getBooleanValue("enableShoppingcardStatistic");			
			productSearchNumberFormat = configFile.getBooleanValue("productSearchNumberFormat");
			
			mBasicRetail = OdooLogin.getBasicRetailVersion(getActivity().getApplicationContext());
			// A basic retail licence hides split payment and parking whatever the config says; |
			// on booleans gives the same result as ||.
			mHideSplitKassieren = configFile.getBooleanValue("hideSplitKassieren")|mBasicRetail;
			mHideParken = configFile.getBooleanValue("hideParken")|mBasicRetail;		
		
			UserSession auth = UserSession.getInstance(getActivity().getApplicationContext());
					
			payButton = (Button)rootView.findViewById(R.id.bt_ProduktAbschicken);
			splitButton = (Button)rootView.findViewById(R.id.bt_ProduktBezahlenSplit);
			if(mHideSplitKassieren)
			{
				splitButton.setVisibility(View.GONE);
			}
			if(mHideParken)
			{
				payButton.setVisibility(View.GONE);
			}
			quickPayButton = (Button)rootView.findViewById(R.id.bt_ProduktBezahlen);			
			
			payButton.setOnClickListener(new SingleClickListener(){
				@Override
				public void onClicked(View v)
				{
					FileLogger.d("BestellungFragment", "BT abschicken()", new Object[0]);
					// forceInfoOnSend is read on each click, so a config change applies without
					// reopening the screen.
					boolean forceInfoOnSend = configFile.getBooleanValue("forceInfoOnSend");
					if(forceInfoOnSend)
					{
						abschickenWithInfo(forceInfoOnSend);
					}
					else
					{
						// showAdditionalTabs doubles as the park flag: on devices where this
						// button parks, the order is parked.
						finishOrder(null,showAdditionalTabs);
					}
				}		
			});		
			
			// A long press always offers the info dialog, with the info optional.
			payButton.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View v) {
					FileLogger.d("BestellungFragment", "BT abschicken() long", new Object[0]);
					abschickenWithInfo(false);
					return true;
				}				
			});
			
			// Split payment opens the storno screen in mode 1 with the current target.
			splitButton.setOnClickListener(new SingleClickListener(){
				@Override
				public void onClicked(View v)
				{
					FileLogger.d("BestellungFragment", "BT splitBezahlen()", new Object[0]);
					openStornoScreen();
				}		
			});			
			
			// A short press opens the payment dialog normally; a long press completes payment
			// directly unless disableQuickPayment is set.
			quickPayButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					FileLogger.d("BestellungFragment", "BT bezahlen()", new Object[0]);
					openPayment(false);
				}		
			});		
			
			if(!configFile.getBooleanValue("disableQuickPayment"))
			{
				quickPayButton.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) 
					{
						FileLogger.d("BestellungFragment", "BT bezahlen() long", new Object[0]);
						openPayment(true);
						return true;
					}
				});
			}
			
			switch(auth.getDeviceType())
			{
				case 0:
					payButton.setVisibility(View.VISIBLE);
					tabOffset = -1;
					break;
				// Type 1 hides the pay button and sets tabOffset -1, then falls into case 2, which
				// may show the button again as the park button and sets tabOffset 0. So types 1
				// and 2 end at 0 and type 0 at -1; other types keep the static value from before.
				case 1:
					payButton.setVisibility(View.GONE);
					tabOffset = -1;
					//kein break: weiter wie Typ 2
				case 2:
					if(!mHideParken)
					{
						payButton.setVisibility(View.VISIBLE);
						payButton.setText(R.string.men_ProduktParken);
						showAdditionalTabs = true;
					}
					tabOffset = 0;
					break;
			}

			// For example, tabOffset 0 gives sum -4, group status -3, basket -2 and search -1;
			// tabOffset -1 gives -5, -4, -3 and -2, which leaves -1 for the history loader.
			LOADER_SUMME_ID = (0+tabOffset)-4;
			loaderIdGroupStatus = (0+tabOffset)-3;;
			LOADER_BESTELLUNG_ID = (0+tabOffset)-2;;
			loaderIdSearch = (0+tabOffset)-1;;
			
			/*
			 * "mShowHistoryPaddingVal" verschiebt die Loader ID's innerhalb des Fragments.
			 * 
			 * Loader IDs must be distinct!
			 */
			
			if(mReOrder)
			{
				// Re-ordering adds to an existing order, so the payment buttons are hidden.
				splitButton.setVisibility(View.GONE);
				quickPayButton.setVisibility(View.GONE);
			}
			
			// Without a saved tab, the first group position for this tabOffset is used.
			selectedGroupTab = sharedPrefs.getInt("lastProduktgruppe", (2-tabOffset));
			
			// Groups are loaded before the pager gets its adapter, so getCount already has
			// groupTabCount.
			Cursor pgCursor = db.ladeProduktgruppen(false,productFilterString);
			initProduktGruppen(pgCursor);			
			// initProduktGruppen copies ids and names, so the cursor can be closed right away.
			pgCursor.close();

			mProdutgruppenAdapter = new ProdutgruppenPagerAdapter(OrderFragment.this);
			viewPager = (CustomViewPager)rootView.findViewById(R.id.ProduktPager);
			viewPager.setAdapter(mProdutgruppenAdapter);	
			mProdutgruppenAdapter.notifyDataSetChanged();			
			
			mProduktTitelIndicator = (TitlePageIndicator) rootView.findViewById(R.id.ProduktIndicator);
			CustomFont.setFontTitlePageIndicator(getActivity(), mProduktTitelIndicator);
			
			// A saved tab from a setup with more groups is clamped; for example, 9 with only 6
			// tabs falls back to 2 - tabOffset.
			if(selectedGroupTab>=groupTabCount)
			{
				selectedGroupTab = (2-tabOffset);
			}
			mProduktTitelIndicator.setViewPager(viewPager,selectedGroupTab);
			if(groupMode)
			{				
				// In group mode the title indicator gets a dropdown of all groups.
				mProduktTitelIndicator.setShowDropdownMenu(true, R.color.actionbar_color);
			}
			
			mProduktTitelIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
				public int mLastPosition;
				
				@Override
				public void onPageSelected(int position) 
				{
					selectedGroupTab = position;
					try
					{
					// Leaving the search tab at position 0 hides the keyboard.
					if(mLastPosition==0&&position!=0)//Hide Keyboard
					{
						KeyboardHelper.toggleKeyboard(getActivity(),viewPager,false);						
					}
					}
					catch(Exception e){}
					mLastPosition=position;
				}				
				@Override
				public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels) {
				}
				
				@Override
				public void onPageScrollStateChanged(int state) {
					// State 0 is the idle state; when the pager settles on the search tab, the
					// search view gets focus, the keyboard is forced open and the query text is
					// selected.
					if(state==0)
					{
						if(mLastPosition==0)//Show Keyboard
						{
							try
							{	
								SearchView searchView = (SearchView) viewPager.findViewById(R.id.produkt_search); 
								searchView.requestFocus(); 
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
								imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
								
								 //This is the textview inside searchView 
								int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null); 
								// The search view's inner text field is found through the platform
								// id search_src_text.
								EditText editText = (EditText) searchView.findViewById(id);
								editText.selectAll();
							}
							catch(Exception e){}
						}	
					}
				}
			});
			
		    expandableList= (ExpandableListView)rootView.findViewById(R.id.Produktliste);
			DisplayMetrics mDM = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDM);
			productAdapter = new MySimpleCursorTreeAdapter(
					getActivity(),
					null, R.layout.produktauswahl_bestellliste_items, Bestellung_ListSpalten,
					Bestellung_ListSpalten_views, Bestellung_isCurrency_Group, R.layout.produktauswahl_bestellliste_items_childs,
					Bestellung_ListSpalten_Childs, Bestellung_ListSpalten_views_Childs, Bestellung_isCurrency_Childs,4,6,3,mDM,"produkt_option_id",Bestellung_ListSubSpalten_views,R.id.SpalteValuesLay,
					R.id.SpalteDeleteBt,R.id.SpalteAddBt,R.id.SpalteExpandBt,8,R.id.ChildSpalteSecTax)
			{		
				
				@Override
				protected Cursor getChildrenCursor(int groupPosition, Cursor cursor) {
					
					// Children of a basket group are loaded from group columns 3 and 5 and the
					// optional float in column 7, which is passed as null when the column is
					// empty.
					return db.Produkte_Childs(cursor.getLong(3),cursor.getLong(5), cursor.isNull(7)?null:cursor.getFloat(7));
				}
				
				@Override
				public void bindSubChild(long ZeichnenID, TextView[] textViews) {

					// Writes all sub-options of one line into two views as parallel lines. For
					// example, rows ("Cheese", 0.5) and ("No onion", 0) give the names "Cheese\nNo
					// onion\n" and the prices "+" + PRunden(0.5) and PRunden(0), each followed by
					// a newline.
					Cursor c = db.Produkte_SubChilds_tmp(ZeichnenID, null);
					if(c.moveToFirst())
					{
						int nameStartIdx = 0;
						int preisStartIdx = 0;
						SpannableStringBuilder namesStr = new SpannableStringBuilder();
						SpannableStringBuilder preisStr = new SpannableStringBuilder();
						do
						{
							String name = c.getString(0)+"\n";	
							
							int nameLen = name.length();						
							namesStr.append(name);
							// Each line gets its own EllipsizeLineSpan, so long names are cut per
							// line instead of wrapping.
							EllipsizeLineSpan ems = new EllipsizeLineSpan();
							namesStr.setSpan(ems, nameStartIdx, nameStartIdx+nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);						
							nameStartIdx+=nameLen;
							
							float pf = c.getFloat(1);
							String preis;
							// Only surcharges get a plus sign; zero and negative amounts are
							// printed as they are.
							if(pf>0)
							{
								preis="+"+PreisRunden.PRunden(pf)+"\n";
							}
							else
							{
								preis=PreisRunden.PRunden(pf)+"\n";
							}
	
							int preisLen = preis.length();
							preisStr.append(preis);
							EllipsizeLineSpan ems2 = new EllipsizeLineSpan();
							preisStr.setSpan(ems2, preisStartIdx, preisStartIdx+preisLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);							
							preisStartIdx+=preisLen;										
						 }
						 while(c.moveToNext());

						textViews[0].setText(namesStr);		
						textViews[1].setText(preisStr);					
					}

					// The cursor is closed even when it had no rows.
					c.close();
					
				}			
			};					
			
			productAdapter.setonGroupBindListener(new onGroupBindlistener(){
				@Override
				public void onGroupBind(Cursor cursor,View gruppenView,int groupPosition) {
					
					// Gang headings only matter when gangs exist. A heading appears on a row only
					// if its gang differs from the previous row's, so gangs Starter, Starter, Main
					// show headings on rows 0 and 2.
					if(Datenbankzugriff.gangCount>0)
					{
						TextView infoTextView = (TextView) gruppenView.findViewById(R.id.SpalteGang);					   
					   String gang = cursor.getString(4);
					   if(gang!=null)
					   {
						   // moveToPrevious fails on the first row, which therefore always shows
						   // its gang.
						   if(!cursor.moveToPrevious())
						   {
							   infoTextView.setVisibility(View.VISIBLE);
							   infoTextView.setText(gang);
						   }
						   else
						   {
							   if(!gang.equals(cursor.getString(4)))
							   {
								   infoTextView.setVisibility(View.VISIBLE);
								   infoTextView.setText(gang);
							   }
							   else
							   {
								   infoTextView.setVisibility(View.GONE);
							   }
						   }
					   }
					   else
					   {
						   infoTextView.setVisibility(View.GONE);
					   }										   
					}
					
					// Without a slider the tutorial anchors on the first group view; with a
					// slider, only while the panel is closed, and the handle button is shown as
					// well. Both run once per view because emptyView stays set.
					if(!hasPagerFlag)
					{
						if(gruppenView!=null&&emptyView==null)
						{
							emptyView = gruppenView;

							if (!TapTutorials.isTutorialShown(getActivity(), 13)) new Handler().postDelayed(new DelayedTutorialRunnable(null, emptyView, payButton, quickPayButton, splitButton, getActivity(), expandCollapseByDefault), 500L);	
						}
					}
					else if(hasPagerFlag)
					{					
						if(!slider.SliderState&&gruppenView!=null&&emptyView==null)
						{
							emptyView = gruppenView;
							View vButton = rootView.findViewById(R.id.handle_button);
							
							if (!TapTutorials.isTutorialShown(getActivity(), 13)) new Handler().postDelayed(new DelayedTutorialRunnable(vButton, emptyView, payButton, quickPayButton, splitButton, getActivity(), expandCollapseByDefault), 500L);																	
						}
					}
				}
			});
			
			// Basic retail gets no child click handling.
			if(!mBasicRetail)
			{
				productAdapter.setonChildClickListener(new onMySimpleCursorTreeChildClicklistener(){
					@Override
					public void onChildClick(long id/*gruppenId*/,long Id2childId) {
						FileLogger.d("BestellungFragment", "onChildClick", new Object[0]);
						//Id2childId ist in diesem Fall das Produkt mit Gangfolgen
						if(db.checkProdukthasGangFolgen(Id2childId))
						{
							// Products with gang follow-ups open the gang dialog for this line;
							// others open the discount dialog, with -1 as group position.
							long mGangTmpId = db.getGangTmp(id);							
							
							CProduktNameTyp pinfo = db.ProduktNameTyp(Id2childId);						
							final FragmentManager fm = getActivity().getSupportFragmentManager();
							final GangDialog editNameDialog = GangDialog.newInstance(mGangTmpId, id, null, pinfo.mName);
							editNameDialog.show(fm, "GangDialog");					
						}
						else
						{
							showDiscountDlg(getActivity(),id,-1);
						}
					}			
				});
			}
			expandableList.setAdapter(productAdapter);
			
			infoTextView = (TextView) rootView.findViewById(R.id.ProduktAuswahlGang);
			
			
			// The sum switcher uses 22sp bold text, or 28sp on large and extra-large screens; the
			// count switcher below is built the same way.
			SummeTv = (TextSwitcher) rootView.findViewById(R.id.ProduktAuswahlSumme);
		    SummeTv.setFactory(new ViewSwitcher.ViewFactory() {				
				@Override
				public View makeView() {
					TextView myView = new TextView(getActivity());
					myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					myView.setTypeface(myView.getTypeface(), Typeface.BOLD);
					int screenSize = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;					
					switch (screenSize) {
				    case Configuration.SCREENLAYOUT_SIZE_LARGE:
				    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				    	myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
				    	break;
					}
					CustomFont.setFontTextView(getActivity(), myView);
					return myView;
				}
			});
			
		    CntTv = (TextSwitcher) rootView.findViewById(R.id.ProduktAuswahlCnt);
		    CntTv.setFactory(new ViewSwitcher.ViewFactory() {				
				@Override
				public View makeView() {
					TextView myView = new TextView(getActivity());
					myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
					myView.setTypeface(myView.getTypeface(), Typeface.BOLD);
					int screenSize = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
					switch (screenSize) {
				    
				    case Configuration.SCREENLAYOUT_SIZE_LARGE:
				    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				    	myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
				    	break;
					}
					CustomFont.setFontTextView(getActivity(), myView);				    
					return myView;
				}
			});
		    
		 
		    // Only layouts with a slider handle have the extra sum; its text is 28sp on large
		    // screens, 18sp otherwise, bold italic and right-aligned.
		    ExtraSummeTv = (TextSwitcher) rootView.findViewById(R.id.handle_button_summe);				
		    if(ExtraSummeTv!=null)
			{
		    	ExtraSummeTv.setFactory(new ViewSwitcher.ViewFactory() {				
					@Override
					public View makeView() {
						TextView myView = new TextView(getActivity());
						int screenSize = instance.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
						switch (screenSize) {
					    
					    case Configuration.SCREENLAYOUT_SIZE_LARGE:
					    case Configuration.SCREENLAYOUT_SIZE_XLARGE:
					    	myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);  
					    	break;
					    default:
					    	myView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);  	
					    }		
					    myView.setTypeface(myView.getTypeface(), Typeface.BOLD_ITALIC);
					    myView.setGravity(Gravity.RIGHT);
					    myView.setTextColor(ContextCompat.getColor(getActivity(),R.color.extra_sum_text_color));  
						return myView;
					}
				});
			}

			mSecTaxSwitch = (SwitchCompat) rootView.findViewById(R.id.ProduktAuswahlSteuer);
			
			// The forced default is applied before the switch's listener is attached.
			updateSecTaxSwitch();
			
			if(mSecTaxSwitch!=null)
			{
				// The switch is visible only when tax choice is not done per product; its last
				// state comes from the preference secTaxSelection.
				if(!mSecTaxSetting)
				{
					mSecTaxSwitch.setVisibility(View.VISIBLE);
					
					mSecTaxSelection = sharedPrefs.getBoolean("secTaxSelection",false);
				    mSecTaxSwitch.setChecked(mSecTaxSelection);
				    
				    mSecTaxSwitch.setOnCheckedChangeListener(mSecTaxSwitchListener);				
				}
				else
				{
					mSecTaxSwitch.setVisibility(View.GONE);
				}			
			}
			// The layout with a handle view has the sliding basket panel; tutorials and the back
			// key depend on this flag.
			hasPagerFlag = rootView.findViewById(R.id.handle)!=null;			    
			slider = new CManagingSlider((MyFragmentActivity)getActivity(),this,rootView,mSecTaxSwitch,productAdapter,
					new CManagingSlider.onOpenCloseListener() {
						
						@Override
						public void onOpenCloseListener(boolean open) {
							
							  // Opening the basket panel hides the gang label; closing it shows
							  // the label again if a gang is set.
							  if(open)
							  {
								  animateInfoText(false);
							  }
							  else
							  {						
								 updateInfoVisibility();
							  }						
						}
					},
					new CManagingSlider.onDiscountListener() {
						@Override
						public boolean onDiscountListener(long id,int position) {
							return showDiscountDlg(getActivity(), id,position);
						}
					});
			
			// Line display mode 2 is the one that gets a layout builder for the sum text.
			if(configFile.getIntValue("lineDisplayMode1") == 2)
			{
				mLayoutBuilder = DisplaySetup.initDisplay(getActivity().getApplicationContext(), db);			
			}
			// Passed to the basket query, which can then list lines in input order.
			orderByInput = configFile.getBooleanValue("warenkorbOrderByInput");
			mLocalTaxStr = configFile.getStringValue("localTaxStr");
			// The local tax value is read only when a label for it is configured; otherwise sums
			// are read without it.
			if(mLocalTaxStr!=null&&mLocalTaxStr.length()>0)
			{
				mLocalTaxValue = configFile.getFloatValue("localTaxValue");			
			}
			else
			{
				mLocalTaxValue=null;
			}
			// Scanner field positions are read only when the keyboard-wedge scanner is enabled;
			// without it they stay 0 and the whole scan is the product code.
			mBarCodeScannerEnabled = orderup.isBarcodeScannerEnabled(configFile);
			if(mBarCodeScannerEnabled)
			{
				mBarcodeScannerFixProductStart = configFile.getIntValue("barcodeScannerFixProductStart");
				mBarcodeScannerFixProductEnd = configFile.getIntValue("barcodeScannerFixProductEnd");
				mBarcodeScannerFixInfoLenStart = configFile.getIntValue("barcodeScannerFixInfoLenStart");
				mBarcodeScannerFixInfoLenEnd = configFile.getIntValue("barcodeScannerFixInfoLenEnd");
				mBarcodeScannerFixLastCRCSkip = configFile.getIntValue("barcodeScannerFixLastCRCSkip");
			}
			
			// Only the basket and sum loaders are started here, with this fragment as callback.
			LoaderManager lm = getActivity().getSupportLoaderManager();	
			lm.initLoader(LOADER_SUMME_ID, null, instance);
			lm.initLoader(LOADER_BESTELLUNG_ID, null, instance);
			
			setHasOptionsMenu(true);

			// Device type 2 takes its target from the device's own table instead of the intent.
			if(auth.getDeviceType() == 2&&!mReOrder)
			{		
				bundleZiel = new Bundle();	
				// A table is used only when the device info exists and has type 2; otherwise -1.
				long defaultRetailCloudTable = (UserSession.deviceInfo != null && UserSession.deviceInfo.Type == 2 ? UserSession.deviceInfo.Table : -1L);
				if(defaultRetailCloudTable>0)
				{		
					bundleZiel.putLong("ziel_id", defaultRetailCloudTable);
				}
				else 
				{			
					FileLogger.d("BestellungFragment", "Tisch nicht gefunden => Auth reset", new Object[0]);
	    			// No table: the session is logged out and the invalid id is stored. The cloud
	    			// task searches for a table in the background and recreates the activity once
	    			// one is found.
	    			UserSession.logout();			
	    			bundleZiel.putLong("ziel_id", defaultRetailCloudTable);
	    			FileLogger.d("BestellungFragment", "Tisch: "+defaultRetailCloudTable, new Object[0]);
	    			
	    			// A default table from preferences takes precedence; without one, system type
	    			// 1 asks the cloud for any table.
	    			long defaultRetailCloudTable2= sharedPrefs.getLong("pref_Retail_default_Table", 0);
	    			FileLogger.d("BestellungFragment", "defaultRetailCloudTable: "+defaultRetailCloudTable2, new Object[0]);
	    			
	    			if(defaultRetailCloudTable2>0)
	    			{
		    			CloudSupporter supp = new CloudSupporter(getActivity().getApplicationContext());
			    		supp.onDbUpdate();			    				
		    			new ZielUpdateTask1().execute(defaultRetailCloudTable2);
	    			}
	    			else
	    			{
	    				int systemType = sharedPrefs.getInt("pref_systemType",0);
	    				FileLogger.d("BestellungFragment", "pref_systemType: "+systemType, new Object[0]);
	    				if(systemType == 1)
	    				{	
	    					CloudSupporter supp = new CloudSupporter(getActivity().getApplicationContext());
				    		supp.onDbUpdate();			    				
	    					new ZielUpdateTask2().execute();
	    				}
	    			}
				}		
				bundleZiel.putString("ziel_name",db.getZielRaw(defaultRetailCloudTable));
			}
			// The screen's target is read from bundleZiel whichever way it was filled; a missing
			// id gives -1.
			zielId = bundleZiel.getLong("ziel_id", -1);
			subZielId = bundleZiel.getInt("sub_ziel_id", -1);			
			zielName=bundleZiel.getString("ziel_name");

			
			FileLogger.d("BestellungFragment", "mZielId: "+zielId, new Object[0]);
			
			zielLabel = (TextView) getActivity().findViewById(R.id.ProduktTischNummer);
			// The sub-target index becomes a letter, 0 for a and 1 for b, so target "12" with
			// sub-target 1 shows "12/b".
			zielLabel.setText(zielName+(subZielId>=0?"/"+String.valueOf(Character.toChars(97+subZielId)):""));			
			
			ServiceSupporter supporter = ServiceSupporter.getinstance(getContext());
			String filterEbene = getProductFilter();
			int productLayerMode = configFile.getIntValue("productLayerMode");		
			LinearLayout mTischEbeneLay = (LinearLayout) getActivity().findViewById(R.id.ProduktEbeneLay);
			FileLogger.d("BestellungFragment", "productLayerMode: "+productLayerMode+", productFilter: "+filterEbene, new Object[0]);
			// The filter level row is shown only in layer modes 0 and 2, and only when a filter
			// level is set.
			if((filterEbene!=null)&&(productLayerMode==0||productLayerMode==2))
			{
				RelativeLayout mTischNummerLay = (RelativeLayout) getActivity().findViewById(R.id.ProduktTischNummerLay);
				mTischEbeneLay.setVisibility(View.VISIBLE);
				zielLabelView = (TextView) getActivity().findViewById(R.id.ProduktEbene);
				zielLabelView.setText(filterEbene);
				// Only a server device may switch the filter level, through a dropdown of all
				// levels with the current one checked.
				if(supporter.isServer())
				{
					mTischNummerLay.setOnClickListener(new View.OnClickListener() {					
						@Override
						public void onClick(View v) {
												
						    List<Category> categories = new ArrayList<>();
							Cursor filterIdsC = db.getFilterEbenen();
						    if(filterIdsC.moveToFirst())
						    {							    	
						    	do{	
						    		long id = filterIdsC.getLong(0);
						    		boolean checked = false;
						    		if(id==filterEbenId)
						    		{
						    			checked = true;
						    		}						    		
						    		categories.add(new Category(id,checked,filterIdsC.getString(1)));
						    	}
						    	while(filterIdsC.moveToNext());
						    	
						    	mEbeneMenu = new CategoryDropdownMenu(getActivity(), categories,R.color.expliste_group_grau);		    	
								mEbeneMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
								// 200dp converted to pixels; with density 2 that is 400 px.
								final int widthPx = (int) (2 * 100 * getResources().getDisplayMetrics().density);
								mEbeneMenu.setWidth(widthPx);     
								mEbeneMenu.setOutsideTouchable(true);
								mEbeneMenu.setFocusable(true);										
								// Offsets the dropdown so it is centred under the label: a 300 px
								// label and a 400 px menu give -50.
								mEbeneMenu.showAsDropDown(zielLabelView,zielLabelView.getWidth() /2 - widthPx/2, 10);
								
								mEbeneMenu.setCategorySelectedListener(new CategoryDropdownAdapter.CategorySelectedListener() {				
									@Override
									public void onCategorySelected(int index, Category category) {
										mEbeneMenu.dismiss();
										// The choice is stored in config filterEbeneIdLokal
										// (notifying the product management URI) and in
										// OExtraDomainFilter. Then the filter string is rebuilt,
										// the groups are refreshed at once, and the visible
										// product loader is restarted.
										filterEbenId=category.id;
										db.setKonfigValue("filterEbeneIdLokal", String.valueOf(filterEbenId),null,new ArrayList<>(Arrays.asList(Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG)));
										OExtraDomainFilter.setProductFilterName(getContext(), category.category);
										zielLabelView.setText(category.category);
										productFilterString = "(produkte.p_filter_id IS Null OR produkte.p_filter_id=0 OR produkte.p_filter_id="+category.id+") AND ";
										refreshAll(0);
										FragmentActivity ctx = getActivity();
										if(mActualLoader > 0)
										{
											ctx.getSupportLoaderManager().restartLoader(mActualLoader,new Bundle(),((Bestellung)ctx).getFragmentContext());
										}
								    }
								});	
						    }	    
						    filterIdsC.close();
						}
					});
				}
			}
			else
			{
				mTischEbeneLay.setVisibility(View.GONE);
			}
			
			// Restored values override the gang and local tax read from config above.
			if (savedInstanceState != null) 
			{
				if(savedInstanceState.containsKey("GANG_ID"))
				{
					gangId = savedInstanceState.getLong("GANG_ID",0);
				}
				if(savedInstanceState.containsKey("GANG_NAME"))
				{
					gangName = savedInstanceState.getString("GANG_NAME");
				}
				
				if(savedInstanceState.containsKey("LOCALTAX_NAME"))
				{
					mLocalTaxStr = savedInstanceState.getString("LOCALTAX_NAME");
				}
				
				if(savedInstanceState.containsKey("LOCALTAX_VALUE"))
				{					
					mLocalTaxValue = savedInstanceState.getFloat("LOCALTAX_VALUE");					
				}				
			}		
			// Shows the gang label if a gang was restored.
			updateInfoVisibility();
			
			mProductIgnoreScaleList = configFile.getStringList("productIgnoreScale",",");
			// Supplies basket rows and the total to the rotation helper, with the current discount
			// applied.
			rotationHelper = new ProduktListeRotationHelper(getActivity(),new ProduktListeRotationHelper.onProduktListeRotationHelperRootActivityListener() {
				
				@Override
				public List<HashMap<String, String>> getData() {					
					List<HashMap<String, String>> aList = new ArrayList<>();
					Cursor c = productAdapter.getCursor();
					if(c.moveToFirst())
					{
						float rabatt = 1;
						if(rabatteInfo!=null)
						{
							// A discount of 10 gives the factor 0.9, so a line price of 5.00 shows
							// as 4.50.
							rabatt = (100-rabatteInfo.Wert)/100;
						}
						
						do
						{							
							HashMap<String, String> map = new HashMap<>();
							map.put("anzahl", c.getString(1));
							map.put("p_name", c.getString(2));
							// Column 6 of the basket cursor holds the line price used here.
							map.put("p_preis", PreisRunden.PRunden(c.getFloat(6)*rabatt));							
							 aList.add(map);
						 }
						 while(c.moveToNext());
					}
					else
						return null;
					return aList;
				}

				@Override
				public float getSum() {
					
					loadTotal();
					if(rabatteInfo!=null)
					{					
						// The total is read fresh on each call and reduced by the same percentage
						// as the lines.
						return totalPrice*(100-rabatteInfo.Wert)/100;
					}
					else
					{
						return totalPrice;
					}							
				}
				
			});		

			// These models scan through PaxService into scanSurface; other devices use the scanner
			// service if present, whose result is fed through the same buffer as keyboard scans.
			if((Build.MODEL.contains("A920")) || (Build.MODEL.contains("A960"))) {
				mPaxService = new PaxService();
				scanSurface = (SurfaceView)getActivity().findViewById(R.id.barcode_view);
			} else {
				if (SunmiScanner.hasScanner(getActivity())) {
					mScanner = new SunmiScanner(this, new SunmiScanner.OnScanListener() {
						@Override
						public void onScanListener(String code) {
							if(pendingBarcodeChars==null)
							{
								pendingBarcodeChars = new ArrayList<>();
							}

							int len = code.length();

							for(int i=0; i<len; i++) {
								pendingBarcodeChars.add(Integer.valueOf(code.charAt(i)));
							}

							processBarcodeScan();
						}
					});
				}
			}
			
			FileLogger.d("BestellungFragment", "onCreateView finish, time: "+((System.currentTimeMillis()-mStartTime)+"ms"), new Object[0]);			
		}
		catch(Exception e)
		{
			FileLogger.e("BestellungFragment",e);
			// Any failure while building the view ends the activity; rootView may then be null.
			getActivity().finish();
		}
		
		return rootView;
	}


	/**
	 * Static info text for the current order. It is filled from the barcode info positions or the
	 * deep link info= part, used by finishOrder and the payment dialog, and cleared after sending.
	 */
	public static String paymentInfo = null; //Name des aktuellen Ganges
	/**
	 * Database sync time captured when the basket goes from empty to non-empty; it is passed when
	 * closing or cancelling the order.
	 */
	public long syncTime = 0;
	/**
	 * Payment method chosen by a barcode listener; openPayment passes it once and resets it to 0.
	 */
	private long mDefaultPaymentID = 0;

	public void setRabattRotationHelper(CRabatteInfo dRabattInfo)
	{
		rabatteInfo = dRabattInfo;
		if (rotationHelper != null)
		{
			// A zero or missing discount clears the helper's discount.
			if (rabatteInfo != null && rabatteInfo.Wert != 0f)
			{
				rotationHelper.setRabatt(rabatteInfo.Name, rabatteInfo.Wert);
			}
			else
			{
				rotationHelper.setRabatt(null, 0);
			}
		}
	}

	public String getProductFilter()
	{
		// The config value takes precedence; an unparsable value keeps the previous filterEbenId.
		final CKonfigInfo konfigInfo = db.getKonfigValue("filterEbeneIdLokal", null);
		if(konfigInfo != null)
		{
			try
			{
				filterEbenId = Long.parseLong(konfigInfo.Value);
			}catch (Exception e){} //Ungültiger Wert: bisheriger Filter bleibt erhalten
		}
		if (filterEbenId > 0)
		{

			// Servers take the name from OExtraDomainFilter, clients from the filter table;
			// without a filter level the result is null and the label row stays hidden.
			if (ServiceSupporter.getinstance(getContext()).isServer()) {
				return OExtraDomainFilter.getProductFilter(getActivity().getApplication());
			}
			return db.getFilterEbene(filterEbenId);
		}
		else
		{
			return null;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		FileLogger.d("BestellungFragment", "onSaveInstanceState()");
		   try
		   {
			   // Save UI state changes to the savedInstanceState.
		       outState.putLong("GANG_ID", gangId);
		       if(gangName != null)
		       {
		    	   outState.putString("GANG_NAME", gangName);
		       }
			   if (mLocalTaxStr != null)
			   {
				   outState.putString("LOCALTAX_NAME", mLocalTaxStr);
			   }
			   if (mLocalTaxValue != null)
			   {
				   outState.putFloat("LOCALTAX_VALUE", mLocalTaxValue);
			   }
		}
		catch (Exception e) 
		{
			FileLogger.e("BestellungFragment", e);
		}
		super.onSaveInstanceState(outState);
		
	}
	/**
	 * Tab titles indexed like pager positions: search, then history when tabOffset is -1, then
	 * favourites, then groups.
	 */
	public String[] produktGruppenTitles;

	/**
	 * Rebuilds groups and titles only when the count changed or nothing was built yet; callers
	 * that need a fresh read null both arrays first, as the group status loader does.
	 */
	void initProduktGruppen(Cursor produktgruppen)
	{
		try
		{
			FileLogger.d("BestellungFragment","initProduktGruppen: " + (produktGruppen == null));
			produktgruppen.moveToFirst();
			int cnt = produktgruppen.getCount();

			if(produktGruppen ==null || (produktGruppen != null && produktGruppen.length != cnt))
			{
				produktGruppen = new ProduktGruppe[cnt];
				// With tabOffset 0 and 5 groups the array has 7 slots: search, favourites and five
				// groups. With no groups it keeps 3 - tabOffset slots, so the group title slot
				// exists.
				produktGruppenTitles = new String[cnt == 0 ? 3-tabOffset : 2 - tabOffset + cnt];
				produktGruppenTitles[0] = (String)getResources().getText(R.string.txt_Produkt_suche);

				// The extra history slot exists only with tabOffset -1.
				if(tabOffset < 0)
					produktGruppenTitles[1] =  (String)getResources().getText(R.string.txt_History);

				if(groupsFavoriteFlag)
				{
					produktGruppenTitles[1 - tabOffset] = (String)getResources().getText(R.string.txt_Schnellauswahl_fav);
				}
				else
				{
					produktGruppenTitles[1 - tabOffset] = (String)getResources().getText(R.string.txt_Schnellauswahl_nofav);
				}
				// Groups start at slot 2 - tabOffset; each keeps its id and name.
				for(int cnh = 0;cnh < cnt;cnh++)
				{
					ProduktGruppe pg = new ProduktGruppe(produktgruppen.getLong(0), produktgruppen.getString(1), null);
					produktGruppen[cnh] = pg;
					produktGruppenTitles[2 - tabOffset + cnh] = pg.mName;
					produktgruppen.moveToNext();
				}
				// Group mode has one tab per group after search and favourites; otherwise a single
				// group tab, whose title is replaced by the generic one.
				if(groupMode)
				{
					groupTabCount = 2 - tabOffset + cnt; //Schnellauswahl, Suche und Rest
				}
				else
				{
					groupTabCount = 3 - tabOffset; //Suche und Produktgruppen
					produktGruppenTitles[2 - tabOffset] = (String)getResources().getText(R.string.txt_Produktgruppen);
				}
			}
		}
		
		   catch (Exception e) {
			   FileLogger.e("BestellungFragment", e);
		   }
		
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.menu.produktauswahlmenue, menu);
		// MenuBuilder is the AppCompat menu class; this makes icons show in the overflow menu.
		if (menu instanceof MenuBuilder)
		{
			((MenuBuilder)menu).setOptionalIconsVisible(true);
		}
		mAbschickenItem = menu.findItem(R.id.opt_ProduktAbschicken);
		mUndoItem = menu.findItem(R.id.opt_ProduktUndo);
		menuPayItem = menu.findItem(R.id.opt_ProduktBezahlen);
		mBezahlenSplitItem = menu.findItem(R.id.opt_ProduktBezahlenSplit);
		final MenuItem gangItem = menu.findItem(R.id.opt_ProduktGang);
		final MenuItem ladeItem = menu.findItem(R.id.opt_ProduktLade);
		if (mHideSplitKassieren)
		{
			mBezahlenSplitItem.setVisible(false);
		}
		final MenuItem parkenItem = menu.findItem(R.id.opt_ProduktParken);
		final MenuItem beendenItem = menu.findItem(R.id.opt_ProduktBeenden);
		final MenuItem exportItem = menu.findItem(R.id.opt_ProduktExport);
		final MenuItem standItem = menu.findItem(R.id.opt_ProduktStand);
		final MenuItem konfigurationItem = menu.findItem(R.id.opt_ProduktKonfiguration);
		final MenuItem rechnungenItem = menu.findItem(R.id.opt_ProduktRechnungen);
		final MenuItem produktverwaltungItem = menu.findItem(R.id.opt_ProduktProduktverwaltung);
		final MenuItem verwerfenItem = menu.findItem(R.id.opt_ProduktVerwerfen);
		final MenuItem cloudItem = menu.findItem(R.id.opt_StartmenuCloud);
		final MenuItem kassenbuchItem = menu.findItem(R.id.opt_ProduktKassenbuch);
		final MenuItem gutscheineItem = menu.findItem(R.id.opt_ProduktGutscheine);

		//Ohne Gänge keine Gang-Auswahl
		if (Datenbankzugriff.gangCount <= 0)
		{
			// Without gangs, the gang item is both hidden and disabled.
			gangItem.setVisible(false);
			gangItem.setEnabled(false);
		}

		// Device type 2 hides send and discard, shows park unless hidden, and builds the finish
		// item and management items from the output point and server role.
		int geraeteType = UserSession.getInstance(getActivity().getApplicationContext()).getDeviceType();
		if (geraeteType == 2)
		{
			mAbschickenItem.setVisible(false);
			if (!mHideParken)
			{
				parkenItem.setVisible(true);
			}
			else
			{
				parkenItem.setVisible(false);
			}
			verwerfenItem.setVisible(false);
			ServiceSupporter serviceSupporter = ServiceSupporter.getinstance(getActivity().getApplicationContext());
			// Output point 0 means the finish item closes the till (server) or the table (client),
			// and product management is hidden.
			if (serviceSupporter.getAusgabestelleId() == 0)
			{
				if (serviceSupporter.isServer())
				{
					beendenItem.setTitle(R.string.men_TischKassaschlussServer);
				}
				else
				{
					beendenItem.setTitle(R.string.men_TischBeenden);
				}
				produktverwaltungItem.setEnabled(false);
				produktverwaltungItem.setVisible(false);
			}
			else
			{
				produktverwaltungItem.setEnabled(true);
				produktverwaltungItem.setVisible(true);
			}
			// Only servers see export, intermediate status and configuration, plus the cash book
			// and cloud items when those features are on.
			if (serviceSupporter.isServer())
			{
				exportItem.setVisible(true);
				standItem.setVisible(true);
				konfigurationItem.setVisible(true);
				if (OdooLogin.getCashBookEnabled(getActivity().getApplicationContext()))
				{
					kassenbuchItem.setVisible(true);
				}
				produktverwaltungItem.setEnabled(false);
				produktverwaltungItem.setVisible(false);
				if (orderup.isCloudSupported(getActivity()))
				{
					cloudItem.setVisible(true);
				}
			}
			else
			{
				cloudItem.setVisible(false);
			}
			rechnungenItem.setVisible(true);
			rechnungenItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			if (mBasicRetail)
			{
				gutscheineItem.setVisible(false);
				gutscheineItem.setEnabled(false);
			}
			else
			{
				gutscheineItem.setVisible(true);
				gutscheineItem.setEnabled(true);
			}
		}
		else if (geraeteType == 0 || geraeteType == 1)
		{
			// Types 0 and 1 never show send, park or vouchers.
			mAbschickenItem.setVisible(false);
			parkenItem.setVisible(false);
			gutscheineItem.setVisible(false);
			gutscheineItem.setEnabled(false);
		}

		final ConfigFile configFile = ConfigFile.getInstance(getActivity().getApplicationContext());
		// Export is hidden by config on every device type.
		boolean disableDataExport = configFile.getBooleanValue("disableDataExport");
		if (disableDataExport)
		{
			exportItem.setVisible(false);
		}
		// The drawer item appears only when the config allows opening the drawer.
		boolean allowDrawerKick = configFile.getBooleanValue("allowDeviceDrawerKick");
		if (allowDrawerKick)
		{
			ladeItem.setVisible(true);
		}
		else
		{
			ladeItem.setVisible(false);
		}

		// Re-ordering hides payment, drawer, finish and credit items whatever was set above.
		if (mReOrder)
		{
			menuPayItem.setVisible(false);
			mBezahlenSplitItem.setVisible(false);
			ladeItem.setVisible(false);
			beendenItem.setVisible(false);
			menu.findItem(R.id.opt_ProduktGutschrift).setVisible(false);
		}
		// Runs last, because the items it toggles have only just been found.
		UndoAbschickenStatus();
		setMenuItems();
	}

	/**
	 * Asks for an info text before sending. With force, the text must not be empty, the dialog
	 * cannot be cancelled and it has no cancel button. An AlertDialog button always closes the
	 * dialog, so an empty forced info only shows the toast and nothing is sent.
	 */
	private void abschickenWithInfo(final boolean force)
	{
		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View dialogView = inflater.inflate(R.layout.dialog_abschicken_info, null);
		final AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
		final EditText infoEt = (EditText)dialogView.findViewById(R.id.dlg_abschicken_info);
		// Prefills any info set by a barcode or deep link.
		if(paymentInfo != null)
		{
			infoEt.setText(paymentInfo);
		}
		dlgBuilder.setTitle(R.string.txt_Bestellung_Abschicken_dlg_text);
		dlgBuilder.setView(dialogView);
		
		dlgBuilder.setPositiveButton(R.string.txt_Bestellung_Abschicken_dlg_ok, new DialogInterface.OnClickListener() 
		{
			  @Override
			  public void onClick(DialogInterface dialog, int which) 
			  {
				String info = infoEt.getText().toString();
				//Toggle Tastatur
				KeyboardHelper.toggleKeyboard(getActivity(), infoEt, true);
				
				if(!force || (force && info.length() > 0))
				{
					finishOrder(info, showAdditionalTabs);
				}
				else
				{
					ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Bestellung_Abschicken_dlg_notvoid), Toast.LENGTH_SHORT).show();
				}
			  }
		});
		
		if(!force)
		{
			dlgBuilder.setNegativeButton(R.string.txt_Bestellung_Abschicken_dlg_abbrechen, new DialogInterface.OnClickListener() 
			{
				  @Override
				  public void onClick(DialogInterface dialog, int which) 
				  {
				  }
			});
		}
		
		//Erstellen des Dialogs und anzeigen
		final AlertDialog infoDlg = dlgBuilder.create();
		infoDlg.setCancelable(!force);
		infoDlg.setCanceledOnTouchOutside(!force);
		infoDlg.show();
	}

	/**
	 * Closes the order. Parking needs u_per_parken and moves the basket to the alternative table
	 * parken; sending locks input instead. Both need a logged-in user, reset the tax switch
	 * default and try to finish with RESULT_OK. The customer display falls back to its video in
	 * every case.
	 */
	public void finishOrder(String info, boolean park)
	{
		if(park && !UserSession.hasPermission(UserSession.getInstance(getActivity().getApplicationContext()).userId, "u_per_parken"))
		{
			ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
			return;
		}

		long userId = UserSession.getInstance(getActivity()).userId;
		if(userId > 0)
		{
			String type = null;
		   //Block inputs 
			FileLogger.d("BestellungFragment", "Block inputs");

			if(info==null)
			{
				// Without new text, the stored payment info is sent.
				info = paymentInfo;
			}

			if(park)
			{
				db.moveToAlternativeTmpTable("parken");
				type = "parken";
			}
			else
			{
				orderLocked = true;
			}

			// Closes the transaction for the target and sub-target, with the user, the park flag
			// and type, the info, the re-order flag and the captured sync time.
			db.NeueBestellTransaktionAbschliessen(zielId, // long ziel,
					subZielId, // long zielType,
					0, // long tableProdukt,
					null, // Cursor tempData,
					park, // boolean park,
					false, // boolean print,
					0,
					userId, // long userId,
					type, // String customTemp,
					null,
					false, // boolean schicken,
					false, // boolean schliessen,
					info, // String info,
					0,// int abgeschickt,
					mReOrder, // boolean orderingAgain,
					syncTime,//long firstOrderingTime,
					null);

			paymentInfo = null;
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Bestellung_gesendet), Toast.LENGTH_SHORT).show();
			updateSecTaxSwitch();
			// Finishing may be refused for some device setups; the screen then stays open with
			// orderLocked set.
			finishIfAllowed(Activity.RESULT_OK);

	    }
		else
		{
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_No_User), Toast.LENGTH_SHORT).show();
		}
		//Update Kundendisplay etc...
		final CustomerDisplayManager cmd = CustomerDisplayManager.initialise(getActivity());
		if(cmd != null)
		{
			cmd.showVideoDisplay();
		}
	}
	
	public void openStornoScreen()
	{
		// A locked database blocks the storno screen; the lock state is passed along as the extra
		// db_lock.
		if(!((MyFragmentActivity)getActivity()).mLockDB)
		{		
			final Intent splitIntent = new Intent(getActivity(), BezahlenStornieren.class);
			
			splitIntent.putExtra("bezahl_type", 1);
			splitIntent.putExtra("ziel", bundleZiel);
			splitIntent.putExtra("bezah_stornier_mode", 1);
			splitIntent.putExtra("db_lock", ((MyFragmentActivity)getActivity()).mLockDB);
			// Request code 1: an OK result is handled by onActivityResult's default branch.
			startActivityForResult(splitIntent, 1);
		}
		else
		{
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_DB_locked), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Bezahlen der Produkte im Ziel
	 * @param quickCash : ob der Bezahlvorgang nach dem öffnen des Dialogs direkt abgeschlossen werden soll
	 */
	public void openPayment(final boolean quickCash) 
	{

		// Opens the payment dialog for the whole basket, unless the database is locked. The input
		// lock and the disabled pay controls keep a second payment from starting.
		if(!((MyFragmentActivity)getActivity()).mLockDB)
		{
	        //Block inputs
			FileLogger.d("BestellungFragment", "Block inputs");
	        
			orderLocked = true;
					
			// Static counts from the database decide whether printing, a payment method choice and
			// discounts are offered.
			boolean toon = (Datenbankzugriff.printerCount > 0); //Es sind Drucker vorhanden
			//Distinct Bezahlarten
			boolean distinctPayments = (Datenbankzugriff.bezahlartCount > 1); //Es sind mehr als 1 Bezahlart vorhanden
			//Rabatte
			boolean rabatt = (Datenbankzugriff.rabattCount > 0);//Es sind Rabatte vorhanden
			
			if (rabatt)
			{
				// Discounts are offered only if some basket line allows one.
				rabatt = db.checkRabatteTmp(); //Es existiert ein Produkt, das Rabatte erlaubt
			}		
						
			final PaymentDialog bp = PaymentDialog.newInstance((MyFragmentActivity)getActivity(), toon, distinctPayments, rabatt, false, false);
			
			// register on dialog listener
			PaymentDialog.paymentListener = warenkorbListener;
			// register on dlg cancel listener
			PaymentDialog.valueCallback = dialogCloseListener;

			//Parameter einpacken
			final Bundle bdl = new Bundle();
			
			// The total is queried fresh instead of using the last value from the loader.
			loadTotal();
			
			bdl.putFloat("input_price_arg", totalPrice); 	//Summe des Bezahlvorganges
			bdl.putString("input_info_arg", paymentInfo); 	//Info für diese Transaktion des Kellners

			// A payment method picked by a barcode listener is preselected once.
			if(mDefaultPaymentID > 0)
			{
				bdl.putLong("bezahlart_input_arg", mDefaultPaymentID);
				mDefaultPaymentID = 0;
			}

			bp.infoVisible = true;
			bp.quickPaymentPending = quickCash;

		    menuPayItem.setEnabled(false);
				quickPayButton.setEnabled(false);
				//Anzeigen des Dialogs
				showDialogFragment(bp, "BezahlenDialog", bdl);
		}
		else
		{
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_DB_locked), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Finishes the shift or table. On device type 2 with output point 0, a server shows the till
	 * closing dialog and a client the logout dialog, each only when the sync queue is empty unless
	 * disableLocalSyncCheckOnFinish is set. Other setups just finish the activity.
	 */
	private void beenden(UserSession auth, ServiceSupporter serviceSupporter)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
			SharedPreferences.Editor editor = prefs.edit();
			// The next order screen opens on tab 2.
			editor.putInt("lastProduktgruppe", 2);
			editor.commit();
		}
		catch (Exception e)
		{

		}

		if(auth.getDeviceType()==2)
		{
			if(serviceSupporter.getAusgabestelleId() == 0)
			{
				boolean disableCheck = ConfigFile.getInstance(getActivity()).getBooleanValue("disableLocalSyncCheckOnFinish");
				boolean showDialogFragment = true;
				((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(true);

				if(serviceSupporter.isServer())
				{
					if(!disableCheck && serviceSupporter.getMsgQueueSize() > 0)
					{
						showDialogFragment = false;
						ToastCompat.makeText(getActivity(), this.getResources().getString(R.string.txt_Kassaschluss_no_sync_2), Toast.LENGTH_LONG).show();
						FileLogger.d("BestellungFragment", "Nicht alles gesynct => abbrechen");
						((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(false);
					}
					if(showDialogFragment)
					{
						CashCloseDialog dlg = new CashCloseDialog();
						showDialogFragment(dlg, "KassaschlussDialog", null);
					}

				}
				else
				{
					if(!disableCheck && serviceSupporter.getMsgQueueSize() > 0)
					{
						ToastCompat.makeText(getActivity(), this.getResources().getString(R.string.txt_Kassaschluss_no_sync_1), Toast.LENGTH_LONG).show();
						FileLogger.d("BestellungFragment", "Nicht alles gesynct => abbrechen");
						((MyFragmentActivityAuthentication)getActivity()).setDlgRunning(false);
					}
					else
					{
						LogoutDialog dlg = LogoutDialog.newInstance(false);
						showDialogFragment(dlg, "AbmeldenDialog", null);
					}
				}
			}
			else
			{
				getActivity().finish();
			}
		}
		else
		{
			getActivity().finish();
		}
	}



	/**
	 * Net sum, set only when a local tax is configured.
	 */
	private float mSummeNoTax = 0;


    /**
	 * Handles the selected options menu entry.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Each handled item returns true; park, the extra option and vouchers fall through to
		// super.
		ServiceSupporter mServiceSupporter = ServiceSupporter.getinstance(getActivity().getApplicationContext());
		int id = item.getItemId(); 

		UserSession settings = UserSession.getInstance(getActivity().getApplicationContext());
		FileLogger.d("BestellungFragment", "onOptionsItemSelected(), Item Title: " + item.getTitle() + ", User: " + settings.getUserName());

		if (id == R.id.opt_ProduktVerwerfen) {
			// Discard cancels all lines of this target, drops the transaction and leaves with
			// result 0.
			db.sofortStornoAll(zielId, subZielId, syncTime);
			Datenbankzugriff.TransaktionVerwerfen(false);
			finishIfAllowed(0);
			return true;			
		} else if (id == R.id.opt_ProduktAllesLoeschen) {
			// Clear-all does the same, but stays on the screen and resets the basket panel and its
			// expand state.
			db.sofortStornoAll(zielId, subZielId, syncTime);
			Datenbankzugriff.TransaktionVerwerfen(false);

			if(slider.SliderState)
				slider.CloseSlider();
            slider.clearExpandCollapseStatus();

            return true;
		} else if (id == R.id.opt_ProduktAbschicken) {
			finishOrder(null, showAdditionalTabs);
			return true;
		} else if (id == R.id.opt_ProduktParken) {
			if (UserSession.hasPermission(settings.userId, "u_per_parken")) {
				// Opens the parked orders view in mode 1 with the own-orders filter.
				CallBezahlungStornierungAnsicht(zielId, 2, 1, 0, mineFilter);
			} else
				ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
		} else if(id == R.id.opt_Produktsuchen
		) {
			// Toggles between the search tab and the first group tab, re-enabling paging on the
			// way back.
			if(viewPager.getCurrentItem() == 0) {
				viewPager.setCurrentItem(2-tabOffset);
				setPagingEnabled(true);
			} else
				viewPager.setCurrentItem(0);
			return true;
		} else if (id == R.id.opt_ProduktBezahlenSplit) {
			openStornoScreen();
			return true;
		} else if (id == R.id.opt_ProduktBezahlen) {
			openPayment(false);
			return true;
		} else if (id == R.id.opt_ProduktGutschrift) {
            // A credit note needs permission, an unlocked database and a non-empty basket; the
            // payment dialog is opened in credit mode and loads debtors.
            if (UserSession.hasPermission(settings.userId, "u_per_gutschrift")) {
                if(!((MyFragmentActivity) getActivity()).mLockDB) {
                    if (expandableList.getCount() > 0) {
                        boolean hasPrinter = Datenbankzugriff.printerCount > 0;
                        boolean hasMultiPayMethodes = Datenbankzugriff.bezahlartCount > 1;
                        PaymentDialog newFragment = PaymentDialog.newInstance((MyFragmentActivity) getActivity(), hasPrinter, hasMultiPayMethodes, false, true, false);
                        PaymentDialog.paymentListener = warenkorbListener;
                        PaymentDialog.valueCallback = dialogCloseListener;
                        Bundle args = new Bundle();
                        loadTotal();
                        args.putFloat("input_price_arg", totalPrice);
                        newFragment.infoVisible = true;
                        newFragment.useDebitorLoader = true;
                        showDialogFragment(newFragment, "BezahlenDialog", args);
                    }
                } else
                    ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_DB_locked), Toast.LENGTH_SHORT).show();
            } else
                ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
            return true;
		} else if (id == R.id.opt_ProduktUndo) {
			// Undo removes the last product, unless the basket is empty or input is locked.
			if (productAdapter.getGroupCount() != 0) {
				if (orderLocked) {
						FileLogger.d("BestellungFragment", "abort");
                        return true;
				}
				db.deleteLastProduct();

			}
			return true;
		} else if (id == android.R.id.home) {
            // On device type 2 the home button is not handled here.
            if( settings.getDeviceType() == 2 ) {
                return false;
            }

			// A non-empty basket asks before leaving; an empty one leaves at once with result 0.
			if (productAdapter.getGroupCount() != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
				builder.setTitle(R.string.txt_Bestellung_verwerfen);
				builder.setPositiveButton(R.string.txt_Bestellung_verwerfen_antwort_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

                        try {
                            KeyboardHelper.toggleKeyboard(getActivity(), viewPager, false);
                        } catch (Exception ignored) { }

                        finishIfAllowed(0);
					}
				});
				builder.setNegativeButton(R.string.txt_Bestellung_verwerfen_antwort_nichtok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			} else {

				try {
					KeyboardHelper.toggleKeyboard(getActivity(), viewPager, false);
				} catch (Exception ignored) { }

				finishIfAllowed(0);
			}

			return true;
		} else if (id == R.id.opt_ProduktEinstellungen) {

			Intent settingsActivity = new Intent(getActivity(), KellnerEinstellungen.class);
			startActivityForResult(settingsActivity, 1);
			return true;
		} else if (id == R.id.opt_ProduktGang) {
			// Gang line id 0 makes onDialogClick set the current gang instead of a line's gang.
			showDialogFragment(GangDialog.newInstance(gangId, 0L, gangName, null), "GangDialog", null);
			return true;
		} else if (id == R.id.opt_ProduktBeenden) {
			// Only a server at output point 0 needs u_per_kassaschluss to finish; other setups go
			// straight to beenden.
			if(mServiceSupporter.isServer() && mServiceSupporter.getAusgabestelleId()==0) {
                if (UserSession.hasPermission(settings.userId, "u_per_kassaschluss")) {
                    beenden(settings, mServiceSupporter);
                } else
                    ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
            } else
				beenden(settings, mServiceSupporter);
            return true;
		} else if (id == R.id.opt_ProduktRechnungen) {

			Intent intent = new Intent(getActivity(), Rechnungen.class);
			intent.putExtra("rechnungen_meine_bestellungen", mineFilter);
			intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
			startActivity(intent);
			return true;
		}else if (id == R.id.opt_ProduktKassenbuch) {
			// The cash book needs the feature, the permission and at least one cash payment
			// method; each missing condition has its own toast.
			if (OdooLogin.getCashBookEnabled(getActivity().getApplicationContext())) {
				if (UserSession.hasPermission(settings.userId, "u_per_kassenbuch")) {
					if(Datenbankzugriff.getBezahlartTypeCash().size() > 0) {
						Intent intent = new Intent(getActivity(), Kassenbuch.class);
						intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
						startActivity(intent);
					} else
						ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Kassenbuch_no_cash_paymentmethod), Toast.LENGTH_LONG).show();
				} else
					ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
			}else
				ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_Toast_Kassenbuch_not_enabled), Toast.LENGTH_LONG).show();
			return true;
		} else if (id == R.id.opt_ProduktProduktverwaltung) {


			// Product management works on a fresh temporary copy, built for server or client;
			// request 1 returns through onActivityResult.
			db.clear_tmp_produktverwaltung();
			db.copy_tmp_produktverwaltung(mServiceSupporter.isServer());
			Intent intent = new Intent(getActivity(), Produktverwaltung.class);
			startActivityForResult(intent, 1);
			return true;
		} else if (id == R.id.opt_ProduktStand) {
			if (UserSession.hasPermission(settings.userId, "u_per_kassaschluss_saldo")) {
				ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
			} else {
                // With restrictCashReport set, users without u_per_zwischenstand get the toast
                // instead of the dialog.
                boolean restrictCashReport = ConfigFile.getInstance(getActivity().getApplicationContext()).getBooleanValue("restrictCashReport");
                if (!UserSession.hasPermission(settings.userId, "u_per_zwischenstand") && restrictCashReport) {
                    ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
                } else {
                    showDialogFragment(IntermediateStandDialog.newInstance((MyFragmentActivity) getActivity()), "ZwischenstandDialog", null);
                }
			}
			return true;
		} else if (id == R.id.opt_ProduktExport) {
			if (UserSession.hasPermission(settings.userId, "u_per_export")) {
				showDialogFragment(new ExportDbDialog(), "ExportDBDialog", null);
			} else
				ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
			return true;
		} else if (id == R.id.opt_ProduktKonfiguration) {
			if (UserSession.hasPermission(settings.userId, "u_per_konfigaendern")) {
					showDialogFragment(UpdateDbDialog.newInstance(1), "UpdateDBDialog", null);
			} else
				ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();
			return true;
		} else if (id == R.id.opt_StartmenuCloud) {

			Intent intent = new Intent(getActivity(), OdooLogin.class);
			intent.putExtra("allowDeleteAccount", false);
			startActivity(intent);
			return true;
		} else if (id == R.id.opt_ProduktLade) {
            // Drawer opening uses the print dialog in mode 1 without summary; the mode and
            // listeners are static fields set before showing.
            if (UserSession.hasPermission(settings.userId, "u_per_lade")) {
                boolean hasDrawer = Datenbankzugriff.printerCount > 1;
                PrintDialogFragment newFragment = PrintDialogFragment.newInstance(hasDrawer, false);
                PrintDialogFragment.printMode = 1;
                PrintDialogFragment.summaryMode = false;

                PrintDialogFragment.callback = warenkorbListener;
                PrintDialogFragment.dismissListener = dialogCloseListener;

                showDialogFragment(newFragment, "PrintDialog", null);
            } else
                ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_Toast_keine_Berechtigung), Toast.LENGTH_SHORT).show();

            return true;
        } else if (id == R.id.opt_ExtraOption) {//launches an external app via its URL scheme
            // Opens a fixed URI with ACTION_VIEW, so another app handles it.
            Intent intent=new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("appcall://open.ticket.app"));
            startActivity(intent);
        }else if (id == R.id.opt_ProduktGutscheine) {
			Intent intent = new Intent(getActivity(), Gutscheine.class);
			intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}
	/**
	 * Prepares the parked-orders view: the basket is moved to the alternative table geparkt, the
	 * parked orders for the target are copied in, and BezahlenStornieren opens with reorder
	 * disabled.
	 */
	private void CallBezahlungStornierungAnsicht(long pZielID, int pBezahlStornierType, int pModus, int pSubZiel, boolean pMeineBestellungen)
	{
		db.moveToAlternativeTmpTable2("geparkt");
		db.copy_tmp(pZielID, pSubZiel, pBezahlStornierType , pMeineBestellungen, pModus, 0, 0, "geparkt");
		Intent intent = new Intent(getActivity(), BezahlenStornieren.class);
		
		Bundle b = new Bundle();
		b.putLong("ziel_id", zielId);
		b.putString("ziel_name", zielName);
		b.putInt("sub_ziel_id", -1);
		b.putInt("sub_ziel_max", 0);
		
		intent.putExtra("bezahl_type", pBezahlStornierType);
		intent.putExtra("ziel", b);
		intent.putExtra("bezah_stornier_mode", pModus);
		intent.putExtra("bezah_stornier_meine", pMeineBestellungen);
		intent.putExtra("tmp_suffix", "geparkt");
		intent.putExtra("disable_reorder", true);
		intent.putExtra("db_lock", ((MyFragmentActivity) getActivity()).mLockDB);
		
		startActivityForResult(intent, 1);		
	}
	/**
	 * Reads the basket sum: without local tax column 0 is the total; with it column 1 is the total
	 * and column 0 the net sum.
	 */
	public void loadTotal()
	{
		Cursor cursor = db.SummeBestellungenTmp(mLocalTaxValue);
		if(cursor.moveToFirst()) {
			if(mLocalTaxValue==null) {
                totalPrice = cursor.getFloat(0);
			} else {
                totalPrice = cursor.getFloat(1);// with tax
				mSummeNoTax	 = cursor.getFloat(0);
			}
		}
		cursor.close();
	}

	
	/**
	 * Returns false without finishing when the device type is 2 or higher and the device info has
	 * no producer mode; a missing device info counts as -1 and allows finishing. A non-null pMode
	 * becomes the activity result.
	 */
	public boolean finishIfAllowed(Integer pMode) {

		UserSession settings = UserSession.getInstance(getActivity().getApplicationContext());

		int geraetemode = settings.getDeviceType();
		Integer erzeugerMode = (UserSession.deviceInfo != null ? UserSession.deviceInfo.ErzeugerMode : Integer.valueOf(-1));
		if(geraetemode >= 2 && erzeugerMode==null) {

			FileLogger.d("BestellungFragment", "NOT finish");
			return false;
		}

		if (pMode != null) {
			Intent i = new Intent();
			getActivity().setResult(pMode, i);
		}


		FileLogger.d("BestellungFragment", "finish");
		getActivity().finish();
		return true;
	}


	/**
	 * Toggles the tax switch from outside. When tax choice is per product, the shown code attaches
	 * no listener to the switch, so the handler is called directly.
	 */
	public void secTaxClickOutside() {
		final boolean b = !mSecTaxSwitch.isChecked();
		if (mSecTaxSetting) onOptionCheckedChanged(mSecTaxSwitch, b);
		mSecTaxSwitch.setChecked(b);
	}

	public void onOptionCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The database decides whether the basket can switch tax rate; only a success is stored in
		// preferences.
		if(db.changeSecTax(isChecked)) {
			mSecTaxSelection = isChecked;
			PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
					.putBoolean("secTaxSelection", mSecTaxSelection).commit();
			
			if(isChecked) {
				ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_pref_ListeBestellAuswahlSteuer_toast), Toast.LENGTH_SHORT).show();
			}
		} else if (mSecTaxDefSetting != 2) {
			ToastCompat.makeText(getActivity(), getResources().getString(R.string.txt_pref_ListeBestellAuswahlSteuer_error_toast), Toast.LENGTH_SHORT).show();
			// On failure the switch is turned off again, unless the default forces it on; with the
			// listener attached, this change runs the handler once more with false.
			buttonView.setChecked(false);
		}
	}

	/**
	 * Applies the forced default (1 off, 2 on) with the listener detached, so db.changeSecTax is
	 * not called for the reset; 0 keeps the user's choice.
	 */
	public void updateSecTaxSwitch() {
		if( !mSecTaxSetting ) {
			if ( mSecTaxDefSetting == 1 ) {
				mSecTaxSwitch.setOnCheckedChangeListener(null);
				mSecTaxSelection = false;
				mSecTaxSwitch.setChecked(false);
				mSecTaxSwitch.setOnCheckedChangeListener(mSecTaxSwitchListener);
				PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
						.putBoolean("secTaxSelection", mSecTaxSelection).commit();
			} else if( mSecTaxDefSetting == 2) {
				mSecTaxSwitch.setOnCheckedChangeListener(null);
				mSecTaxSelection = true;
				mSecTaxSwitch.setChecked(true);
				mSecTaxSwitch.setOnCheckedChangeListener(mSecTaxSwitchListener);
				PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).edit()
						.putBoolean("secTaxSelection", mSecTaxSelection).commit();
			}
		}

	}


    /**
     * Runs the customer display's closing sequence. Stage 1 shows now, stage 2 after 2500 ms, and
     * the idle video after another 2500 ms, 5 s in total. The change amount is shown only when it
     * is above zero. The display counts as busy until the last step. Any exception is logged
     * and the sequence stops.
     */
    private void customerDisplayEnd(final float change) {
        try {
            final CustomerDisplayManager display = CustomerDisplayManager.initialise(getActivity());
            if ( display != null ) {
                // Marking the display busy keeps onLoadFinished and onCreate from switching it to
                // the plain video while the closing text shows.
                if (display.bound) display.service.busy = true;
                String retStr = null;
                if(change>0)
                    retStr = PreisRunden.PRunden(change);
                display.updateTextDisplay(1, null, retStr);

                // display second view, then switch to video after some time
                new Handler(Looper.getMainLooper()).postDelayed(new DisplayStateRunnable(this, change, display), 2500);
            }
        } catch (Exception ex) {

            FileLogger.e("BestellungFragment", ex);
        }
    }

    /**
     * Shows a dialog under a tag after removing any fragment with the same tag, so at most one
     * dialog per tag exists. Returns false if anything throws, for instance when there is no
     * activity.
     */
    public boolean showDialogFragment(DialogFragment newFragment, String tag, Bundle args) {
	    try {

            FileLogger.d("BestellungFragment", "showDlg(), Tag: " + tag);
            // DialogFragment.show() will take care of adding the fragment
            // in a transaction.  We also want to remove any currently showing
            // dialog, so make our own transaction and take care of that here.
            FragmentManager fmgr = getActivity().getSupportFragmentManager();
            Fragment dialog = fmgr.findFragmentByTag(tag);

            if( dialog != null ) {
                FileLogger.d("BestellungFragment", "showDlg(), remove old");
                FragmentTransaction ft = fmgr.beginTransaction();
                ft.remove(dialog);
                // commitAllowingStateLoss does not throw after the state was saved; the removal
                // may then be lost on restore.
                ft.commitAllowingStateLoss();
            }

            // Create and show the dialog.
            if (args != null)
                newFragment.setArguments(args);

            newFragment.show(fmgr, tag);
        }catch (Exception ex) {

	        FileLogger.e("BestellungFragment", ex);
            return false;
        }

        return true;
    }

    /**
     * Counts the orders closed after payment; the temp table names cycle through 100..199.
     */
    public long tmpTableCounter = 0;

    /**
     * Confirmations of the payment, print and voucher input dialogs. It keeps the payment history
     * between the payment and the print dialog.
     */
    public final PaymentDialogListener2 warenkorbListener = new PaymentDialogListener2(this);

    /**
     * Cancel of a dialog: frees the inputs, removes the dialog and drops the discount.
     */
    public final BestellungChildClickListener dialogCloseListener = new BestellungChildClickListener(this);

    /**
     * Static bridges give other classes access to this fragment's private helpers: the info
     * dialog, dialog removal, the deep link return, the customer display end and the discount
     * dialog.
     */
    public static void showInputDialog(OrderFragment fragment, boolean force) {
        fragment.abschickenWithInfo(force);
    }

    /**
     * Adds a product with a comment, a gang, a free price and scale data; no options, no
     * transaction of its own.
     */
    public void addProduct(long produktId, String kommentar, long gangId, Float freierPreis, CProduktNameTyp typ,
                           Integer weight, Integer tara, Double factor, String voucherInfo) {
        AddProduct(produktId, kommentar, null, gangId, freierPreis, false, null, 0, 0, 0, null, typ, weight, tara, factor, voucherInfo);
    }

    public static void dismissDialogTag(OrderFragment fragment, String tag) {
        fragment.dismissDlg(tag);
    }

    public static void launchURLIntent(OrderFragment fragment) {
        fragment.processDeepLinkReturn();
    }

    public static void showScaleDisplay(OrderFragment fragment, float change) {
        fragment.customerDisplayEnd(change);
    }

    public static boolean showDiscountDialog(OrderFragment fragment, FragmentActivity activity, long bestellungProdukteId, int groupPos) {
        return fragment.showDiscountDlg(activity, bestellungProdukteId, groupPos);
    }

    /**
     * Removes the dialog with this tag if there is one; exceptions are only logged.
     */
    private void dismissDlg(String tag) {
	    try {
            FileLogger.d("BestellungFragment", "dismissDlg(), Tag: " + tag);
            FragmentManager fmgr = getActivity().getSupportFragmentManager();
            Fragment dialog = fmgr.findFragmentByTag(tag);

            if( dialog != null ) {
                FragmentTransaction ft = fmgr.beginTransaction();
                ft.remove(dialog);
                ft.commitAllowingStateLoss();
            }
        }catch (Exception ex) {

	        FileLogger.e("BestellungFragment", ex);
        }
    }

    /**
     * Request 6987 carries a gang choice: line id 0 sets the current gang and its label, any other
     * id moves that basket line to the gang. Request 4935 positive starts the licence timer and
     * opens MenuActivity with request 1465, whose OK result recreates this screen.
     */
    public void onDialogClick(int requestCode, boolean positive, Bundle data) {

        if(requestCode == 6987 && positive && data != null) {

            long nBestellID = data.getLong("bestellung_produkt_id");
            long ganId = data.getLong("gang_id");
            String gangName = data.getString("gang_name");

            if (nBestellID == 0) {
                gangId = ganId;
                this.gangName = gangName;
                updateInfoVisibility();
            } else
                db.setGangTmp(nBestellID, ganId);
        } else if (requestCode == 4935) {
            if (positive) {

                UserSession settings = UserSession.getInstance(getActivity().getApplicationContext());
                boolean hasTeilnehmerPer = UserSession.hasPermission(settings.userId, "u_per_teilnehmerverwaltung");



                ((orderup) getActivity().getApplicationContext()).startLicenseTimer(1000000000);
                Intent intent = new Intent(this.getActivity(), MenuActivity.class);
                intent.putExtra("at_runtime", true);
                intent.putExtra("per_benutzer", hasTeilnehmerPer);
                startActivityForResult(intent, 1465);
            } else
                ToastCompat.makeText(this.getActivity(), getResources().getString(R.string.txt_dlg_update_load_error), Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * The gang label shows only while gangId is above 0.
	 */
	public void updateInfoVisibility() {
		if (gangId > 0)
			animateInfoText(true);
		else
			animateInfoText(false);
	}



    private long mCopiedDebounce;
    private boolean mCopiedToast;
    private boolean mDeletedToast;

    private boolean mPaxBarcodeStart = false;

    /**
     * Fades the gang label in or out. The label is hidden 300 ms after the fade-out starts. A null
     * gangName throws here, and the catch then leaves the label unchanged.
     */
    public void animateInfoText(boolean show)
    {
        try {
            if (infoTextView != null) {
                if (show) {
                    if (gangName.length() > 0) {
                        infoTextView.setVisibility(View.VISIBLE);
                        infoTextView.setText(gangName);
                        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                        infoTextView.startAnimation(fadeIn);
                    }
                } else if (gangName.length() > 0) {
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                    infoTextView.startAnimation(fadeOut);
                    // hide the view once the fade out animation has finished
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (gangName != null) {
                                infoTextView.setText(gangName);
                            } else {
                                infoTextView.setText("");
                            }
                            infoTextView.clearAnimation();
                            infoTextView.setVisibility(View.INVISIBLE);
                        }
                    }, 300);
                } else {
                    infoTextView.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Called by the activity for hardware keys. The volume keys scan, or copy the last product on
     * devices without a scanner. The back key closes the scanner, the panel, group drill-down, a
     * pending barcode or the order, in that order. It returns true when the key was handled.
     */
    public boolean MyOnKeyDown(int keyCode, KeyEvent event)
	{
        switch (keyCode) 
        {
            // Volume down always starts a scan: PaxService on those models, the scanner service if
            // present, otherwise the camera scanner.
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                if(Build.MODEL.contains("A920") || Build.MODEL.contains("A960") )
                {
                    barcodePAXstart();
                }
                else if (SunmiScanner.hasScanner(getActivity())) {
                    mScanner.sunmiScan();
                } else {
                    ScanOptions options = new ScanOptions();
                    options.setPrompt((String) getText(R.string.qr_scan_hint));
                    options.setCameraId(0);  // Use a specific camera of the device
                    options.setBeepEnabled(true);
                    options.setOrientationLocked(false);
                    options.setBarcodeImageEnabled(false);
                    mBarcodeLauncher.launch(options);
                }

                return true;

            // Volume up scans on scanner devices; elsewhere it copies the last product, and
            // returns false only when the basket is empty.
            case KeyEvent.KEYCODE_VOLUME_UP:

                if(Build.MODEL.contains("A920") || Build.MODEL.contains("A960") )
                {
                    barcodePAXstart();
                    return true;
                }
                if (SunmiScanner.hasScanner(getActivity())) {
                    mScanner.sunmiScan();
                    return true;
                }
                if (productAdapter.getGroupCount() > 0) 
                {
                    if (orderLocked) {
                        FileLogger.d("BestellungFragment", "abort");
                        return true;
                    }
                    // Copies at most once per second; two presses 600 ms apart copy once. The
                    // toast shows only while mCopiedToast is false, and this method sets it to
                    // true.
                    if (System.currentTimeMillis() - mCopiedDebounce > 1000) 
                    {
                        if (db.copyLastProduct(getActivity(), null, 0) && !mCopiedToast) 
                        {
                            ToastCompat.makeText(getActivity(), 
                                		getResources().getString(R.string.txt_Produkt_kopiert), 
                                		Toast.LENGTH_SHORT).show();
                            mCopiedToast = true;
                            mDeletedToast = false;
                        }
                        mCopiedDebounce = System.currentTimeMillis();
                    }
                    return true;
                } 
                break;

            case KeyEvent.KEYCODE_BACK: 
            {
                // For the first matched model the back key always stops scanning; for the second
                // only while a scan runs. Either way false is returned, so the key is not consumed
                // here.
                if(Build.MODEL.contains("A920") || (Build.MODEL.contains("A960") && mPaxBarcodeStart))
                {
                    stopScanning();
                    return false;
                }
                // In portrait an open basket panel is closed first.
                if (slider.SliderState && mConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
                {
                    slider.CloseSlider();
                    return true; 
                } 
                else if (groupNavigation && viewPager.getCurrentItem() == 2)
                {
                    // With handheld group navigation, back on the group tab returns from a group's
                    // products to the group list.
                    String name = ((Bestellung)getActivity()).getTabFragment(1); 
                    Fragment yourFragment = getChildFragmentManager().findFragmentByTag(name);
                    ProductListFragment frag = (ProductListFragment) yourFragment;
                    yourFragment = frag.getChildFragmentManager().findFragmentByTag("STATUS_SHOW_PRODUKTE_TAG");
                    if(yourFragment != null)
                    {
                        ProductListFragment produkteFrag = (ProductListFragment) yourFragment;
                        produkteFrag.showGroupsFragment();
                        return true;
                    }
                } 
                // Back first discards a pending barcode assignment.
                if (pendingEanCode != null) 
                {
                    ToastCompat.makeText(getActivity(), 
                        getResources().getString(R.string.txt_Bestellung_toast_ean_save_discard), 
                        Toast.LENGTH_SHORT).show();
                    pendingEanCode = null;
                    return true; 
                }
                else if (productAdapter.getGroupCount() == 0) 
                {
                    // An empty basket leaves the screen if allowed; otherwise a toast explains how
                    // to return.
                    if(!finishIfAllowed(null))
                    {
                        ToastCompat.makeText(getActivity(), 
                        getResources().getString(R.string.txt_Toast_Tischauswahl_zurueck_taste), 
                        Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } 
                else 
                {
                    // A non-empty basket asks whether to delete the last product, unless input is
                    // locked.
                    if (orderLocked) {
                        FileLogger.d("BestellungFragment", "abort");
                        return true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                    builder.setTitle(R.string.txt_Produkt_loeschen);
                    builder.setPositiveButton(R.string.txt_Produkt_loeschen_antwort_ok, new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                db.deleteLastProduct();
                                                                            }
                                                                        });
                    builder.setNegativeButton(R.string.txt_Produkt_loeschen_antwort_nichtok, new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) { }
                                                                        });
                    builder.create().show();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Turns the buffered scan into a string and offers it first to POSService barcode listeners,
     * then to in-app receivers; a handled code is dropped here. Otherwise product, info and price
     * fields are cut out by configured positions, and the product is looked up. An unknown code
     * offers to store it for the next product click.
     */
    public void processBarcodeScan() {
        if(pendingBarcodeChars != null) {
            String bEAN = "";
            for(int i = 0; i < pendingBarcodeChars.size(); i++)
                bEAN += (char) ((int) pendingBarcodeChars.get(i));
            FileLogger.d("BestellungFragment", "Barcode scanned: " + bEAN);

            boolean delegationOfBarcode = false;
            if(POSService.sizeOfBarcodeListener() > 0) {
                // A positive id means a listener took the code as a payment method, which
                // openPayment later preselects.
                long payId = POSService.callBarcodeListener(bEAN);
                if(payId > 0) {
                    delegationOfBarcode = true;
                    FileLogger.d("BestellungFragment", "Barcode delegated, Payment Id: "+ payId);
                    mDefaultPaymentID = payId;
                }
            }
            if(!delegationOfBarcode) {
                Bundle params = new Bundle();
                params.putString("barcode_scan_arg_data", bEAN);
                // A blocking broadcast returns whether an in-app receiver handled the code.
                if(LocalMessenger.getInstance().sendBlockingBroadcast(getActivity().getApplicationContext(), "com.velralor.pos.ipc.barcode_scan", params)) {
                    delegationOfBarcode = true;
                    FileLogger.d("BestellungFragment", "Barcode delegated internaly");
                }
            }

            if(delegationOfBarcode) {
                pendingBarcodeChars = null;
                return;
            }

            boolean barcodeParsedAsProduct = false;

            String productEAN = bEAN;

            // Cuts the product code. For example, start 1 and end 7 on "2001234012345" give
            // "2001234"; bad positions leave the whole code.
            if (       mBarcodeScannerFixProductStart > 0
                    && mBarcodeScannerFixProductEnd > 0) {
                try {
                    productEAN = bEAN.substring(mBarcodeScannerFixProductStart - 1, mBarcodeScannerFixProductEnd);
                    barcodeParsedAsProduct = true;
                } catch (IndexOutOfBoundsException ibe) {}
            }

            // Cuts the info text, which becomes the payment info, by the same 1-based inclusive
            // rule.
            if(        mBarcodeScannerFixInfoLenStart > 0
                    && mBarcodeScannerFixInfoLenEnd > 0) {

                try {
                    paymentInfo = bEAN.substring(mBarcodeScannerFixInfoLenStart - 1, mBarcodeScannerFixInfoLenEnd);
                    barcodeParsedAsProduct = true;
                } catch (IndexOutOfBoundsException ibe) {}
            }

            Float price = null;

            if(barcodeParsedAsProduct) {
                try {
                    // The price digits follow the later of the two field ends, minus any trailing
                    // check digits. For example, "012345" with one skipped digit gives "01234",
                    // which becomes "012.34" and so 12.34. One digit "5" becomes ".05", and two
                    // digits become ".34". With no digits left, parseFloat gets null, throws, and
                    // the price stays null.
                    String productCRC = bEAN.substring(Math.max(mBarcodeScannerFixProductEnd, mBarcodeScannerFixInfoLenEnd));

                    if(mBarcodeScannerFixLastCRCSkip > 0) {
                        productCRC = productCRC.substring(0, productCRC.length() - mBarcodeScannerFixLastCRCSkip);
                    }
                    String priceDecoded = null;
                    int skip = productCRC.length() - 2;
                    if(skip > 0)
                        priceDecoded = productCRC.substring(0, skip) + "." + productCRC.substring(skip);
                    else if(skip == -1)
                        priceDecoded = ".0" + productCRC;
                    else if(skip == 0)
                        priceDecoded = "." + productCRC;
                    price = Float.parseFloat(priceDecoded);


                } catch (Exception e) {}
            }


            // The lookup honours the target and the product filter.
            CBarCodeProduktInfo barCodeProdukt = db.getProduktFromBarCode(productEAN, zielId, productFilterString);
            if (barCodeProdukt != null) 
            {
                // A fixed product price wins; only without one is the decoded barcode price
                // passed, in the scale argument.
                onProductClick
                    		(
                            barCodeProdukt.mId, 
                            barCodeProdukt.mOptionId, 
                            -1L, 
                    		barCodeProdukt.mHasGangFolgen,
                            barCodeProdukt.mPrice,
                            false,
                                barCodeProdukt.mPrice == null ? price : null,
                                false,
                                barCodeProdukt.mType
                    		);
            } 
            else 
            {
                // Unknown code: agreeing stores it as pendingEanCode, which the next product click
                // saves to that product.
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                builder.setTitle(R.string.txt_Bestellung_save_ean);
                builder.setMessage(getText(R.string.txt_Bestellung_msg_ean) + " " + productEAN);
                final String finalBarcode = productEAN;
                builder.setPositiveButton(R.string.txt_Bestellung_save_ean_antwort_ok, new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) 
                                                                        {
                                                                            pendingEanCode = finalBarcode;
                                                                            ToastCompat.makeText(getActivity(), 
                                                                                                 R.string.txt_Bestellung_save_ean_toast, 
                                                                                                 Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                builder.setNegativeButton(R.string.txt_Bestellung_save_ean_nichtok, new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) 
                                                                        {
                                                                            pendingEanCode = null;
                                                                        }
                                                                    });
                builder.create().show();
            }
            pendingBarcodeChars = null;
        }
    }

    /**
     * Called by the activity for every key event while the keyboard-wedge scanner is enabled: it
     * consumes them all, except filtered virtual input and unaccepted characters. Characters are
     * buffered until Enter runs processBarcodeScan.
     */
    public boolean MyDispatchKeyEvent (KeyEvent event)
    {
    	if (mBarCodeScannerEnabled) 
        {
    		if (event.getAction() == KeyEvent.ACTION_DOWN) 
    		{
                // Virtual key input is ignored unless the model is one of the listed scanner devices; L2s input is always ignored
                if (       event.getDevice() != null 
                        && event.getDevice().isVirtual()
                        && (    !Build.MODEL.contains("CS50")
                            && !Build.MODEL.contains("P2lite")
                            && !Build.MODEL.contains("P2mini")
                            && !Build.MODEL.contains("D2s_PLUS")
                            && !Build.MODEL.contains("L2s_PRO")
                            && !Build.MODEL.contains("P3_MIX")
                            && !Build.MODEL.contains("V3_MIX")
                            && !Build.MODEL.contains("P3H")
                            && !Build.MODEL.contains("P2_PRO")
                            && !Build.MODEL.contains("V2_PRO")
                            && !Build.MODEL.contains("V2s")
                            && !Build.MODEL.contains("V3"))
						|| Build.MODEL.contains("L2s")) 
                {
                    return false;
                }

                // Enter without a buffer is consumed and does nothing.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
                {
                    if (pendingBarcodeChars == null)
                        return true;

                    processBarcodeScan();
                } else {


                    // More than 40 buffered codes drops the scan and lets the key through.
                    if (pendingBarcodeChars == null) {
                        pendingBarcodeChars = new ArrayList<>();
                    } else if (pendingBarcodeChars.size() > MAX_BARCODE_SIZE) {
                        // ignorieren
                        pendingBarcodeChars = null;
                        return false;
                    }

                    // Only letters, digits, spaces and the listed symbols are buffered; other keys
                    // reach the normal handling.
                    char symbol = (char) event.getUnicodeChar();

                    if (       Character.isLetterOrDigit(symbol)
                            || symbol == '/'
                            || symbol == '\\'
                            || symbol == '#'
                            || symbol == '*'
                            || symbol == '+'
                            || symbol == '-'
                            || symbol == '_'
                            || Character.isSpaceChar(symbol)
                    ) {
                        pendingBarcodeChars.add(event.getUnicodeChar());
                    } else {
                        return false;
                    }
                }
                return true;
    		}
    		// Key-up events are consumed too, so scanner keystrokes never reach text fields.
    		return true; 
    	}
    	return false; 
    } 
    
    /**
     * Stores a new own-orders filter, or the same one when forcereload is set, in memory and in
     * preferences.
     */
    public void changeFilter(boolean meineBestellungen, boolean forcereload)
    {
    	if (mineFilter != meineBestellungen || forcereload) 
        {
    		FileLogger.d("BestellungFragment", "changeFilter(), Meine Bestellungen: " + meineBestellungen);
    		mineFilter = meineBestellungen;
    		SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    		SharedPreferences.Editor _editor;
    		try 
            {
    			_editor = _prefs.edit();
    			_editor.putBoolean("BestellungenMeineBestellungen", mineFilter);
    			_editor.commit();
    		} 
            catch (Exception err) {}
    	}
    }
    
    /**
     * Creates a SimpleCursorLoader per id. The fixed ids come first; -1 is the history list, and
     * every other id is a product tab: 0 for favourites, k for group k-1. With tabOffset 0,
     * loaderIdSearch is -1 itself, so the history branch is reached only with tabOffset -1.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int loaderID, Bundle args) 
    {
    	Loader<Cursor> loader = null;
		try {
			FileLogger.d("BestellungFragment", "onCreateLoader: " + String.valueOf(loaderID) + ", time: " + (System.currentTimeMillis() - mStartTime) + "ms");
			if		(loaderID == LOADER_BESTELLUNG_ID) 
			{
				return new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_LOKAL ) 
		       	{
			        @Override public Cursor loadCursor() 
			        {
		                // Query and return Cursor
			            return db.Produktegruppiert(orderByInput);
			        }
			    };
			} 
			else if	(loaderID == loaderIdGroupStatus) 
			{
		        // Group status: a non-null Bundle, as refreshAll and the error path in
		        // onLoadFinished pass, makes the load rebuild produktGruppen and the titles from
		        // the fresh cursor.
		        return new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG ) 
		        {
		        	@Override public Cursor loadCursor() 
		            {
		            	Cursor result = db.ladeProduktgruppen(false, productFilterString);
		            	if (args != null) 
		            	{
			            	produktGruppen = null;
		            		produktGruppenTitles = null; 
		            		initProduktGruppen(result);
		            	}
		            	return result;
		            }
		        };
			} else if (loaderID == LOADER_SUMME_ID) {
				return new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_LOKAL) {
					@Override
					public Cursor loadCursor() {
						// Sums follow the local tax setting at load time.
						return db.SummeBestellungenTmp(mLocalTaxValue);
					}
				};
			} else if	(loaderID == loaderIdSearch) 
			{
  
				return new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG)
				{
					@Override public Cursor loadCursor() 
					{
		         	  Cursor __c = null;
		         	  try 
		         	  {
                          if(db == null)
                          {
                              db = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
                          }

		         		   String filter = null;
		         		   if (args != null) 
		         		   {                
			         		  // The search text arrives in args under filter_products; without
			         		  // args every product matches.
			         		  filter = args.getString("filter_products");
		                   }
		                   __c = db.ladeProdukte(-1, zielId, filter, productFilterString);
		         	  } catch (Exception e) {}
		               return __c;
					}
				};
			} 
			else if (loaderID == -1) 
			{
				return new SimpleCursorLoader(getActivity(), null ) 
				{
					@Override public Cursor loadCursor() 
					{
		            	Cursor result = db.Produktegruppiert2(zielId, mineFilter);
		            	return result;
		            }
		        };
			} 
			else 
			{
		        return new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG) 
		        {
					@Override public Cursor loadCursor()
		            {
		            	Cursor result = null;
		         	  	try 
		         	  	{
                            if(db == null)
                            {
                                db = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
                            }
							// The filter label is refreshed from the database on each product
							// load; runOnUiThread puts the view change on the UI thread.
							if (hasFilterFlag) {
								productFilterString = db.getFilterEbenenStr();
								if (productFilterString != null && productFilterString.length() > 0 ) {
									final String productFilter = getProductFilter();
									if (productFilter != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												zielLabelView = (TextView)getActivity().findViewById(R.id.ProduktEbene);
												zielLabelView.setText(productFilter);
											}
										});
									}
								}
							}
		            		if (loaderID == 0) {
		            			result = db.ladeAlleProdukte(groupsFavoriteFlag, zielId, productFilterString);
		            		} else {
		            			// Group k's products use produktGruppen[k - 1]; a missing array
		            			// throws into the empty catch and the loader returns null.
		            			result = db.ladeProdukte(produktGruppen[loaderID - 1].mId, zielId, null, productFilterString);
		            		}
		         	  	} catch (Exception e) {}
		            	return result;
		            }
		        };
			}
		} catch (Exception e) {
		}
        // Reached only when creating a loader threw, so the loader is null.
        return loader;
    }

	/**
	 * Starts one camera scan through PaxService on scanSurface; a second call while one runs does
	 * nothing. The result is buffered on the UI thread and then processed like any scan.
	 */
	private void barcodePAXstart()
    {
        if(!mPaxBarcodeStart)
        {
            BarcodeScannerDelegate mScannerDelegate = new BarcodeScannerDelegate() {

                @Override
                public void onSuccess(final String barcodeScannerResult) {
                    FileLogger.d("BestellungFragment","barcodeScannerResult: " + barcodeScannerResult);
                    (getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            stopScanning();
                            if(pendingBarcodeChars == null)
                                pendingBarcodeChars = new ArrayList<>();
                            for(int i=0;i<barcodeScannerResult.length();i++)
                                pendingBarcodeChars.add((int)barcodeScannerResult.charAt(i));

                            processBarcodeScan();
                        }
                    });
                }

                @Override
                public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                    FileLogger.d("BestellungFragment","error: " + error.mapiError().description());
                    stopScanning();
                }
            };

            if(scanSurface != null)
            {
                scanSurface.setVisibility(View.VISIBLE);
                mPaxBarcodeStart = true;
                mPaxService.scanBarcode(scanSurface,mScannerDelegate, getActivity());
            }
        }
    }

    /**
     * Clears the scan flag, hides the preview on the UI thread and stops the service scan;
     * failures are ignored.
     */
    public void stopScanning()
    {
        mPaxBarcodeStart = false;

        (getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(scanSurface != null)
                        scanSurface.setVisibility(View.GONE);
                }
                catch (Exception e) {
                }
            }
        });

        try {
            mPaxService.stopScanBarcode();
        }
        catch (Exception e) {
        }
    }



    /**
     * Previous and current basket counts, used to report count deltas when basket statistics are
     * on.
     */
    private int mCountBasketCase = 0;
    private int mCountBasketCaseOld = 0;

    /**
     * Each product tab tutorial is scheduled at most once per fragment.
     */
    private boolean mTapTutShowed1 = false;
    private boolean mTapTutShowed2 = false;

    /**
     * Basket row count from the last load, used to see an empty basket become non-empty.
     */
    private int mOldProductCount = 0;

    /**
     * One barcode from a deep link with an optional free price; the constructor logs both.
     */
    private static class DeepLinkData {
        public DeepLinkData(String barcode, Float price) {
            mBarcode = barcode;
            mFreePrice = price;
            FileLogger.d("BestellungFragment", "TAG Barcode: " + barcode
                    + ", Price: " + price);
        }

        String mBarcode;
        Float mFreePrice;
    }

    /**
     * Routes each cursor by loader id: basket to the adapter, sum to the text switchers and
     * displays, search and history to their tab fragments, and group products to the tab fragment
     * or its nested group or product fragment.
     */
    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader,
                                            Cursor cursor) {
        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)
        int loaderId = loader.getId();
        try {
            FileLogger.d("BestellungFragment", "onLoadFinished: "
                    + String.valueOf(loaderId) + " mMode: " + groupMode + ", time: " + (System.currentTimeMillis() - mStartTime) + "ms");
            if (loaderId == LOADER_BESTELLUNG_ID) {
                // The asynchronous load is complete and the data
                // is now available for use. Only now can we associate
                // the queried Cursor with the SimpleCursorAdapter.
                productAdapter.changeCursor(cursor);

                // With the panel open, each group's stored expand state is restored; groups
                // without one use the default, and the result is stored back.
                if (slider.SliderState) {
                    Boolean isExpandedFlag = expandCollapseByDefault;
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Boolean expandCollapseStatus = slider.getExpandCollapseStatus(productAdapter, i);
                        if (expandCollapseStatus == null)
                            expandCollapseStatus = isExpandedFlag;

                        if (expandCollapseStatus == Boolean.TRUE) {
                            expandableList.expandGroup(i);
                            slider.setExpandCollapseStatus(productAdapter, i, expandCollapseStatus);
                        } else {
                            expandableList.collapseGroup(i);
                            slider.setExpandCollapseStatus(productAdapter, i, expandCollapseStatus);
                        }
                    }
                }

                // Undo Abschicken Status.
                UndoAbschickenStatus();

                // The customer display shows the menu video while the basket has lines, the plain
                // video when it is empty and not busy, and gets the basket cursor for its images.
                int cnt = cursor.getCount();
                // update the customer display.
                CustomerDisplayManager custDispl = CustomerDisplayManager
                        .initialise(getActivity());
                if (custDispl != null) {
                    if (cnt > 0)
                        custDispl.showVideoMenuDisplay();
                    else if (!(custDispl.bound && custDispl.service.busy))
                        custDispl.showVideoDisplay();

                    custDispl.changeImageVideoCursor(cursor);
                }

                // A basket going from 0 to some lines starts a transaction, so the sync time is
                // captured once per order.
                if(cnt > mOldProductCount && mOldProductCount == 0) {
                    syncTime = db.getSharedDB().getDBSyncTime();
                    FileLogger.d("BestellungFragment", "Transaction start");
                }
                mOldProductCount = cnt;

            } else if (loaderId == LOADER_SUMME_ID) {
                // The switchers are looked up again if the view fields were lost.
                if (SummeTv == null)
                    SummeTv = (TextSwitcher) getActivity().findViewById(
                            R.id.ProduktAuswahlSumme);
                if (CntTv == null)
                    CntTv = (TextSwitcher) getActivity().findViewById(
                            R.id.ProduktAuswahlCnt);

                PrintData pd = null;

                if (SummeTv != null && CntTv != null) {
                    cursor.moveToFirst();

                    CustomerDisplayManager custDispl = null;
                    try {
                        custDispl = CustomerDisplayManager.initialise(getActivity());
                    } catch (Exception e1) {
                        FileLogger.e("BestellungFragment", e1);
                    }

                    // newCnt is read from column 1 of the sum cursor. With statistics on, only the
                    // difference is reported: a count going from 3 to 5 sends +2.
                    int newCnt = cursor.getInt(1);
                    if (warenkorbStatistic) {
                        mCountBasketCaseOld = mCountBasketCase;
                        mCountBasketCase = newCnt;

                        UserSession.getInstance(getActivity().getApplicationContext()).changeProductCnt(
                                        mCountBasketCase - mCountBasketCaseOld);
                    }

                    if (cursor.getCount() != 0) {
                        String sum;
                        // With a local tax the sum line shows the net sum in brackets before the
                        // gross total.
                        if (mLocalTaxValue == null) {
                            totalPrice = cursor.getFloat(0);
                            sum = PreisRunden.PRunden(totalPrice);
                            SummeTv.setText(sum);
                        } else {
                            totalPrice = cursor.getFloat(1);
                            mSummeNoTax = cursor.getFloat(0);
                            sum = PreisRunden.PRunden(totalPrice);
                            SummeTv.setText("("
                                    + PreisRunden.PRunden(mSummeNoTax) + ") "
                                    + sum);
                        }

                        CntTv.setText(String.valueOf(newCnt));
                        if (ExtraSummeTv != null)
                            ExtraSummeTv.setText(sum);

                        // The line display text is built only when a layout builder exists and is
                        // sent to the print service after both cases.
                        if (mLayoutBuilder != null)
                            pd = mLayoutBuilder.DisplayText(totalPrice, null, null);

                        if (custDispl != null) {
                            custDispl.setTotal(sum);
                        }
                    } else {
                        if (mLayoutBuilder != null)
                            pd = mLayoutBuilder.DisplayText(null, null, null);

                        if (custDispl != null) {
                            custDispl.setTotal("");
                        }
                    }
                }
                if (pd != null) {
                    ServiceSupporter.getinstance(
                            getActivity().getApplicationContext()).mBoundService
                            .print(pd);
                }
            } else if (loaderId == loaderIdSearch) {
                // Search query
                String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);
                // Search results go to the tab fragment registered under the search loader's id.
                ProductListFragment fragm = (ProductListFragment) getChildFragmentManager()
                        .findFragmentByTag(f_tag);
                fragm.onProductsLoaded(loaderId, cursor);
            } else if (loaderId == -1) {
                String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);
                ProductListFragment fragm = (ProductListFragment) getChildFragmentManager()
                        .findFragmentByTag(f_tag);
                fragm.onGroupsLoaded(cursor);
            } else {
                ProductListFragment fragm;
                // Outside group mode, group products belong to the single group tab, found through
                // tab 1 or the group status id, which holds a group list fragment and a product
                // fragment.
                if (!groupMode && loaderId != 0) {
                    String f_tag = ((Bestellung) getActivity()).getTabFragment(1);
                    if(f_tag == null)
                        f_tag = ((Bestellung) getActivity()).getTabFragment(loaderIdGroupStatus);

                    FileLogger.d("BestellungFragment", "f_tag: " + f_tag + ", loaderId: " + loaderId
                            + ", mDualPane: " + ((Bestellung) getActivity()).tabletMode
                            + ", mMode: " + groupMode + ", mProdukteGruppenTitle.len: " + produktGruppenTitles.length
                            + ", mProdukteGruppen.len: " + produktGruppen.length);

                    fragm = (ProductListFragment) getChildFragmentManager().findFragmentByTag(f_tag);
                    if (loaderId == loaderIdGroupStatus) {
                        fragm = (ProductListFragment) fragm
                                .getChildFragmentManager().findFragmentByTag(
                                        "STATUS_SHOW_PRODUKTGRUPPEN_TAG");
                        // On phones the group tab title goes back to the generic one when the
                        // group list is shown.
                        if (!((Bestellung) getActivity()).tabletMode) {
                            produktGruppenTitles[2 - tabOffset] = (String) getResources()
                                    .getText(R.string.txt_Produktgruppen);
                        }
                    } else {
                        fragm = (ProductListFragment) fragm
                                .getChildFragmentManager().findFragmentByTag(
                                        "STATUS_SHOW_PRODUKTE_TAG");

                        // The products tutorial is scheduled once, on phones, when a tab other
                        // than favourites is selected.
                        if(!mTapTutShowed2) {
                            if(selectedGroupTab != 1) {
                                if(!((Bestellung) getActivity()).tabletMode) {
                                    mTapTutShowed2 = true;
                                    if (!TapTutorials.isTutorialShown(getActivity(), 12)) new Handler().postDelayed(new ActionRunnable(getActivity(), 3), 500L);
                                }
                            }
                        }

                        try {
                            // The group tab title follows the opened group. If the groups are not
                            // loaded yet, they are loaded here and the loader is restarted with a
                            // Bundle so it reloads them too.
                            produktGruppenTitles[2 - tabOffset] = produktGruppen[loaderId - 1].mName;
                        }catch(Exception ex) {
                            // Product groups not loaded yet: load them and restart the loader
                            Cursor c = db.ladeProduktgruppen(false, productFilterString);
                            initProduktGruppen(c);
                            c.close();
                            produktGruppenTitles[2 - tabOffset] = produktGruppen[loaderId - 1].mName;

                            FragmentActivity activ = getActivity();
                            activ.getSupportLoaderManager().restartLoader(loaderId, new Bundle(), ((Bestellung)activ).getFragmentContext());

                            FileLogger.d("BestellungFragment", "Exception: " + ex.getMessage());
                        }
                        // Remembered so a filter change can restart this group's loader.
                        mActualLoader = loaderId;
                    }

                    // The indicator redraws, since a title may have changed.
                    mProduktTitelIndicator.notifyDataSetChanged();
                } else {
                    String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);

                    fragm = (ProductListFragment) getChildFragmentManager().findFragmentByTag(f_tag);

                    // In group mode each group has its own tab; the first-tab tutorial is
                    // scheduled once.
                    if(!mTapTutShowed1) {
                        if(selectedGroupTab != 1) {
                            mTapTutShowed1 = true;
                            if (!TapTutorials.isTutorialShown(getActivity(), 11)) new Handler().postDelayed(new TaskRunnable(viewPager, getActivity(), 1), 500L);
                        }
                    }
                }

                fragm.onProductsLoaded(loaderId, cursor);
            }
        } catch (Exception ex) {
            FileLogger.e("BestellungFragment", ex);
        }
    }

    /**
     * Mirrors onLoadFinished, passing null so no fragment keeps a cursor that is about to close.
     */
    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        try {
            int loaderId = loader.getId();

            FileLogger.d("BestellungFragment", "onLoaderReset: " + String.valueOf(loaderId) + " mMode: " + groupMode);
            if (loaderId == LOADER_BESTELLUNG_ID) {

                productAdapter.changeCursor(null);
            } else if (loaderId == LOADER_SUMME_ID) {

            } else if (loaderId == loaderIdSearch) {

            } else if (loaderId == -1) {
                String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);
                ProductListFragment fragm = (ProductListFragment) getChildFragmentManager()
                        .findFragmentByTag(f_tag);
                fragm.onGroupsLoaded(null);
            } else {
                ProductListFragment fragm;
                if (!groupMode && loaderId != 0) {
                    String f_tag = ((Bestellung) getActivity()).getTabFragment(1);
                    if(f_tag == null)
                        f_tag = ((Bestellung) getActivity()).getTabFragment(loaderIdGroupStatus);

                    fragm = (ProductListFragment) getChildFragmentManager().findFragmentByTag(f_tag);
                    if (loaderId == loaderIdGroupStatus) {
                        fragm = (ProductListFragment) fragm
                                .getChildFragmentManager().findFragmentByTag(
                                        "STATUS_SHOW_PRODUKTGRUPPEN_TAG");

                    } else {
                        fragm = (ProductListFragment) fragm
                                .getChildFragmentManager().findFragmentByTag(
                                        "STATUS_SHOW_PRODUKTE_TAG");
                    }
                } else {
                    String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);

                    fragm = (ProductListFragment) getChildFragmentManager().findFragmentByTag(f_tag);
                }

                fragm.onProductsLoaded(loaderId, null);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Leaves the screen without a result if finishing is allowed.
     */
    public boolean exitImmediatly() {
        return finishIfAllowed(null);
    }

    /**
     * Same as the full AddProduct without voucher info.
     */
    final void AddProduct(long produkt_id, String Kommentar,
                          Collection<Long> ProduktOptionen, long gangId, Float freierPreis,
                          boolean noTransaction, String alternativeTmpTableSuffix,
                          long bezahlartId, long rabattId, int status,
                          Long bestellungProdukteId, CProduktNameTyp typ,
                          Integer weight, Integer tara, Double factor) {
        AddProduct(produkt_id, Kommentar, ProduktOptionen, gangId, freierPreis,
                noTransaction, alternativeTmpTableSuffix, bezahlartId, rabattId,
                status, bestellungProdukteId, typ, weight, tara, factor, null);
    }

    /**
     * Adds a product line. Products without a second tax rate use rate index 0. With per-product
     * choice, a dialog lists both rates and the picked index, 0 or 1, is booked; cancelling the
     * dialog adds nothing. Otherwise the tax switch decides, with 1 when it is on.
     */
    private void AddProduct(final long produkt_id, final String Kommentar,
                            final Collection<Long> ProduktOptionen, final long gangId, final Float freierPreis,
                            final boolean noTransaction, final String alternativeTmpTableSuffix,
                            final long bezahlartId, final long rabattId, final int status,
                            final Long bestellungProdukteId, final CProduktNameTyp typ,
                            final Integer weight, final Integer tara, final Double factor,
                            final String voucherInfo) {
        // Ask for the tax rate when the product has a second one
        if (typ.mTax2nd == null)
            db.HinzufuegenProdukte(produkt_id, Kommentar, ProduktOptionen,
                    gangId, freierPreis, noTransaction,
                    alternativeTmpTableSuffix, bezahlartId, rabattId, status,
                    bestellungProdukteId, 0, 0l, weight, tara, factor, voucherInfo);
        else {
            if (mSecTaxSetting) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity(), R.style.MyAlertDialogTheme);
                builder.setTitle(getResources().getText(R.string.txt_dlg_Steuer));
                builder.setCancelable(true);

                CharSequence taxStrings[] = new CharSequence[2];

                // The two rates are printed with one decimal, for example "7.0 %" and "19.0 %".
                taxStrings[0] = PreisRunden.PRundenSimple(typ.mTax.floatValue(), 1) + " %";
                taxStrings[1] = PreisRunden.PRundenSimple(typ.mTax2nd.floatValue(), 1) + " %";

                builder.setSingleChoiceItems(taxStrings, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                db.HinzufuegenProdukte(produkt_id, Kommentar,
                                        ProduktOptionen, gangId, freierPreis,
                                        noTransaction,
                                        alternativeTmpTableSuffix, bezahlartId,
                                        rabattId, status, bestellungProdukteId,
                                        which, 0l, weight, tara, factor, voucherInfo);

                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                db.HinzufuegenProdukte(produkt_id, Kommentar,
                        ProduktOptionen, gangId, freierPreis, noTransaction,
                        alternativeTmpTableSuffix, bezahlartId, rabattId,
                        status, bestellungProdukteId, mSecTaxSelection ? 1 : 0, 0l, weight, tara, factor, voucherInfo);
            }
        }
    }

    /**
     * Opens the option dialog, choosing the tax index the same way as AddProduct: by dialog, by
     * switch, or 0 when there is no second rate. It passes the factor and any barcode price on.
     */
    public void showOptionDialog(final Context ctx, final String produktName,
            final long produktId, final long masterProduktOptionenId,
            final boolean withComment, final String commetStr,
            final long gangId, final boolean freierPreis, final Float minPreis,
            final Float maxPreis, final CProduktNameTyp pInfo, final Float barcodeFreePrice) {
        if (pInfo.mTax2nd != null) {
            if (mSecTaxSetting) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity(), R.style.MyAlertDialogTheme);
                builder.setTitle(getResources().getText(R.string.txt_dlg_Steuer));
                builder.setCancelable(true);

                CharSequence taxStrings[] = new CharSequence[2];

                taxStrings[0] = PreisRunden.PRundenSimple(pInfo.mTax.floatValue(), 1) + " %";
                taxStrings[1] = PreisRunden.PRundenSimple(pInfo.mTax2nd.floatValue(), 1) + " %";

                builder.setSingleChoiceItems(taxStrings, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                FragmentManager fm = getActivity()
                                        .getSupportFragmentManager();
                                ProductOptionsDialog pr = ProductOptionsDialog
                                        .newInstance(ctx, produktName,
                                                produktId,
                                                masterProduktOptionenId,
                                                withComment, commetStr, gangId,
                                                freierPreis, minPreis, maxPreis, which,
                                                barcodeFreePrice, pInfo.mScale);
                                if (pr != null)
                                    pr.show(fm, "ProduktOptionenDialog");
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            } else {
                FragmentManager fm = getActivity()
                        .getSupportFragmentManager();
                ProductOptionsDialog pr = ProductOptionsDialog
                        .newInstance(ctx, produktName, produktId,
                                masterProduktOptionenId, withComment, commetStr,
                                gangId, freierPreis, minPreis, maxPreis,
                                mSecTaxSelection ? 1 : 0, barcodeFreePrice , pInfo.mScale);
                if (pr != null)
                    pr.show(fm, "ProduktOptionenDialog");
            }
        } else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ProductOptionsDialog pr = ProductOptionsDialog
                    .newInstance(ctx, produktName, produktId,
                            masterProduktOptionenId, withComment, commetStr,
                            gangId, freierPreis, minPreis, maxPreis, 0,
                            barcodeFreePrice, pInfo.mScale);
            if (pr != null)
                pr.show(fm, "ProduktOptionenDialog");
        }
    }

    /**
     * Returns the text after the first "=" of the first part containing the tag; a matching part
     * without "=" ends the search with null.
     */
    static private String parseSpecial(String[] sSplit, String tag) {
        for(int i = 0; i < sSplit.length; i++) {
            if(sSplit[i].contains(tag)) {
                int start = sSplit[i].indexOf("=");
                if(start != -1) {
                    String val = sSplit[i].substring(start + 1);
                    FileLogger.d("BestellungFragment", "Special TAG found: " + tag + ", value: " + val);
                    return val;
                }
                break;
            }
        }
        return null;
    }

    /**
     * Parts without "=" are barcodes, optionally followed by a price in cents. For example,
     * "4001,250;4002;return=x" gives (4001, 2.5) and (4002, null); an unparsable price is logged
     * and left null.
     */
    static private ArrayList<DeepLinkData> parseBarcodes(String[] sSplit) {
        ArrayList<DeepLinkData> ret = new ArrayList<DeepLinkData>();
        for(int i = 0; i < sSplit.length; i++) {
            if(!sSplit[i].contains("=")) {
                String[] temp = sSplit[i].split(",");
                if(temp.length > 1) {
                    Float freePrice = null;
                    try {
                        freePrice = Float.parseFloat(temp[1]) / 100f;
                    }catch(Exception ex) {
                        FileLogger.e("BestellungFragment", ex);
                    }
                    ret.add(new DeepLinkData(temp[0], freePrice));
                }else
                    ret.add(new DeepLinkData(sSplit[i], null));
            }
        }
        return ret;
    }

    private void processDeepLink(String link) {
        try {
            String[] sSplit = link.split(";");

            ArrayList<DeepLinkData> barcodes = parseBarcodes(sSplit);
            int barcodeSize = barcodes.size();
            FileLogger.d("BestellungFragment", "Barcode size: " + barcodeSize);

            // A link with barcodes replaces the basket: all lines are cancelled and the
            // transaction dropped before each barcode is added through onProductClick, which still
            // asks POSService.
            if (barcodeSize > 0) {
                // roll back transactions!!
                db.sofortStornoAll(zielId, subZielId, syncTime);
                Datenbankzugriff.TransaktionVerwerfen(false);
                for(DeepLinkData b: barcodes) {
                    CBarCodeProduktInfo info = db.getProduktFromBarCode(b.mBarcode, zielId, productFilterString);
                    if (info != null) {
                        FileLogger.d("BestellungFragment", "Barcode found: " + b.mBarcode);

                        onProductClick(info.mId, info.mOptionId, -1, info.mHasGangFolgen, info.mPrice, false, info.mPrice == null ? b.mFreePrice : null, false, info.mType);
                    } else {
                        FileLogger.d("BestellungFragment", "Barcode not found: " + b.mBarcode);
                    }
                }

                // The return and info parts are read only for links that carried barcodes.
                mDeepLingReturnLink = parseSpecial(sSplit, "return");
                String info = parseSpecial(sSplit, "info");
                if(info != null)
                    paymentInfo = info;

                // Refresh basket!!
                FileLogger.d("BestellungFragment", "Refresh Warenkorb");
                // The adapter is told to redraw after the products were added.
                productAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            FileLogger.e("BestellungFragment", ex);
        }
    }



    private static final String TAG = "BestellungFragment";
    /**
     * Same tag as the payment dialog, so showDialogFragment replaces an open payment dialog with
     * the discount dialog and the other way round.
     */
    public static final String TAG_DLG_RABATTE = "BezahlenDialog";

    public static final String DEEP_LINK_INFO = "DeepLinkData";
    public static final String INTENT_ACTION_DEEP_LINK = "DeepLinkAction";
    public static final String INTENT_ACTION_DLG_DISMISS = "com.velralor.pos.ipc.dlg_dismiss";

    public final static int THROTTLE_RESTART_EVENTS = 5000;

    /**
     * Dispatches the three registered actions: deep link data, cart clicks from other components
     * (with callshopAlreadyAsked true and type 0), and closing of the filter and group dropdowns.
     */
    @Override
    public void onReceiveBroadcast(String intent, Bundle data) {
        if (intent.equals(INTENT_ACTION_DEEP_LINK)) {
            if (data != null) {
                String link = data.getString(DEEP_LINK_INFO);
                if (link != null) {
                    processDeepLink(link);
                }
            }
        } else if (intent.equals("com.velralor.pos.ipc.shop_cart_click")) {
            if (data != null) {
                boolean longClick = data.getBoolean("shop_cart_click_arg_longclick");
                long produktId = data.getLong("shop_cart_click_arg_productId");
                long optionId = data.getLong("shop_cart_click_arg_optionId");
                long variantId = data.getLong("shop_cart_click_arg_variantId");
                boolean hasGangFolgen = data.getBoolean("shop_cart_click_arg_hasGangFolgen");
                // The price arrives as a primitive float, so the product methods never get a null
                // price from here; a missing value reads as 0.
                float price = data.getFloat("shop_cart_click_arg_price");
                boolean directOptionClick = data.getBoolean("shop_cart_click_arg_directOptionClick");

                if (longClick) {
                    onProductLongClick(produktId, optionId, variantId, hasGangFolgen, price, directOptionClick, true, 0);
                } else {
                    onProductClick(produktId, optionId, variantId, hasGangFolgen, price, directOptionClick, null, true, 0);
                }
            }
        } else if (intent.equals(INTENT_ACTION_DLG_DISMISS)) {
            if (mEbeneMenu != null) mEbeneMenu.dismiss();
            if (mProduktTitelIndicator != null) mProduktTitelIndicator.dismissMenu();
        }
    }
    /**
     * Entry point for DeepLinkDispatch: the last path segment is the link data. It is broadcast
     * 500 ms later, so the order screen started by the returned intent has time to register its
     * listener.
     */
    @DeepLink("app://pos.order/{param}")
    public static Intent intentForDeepLinkMethod(Context context, Bundle bundle) {
        Uri uri = Uri.parse(bundle.getString(DeepLink.URI));
        FileLogger.d(TAG, "uri: "+uri);
        String data = uri.getLastPathSegment();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString(DEEP_LINK_INFO, data);
                LocalMessenger.getInstance().sendBlockingBroadcast(context, INTENT_ACTION_DEEP_LINK, bundle);
            }
        }, 500);

        return new Intent(context, Bestellung.class).setAction("deep_link_method");
    }

    /**
     * Opens the return link once with ACTION_VIEW in a new task and clears it either way.
     */
    private void processDeepLinkReturn() {
        if (mDeepLingReturnLink != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDeepLingReturnLink));
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        mDeepLingReturnLink = null;
    }

    public void setMenuItems() {
    }

    /**
     * Pager over the product tabs; every page is a ProductListFragment, and the count and titles
     * come from initProduktGruppen.
     */
    public class ProdutgruppenPagerAdapter extends FragmentPagerAdapter {
        private final WeakReference<Context> mContext;

        public ProdutgruppenPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
            // Only the application context is kept, weakly, for instantiating the pages.
            mContext = new WeakReference<>(fragment.getActivity()
                    .getApplicationContext());
        }

        @Override
        public int getCount() {
            return groupTabCount;
        }

        @Override
        public Fragment getItem(int pos) {
            Bundle args = new Bundle();
            // num is the page position shifted by 1 - tabOffset. With tabOffset 0, positions 0, 1
            // and 2 give -1, 0 and 1, matching the search loader id, the favourites loader 0 and
            // the loader of group 0.
            args.putInt("num", pos - (1 - tabOffset));
            args.putInt("mShowHistoryPaddingVal", tabOffset);
            args.putBoolean("mMode", groupMode);
            args.putBoolean("mColumnMode", groupsInColumns);
            args.putInt("mColumnProductMode", productColumns);
            args.putBoolean("mAutoSize", fontAutoSize);
            args.putInt("mSize", fontSizeIndex);
            args.putBoolean("mFavMode", favoriteMode);
            args.putBoolean("mSort", orientationFlag);
            args.putBoolean("mSpacing", designFlag);
            args.putBoolean("mModeNavigationHandheld", groupNavigation);
            args.putBoolean("mSearchOnlyNumberFormat", productSearchNumberFormat);
            // Every page is a ProductListFragment configured through these arguments.
            return Fragment.instantiate(mContext.get(),
                    ProductListFragment.class.getName(), args);
        }

        @Override
        public synchronized CharSequence getPageTitle(int position) {
            // Until titles exist, pages have empty titles.
            if (produktGruppenTitles != null) return produktGruppenTitles[position];
            else return "";
        }

    }

    /**
     * While the screen has no target, a target update retries the default table or the cloud
     * lookup, the same way onCreateView does.
     */
    private class ZielUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLogger.d(TAG, "ZielUpdateReceiver, mZielId: "+zielId+" action: "+intent.getAction());
            if (intent != null) {
                if (intent.getAction().equals("ziel_update_action") && zielId == -1) {
                    FileLogger.d(TAG, "REFRESH Ziel");

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    long defaultRetailCloudTable = prefs.getLong("pref_Retail_default_Table", 0);
                    if (defaultRetailCloudTable > 0) {
                        new CloudSupporter(getActivity().getApplicationContext()).onDbUpdate();
                        new ZielUpdateTask1().execute(defaultRetailCloudTable);
                    } else {
                        int systemType = prefs.getInt("pref_systemType", 0);
                        FileLogger.d(TAG, "pref_systemType: "+systemType);
                        if (systemType == 1) {
                            new CloudSupporter(getActivity().getApplicationContext()).onDbUpdate();
                            new ZielUpdateTask2().execute();
                        }
                    }
                }
            }
        }
    }

    //Auswahl der Ziele via StandardRetail Cloud
    private class ZielUpdateTask1 extends AdvancedAsyncTask<Long, Void, Long> {
        /**
         * Polls the database for the default cloud table once a second. It returns 0 after two
         * minutes without one; when one is found, it waits another 3 s before returning the id.
         */
        @Override
        protected Long doInBackground(Long param) {
            long zielId;
            int cnt = 0;
            long defaultRetailCloudTable = param;
            long start = System.currentTimeMillis();
            while (true) {
                zielId = db.setGeraetTableByCloud1(defaultRetailCloudTable);
                FileLogger.d(TAG, "ZielUpdateTask, defaultRetailCloudTable: "+defaultRetailCloudTable+", zielId: "+zielId+", cnt: "+cnt);
                cnt++;
                if (zielId != 0)
                    break;
                try {Thread.sleep(1000);} catch (InterruptedException e1) {}
                if (System.currentTimeMillis() >= DateUtils.MINUTE_IN_MILLIS * 2 + start
                        || zielId != 0)
                    return zielId;
            }
            try {Thread.sleep(3000);} catch (InterruptedException e1) {}
            return zielId;
        }

        @Override
        protected void onPostExecute(Long zielId) {
            //wenn Ziel gefunden wurde
            if (zielId > 0) {
                // A found target updates the label, clears the default table preference, logs out
                // and recreates the activity.
                try {
                    bundleZiel = new Bundle();
                    bundleZiel.putLong("ziel_id", zielId);
                    bundleZiel.putString("ziel_name", db.getZielRaw(zielId));
                    zielName = bundleZiel.getString("ziel_name");

                    //Ziel auswählen
                    zielId = bundleZiel.getLong("ziel_id", -1);
                    subZielId = bundleZiel.getInt("sub_ziel_id", -1);
                    FileLogger.d(TAG, "mZielId: " + zielId);

                    if (zielLabel != null) {
                        zielLabel
                                .setText(zielName
                                        + (subZielId < 0 ? ""
                                        : "/" + String
                                        .valueOf(Character
                                                .toChars(subZielId
                                                        + 'a'))));
                    } else {
                        FileLogger.e(TAG, "mTischNummerTv == null");
                    }

                    //Standardtisch zurücksetzen und Activity neu starten
                    if (instance != null && instance.getActivity() != null) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance.getActivity()).edit();
                        editor.putLong("pref_Retail_default_Table", 0);
                        editor.commit();
                        UserSession.logout();
                        instance.getActivity().recreate();
                    }

                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
        }
    }

    //Auswahl Ziel via Cloud (pref_systemType == 1)
    private class ZielUpdateTask2 extends AdvancedAsyncTask<Void, Void, Long> {
        /**
         * Same polling as ZielUpdateTask1, but asks the cloud for any table instead of a given
         * one.
         */
        @Override
        protected Long doInBackground(Void param) {
            long zielId;
            int cnt = 0;
            long start = System.currentTimeMillis();
            while (true) {
                zielId = db.setGeraetTableByCloud2();
                FileLogger.d(TAG, "ZielUpdateTask2, zielId: "+zielId+", cnt: "+cnt);
                cnt++;
                if (zielId != 0)
                    break;
                try {Thread.sleep(1000);} catch (InterruptedException e1) {}
                if (System.currentTimeMillis() >= DateUtils.MINUTE_IN_MILLIS * 2 + start
                        || zielId != 0)
                    return zielId;
            }
            try {Thread.sleep(3000);} catch (InterruptedException e1) {}
            return zielId;
        }

        @Override
        protected void onPostExecute(Long zielId) {
            FileLogger.d(TAG, "ZielUpdateTask2, onPostExecute, zielId: " + zielId);
            //wenn Ziel gefunden wurde
            if (zielId > 0) {
                // As in ZielUpdateTask1, except that the preference reset is the system type, set
                // back to 0.
                try {
                    bundleZiel = new Bundle();
                    bundleZiel.putLong("ziel_id", zielId);
                    bundleZiel.putString("ziel_name", db.getZielRaw(zielId));
                    zielName = bundleZiel.getString("ziel_name");

                    //Ziel auswählen
                    zielId = bundleZiel.getLong("ziel_id", -1);
                    subZielId = bundleZiel.getInt("sub_ziel_id", -1);
                    FileLogger.d(TAG, "mZielId: " + zielId);

                    if (zielLabel != null) {
                        zielLabel
                                .setText(zielName
                                        + (subZielId < 0 ? ""
                                        : "/" + String
                                        .valueOf(Character
                                                .toChars(subZielId
                                                        + 'a'))));
                    } else {
                        FileLogger.e(TAG, "mTischNummerTv == null");
                    }

                    //Systemtyp zurücksetzen und Activity neu starten
                    if (instance != null && instance.getActivity() != null) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(instance.getActivity()
                                .getApplicationContext()).edit();
                        editor.putInt("pref_systemType", 0);
                        editor.commit();
                        UserSession.logout();
                        instance.getActivity().recreate();
                    }

                } catch (Exception e) {
                    FileLogger.e(TAG, e);
                }
            }
        }

        @Override
        protected void onBackgroundError(Exception e) {
            FileLogger.d(TAG, "onBackgroundError", e);
        }
    }

    private static String getDefaultBrowserComponent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return context.getApplicationContext().getPackageManager().resolveActivity(intent, 65536).activityInfo.packageName;
    }

    private static ComponentName ri2cn(ResolveInfo info) {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /**
     * Opens the payment dialog in discount mode for one line. It needs a non-basic licence, the
     * u_per_rabatte permission, and a price and discount id for the line. It returns whether the
     * dialog was shown, which the slider's discount listener passes on.
     */
    private boolean showDiscountDlg(FragmentActivity activity, long bestellung_produkte_id, int group_pos) {
        if (!mBasicRetail && UserSession.hasPermission(UserSession.getInstance(activity.getApplicationContext()).userId, "u_per_rabatte")) {
            Float price = db.getProduktPreis(bestellung_produkte_id);
            Long rabattId = db.getProduktRabatt(bestellung_produkte_id);
            if (price != null && rabattId != null) {
                PaymentDialog dlg = PaymentDialog.newInstance((MyFragmentActivity) activity, false, false, true, false, false);
                PaymentDialog.paymentListener = warenkorbListener;
                PaymentDialog.valueCallback = dialogCloseListener;

                Bundle args = new Bundle();
                args.putLong("bestellung_produkte_id_arg", bestellung_produkte_id);
                args.putInt("group_pos_arg", group_pos);
                args.putLong("input_rabatte_id_arg", rabattId);
                args.putFloat("input_price_arg", price);
                // The discount dialog skips customer selection, the print check and the customer
                // display.
                dlg.infoVisible = true;
                dlg.hideCustomerSelect = true;
                dlg.skipPrintCheck = true;
                dlg.skipCustomerDisplay = true;
                showDialogFragment(dlg, TAG_DLG_RABATTE, args);
                return true;
            }
        }
        return false;
    }

}
