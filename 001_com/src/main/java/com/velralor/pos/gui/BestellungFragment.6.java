package com.velralor.pos.gui;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.journeyapps.barcodescanner.ScanOptions;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.common.CBarCodeProduktInfo;
import com.velralor.pos.common.CManagingSlider;
import com.velralor.pos.common.ProduktGruppe;
import com.velralor.pos.common.SunmiScanner;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.SimpleCursorLoader;
import com.velralor.pos.guihelper.CustomViewPager;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapter;
import com.velralor.pos.ipc.POSService;

import eu.elnerex.mapi.hardware.PaxService;
import eu.elnerex.mapi.hardware.interfaces.barcodeScanner.BarcodeScannerDelegate;
import java.util.ArrayList;

import me.drakeet.support.toast.ToastCompat;

public class BestellungFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        LocalMessenger.OnReceiveBroadcastListener 
{
    /**
     * Fixed loader ids are negative, so they stay apart from product group loaders, which use 0
     * and up.
     */
    public static int LOADER_SEARCH_ID = -1;
    public static int LOADER_BESTELLUNG_ID = -2;
    public static int LOADER_PRODUKTGRUPPEN_ID = -3;
    public static int LOADER_SUMME_ID = -4;
    private static final int MAX_BARCODE_SIZE;

    private Float mLocalTaxValue;

	public Datenbankzugriff 		DB = null;
    public long mZielId = -1;
    private String mGangName;
    private TextView gangTv;
    private boolean mFavorit;
    private boolean mMeineBestellungen = false;
    public boolean mBlockInput = false;
    private MySimpleCursorTreeAdapter g_Produkte_adapter;
	private CManagingSlider 		SliderManager;
	private CustomViewPager 		mProdutgruppenViewPager;
    private boolean modeNavigationHandheld = false;
    private ProduktGruppe[] mProdukteGruppen = null;
    private String[] mProdukteGruppenTitle;
    private boolean mOrderByInput;
    private long mStartTime;
    private String mFilterEbeneStr;
    private boolean mFilterEnabled = false;

    /**
     * Time of the last accepted volume-up copy, used for the 1000 ms debounce.
     */
    private long mCopiedDebounce;
    private boolean mCopiedToast;
    private boolean mDeletedToast;

    private PaxService              mPaxService;
    private SurfaceView             mBarcodeView;
    private Configuration           mConfig;
    private SunmiScanner            mScanner;

    /**
     * These are 1-based barcode positions. The product and info ranges apply only when both ends
     * are above 0, and the CRC skip only when above 0.
     */
    private int mBarcodeScannerFixLastCRCSkip;
    private int mBarcodeScannerFixProductStart;
    private int mBarcodeScannerFixProductEnd;
    private int mBarcodeScannerFixInfoLenStart;
    private int mBarcodeScannerFixInfoLenEnd;
    
    private TextView                mTischEbene;

	// Normal Key Events fuer Scanner
    private boolean mBarCodeScannerEnabled = false;
    private ArrayList<Integer> mBarcodeSequence = null;

    private String mRequestSaveEANCode = null;

    private boolean mPaxBarcodeStart = false;
    private static String mInfo = null;
    private long mDefaultPaymentID = 0;

