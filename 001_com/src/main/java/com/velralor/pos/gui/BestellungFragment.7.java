package com.velralor.pos.gui;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.TextSwitcher;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.R;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.common.CBarCodeProduktInfo;
import com.velralor.pos.common.CManagingSlider;
import com.velralor.pos.common.CProduktNameTyp;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.common.ProduktGruppe;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.dialogs.ProduktOptionenDialog;
import com.velralor.pos.guihelper.CustomViewPager;
import com.velralor.pos.guihelper.MySimpleCursorTreeAdapter;
import com.velralor.pos.present.CustomerDisplay;
import com.velralor.pos.print.LayoutBuilder;
import com.velralor.pos.taptargettutorials.TapTutorial;
import com.velralor.shareddb.printer.PrintData;
import com.velralor.shareddb.support.ServiceSupporter;
import com.viewpagerindicator.TitlePageIndicator;
import java.util.ArrayList;
import java.util.Collection;

public class BestellungFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, LocalMessenger.OnReceiveBroadcastListener {
    public static int LOADER_SEARCH_ID = -1;
    public static int LOADER_BESTELLUNG_ID = -2;
    public static int LOADER_PRODUKTGRUPPEN_ID = -3;
    public static int LOADER_SUMME_ID = -4;

    public Datenbankzugriff DB;

    private CManagingSlider SliderManager;
    private int mProduktgruppenAnsicht = 2;

    private int mCountBasketCase = 0;
    private int mCountBasketCaseOld = 0;

    private String[] mProdukteGruppenTitle;
    private int mActualLoader = -1;
    private CustomViewPager mProdutgruppenViewPager;
    private TitlePageIndicator mProduktTitelIndicator;
    private ExpandableListView g_Produkte_View;
    private MySimpleCursorTreeAdapter g_Produkte_adapter;
    private TextSwitcher SummeTv;
    private TextSwitcher ExtraSummeTv; // For dual pan
    private TextSwitcher CntTv;
    private ProduktGruppe[] mProdukteGruppen = null;

    public long mZielId = -1;
    public int mSubZiel;
    private String mFilterEbeneStr;
    private boolean mShoppingcardStatistic;
    private boolean mMode;
    private boolean mSecTaxSetting;
    private boolean mSecTaxSelection;
    private boolean mWarenkorb;

    private long mStartTime; // For performance measuring
    private float mSumme = 0;
    private float mSummeNoTax = 0;
    public long mFirstOrderTime = 0;
    static private int mShowHistoryPaddingVal;
    static private String mDeepLingReturnLink;
    static private String mInfo;
    private Float mLocalTaxValue;

    private LayoutBuilder mLayoutBuilder;

    private boolean mTapTutShowed1 = false;
    private boolean mTapTutShowed2 = false;

    private int mOldProductCount = 0;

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

