package com.velralor.pos.gui;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import com.andreabaccega.widget.FormEditText;
import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.CloudSupporter;
import com.velralor.pos.R;
import com.velralor.pos.application.orderup;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.KeyboardHelper;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.dialogs.GutscheinInputDialog;
import com.velralor.pos.dialogs.ProduktVariantenDialog;
import com.velralor.pos.guihelper.MyFragmentActivityAuthentication;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapter;
import com.velralor.pos.ipc.POSService;
import com.velralor.pos.present.CustomerDisplay;
import com.velralor.pos.validator.MinMaxPriceValidator;
import com.velralor.sunmis2scalelib.SunmiS2Scale;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

public class BestellungFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, LocalMessenger.OnReceiveBroadcastListener {

	/* Produkt-, Preis, Ink. Mwst. */

	private static final Boolean[] Bestellung_isCurrency_Childs = 				new Boolean[] { false, true, false };
	/**
	 * Parallel to Bestellung_isCurrency_Childs: index 1, the price column, is formatted as
	 * currency.
	 */
	private static final int[] Bestellung_ListSubSpalten_views = 			 	new int[] { R.id.ChildSpalteProdukteOptionen, R.id.ChildSpaltePreisOptionen, R.id.ChildSpalteInkLay };

    /**
     * Set from outside to ignore all list clicks; both click handlers return at once while it is
     * true.
     */
    public boolean mBlockInput = false; // Blockiert Eingaben in den Click-Listenern. Dieses Flag kann von außen gesetzt werden.

	private BestellungFragment ctx;

	public Datenbankzugriff DB;

	// Datenbindings
	private MySimpleCursorTreeAdapter g_Produkte_adapter;

	private Button mAbschickenBt; 		// Buttons
	private Button mBezahlenBt;
	private Button mBezahlenSplitBt;

	private MenuItem mAbschickenItem; 	// Menüitems
	private MenuItem mBezahlenItem;
	private MenuItem mBezahlenSplitItem;
	private MenuItem mUndoItem;

	long mGangId;
	private String mFilterEbeneStr; 	// Filterstring

	private static final int MAX_BARCODE_SIZE = 40;	// Maximale Barcode-Länge
	private ArrayList<Integer> mBarcodeSequence = null;
	private static String mDeepLingReturnLink = null;

	private String mRequestSaveEANCode = null;

	// Gescannten Barcode zeichenweise übernehmen und verarbeiten
	private final ActivityResultLauncher<ScanOptions> mBarcodeLauncher = registerForActivityResult(new ScanContract(),
			result -> {
				// Null contents means the scan was cancelled or failed; nothing is appended.
				if (result.getContents() == null) {
					Toast.makeText(getActivity(), R.string.qr_scan_error, Toast.LENGTH_LONG).show();
				} else {
					// Scanned characters are appended as int codes to any sequence already
					// collected. The list is created only on first use and is not cleared here.
					String contents = result.getContents();
					if (mBarcodeSequence == null)
						mBarcodeSequence = new ArrayList<>();
					for (int i = 0; i < contents.length(); i++)
						mBarcodeSequence.add((int) contents.charAt(i));
					proccessBarcode();
				}
			});

	SunmiS2Scale mSunmiS2Scale;
	private List<String> mProductIgnoreScaleList;

	// Buttons und Menüitems nur aktivieren, wenn Produkte vorhanden sind
	private void UndoAbschickenStatus() {
		try {
			// The buttons and menu items are enabled only while the order has at least one product
			// group.
			if (g_Produkte_adapter.getGroupCount() == 0) {
				mAbschickenItem.setEnabled(false);
				mAbschickenBt.setEnabled(false);
				mBezahlenItem.setEnabled(false);
				mBezahlenBt.setEnabled(false);
				mBezahlenSplitItem.setEnabled(false);
				mBezahlenSplitBt.setEnabled(false);
				mUndoItem.setEnabled(false);
			} else {
				mAbschickenItem.setEnabled(true);
				mAbschickenBt.setEnabled(true);
				mBezahlenItem.setEnabled(true);
				mBezahlenBt.setEnabled(true);
				mBezahlenSplitItem.setEnabled(true);
				mBezahlenSplitBt.setEnabled(true);
				mUndoItem.setEnabled(true);
			}
		} catch (Exception e) { }
	}