    /**
     * A null mGangName throws in the length check, and the catch silently skips the whole call.
     */
    public void switchGangTv(boolean show)
    {
        try {
            if (gangTv != null) {
                if (show) {
                    if (mGangName.length() > 0) {
                        gangTv.setVisibility(View.VISIBLE);
                        gangTv.setText(mGangName);
                        Animation fadeIn = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                        gangTv.startAnimation(fadeIn);
                    }
                } else if (mGangName.length() > 0) {
                    Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
                    gangTv.startAnimation(fadeOut);
                    // hide the view once the fade out animation has finished
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGangName != null) {
                                gangTv.setText(mGangName);
                            } else {
                                gangTv.setText("");
                            }
                            gangTv.clearAnimation();
                            gangTv.setVisibility(View.INVISIBLE);
                        }
                    }, 300);
                } else {
                    gangTv.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Returns true when the key was handled here, and false to hand it back to default handling.
     */
    public boolean MyOnKeyDown(int keyCode, KeyEvent event)
	{
        switch (keyCode) 
        {
            case KeyEvent.KEYCODE_VOLUME_DOWN:

                // PAX A920/A960 devices scan through PaxService, Sunmi devices through their
                // scanner, and all others through a camera scan.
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
                // Without scanner hardware, volume up repeats the last product. With an empty
                // order it falls through to return false.
                if (g_Produkte_adapter.getGroupCount() > 0) 
                {
                    if (mBlockInput) {
                        FileLogger.d("BestellungFragment", "abort");
                        return true;
                    }
                    // Presses within 1000 ms of the last accepted one are ignored. The timestamp
                    // is updated even when the copy fails.
                    if (System.currentTimeMillis() - mCopiedDebounce > 1000) 
                    {
                        // The toast is shown only while mCopiedToast is false, so later copies
                        // stay silent.
                        if (DB.copyLastProduct(getActivity(), null, 0) && !mCopiedToast) 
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
                // On A920 this branch runs on every back press, and on A960 only while a PAX scan
                // is active. Returning false leaves the key to default handling.
                if(Build.MODEL.contains("A920") || (Build.MODEL.contains("A960") && mPaxBarcodeStart))
                {
                    barcodePAXstop();
                    return false;
                }
                // Back actions are tried in this order: close the portrait slider, step back from
                // products to product groups in handheld mode, discard a pending EAN save, leave
                // an empty order, or ask to delete the last product.
                if (SliderManager.SliderState && mConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 
                {
                    SliderManager.CloseSlider();
                    return true; 
                } 
                else if (modeNavigationHandheld && mProdutgruppenViewPager.getCurrentItem() == 2)
                {
                    // The product list sits inside the list fragment under
                    // "STATUS_SHOW_PRODUKTE_TAG". If it is absent, handling continues below.
                    String name = ((Bestellung)getActivity()).getTabFragment(1); 
                    Fragment yourFragment = getChildFragmentManager().findFragmentByTag(name);
                    BestellungListFragment frag = (BestellungListFragment) yourFragment;
                    yourFragment = frag.getChildFragmentManager().findFragmentByTag("STATUS_SHOW_PRODUKTE_TAG");
                    if(yourFragment != null)
                    {
                        BestellungListFragment produkteFrag = (BestellungListFragment) yourFragment;
                        produkteFrag.backProduktgruppen();
                        return true;
                    }
                } 
                if (mRequestSaveEANCode != null) 
                {
                    ToastCompat.makeText(getActivity(), 
                        getResources().getString(R.string.txt_Bestellung_toast_ean_save_discard), 
                        Toast.LENGTH_SHORT).show();
                    mRequestSaveEANCode = null;
                    return true; 
                }
                else if (g_Produkte_adapter.getGroupCount() == 0) 
                {
                    // When finish succeeds, this falls through to break and returns false.
                    if(!finish(null))
                    {
                        ToastCompat.makeText(getActivity(), 
                        getResources().getString(R.string.txt_Toast_Tischauswahl_zurueck_taste), 
                        Toast.LENGTH_SHORT).show();
                        return true;
                    }
                } 
                else 
                {
                    // While mBlockInput is set, deleting is refused just like copying, but the key
                    // is still consumed.
                    if (mBlockInput) {
                        FileLogger.d("BestellungFragment", "abort");
                        return true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                    builder.setTitle(R.string.txt_Produkt_loeschen);
                    builder.setPositiveButton(R.string.txt_Produkt_loeschen_antwort_ok, new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                                DB.deleteLastProduct();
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

    private void proccessBarcode() {
        if(mBarcodeSequence != null) {
            // Each stored value is turned back into its character. Values come from key-event
            // Unicode chars or from PAX result chars.
            String bEAN = "";
            for(int i = 0; i < mBarcodeSequence.size(); i++)
                bEAN += (char) ((int) mBarcodeSequence.get(i));
            FileLogger.d("BestellungFragment", "Barcode scanned: " + bEAN);

            boolean delegationOfBarcode = false;
            // External barcode listeners get the code first. A positive payment id means one of
            // them took it, and that id becomes the default payment.
            if(POSService.sizeOfBarcodeListener() > 0) {
                long payId = POSService.callBarcodeListener(bEAN);
                if(payId > 0) {
                    delegationOfBarcode = true;
                    FileLogger.d("BestellungFragment", "Barcode delegated, Payment Id: "+ payId);
                    mDefaultPaymentID = payId;
                }
            }
            // The code is offered as a blocking local broadcast only if no payment listener
            // claimed it. A handled broadcast also ends processing here.
            if(!delegationOfBarcode) {
                Bundle params = new Bundle();
                params.putString("barcode_scan_arg_data", bEAN);
                if(LocalMessenger.getInstance().sendBlockingBroadcast(getActivity().getApplicationContext(), "com.velralor.pos.ipc.barcode_scan", params)) {
                    delegationOfBarcode = true;
                    FileLogger.d("BestellungFragment", "Barcode delegated internaly");
                }
            }

            // A delegated barcode never reaches the product lookup, and the collected keys are
            // dropped so the next scan starts empty.
            if(delegationOfBarcode) {
                mBarcodeSequence = null;
                return;
            }

            boolean barcodeParsedAsProduct = false;

            String productEAN = bEAN;

            // Positions are 1-based and inclusive, so start 3 and end 8 take characters 3 to 8,
            // six characters in all. A range that runs past the end of the barcode is ignored, and
            // the whole scan stays the product code.
            if (       mBarcodeScannerFixProductStart > 0
                    && mBarcodeScannerFixProductEnd > 0) {
                try {
                    productEAN = bEAN.substring(mBarcodeScannerFixProductStart - 1, mBarcodeScannerFixProductEnd);
                    barcodeParsedAsProduct = true;
                } catch (IndexOutOfBoundsException ibe) {}
            }

            if(        mBarcodeScannerFixInfoLenStart > 0
                    && mBarcodeScannerFixInfoLenEnd > 0) {

                try {
                    // mInfo is static, so it keeps the last parsed value across scans and fragment
                    // instances whenever a later barcode yields no info range.
                    mInfo = bEAN.substring(mBarcodeScannerFixInfoLenStart - 1, mBarcodeScannerFixInfoLenEnd);
                    barcodeParsedAsProduct = true;
                } catch (IndexOutOfBoundsException ibe) {}
            }

            Float price = null;

            if(barcodeParsedAsProduct) {
                try {
                    // The price digits start right after whichever configured range ends later. An
                    // unset range counts as 0 here.
                    String productCRC = bEAN.substring(Math.max(mBarcodeScannerFixProductEnd, mBarcodeScannerFixInfoLenEnd));

                    // Drops trailing check characters. For example, a skip of 1 turns "12345" into
                    // "1234".
                    if(mBarcodeScannerFixLastCRCSkip > 0) {
                        productCRC = productCRC.substring(0, productCRC.length() - mBarcodeScannerFixLastCRCSkip);
                    }
                    String priceDecoded = null;
                    // The last two characters become the decimal places. "01234" gives "012.34"
                    // (12.34), "34" gives ".34", and "5" gives ".05". An empty remainder leaves
                    // priceDecoded null, so parseFloat throws and price stays null.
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


            CBarCodeProduktInfo barCodeProdukt = DB.getProduktFromBarCode(productEAN, mZielId, mFilterEbeneStr);
            if (barCodeProdukt != null) 
            {
                // The price decoded from the barcode is passed only when the product has no stored
                // price of its own.
                ListClickListener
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
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogTheme);
                builder.setTitle(R.string.txt_Bestellung_save_ean);
                builder.setMessage(getText(R.string.txt_Bestellung_msg_ean) + " " + productEAN);
                // Agreeing keeps the unknown code in mRequestSaveEANCode for a later save.
                // Pressing back discards it again.
                final String finalBarcode = productEAN;
                builder.setPositiveButton(R.string.txt_Bestellung_save_ean_antwort_ok, new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) 
                                                                        {
                                                                            mRequestSaveEANCode = finalBarcode;
                                                                            ToastCompat.makeText(getActivity(), 
                                                                                                 R.string.txt_Bestellung_save_ean_toast, 
                                                                                                 Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                builder.setNegativeButton(R.string.txt_Bestellung_save_ean_nichtok, new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int which) 
                                                                        {
                                                                            mRequestSaveEANCode = null;
                                                                        }
                                                                    });
                builder.create().show();
            }
            // The sequence is cleared after every lookup, whether a product was found or not.
            mBarcodeSequence = null;
        }
    }

    /**
     * While scanner input is enabled, key events are taken here as scanner input and mostly
     * consumed. When it is disabled, nothing is consumed.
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

                // Enter ends a barcode. An Enter with no collected characters is swallowed without
                // a lookup.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) 
                {
                    if (mBarcodeSequence == null)
                        return true;

                    proccessBarcode();
                } else {


                    // The length check runs before adding, so a sequence can hold MAX_BARCODE_SIZE
                    // + 1 characters. The next key then discards it and is passed on unconsumed.
                    if (mBarcodeSequence == null) {
                        mBarcodeSequence = new ArrayList<>();
                    } else if (mBarcodeSequence.size() > MAX_BARCODE_SIZE) {
                        // ignorieren
                        mBarcodeSequence = null;
                        return false;
                    }

                    char symbol = (char) event.getUnicodeChar();

                    // Any other character is passed on unconsumed, but the characters already
                    // collected are kept.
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
                        mBarcodeSequence.add(event.getUnicodeChar());
                    } else {
                        return false;
                    }
                }
                return true;
    		}
    		// Key-up and other actions are consumed as well while the scanner is enabled.
    		return true; 
    	}
    	return false; 
    } 
    
    /**
     * Stores the flag only when it changes or forcereload is set. commit writes synchronously, and
     * write errors are ignored.
     */
    public void changeFilter(boolean meineBestellungen, boolean forcereload)
    {
    	if (mMeineBestellungen != meineBestellungen || forcereload) 
        {
    		FileLogger.d("BestellungFragment", "changeFilter(), Meine Bestellungen: " + meineBestellungen);
    		mMeineBestellungen = meineBestellungen;
    		SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
    		SharedPreferences.Editor _editor;
    		try 
            {
    			_editor = _prefs.edit();
    			_editor.putBoolean("BestellungenMeineBestellungen", mMeineBestellungen);
    			_editor.commit();
    		} 
            catch (Exception err) {}
    	}
    }
    
    /**
     * Negative ids select the fixed loaders. Id 0 loads all products, and any positive id loads
     * group id - 1 of mProdukteGruppen. Any exception returns a null loader.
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
			            return DB.Produktegruppiert(mOrderByInput);
			        }
			    };
			} 
			else if	(loaderID == LOADER_PRODUKTGRUPPEN_ID) 
			{
		        return new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG ) 
		        {
		        	@Override public Cursor loadCursor() 
		            {
		            	Cursor result = DB.ladeProduktgruppen(false, mFilterEbeneStr);
		            	// The group arrays are rebuilt from this cursor only when the loader was
		            	// started with arguments.
		            	if (args != null) 
		            	{
			            	mProdukteGruppen = null;
		            		mProdukteGruppenTitle = null; 
		            		initProduktGruppen(result);
		            	}
		            	return result;
		            }
		        };
			} else if (loaderID == LOADER_SUMME_ID) {
				return new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_LOKAL) {
					@Override
					public Cursor loadCursor() {
						return DB.SummeBestellungenTmp(mLocalTaxValue);
					}
				};
			} else if	(loaderID == LOADER_SEARCH_ID) 
			{
  
				return new SimpleCursorLoader(getActivity(), Datenbankzugriff.CONTENT_URI_PRODUKTVERWALTUNG)
				{
					@Override public Cursor loadCursor() 
					{
		         	  Cursor __c = null;
		         	  try 
		         	  {
                          // DB may still be null on the first load, so it is fetched here.
                          if(DB == null)
                          {
                              DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
                          }

		         		   String filter = null;
		         		   if (args != null) 
		         		   {                
			         		  filter = args.getString("filter_products");
		                   }
		                   __c = DB.ladeProdukte(-1, mZielId, filter, mFilterEbeneStr);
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
		            	Cursor result = DB.Produktegruppiert2(mZielId, mMeineBestellungen);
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
                            if(DB == null)
                            {
                                DB = Datenbankzugriff.getInstance(getActivity().getApplicationContext());
                            }
							// With filtering on, the filter string is reloaded on every load. The
							// level label is set through runOnUiThread so the view is only touched
							// on the main thread.
							if (mFilterEnabled) {
								mFilterEbeneStr = DB.getFilterEbenenStr();
								if (mFilterEbeneStr != null && mFilterEbeneStr.length() > 0 ) {
									final String productFilter = getProductFilterName();
									if (productFilter != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mTischEbene = (TextView)getActivity().findViewById(R.id.ProduktEbene);
												mTischEbene.setText(productFilter);
											}
										});
									}
								}
							}
		            		// A positive id outside mProdukteGruppen, or missing groups, is caught
		            		// and gives a null cursor.
		            		if (loaderID == 0) {
		            			result = DB.ladeAlleProdukte(mFavorit, mZielId, mFilterEbeneStr);
		            		} else {
		            			result = DB.ladeProdukte(mProdukteGruppen[loaderID - 1].mId, mZielId, null, mFilterEbeneStr);
		            		}
		         	  	} catch (Exception e) {}
		            	return result;
		            }
		        };
			}
		} catch (Exception e) {
		}
        return loader;
    }

	private void barcodePAXstart()
    {
        // Prevents a second scan while one is running. The flag is set only when the preview view
        // exists; otherwise nothing starts.
        if(!mPaxBarcodeStart)
        {
            BarcodeScannerDelegate mScannerDelegate = new BarcodeScannerDelegate() {

                @Override
                public void onSuccess(final String barcodeScannerResult) {
                    FileLogger.d("BestellungFragment","barcodeScannerResult: " + barcodeScannerResult);
                    (getActivity()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            barcodePAXstop();
                            if(mBarcodeSequence == null)
                                mBarcodeSequence = new ArrayList<>();
                            for(int i=0;i<barcodeScannerResult.length();i++)
                                mBarcodeSequence.add((int)barcodeScannerResult.charAt(i));

                            proccessBarcode();
                        }
                    });
                }

                @Override
                public void onError(eu.elnerex.mapi.core.api.response.result.Error error) {
                    // On error the scan is stopped and no lookup happens.
                    FileLogger.d("BestellungFragment","error: " + error.mapiError().description());
                    barcodePAXstop();
                }
            };

            if(mBarcodeView != null)
            {
                mBarcodeView.setVisibility(View.VISIBLE);
                mPaxBarcodeStart = true;
                mPaxService.scanBarcode(mBarcodeView,mScannerDelegate, getActivity());
            }
        }
    }

    private void barcodePAXstop()
    {
        // The flag is cleared at once so a new scan can start. Hiding the view is posted to the
        // main thread, and stop errors are ignored.
        mPaxBarcodeStart = false;

        (getActivity()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mBarcodeView != null)
                        mBarcodeView.setVisibility(View.GONE);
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
}