    @Override
    public synchronized void onLoadFinished(Loader<Cursor> loader,
                                            Cursor cursor) {
        // Swap the new cursor in. (The framework will take care of closing the
        // old cursor once we return.)
        int loaderId = loader.getId();
        try {
            FileLogger.d("BestellungFragment", "onLoadFinished: "
                    + String.valueOf(loaderId) + " mMode: " + mMode + ", time: " + (System.currentTimeMillis() - mStartTime) + "ms");
            if (loaderId == LOADER_BESTELLUNG_ID) {
                // The asynchronous load is complete and the data
                // is now available for use. Only now can we associate
                // the queried Cursor with the SimpleCursorAdapter.
                g_Produkte_adapter.changeCursor(cursor);

                if (SliderManager.SliderState) {
                    Boolean isExpandedFlag = mWarenkorb;
                    for (int i = 0; i < cursor.getCount(); i++) {
                        Boolean expandCollapseStatus = SliderManager.getExpandCollapseStatus(g_Produkte_adapter, i);
                        if (expandCollapseStatus == null)
                            expandCollapseStatus = isExpandedFlag;

                        if (expandCollapseStatus == Boolean.TRUE) {
                            g_Produkte_View.expandGroup(i);
                            SliderManager.setExpandCollapseStatus(g_Produkte_adapter, i, expandCollapseStatus);
                        } else {
                            g_Produkte_View.collapseGroup(i);
                            SliderManager.setExpandCollapseStatus(g_Produkte_adapter, i, expandCollapseStatus);
                        }
                    }
                }

                // Undo Abschicken Status.
                UndoAbschickenStatus();

                int cnt = cursor.getCount();
                // update the customer display.
                CustomerDisplay custDispl = CustomerDisplay
                        .getInstance(getActivity());
                if (custDispl != null) {
                    if (cnt > 0)
                        custDispl.showVideoMenuDisplay();
                    else if (!custDispl.getAnimationState())
                        custDispl.showVideoDisplay();

                    custDispl.imageVideoChangeCursor(cursor);
                }

                if(cnt > mOldProductCount && mOldProductCount == 0) {
                    mFirstOrderTime = DB.getSharedDB().getDBSyncTime();
                    FileLogger.d("BestellungFragment", "Transaction start");
                }
                mOldProductCount = cnt;

            } else if (loaderId == LOADER_SUMME_ID) {
                if (SummeTv == null)
                    SummeTv = (TextSwitcher) getActivity().findViewById(
                            R.id.ProduktAuswahlSumme);
                if (CntTv == null)
                    CntTv = (TextSwitcher) getActivity().findViewById(
                            R.id.ProduktAuswahlCnt);

                PrintData pd = null;

                if (SummeTv != null && CntTv != null) {
                    cursor.moveToFirst();

                    CustomerDisplay custDispl = null;
                    try {
                        custDispl = CustomerDisplay.getInstance(getActivity());
                    } catch (Exception e1) {
                        FileLogger.e("BestellungFragment", e1);
                    }

                    int newCnt = cursor.getInt(1);
                    if (mShoppingcardStatistic) {
                        mCountBasketCaseOld = mCountBasketCase;
                        mCountBasketCase = newCnt;

                        Authentication.getInstance(
                                getActivity().getApplicationContext())
                                .changeProductCnt(
                                        mCountBasketCase - mCountBasketCaseOld);
                    }

                    if (cursor.getCount() != 0) {
                        String sum;
                        if (mLocalTaxValue == null) {
                            mSumme = cursor.getFloat(0);
                            sum = PreisRunden.PRunden(mSumme);
                            SummeTv.setText(sum);
                        } else {
                            mSumme = cursor.getFloat(1);
                            mSummeNoTax = cursor.getFloat(0);
                            sum = PreisRunden.PRunden(mSumme);
                            SummeTv.setText("("
                                    + PreisRunden.PRunden(mSummeNoTax) + ") "
                                    + sum);
                        }

                        CntTv.setText(String.valueOf(newCnt));
                        if (ExtraSummeTv != null)
                            ExtraSummeTv.setText(sum);

                        if (mLayoutBuilder != null)
                            pd = mLayoutBuilder.DisplayText(mSumme, null, null);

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
            } else if (loaderId == LOADER_SEARCH_ID) {
                // Search query
                String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);
                BestellungListFragment fragm = (BestellungListFragment) getChildFragmentManager()
                        .findFragmentByTag(f_tag);
                fragm.changeCursor(cursor, loaderId);
            } else if (loaderId == -1) {
                String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);
                BestellungListFragment fragm = (BestellungListFragment) getChildFragmentManager()
                        .findFragmentByTag(f_tag);
                fragm.changeExLstCursor(cursor, loaderId);
            } else {
                BestellungListFragment fragm;
                if (!mMode && loaderId != 0) {
                    String f_tag = ((Bestellung) getActivity()).getTabFragment(1);
                    if(f_tag == null)
                        f_tag = ((Bestellung) getActivity()).getTabFragment(LOADER_PRODUKTGRUPPEN_ID);

                    FileLogger.d("BestellungFragment", "f_tag: " + f_tag + ", loaderId: " + loaderId
                            + ", mDualPane: " + ((Bestellung) getActivity()).mDualPane
                            + ", mMode: " + mMode + ", mProdukteGruppenTitle.len: " + mProdukteGruppenTitle.length
                            + ", mProdukteGruppen.len: " + mProdukteGruppen.length);

                    fragm = (BestellungListFragment) getChildFragmentManager().findFragmentByTag(f_tag);
                    if (loaderId == LOADER_PRODUKTGRUPPEN_ID) {
                        fragm = (BestellungListFragment) fragm
                                .getChildFragmentManager().findFragmentByTag(
                                        "STATUS_SHOW_PRODUKTGRUPPEN_TAG");
                        if (!((Bestellung) getActivity()).mDualPane) {
                            mProdukteGruppenTitle[2 - mShowHistoryPaddingVal] = (String) getResources()
                                    .getText(R.string.txt_Produktgruppen);
                        }
                    } else {
                        fragm = (BestellungListFragment) fragm
                                .getChildFragmentManager().findFragmentByTag(
                                        "STATUS_SHOW_PRODUKTE_TAG");

                        if(!mTapTutShowed2) {
                            if(mProduktgruppenAnsicht != 1) {
                                if(!((Bestellung) getActivity()).mDualPane) {
                                    mTapTutShowed2 = true;
                                    TapTutorial.showTutorialOrderProductSecond(getActivity(), mProdutgruppenViewPager);
                                }
                            }
                        }

                        try {
                            mProdukteGruppenTitle[2 - mShowHistoryPaddingVal] = mProdukteGruppen[loaderId - 1].mName;
                        }catch(Exception ex) {
                            // Product groups not loaded yet: load them and restart the loader
                            Cursor c = DB.ladeProduktgruppen(false, mFilterEbeneStr);
                            initProduktGruppen(c);
                            c.close();
                            mProdukteGruppenTitle[2 - mShowHistoryPaddingVal] = mProdukteGruppen[loaderId - 1].mName;

                            FragmentActivity activ = (FragmentActivity) getActivity();
                            activ.getSupportLoaderManager().restartLoader(loaderId, new Bundle(), ((Bestellung)activ).getFragmentContext());

                            FileLogger.d("BestellungFragment", "Exception: " + ex.getMessage());
                        }
                        mActualLoader = loaderId;
                    }

                    mProduktTitelIndicator.notifyDataSetChanged();
                } else {
                    String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);

                    fragm = (BestellungListFragment) getChildFragmentManager().findFragmentByTag(f_tag);

                    if(!mTapTutShowed1) {
                        if(mProduktgruppenAnsicht != 1) {
                            mTapTutShowed1 = true;
                            TapTutorial.showTutorialOrderProductFirst(getActivity(), mProdutgruppenViewPager);
                        }
                    }
                }

                fragm.changeCursor(cursor, loaderId);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed. We need to make sure we are no
        // longer using it.
        try {
            int loaderId = loader.getId();

            FileLogger.d("BestellungFragment", "onLoaderReset: " + String.valueOf(loaderId) + " mMode: " + mMode);
            if (loaderId == LOADER_BESTELLUNG_ID) {

                g_Produkte_adapter.changeCursor(null);
            } else if (loaderId == LOADER_SUMME_ID) {

            } else if (loaderId == LOADER_SEARCH_ID) {

            } else if (loaderId == -1) {
                String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);
                BestellungListFragment fragm = (BestellungListFragment) getChildFragmentManager()
                        .findFragmentByTag(f_tag);
                fragm.changeExLstCursor(null, loaderId);
            } else {
                BestellungListFragment fragm;
                if (!mMode && loaderId != 0) {
                    String f_tag = ((Bestellung) getActivity()).getTabFragment(1);
                    if(f_tag == null)
                        f_tag = ((Bestellung) getActivity()).getTabFragment(LOADER_PRODUKTGRUPPEN_ID);

                    fragm = (BestellungListFragment) getChildFragmentManager().findFragmentByTag(f_tag);
                    if (loaderId == LOADER_PRODUKTGRUPPEN_ID) {
                        fragm = (BestellungListFragment) fragm
                                .getChildFragmentManager().findFragmentByTag(
                                        "STATUS_SHOW_PRODUKTGRUPPEN_TAG");

                    } else {
                        fragm = (BestellungListFragment) fragm
                                .getChildFragmentManager().findFragmentByTag(
                                        "STATUS_SHOW_PRODUKTE_TAG");
                    }
                } else {
                    String f_tag = ((Bestellung) getActivity()).getTabFragment(loaderId);

                    fragm = (BestellungListFragment) getChildFragmentManager().findFragmentByTag(f_tag);
                }

                fragm.changeCursor(null, loaderId);
            }
        } catch (Exception ex) {

        }
    }

