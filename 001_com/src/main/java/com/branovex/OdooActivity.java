package com.branovex;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.branovex.core.support.sync.SyncUtils;

/**
 * Base of the Odoo cloud screens; its statics ask the sync adapters for a manual sync.
 */
public abstract class OdooActivity extends AppCompatActivity {

    /** Requests a sync of the order data (sales orders, receipts ...). */
    public static void synchOrderData(Context context) {
        Bundle extras = new Bundle();
        extras.putBoolean("extra_resynch_aborts", false);
        extras.putBoolean("extra_thread_high_priority", false);
        SyncUtils.get(context).requestSyncAll("com.branovex.core.provider.content.sync.order_data", extras);
    }

    /** Requests a sync of the master data (products, tables, users ...). */
    public static void synchMasterData(Context context, boolean highPriority) {
        Bundle extras = new Bundle();
        extras.putBoolean("extra_pos_first", true);
        extras.putBoolean("extra_resynch_aborts", true);
        extras.putBoolean("extra_thread_high_priority", highPriority);
        SyncUtils.get(context).requestSyncAll("com.branovex.core.provider.content.sync.master_data", extras);
    }
}
