package com.velralor.pos.gui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Browser;
import android.text.format.DateUtils;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.loader.app.LoaderManager;

import com.airbnb.deeplinkdispatch.DeepLink;
import com.velralor.advancedasyncTtask.async.AdvancedAsyncTask;
import com.velralor.ipc_intern.LocalMessenger;
import com.velralor.loggerlib.FileLogger;
import com.velralor.pos.CloudSupporter;
import com.velralor.pos.authentication.Authentication;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.dialogs.BezahlenDialog;
import com.velralor.pos.guihelper.MyFragmentActivity;
import com.viewpagerindicator.CategoryDropdownMenu;
import com.viewpagerindicator.TitlePageIndicator;

import java.lang.ref.WeakReference;

public class BestellungFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor>, LocalMessenger.OnReceiveBroadcastListener {

    private static final String TAG = "BestellungFragment";
    public static final String TAG_DLG_RABATTE = "BezahlenDialog";

    public static final String DEEP_LINK_INFO = "DeepLinkData";
    public static final String INTENT_ACTION_DEEP_LINK = "DeepLinkAction";
    public static final String INTENT_ACTION_DLG_DISMISS = "com.velralor.pos.ipc.dlg_dismiss";

    /**
     * Value passed to refreshAll when product groups are reloaded.
     */
    public final static int THROTTLE_RESTART_EVENTS = 5000;

    private boolean mMode;
    private boolean mFavMode;
    private boolean modeProducts;

    private CategoryDropdownMenu mEbeneMenu;
    private TitlePageIndicator mProduktTitelIndicator;
    private String[] mProdukteGruppenTitle;

    private boolean modeNavigationHandheld = false;
    private boolean searchOnlyNumberFormat = false;

    private boolean modeProductGroupsColumns;
    private int modeProductColumns;
    private boolean mAutoSize;
    private int modeSize;
    private boolean mDesign;
    private boolean mBasicRetail;

    private int page_count;

    public Datenbankzugriff DB;

    /**
     * Static, so every instance and every page built by the adapter use the same padding value.
     */
    private static int mShowHistoryPaddingVal = 0;

    /**
     * Lets the inner tasks reach the hosting activity after their background work ends.
     */
    private BestellungFragment ctx;

    private Bundle mZiel;
    private String mTisch;
    private TextView mTischNummerTv;
    public int mSubZiel;

    /**
     * -1 means no target is selected yet.
     */
    public long mZielId = -1;

    private boolean mRunningRestartProductGroupLoader = false;