	/**
	 * Same as the full overload, with no comment.
	 */
	public void ListClickListener(long id, long optionId, long variantId, boolean hasGangFolgen, final Float mPreis, final boolean useStandardPreis, Float scale, boolean callshopAlreadyAsked, int productType) {
        ListClickListener(id, optionId, variantId, hasGangFolgen, mPreis, useStandardPreis, scale, callshopAlreadyAsked, productType, null);
    }

	public void ListClickListener(long id, long optionId, long variantId, boolean hasGangFolgen, final Float mPreis, final boolean useStandardPreis, Float scale,
            boolean callshopAlreadyAsked, int productType, String kommentar) {
		FileLogger.d("BestellungFragment", "ListClickListener(), id: " + id + " optionId: " + optionId + " variantId: " + variantId);

        if (mBlockInput) {
            FileLogger.d("BestellungFragment", "abort");
            return;
        }

        boolean addEvent = true;
        // The POS service is asked once per click. A missing price is sent as 0 together with a
        // separate flag, so that "no price" stays distinct from a real price of zero.
        if (callshopAlreadyAsked == false)
            addEvent = POSService.callshopCartClickListener(false, id, optionId, variantId, hasGangFolgen, mPreis == null ? 0 : mPreis, mPreis == null, useStandardPreis, productType);

        if (!addEvent) {
            FileLogger.d("BestellungFragment", "callshopCartClickListener abort");
            return;
        }

		final long pId = id;

		// Always 0; used as the gang for products without a gang sequence.
		long ReturnGangFolgen = 0;

		CProduktNameTyp pInfo = DB.ProduktNameTyp(pId); // Produktinfo

        // Produkttypen 203 und 204: Eingabe über GutscheinInputDialog
        if (!callshopAlreadyAsked && (productType == 203 || productType == 204)) {
            GutscheinInputDialog inputDlg = GutscheinInputDialog.newInstance(mDlgConfirmListener, mDlgCancelListener);
            inputDlg.setPrice(mPreis);
            inputDlg.setLongClick(false);
            inputDlg.setProductId(id);
            inputDlg.setProductType(productType);
            inputDlg.setProductInfo(pInfo);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (inputDlg != null) {
                inputDlg.show(fm, "GutscheinInputDialog");
                return;
            }
        }

		// The pending EAN is stored before the availability check, so even an unavailable product
		// gets the barcode. It is written only when the product has none yet, and the request is
		// cleared either way. Variant products keep it for the variant dialog instead.
		if (mRequestSaveEANCode != null && variantId == 0) {
            String barcode = DB.getBarcodeFromtProdukt(id, mFilterEbeneStr);
            if (barcode == null || (barcode != null && barcode.length() == 0)) {
                boolean result = DB.ProduktSaveEANCode(id, mRequestSaveEANCode);
                if (result) {
                    ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_save_ok, Toast.LENGTH_SHORT).show();
                    if (orderup.isCloudSupported(getActivity().getApplicationContext())) {
                        CloudSupporter cloud = new CloudSupporter(getActivity().getApplicationContext());
                        cloud.onCloudDBUpdateCallback();
                    }
                }
                else
                    ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_save_error, Toast.LENGTH_SHORT).show();
            }
            else {
				ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_just_set, Toast.LENGTH_SHORT).show();
            }
			mRequestSaveEANCode = null;
        }

		// Produkt nicht verfügbar
		if (pInfo.mStatus <= 0) {
			CharSequence text = ctx.getResources().getText(R.string.txt_Verfuegbarkeit);
			ToastCompat.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
			return;
		}

		if (variantId > 0) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			String title = pInfo.mName;

			// Gang: the product's default gang if set, else the current gang mGangId, and 0 when
			// the product has no gang sequence.
			ProduktVariantenDialog dialog = ProduktVariantenDialog.newInstance(title, variantId, false, null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang : mGangId : ReturnGangFolgen, mRequestSaveEANCode, optionId, useStandardPreis && DB.isOptionOptional(optionId),
					pInfo.mTax, pInfo.mTax2nd, new ProduktVariantenDialog.OnVariantOptionListener() {
						@Override
						public void onDlgConfirm(String name, long groupId, long optionId,
												 long variantId, Float price, Float scale, String kommentar) {
                            // The confirmed variant continues through the tax dialog, with the
                            // variant's price and scale wrapped in a new product info.
                            productOptionTaxDlg(getActivity().getApplicationContext(), name, groupId, optionId, false, kommentar, variantId, false, null, null, new CProduktNameTyp(price, scale), null);
                        }
					});

			if (dialog != null) {
				dialog.show(fm, "ProduktVariantenDialog");
				mRequestSaveEANCode = null;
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

            Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());

			if (productType == 203 || productType == 204) {
				// Vouchers are booked with the dialog's price and comment, without a gang.
				AddProduct(pId, null, null, 0, mPreis, false, null, 0, 0, 0, null, pInfo, null, null, null, kommentar);
			} else if (!useStandardPreis && DB.isOptionOptional(optionId)) { // Option Preis optional
				// Neither price nor scale given: a free price must be entered, which requires the
				// u_per_freier_preis right.
				if (mPreis == null && scale == null) {
					if (auth.getAccessBoolean("u_per_freier_preis")) {
						// Keine Auswahl der Steuer
						showKommentarPreisDlg(pId, hasGangFolgen, mPreis, false, pInfo, false, null, null);
					} else {
						ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
					}
				}
				else { // Kein Null-Preis
					// Preis ist gefüllt also direkt buchen
					if (pInfo.mScale != null && pInfo.mScale != 0) {
						float scalePreis = scale * pInfo.mScale * 100;
						// The booked price is scale * factor * 100. For example, scale 0.5 with
						// factor 2.0 gives 100.
						AddProduct(pId, null, null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang
                                : mGangId : 0, scalePreis, false, null, 0, 0, 0, null,
                                pInfo, null, null, null);
					}
					else
						AddProduct(pId, null, null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang
                                : mGangId : 0, scale, false, null, 0, 0, 0, null, pInfo,
                                null, null, null);
				}
			}
			else if (mPreis != null || auth.getAccessBoolean("u_per_freier_preis"))
				productOptionTaxDlg(getActivity().getApplicationContext(), pInfo.mName, pId, optionId, false,
						null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang : mGangId : 0, mPreis == null, pInfo.mMinPreis, pInfo.mMaxPreis, pInfo, scale);
			else
				ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Same as the full overload, with no comment.
	 */
	public void ListLongClickListener(long id, long optionId, long variantId, boolean hasGangFolgen, Float mPreis, boolean useStandardPreis, boolean callshopAlreadyAsked, int productType) {
        ListLongClickListener(id, optionId, variantId, hasGangFolgen, mPreis, useStandardPreis, callshopAlreadyAsked, productType, null);
	}

	public void ListLongClickListener(long id, long optionId, long variantId, boolean hasGangFolgen, Float mPreis, boolean useStandardPreis, boolean callshopAlreadyAsked, int productType, String kommentar) {
		FileLogger.d("BestellungFragment", "ListLongClickListener(), id: " + id + " optionId: " + optionId + " variantId: " + variantId);

        if (mBlockInput) {
            FileLogger.d("BestellungFragment", "abort");
            return;
        }

        boolean addEvent = true;
        if (callshopAlreadyAsked == false)
            addEvent = POSService.callshopCartClickListener(true, id, optionId, variantId, hasGangFolgen, mPreis == null ? 0 : mPreis, mPreis == null, useStandardPreis, productType);

        if (!addEvent) {
            FileLogger.d("BestellungFragment", "callshopCartClickListener abort");
            return;
        }

		final long pId = id;

		long ReturnGangFolgen = 0;

		CProduktNameTyp pInfo = DB.ProduktNameTyp(pId); // Produktinfo

        // Produkttypen 203 und 204: Eingabe über GutscheinInputDialog
        if (!callshopAlreadyAsked && (productType == 203 || productType == 204)) {
            GutscheinInputDialog inputDlg = GutscheinInputDialog.newInstance(mDlgConfirmListener, mDlgCancelListener);
            inputDlg.setPrice(mPreis);
            inputDlg.setLongClick(true);
            inputDlg.setProductId(id);
            inputDlg.setProductType(productType);
            inputDlg.setProductInfo(pInfo);
            FragmentManager fm = getActivity().getSupportFragmentManager();
            if (inputDlg != null) {
                inputDlg.show(fm, "GutscheinInputDialog");
                return;
            }
        }

        // The pending EAN is stored before the availability check and only when the product has no
        // barcode yet. The request is cleared either way; variant products pass it to the variant
        // dialog instead.
        if (mRequestSaveEANCode != null && variantId == 0) {
            String barcode = DB.getBarcodeFromtProdukt(id, mFilterEbeneStr);
            if (barcode == null || (barcode != null && barcode.length() == 0)) {
                boolean result = DB.ProduktSaveEANCode(id, mRequestSaveEANCode);
                if (result)
                    ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_save_ok, Toast.LENGTH_SHORT).show();
                else
                    ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_save_error, Toast.LENGTH_SHORT).show();
            }
            else {
				ToastCompat.makeText(getActivity(), R.string.txt_Bestellung_toast_ean_just_set, Toast.LENGTH_SHORT).show();
            }
			mRequestSaveEANCode = null;
        }

        // Produkt nicht verfügbar
        if (pInfo.mStatus <= 0) {
            CharSequence text = ctx.getResources().getText(R.string.txt_Verfuegbarkeit);
            ToastCompat.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
            return;
        }

        if (variantId > 0) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            String title = pInfo.mName;

            ProduktVariantenDialog dialog = ProduktVariantenDialog.newInstance(title, variantId, true, null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang : mGangId : ReturnGangFolgen, mRequestSaveEANCode, optionId, useStandardPreis && DB.isOptionOptional(optionId),
					pInfo.mTax, pInfo.mTax2nd, new ProduktVariantenDialog.OnVariantOptionListener() {
						@Override
						public void onDlgConfirm(String name, long groupId, long optionId,
												 long variantId, Float price, Float scale, String kommentar) {
                            productOptionTaxDlg(getActivity().getApplicationContext(), name, groupId, optionId, false, kommentar, variantId, false, null, null, new CProduktNameTyp(price, scale), null);
                        }
					});

            if (dialog != null) {
                dialog.show(fm, "ProduktVariantenDialog");
                mRequestSaveEANCode = null;
            }
        } else {
            Authentication auth = Authentication.getInstance(getActivity().getApplicationContext());

			/* Besondere Vorkommnisse:
			 *
			 * 1) Optionaler Preis (Nur Edit Textfeld)
			 * 2) Freier Preis
			 * 3) Optionaler Preis mit Faktor
			 * 4) Freier Preis mit Faktor
             * 5) Gutscheine und Wertkarten
			 */

			if (productType == 203 || productType == 204) {
				// Vouchers are booked with the dialog's price and comment, without a gang.
				AddProduct(pId, null, null, 0, mPreis, false, null, 0, 0, 0, null, pInfo, null, null, null, kommentar);
			} else if (mPreis == null && !auth.getAccessBoolean("u_per_freier_preis")) {
				ToastCompat.makeText(getActivity(), R.string.txt_Toast_keine_Berechtigung, Toast.LENGTH_SHORT).show();
            }
			else if (!useStandardPreis && DB.isOptionOptional(optionId)) { // Option Preis optional, mit Kommentar
				showKommentarPreisDlg(pId, hasGangFolgen, mPreis, true, pInfo, false, null, null);
			} else {
				productOptionTaxDlg(getActivity().getApplicationContext(), pInfo.mName, pId, optionId, true,
						null, hasGangFolgen ? pInfo.mDefaultGang > 0 ? pInfo.mDefaultGang : mGangId : 0, mPreis == null, pInfo.mMinPreis, pInfo.mMaxPreis, pInfo, null);
			}
		}

	}
	
	/**
	 * Shows the price and/or comment dialog. With price null a price must be entered, possibly
	 * from the scale. withKommentar shows the comment field. hinzufuegenAendern edits an existing
	 * entry instead of adding a new one.
	 */
	public void showKommentarPreisDlg(final long id, final boolean hasGangFolgen, final Float price, final boolean withKommentar,
                                      final CProduktNameTyp pInfo, final boolean hinzufuegenAendern, Float mPreis, String kommentarStr) {
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View textEntryView = inflater.inflate(R.layout.produktauswahl_kommentar_eingabe, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.MyAlertDialogTheme);

        boolean scaleInUse = false;

        final FormEditText preisEt = (FormEditText) textEntryView.findViewById(R.id.PreisEdit);
		final EditText kommentarEt = (EditText) textEntryView.findViewById(R.id.KommentarEdit);


        TextView preisCurrencyTv = textEntryView.findViewById(R.id.PreisCurrency);
        preisCurrencyTv.setText(PreisRunden.getCurrencySymbol());

        if (price == null) { // Preis EditText
			builder.setIcon(R.drawable.preis);
			// Validator bounds are passed max first, then min. A null bound is shown as "---"
			// below.
			preisEt.addValidator(new MinMaxPriceValidator(getActivity().getResources().getString(R.string.txt_PreisMinMaxValidationText), pInfo.mMaxPreis, pInfo.mMinPreis));

			preisEt.requestFocus();

			TextView minPreisTv = (TextView) textEntryView.findViewById(R.id.PreisMin);
			TextView maxPreisTv = (TextView) textEntryView.findViewById(R.id.PreisMax);

			// Min/Max Preis nur ausgeben wenn da
			if (pInfo.mMinPreis == null)
				minPreisTv.setText("---");
			else
				minPreisTv.setText(PreisRunden.PRunden((float)pInfo.mMinPreis));

			if (pInfo.mMaxPreis == null)
				maxPreisTv.setText("---");
			else
				maxPreisTv.setText(PreisRunden.PRunden((float)pInfo.mMaxPreis));

            if (mPreis != null) {
                // A factor product starts with an empty field, because a prefilled price would be
                // read as a factor value.
                if (pInfo.mScale != null && pInfo.mScale != 0)
                    preisEt.setText("");
                else {
                    preisEt.setText(String.valueOf(mPreis));
                    preisEt.selectAll();
                }
            }

            if (pInfo.mScale != null && pInfo.mScale != 0) {
                // The scale instance can be lost, for example after re-creation, so it is
                // re-initialised on demand on scale devices.
                if (orderup.isSunmiS2Scale() && mSunmiS2Scale == null) {
                    FileLogger.d("BestellungFragment", "Scale instance lost, reinit...");
                    initSunmiS2Scale();
                }

                if (mSunmiS2Scale != null) {
                    // Products in the ignore list, matched by name, always use manual price entry,
                    // even on a scale device.
                    if (mProductIgnoreScaleList != null && mProductIgnoreScaleList.contains(pInfo.mName)) {
                        FileLogger.d("BestellungFragment", "Scale skipped for product: " + pInfo.mName);
                        scaleInUse = false;
                    } else {
                        CustomerDisplay customerDisplay = CustomerDisplay.getInstance(getActivity());
                        View customerDisplayScale = null;
                        if (customerDisplay != null)
                            customerDisplayScale = customerDisplay.getScaleView();
                        // The scale view on the customer display is moved in front of other
                        // content so it is visible while weighing.
                        if (customerDisplayScale != null) {
                            // Push view to front of z-order
                            customerDisplayScale.bringToFront();
                            customerDisplayScale.invalidate();
                        }

                        String appVersion = "---";
                        // If the package cannot be found, the version stays "---".
                        try {
                            appVersion = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
                        }
                        catch (PackageManager.NameNotFoundException e) {}

                        // initView reports whether the scale actually took over. Only then is the
                        // manual price field hidden.
                        scaleInUse = mSunmiS2Scale.initView(getActivity(), textEntryView, customerDisplayScale, pInfo.mName, pInfo.mScale, PreisRunden.getCurrencySymbol(), pInfo.mTara, appVersion);
                    }
                }
                else {
                    FileLogger.e("BestellungFragment", "Scale cannot be initialized");
                    scaleInUse = false;
                }

                if (scaleInUse) {
                    // Hide preisEt, the scale provides the value
                    RelativeLayout relLayout = (RelativeLayout) textEntryView.findViewById(R.id.Preis_Lay);
                    relLayout.setVisibility(View.GONE);
                    FileLogger.d("BestellungFragment", "Scale in use");
                }
				 else {
					// No scale: the price field is reused for the factor value, so the currency
					// symbol is hidden and the hint shows the factor.
					preisCurrencyTv.setVisibility(View.INVISIBLE);

					preisEt.setHint(getText(R.string.txt_PreisFaktorText)+": "+pInfo.mScale);

					// Only scale devices show the tara error toast; other devices silently use
					// manual entry.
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
            scaleInUse = false;
            // A price is given, so only the comment can be entered.
            RelativeLayout relLayout = (RelativeLayout) textEntryView.findViewById(R.id.Preis_Lay);
			relLayout.setVisibility(View.GONE);
		}
	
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
		
		
		// With both fields visible, the keyboard action on the price field moves to the comment
		// field instead of finishing.
		if (price == null && withKommentar) { // Layouts für Preis und Kommentar ist gefüllt
			builder.setIcon(R.drawable.preis_comment);
			
			// Ime Optionen anpassen
			preisEt.setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	
	    builder.setTitle(pInfo.mName);
	    builder.setView(textEntryView);
	    builder.setPositiveButton(R.string.txt_KommentarButtonOk, null);
		builder.setNegativeButton(R.string.txt_KommentarButtonCancel, null);
		
		final AlertDialog dlg = builder.create();

		final EditText finalKommentarEt = kommentarEt;

        final boolean finalScaleInUse = scaleInUse;
		// Runs on every close, including cancel and back. It releases the dialog lock on the
		// activity and the scale, which the button paths alone would miss.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dlg) {
                // Any failure, for example a host activity of another type, is ignored.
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
		
		dlg.setOnShowListener(new DialogInterface.OnShowListener() {
		    @Override
		    public void onShow(DialogInterface dialog) {
		    	Button b = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
		    	// The positive button is given a null listener in the builder and replaced here,
		    	// once the dialog is shown, so a tap no longer closes the dialog by itself. It
		    	// closes only when finish is true, so an invalid price keeps the dialog open for
		    	// correction.
		    	b.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View view) {
						boolean finish;

						// Preis
						if (price == null)
                            finish = parsePrice(id, hinzufuegenAendern, hasGangFolgen, dlg, preisEt, pInfo.mScale, finalKommentarEt, pInfo);
		    			else { // Nur Kommentar
							// A fixed price needs no validation; only the comment is saved.
							finish = true;
							// Kommentar
							if (hinzufuegenAendern) // Bearbeiten des bestehenden
								DB.ProduktPreisKommentarAendern(id, finalKommentarEt.getText().toString(), null, null, null, null);
							else // Neu hinzufügen
								AddProduct(id, finalKommentarEt.getText().toString(), null, hasGangFolgen ? mGangId : 0, null, false, null, 0, 0, 0, null, pInfo, null, null, null);
						}
		    			
		    			// Kommentar-Feld schliessen 
		    			// - Preis validiert
		    			// - Nur Kommentar eingegeben wurde
		    			if (finish) {
							KeyboardHelper.toggleKeyboard(getActivity(), finalKommentarEt, false);
                            if (finalScaleInUse) {
                                if (mSunmiS2Scale != null) {
                                    mSunmiS2Scale.disconnect();
                                }
                            }
                            dlg.dismiss();
						}
		            }
		        });
		        
		        
		    }
		});
		
		
		// On keyboard "done" in editText: Preis übernehmen
		preisEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		        @Override
			    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            if (actionId == EditorInfo.IME_ACTION_DONE) {
		            	// Keyboard "done" on the price field uses the same validation as the OK
		            	// button.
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
		            	// Same handling as the OK button, but reached from the keyboard action.
		            	if (price == null) {
		            		// Preis hinzufügen
							return parsePrice(id, hinzufuegenAendern, hasGangFolgen, dlg, preisEt, pInfo.mScale, kommentarEt, pInfo);
		            	}
		            	else {
			            	// Kommentar hinzufügen
						    if (hinzufuegenAendern) // Bearbeiten des bestehenden
								DB.ProduktPreisKommentarAendern(id, kommentarEt.getText().toString(), null, null, null, null);
						    else // Neu hinzufügen
								AddProduct(id, kommentarEt.getText().toString(), null, hasGangFolgen ? mGangId : 0, null, false, null, 0, 0, 0, null, pInfo, null, null, null);
		            	}
						KeyboardHelper.toggleKeyboard(getActivity(), kommentarEt, false);
		            	dlg.dismiss();
                        // The scale is released here as well as in the dismiss listener.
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


}
