/*
 * Lets the user pick a product filter category and a session location from local models in choice
 * dialogs, and saves each pick's ids and name in the cloud-adapter preference store. onStartShow
 * reads two preference flags and decides which dialogs to show. When both apply, the product
 * dialog's callback opens the session-location dialog, and the listener gets true after the last
 * pick. The static getters read the stored values back, and getProductFilterId resolves and caches
 * the local row id. onStartShow must run first, since it sets the listener that the dialog
 * callbacks call.
 */
package com.branovex.core.utils;

import app.toast.ToastHelper;

import app.log.AppLog;

import android.content.Context;
import android.widget.Toast;

import com.talvemex.adapter.R;
import com.branovex.base.addons.res.FilterCategory;
import com.branovex.base.addons.res.SessionLocation;
import com.branovex.core.orm.ODataRow;
import com.branovex.core.utils.dialog.OChoiceDialog;

import java.util.ArrayList;
import java.util.List;

/*
 * Sync extra domain filter: lets the user choose the product filter category
 * and the session location, and stores the choice in the cloud adapter preferences.
 */
public class OExtraDomainFilter {
    /**
     * Called with the outcome of the selection flow; the shown code only ever passes true.
     */
    public interface OnExtraDomainFilterSelectListener{
        void onFinished(boolean result);
    }
    private static final String TAG = "OExtraDomainFilter";
    private final Context mCtx;
    /**
     * The product dialog is offered only when this is 0 or 1, whatever the product filter flag
     * says.
     */
    private final int mProductLayerMode;
    /**
     * Set by onStartShow and used inside the dialog callbacks, so those callbacks depend on
     * onStartShow having run first.
     */
    private OnExtraDomainFilterSelectListener mOnFinished;

    public OExtraDomainFilter(Context ctx, int product_layer_mode) {
        mCtx = ctx;
        mProductLayerMode = product_layer_mode;
    }

    private void filterProduct(OPreferenceManager prefCloud, boolean session_loc) {
        final OChoiceDialog dialog = new OChoiceDialog(mCtx);
        // Rows come back ordered by filter_order, and the option list is built from them in the
        // same order, so a dialog index maps straight back to its row.
        final List<ODataRow> intCategoryOData = new FilterCategory(mCtx, null)
                .select(new String[] {"name"}, null, null,
                        "filter_order ASC");
        ArrayList<String> strCategory = new ArrayList<>();
        if (!intCategoryOData.isEmpty()) {
            for (ODataRow row : intCategoryOData) {
                strCategory.add(row.getString("name"));
            }
            dialog.withOptions(strCategory, -1);
            dialog.setIcon(R.drawable.ic_product_filter);
            dialog.withTitle((String) mCtx.getText(R.string.pref_sync_filter_product_title));
            dialog.show(new OChoiceDialog.OnChoiceSelectListener() {
                @Override
                public void choiceSelected(int which, String value) {
                    // which indexes both the option strings and these rows, because both lists
                    // were filled in the same loop.
                    ODataRow row = intCategoryOData.get(which);
                    Integer itemOdooId = row.getInt("id");
                    Integer odooId = row.getInt("_id");
                    // A row whose id is 0 or less saves nothing and does not call the listener, so
                    // the flow stays open.
                    if (itemOdooId > 0) {
                        prefCloud.putInt("sync_filter_product_id", itemOdooId);
                        // Keeps the server id under the single-underscore key and the local row id
                        // under the double-underscore key; getProductFilterId reads the second one
                        // first.
                        prefCloud.putInt("sync_filter_product__id", odooId);
                        prefCloud.putString("sync_filter_product_name", value);
                        // Chains into the session-location dialog, so the listener fires only
                        // after that second choice.
                        if(session_loc)
                        {
                            sessionLocation(prefCloud);
                        }
                        else
                        {
                            mOnFinished.onFinished(true);
                        }
                    }
                }
            });
        }else{
            ToastHelper.makeToast(mCtx, OResource.string(mCtx, R.string.toast_no_filter_cat),
                    Toast.LENGTH_LONG).show();
            // With no categories, no dialog is shown, the stored filter is reset to 0, 0 and an
            // empty name, and this method does not call the listener.
            prefCloud.putInt("sync_filter_product_id", 0);
            prefCloud.putInt("sync_filter_product__id", 0);
            prefCloud.putString("sync_filter_product_name", "");
        }
    }

    /**
     * Returns null whenever the product filter flag is off; when the flag is on it can return an
     * empty string after a reset.
     */
    public static String getProductFilter(Context ctx)
    {
        OPreferenceManager prefCloud = new OPreferenceManager(ctx, true);
        if (prefCloud.getBoolean("sync_filter_product", false)) {
            return prefCloud.getString("sync_filter_product_name", null);
        } else return null;
    }