    @Override
    public void onReceiveBroadcast(String intent, Bundle data) {
        // Dispatches on the action string. A null bundle or a missing link is ignored.
        if (intent.equals(INTENT_ACTION_DEEP_LINK)) {
            if (data != null) {
                String link = data.getString(DEEP_LINK_INFO);
                if (link != null) {
                    processDeepLink(link);
                }
            }
        } else if (intent.equals("com.velralor.pos.ipc.shop_cart_click")) {
            if (data != null) {
                // Missing keys fall back to the Bundle defaults: false, 0 and 0f.
                boolean longClick = data.getBoolean("shop_cart_click_arg_longclick");
                long produktId = data.getLong("shop_cart_click_arg_productId");
                long optionId = data.getLong("shop_cart_click_arg_optionId");
                long variantId = data.getLong("shop_cart_click_arg_variantId");
                boolean hasGangFolgen = data.getBoolean("shop_cart_click_arg_hasGangFolgen");
                float price = data.getFloat("shop_cart_click_arg_price");
                boolean directOptionClick = data.getBoolean("shop_cart_click_arg_directOptionClick");

                if (longClick) {
                    // The long press goes to ListLongClickListener and a normal click to
                    // ListClickListener, with the same product, option, variant and price values.
                    ListLongClickListener(produktId, optionId, variantId, hasGangFolgen, price, directOptionClick, true, 0);
                } else {
                    ListClickListener(produktId, optionId, variantId, hasGangFolgen, price, directOptionClick, null, true, 0);
                }
            }
        } else if (intent.equals(INTENT_ACTION_DLG_DISMISS)) {
            // Either menu may not exist yet, so each is closed only when present.
            if (mEbeneMenu != null) mEbeneMenu.dismiss();
            if (mProduktTitelIndicator != null) mProduktTitelIndicator.dismissMenu();
        }
    }
    @DeepLink("app://pos.order/{param}")
    public static Intent intentForDeepLinkMethod(Context context, Bundle bundle) {
        Uri uri = Uri.parse(bundle.getString(DeepLink.URI));
        FileLogger.d(TAG, "uri: "+uri);
        String data = uri.getLastPathSegment();

        // The returned intent carries no link data. The last path segment reaches the fragment
        // only through this broadcast, sent 500 ms later on the calling thread's looper, and
        // handled in onReceiveBroadcast.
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
     * Static, so a return link stored by one instance is seen by all.
     */
    private static String mDeepLingReturnLink;

    private void processDeepLinkReturn() {
        if (mDeepLingReturnLink != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDeepLingReturnLink));
            // Passing an application id lets the browser reuse the same window for repeated links
            // from this app.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "com.android.chrome");
            // Needed because the intent may leave this app's task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
        }
        // Cleared on every call, so a return link is opened at most once.
        mDeepLingReturnLink = null;
    }

    public void setMenuItems() {
    }

    public class ProdutgruppenPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds only the application context, weakly, so the adapter does not keep the activity
         * alive.
         */
        private final WeakReference<Context> mContext;

        public ProdutgruppenPagerAdapter(Fragment fragment) {
            super(fragment.getChildFragmentManager());
            mContext = new WeakReference<>(fragment.getActivity()
                    .getApplicationContext());
        }

        @Override
        public int getCount() {
            return page_count;
        }

        @Override
        public Fragment getItem(int pos) {
            Bundle args = new Bundle();
            // With mShowHistoryPaddingVal 0, page 0 gets num -1 and page 1 gets num 0. With 1, num
            // equals the page position, so page 0 gets num 0.
            args.putInt("num", pos - (1 - mShowHistoryPaddingVal));
            args.putInt("mShowHistoryPaddingVal", mShowHistoryPaddingVal);
            args.putBoolean("mMode", mMode);
            args.putBoolean("mColumnMode", modeProductGroupsColumns);
            args.putInt("mColumnProductMode", modeProductColumns);
            args.putBoolean("mAutoSize", mAutoSize);
            args.putInt("mSize", modeSize);
            args.putBoolean("mFavMode", mFavMode);
            args.putBoolean("mSort", modeProducts);
            args.putBoolean("mSpacing", mDesign);
            args.putBoolean("mModeNavigationHandheld", modeNavigationHandheld);
            args.putBoolean("mSearchOnlyNumberFormat", searchOnlyNumberFormat);
            // Every page is a BestellungListFragment configured through these arguments.
            return Fragment.instantiate(mContext.get(),
                    BestellungListFragment.class.getName(), args);
        }

        @Override
        public synchronized CharSequence getPageTitle(int position) {
            // Returns an empty title until the group titles are loaded. The position must be
            // within the title array.
            if (mProdukteGruppenTitle != null) return mProdukteGruppenTitle[position];
            else return "";
        }

    }

    private class ZielUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FileLogger.d(TAG, "ZielUpdateReceiver, mZielId: "+mZielId+" action: "+intent.getAction());
            if (intent != null) {
                // Only reacts while no target is selected. Once mZielId is set, further updates
                // are ignored.
                if (intent.getAction().equals("ziel_update_action") && mZielId == -1) {
                    FileLogger.d(TAG, "REFRESH Ziel");

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    long defaultRetailCloudTable = prefs.getLong("pref_Retail_default_Table", 0);
                    // A stored default table takes precedence; the system type is checked only
                    // when no table is stored.
                    if (defaultRetailCloudTable > 0) {
                        new CloudSupporter(getActivity().getApplicationContext()).onCloudDBUpdateCallback();
                        new ZielUpdateTask1().execute(defaultRetailCloudTable);
                    } else {
                        int systemType = prefs.getInt("pref_systemType", 0);
                        FileLogger.d(TAG, "pref_systemType: "+systemType);
                        if (systemType == 1) {
                            new CloudSupporter(getActivity().getApplicationContext()).onCloudDBUpdateCallback();
                            new ZielUpdateTask2().execute();
                        }
                    }
                }
            }
        }
    }

    //Auswahl der Ziele via StandardRetail Cloud
    private class ZielUpdateTask1 extends AdvancedAsyncTask<Long, Void, Long> {
        @Override
        protected Long doInBackground(Long param) {
            long zielId;
            int cnt = 0;
            long defaultRetailCloudTable = param;
            long start = System.currentTimeMillis();
            while (true) {
                zielId = DB.setGeraetTableByCloud1(defaultRetailCloudTable);
                FileLogger.d(TAG, "ZielUpdateTask, defaultRetailCloudTable: "+defaultRetailCloudTable+", zielId: "+zielId+", cnt: "+cnt);
                cnt++;
                if (zielId != 0)
                    break;
                try {Thread.sleep(1000);} catch (InterruptedException e1) {}
                // Polls once a second and gives up two minutes after start. On timeout it returns
                // the last result, 0, which onPostExecute ignores.
                if (System.currentTimeMillis() >= DateUtils.MINUTE_IN_MILLIS * 2 + start
                        || zielId != 0)
                    return zielId;
            }
            // After a hit, the result is held back a further three seconds before onPostExecute
            // runs.
            try {Thread.sleep(3000);} catch (InterruptedException e1) {}
            return zielId;
        }

        @Override
        protected void onPostExecute(Long zielId) {
            //wenn Ziel gefunden wurde
            if (zielId > 0) {
                try {
                    mZiel = new Bundle();
                    mZiel.putLong("ziel_id", zielId);
                    mZiel.putString("ziel_name", DB.getZielRaw(zielId));
                    mTisch = mZiel.getString("ziel_name");

                    //Ziel auswählen
                    mZielId = mZiel.getLong("ziel_id", -1);
                    mSubZiel = mZiel.getInt("sub_ziel_id", -1);
                    FileLogger.d(TAG, "mZielId: " + mZielId);

                    if (mTischNummerTv != null) {
                        // The bundle built here never holds sub_ziel_id, so mSubZiel is -1 and
                        // only the name is shown. A sub-target of 0 would show as "/a" and 2 as
                        // "/c".
                        mTischNummerTv
                                .setText(mTisch
                                        + (mSubZiel < 0 ? ""
                                        : "/" + String
                                        .valueOf(Character
                                                .toChars(mSubZiel
                                                        + 'a'))));
                    } else {
                        FileLogger.e(TAG, "mTischNummerTv == null");
                    }

                    //Standardtisch zurücksetzen und Activity neu starten
                    if (ctx != null && ctx.getActivity() != null) {
                        // Setting the default table back to 0 keeps the receiver from starting
                        // this task again after recreate().
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx.getActivity()).edit();
                        editor.putLong("pref_Retail_default_Table", 0);
                        editor.commit();
                        Authentication.resetData();
                        ctx.getActivity().recreate();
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
        @Override
        protected Long doInBackground(Void param) {
            long zielId;
            int cnt = 0;
            long start = System.currentTimeMillis();
            while (true) {
                zielId = DB.setGeraetTableByCloud2();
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
                try {
                    mZiel = new Bundle();
                    mZiel.putLong("ziel_id", zielId);
                    mZiel.putString("ziel_name", DB.getZielRaw(zielId));
                    mTisch = mZiel.getString("ziel_name");

                    //Ziel auswählen
                    mZielId = mZiel.getLong("ziel_id", -1);
                    mSubZiel = mZiel.getInt("sub_ziel_id", -1);
                    FileLogger.d(TAG, "mZielId: " + mZielId);

                    if (mTischNummerTv != null) {
                        mTischNummerTv
                                .setText(mTisch
                                        + (mSubZiel < 0 ? ""
                                        : "/" + String
                                        .valueOf(Character
                                                .toChars(mSubZiel
                                                        + 'a'))));
                    } else {
                        FileLogger.e(TAG, "mTischNummerTv == null");
                    }

                    //Systemtyp zurücksetzen und Activity neu starten
                    if (ctx != null && ctx.getActivity() != null) {
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx.getActivity()
                                .getApplicationContext()).edit();
                        // Setting the system type back to 0 keeps the receiver from starting this
                        // task again after recreate().
                        editor.putInt("pref_systemType", 0);
                        editor.commit();
                        Authentication.resetData();
                        ctx.getActivity().recreate();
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

    private static class DeepLinkData {
        String mBarcode;
        Float mFreePrice;

        public DeepLinkData(String barcode, Float freePrice) {
            mBarcode = barcode;
            mFreePrice = freePrice;
            FileLogger.d(TAG, "TAG Barcode: " + barcode + ", Price: " + freePrice);
        }
    }

    private class ProduktgruppenUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equals("produktgruppen_update_action")) {
                    FileLogger.d(TAG, "REFRESH Produktgruppen");

                    // Only the first broadcast starts refreshAll. Later ones are dropped while the
                    // flag stays true.
                    if (!mRunningRestartProductGroupLoader) {
                        refreshAll(THROTTLE_RESTART_EVENTS);
                        mRunningRestartProductGroupLoader = true;
                    }
                }
            }
        }
    }

    private static String getDefaultBrowserComponent(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        // Returns the package of the activity that handles a plain http view intent.
        return context.getApplicationContext().getPackageManager().resolveActivity(intent, 65536).activityInfo.packageName;
    }

    private static ComponentName ri2cn(ResolveInfo info) {
        // Builds a component name from the package and class of the resolved activity.
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    private boolean showDiscountDlg(FragmentActivity activity, long bestellung_produkte_id, int group_pos) {
        // The discount dialog opens only outside basic retail mode and only for users with the
        // u_per_rabatte permission.
        if (!mBasicRetail && Authentication.getInstance(activity.getApplicationContext()).getAccessBoolean("u_per_rabatte")) {
            Float price = DB.getProduktPreis(bestellung_produkte_id);
            Long rabattId = DB.getProduktRabatt(bestellung_produkte_id);
            // Both a price and a discount id must be found for the order line. Otherwise no dialog
            // is shown and false is returned.
            if (price != null && rabattId != null) {
                BezahlenDialog dlg = BezahlenDialog.newInstance((MyFragmentActivity) activity, false, false, true, false, false);
                dlg.setOnDlgConfirmListener(mDlgConfirmListener);
                dlg.setOnDlgCancelListener(mDlgCancelListener);

                Bundle args = new Bundle();
                args.putLong("bestellung_produkte_id_arg", bestellung_produkte_id);
                args.putInt("group_pos_arg", group_pos);
                args.putLong("input_rabatte_id_arg", rabattId);
                args.putFloat("input_price_arg", price);
                dlg.setRabattPriceVisible(true);
                // The dialog is limited to the discount price. Other dialogs, the payment
                // connector and the tip, change and customer display parts are switched off.
                dlg.setDisableOtherDlg(true);
                dlg.setDisablePaymentConnector(true);
                dlg.setHideTipChangeCustomerDsp(true);
                showDlg(dlg, TAG_DLG_RABATTE, args);
                return true;
            }
        }
        return false;
    }
}