    public boolean exitImmediatly() {
        return finish(null);
    }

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

    private void AddProduct(final long produkt_id, final String Kommentar,
                            final Collection<Long> ProduktOptionen, final long gangId, final Float freierPreis,
                            final boolean noTransaction, final String alternativeTmpTableSuffix,
                            final long bezahlartId, final long rabattId, final int status,
                            final Long bestellungProdukteId, final CProduktNameTyp typ,
                            final Integer weight, final Integer tara, final Double factor,
                            final String voucherInfo) {
        // Ask for the tax rate when the product has a second one
        if (typ.mTax2nd == null)
            DB.HinzufuegenProdukte(produkt_id, Kommentar, ProduktOptionen,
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

                taxStrings[0] = PreisRunden.PRundenSimple(typ.mTax.floatValue(), 1) + " %";
                taxStrings[1] = PreisRunden.PRundenSimple(typ.mTax2nd.floatValue(), 1) + " %";

                builder.setSingleChoiceItems(taxStrings, -1,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                DB.HinzufuegenProdukte(produkt_id, Kommentar,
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
                DB.HinzufuegenProdukte(produkt_id, Kommentar,
                        ProduktOptionen, gangId, freierPreis, noTransaction,
                        alternativeTmpTableSuffix, bezahlartId, rabattId,
                        status, bestellungProdukteId, mSecTaxSelection ? 1 : 0, 0l, weight, tara, factor, voucherInfo);
            }
        }
    }

    private void productOptionTaxDlg(final Context ctx, final String produktName,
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
                                ProduktOptionenDialog pr = ProduktOptionenDialog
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
                ProduktOptionenDialog pr = ProduktOptionenDialog
                        .newInstance(ctx, produktName, produktId,
                                masterProduktOptionenId, withComment, commetStr,
                                gangId, freierPreis, minPreis, maxPreis,
                                mSecTaxSelection ? 1 : 0, barcodeFreePrice , pInfo.mScale);
                if (pr != null)
                    pr.show(fm, "ProduktOptionenDialog");
            }
        } else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            ProduktOptionenDialog pr = ProduktOptionenDialog
                    .newInstance(ctx, produktName, produktId,
                            masterProduktOptionenId, withComment, commetStr,
                            gangId, freierPreis, minPreis, maxPreis, 0,
                            barcodeFreePrice, pInfo.mScale);
            if (pr != null)
                pr.show(fm, "ProduktOptionenDialog");
        }
    }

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

            if (barcodeSize > 0) {
                // roll back transactions!!
                DB.sofortStornoAll(mZielId, mSubZiel, mFirstOrderTime);
                Datenbankzugriff.TransaktionVerwerfen(false);
                for(DeepLinkData b: barcodes) {
                    CBarCodeProduktInfo info = DB.getProduktFromBarCode(b.mBarcode, mZielId, mFilterEbeneStr);
                    if (info != null) {
                        FileLogger.d("BestellungFragment", "Barcode found: " + b.mBarcode);

                        ListClickListener(info.mId, info.mOptionId, -1, info.mHasGangFolgen, info.mPrice, false, info.mPrice == null ? b.mFreePrice : null, false, info.mType);
                    } else {
                        FileLogger.d("BestellungFragment", "Barcode not found: " + b.mBarcode);
                    }
                }

                mDeepLingReturnLink = parseSpecial(sSplit, "return");
                String info = parseSpecial(sSplit, "info");
                if(info != null)
                    mInfo = info;

                // Refresh basket!!
                FileLogger.d("BestellungFragment", "Refresh Warenkorb");
                g_Produkte_adapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            FileLogger.e("BestellungFragment", ex);
        }
    }
}