    /**
     * Example: the double-underscore key holds 0 and the single-underscore key holds 42, so
     * FilterCategory is queried for id=42. If that row's _id is 7, then 7 is saved and returned,
     * and later calls return 7 without a query. Any exception is logged and yields 0.
     */
    public static long getProductFilterId(Context ctx) {
        long filter = 0;
        try {
            OPreferenceManager prefCloud = new OPreferenceManager(ctx, true);
            if (prefCloud.getBoolean("sync_filter_product", false))
            {
                filter = prefCloud.getInt("sync_filter_product__id", 0);
                if (filter == 0)
                {
                    long id = prefCloud.getInt("sync_filter_product_id", 0);
                    if (id > 0)
                    {
                        String where = "id=?";
                        String[] whereArgs = {String.valueOf(id)};
                        List<ODataRow> rows = new FilterCategory(ctx, null).select(new String[]{"_id"}, where, whereArgs);
                        if (!rows.isEmpty()) {
                            filter = rows.get(0).getInt("_id");
                            if (filter > 0) {
                                // Caches the resolved local id so the lookup happens once per
                                // stored filter.
                                prefCloud.putInt("sync_filter_product__id", (int) filter);
                            }
                        }
                    }
                }
            }
        } catch (Exception e){
            AppLog.error(TAG, e);
            return 0;
        }
        return filter;
    }

    /**
     * Reads the stored server id without checking the product filter flag, unlike
     * getProductFilterId.
     */
    public static long getProductFilterIdOdoo_Id(Context ctx) {
        long filter = 0;
        OPreferenceManager prefCloud = new OPreferenceManager(ctx, true);
        filter = prefCloud.getInt("sync_filter_product_id", 0);
        return filter;
    }

    /**
     * Returns the cached local id as stored, possibly 0, with no flag check and no lookup.
     */
    public static long getProductFilterIdOdoo__Id(Context ctx) {
        long filter = 0;
        OPreferenceManager prefCloud = new OPreferenceManager(ctx, true);
        filter = prefCloud.getInt("sync_filter_product__id", 0);
        return filter;
    }

    /**
     * Reading this with the flag off also clears the stored location id and name.
     */
    public static String getSessionLocation(Context ctx)
    {
        OPreferenceManager prefCloud = new OPreferenceManager(ctx, true);

        if (prefCloud.getBoolean("sync_session_location", false)) {
            return prefCloud.getString("sync_session_location_name", null);
        } else
        {
            prefCloud.putInt("sync_session_location_id", 0);
            prefCloud.putString("sync_session_location_name", "");
            return null;
        }
    }

    /**
     * Same flow as filterProduct, but it stores only the server id and the name, and it always
     * ends the flow on a valid pick.
     */
    private void sessionLocation(OPreferenceManager prefCloud) {
        final OChoiceDialog dialog = new OChoiceDialog(mCtx);
        final List<ODataRow> intSessionLocationOData = new SessionLocation(mCtx, null)
                .select(new String[] {"name"}, null, null,
                        "location_order ASC");
        ArrayList<String> strSessionLocation = new ArrayList<>();
        if (!intSessionLocationOData.isEmpty()) {
            for (ODataRow row : intSessionLocationOData) {
                strSessionLocation.add(row.getString("name"));
            }
            dialog.withOptions(strSessionLocation, -1);
            dialog.setIcon(R.drawable.ic_session_location);
            dialog.withTitle((String) mCtx.getText(R.string.pref_sync_session_location_title));
            dialog.show(new OChoiceDialog.OnChoiceSelectListener() {
                @Override
                public void choiceSelected(int which, String value) {
                    ODataRow row = intSessionLocationOData.get(which);
                    Integer itemOdooId = row.getInt("id");
                    if (itemOdooId > 0) {
                        prefCloud.putInt("sync_session_location_id", itemOdooId);
                        prefCloud.putString("sync_session_location_name", value);
                        mOnFinished.onFinished(true);
                    }
                }
            });
        }else{
            ToastHelper.makeToast(mCtx, OResource.string(mCtx, R.string.toast_no_session_loc),
                    Toast.LENGTH_LONG).show();
            prefCloud.putInt("sync_session_location_id", 0);
            prefCloud.putString("sync_session_location_name", "");
        }
    }

    /**
     * Only writes the name while the product filter flag is on; otherwise the call does nothing.
     */
    public static void setProductFilterName(Context ctx, String value) {
        OPreferenceManager prefCloud = new OPreferenceManager(ctx, true);
        if (prefCloud.getBoolean("sync_filter_product", false))
            prefCloud.putString("sync_filter_product_name", value);
    }

    public void onStartShow(OnExtraDomainFilterSelectListener listener) {
        mOnFinished = listener;
        OPreferenceManager prefCloud = new OPreferenceManager(mCtx, true);

        boolean product_filter = prefCloud.getBoolean("sync_filter_product", false);
        boolean session_loc = prefCloud.getBoolean("sync_session_location", false);
        // For example, with both flags true and mode 2, only the session-location dialog is shown.
        boolean filter_product = product_filter &&
                (mProductLayerMode == 0 ||
                 mProductLayerMode == 1);

        // The else makes the two dialogs exclusive here; when the product dialog opens, the
        // session dialog is reached through its callback instead.
        if (filter_product)
            filterProduct(prefCloud, session_loc);
        else
        if (session_loc)
            sessionLocation(prefCloud);

        // With neither dialog applicable, the flow ends at once with true.
        if (!filter_product && !session_loc)
            mOnFinished.onFinished(true);
    }
}
