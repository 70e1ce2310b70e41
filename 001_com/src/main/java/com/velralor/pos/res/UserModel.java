/*
 * Defines the user table with twenty-six columns: a name, a pin code, an extra string column
 * htspos_addimat, and twenty-three permission flags. Each flag is stored as an integer on the
 * first side and as a boolean on the second. init passes a condition as its third argument, which
 * no other model here does, so that only rows with a non-empty pin code meet it.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class UserModel extends POSModel
{
    ColumnDef name;
    ColumnDef htspos_pincode;
    ColumnDef htsposRightChangeTable;
    ColumnDef htsposRightPay;
    ColumnDef htsposRightExport;
    ColumnDef htsposRightUserAdmin;
    ColumnDef htsposRightDiscounts;
    ColumnDef htsposRightCashClose;
    ColumnDef htsposRightDelete;
    ColumnDef htsposRightRefund;
    ColumnDef htsposRightChangeTableRes;
    ColumnDef htsposRightOrder;
    ColumnDef htsposRightReport;
    ColumnDef htsposRightOtherOrders;
    ColumnDef htsposRightMasterdata;
    ColumnDef htsposRightDebitors;
    ColumnDef htsposRightFreePrice;
    ColumnDef htsposRightCashCloseInput;
    ColumnDef htspos_addimat;
    ColumnDef htsposRightCashDrawer;
    ColumnDef htsposRightCashbook;
    ColumnDef htsposRightParkInvoice;
    ColumnDef htsposRightPerm1;
    ColumnDef htsposRightPerm2;
    ColumnDef htsposRightPerm3;
    ColumnDef htsposRightPerm4;
    

    
    public UserModel(Context ctx)
    {
        super(ctx);
        name = new ColumnDef("u_name", TString, "name", TString);
        // The pin code is an integer on the first side and uses the TPin type on the second; it is
        // the only column in these models with that type.
        htspos_pincode = new ColumnDef("u_pwd", TInteger, "htspos_pincode", TPin);
        // Every flag below follows the same pattern: an integer "u_per_..." column on the first
        // side maps to a boolean "htspos_right_..." field on the second.
        htsposRightChangeTable = new ColumnDef("u_per_tischwechsel", TInteger, "htspos_right_change_table", TBoolean);
        htsposRightPay = new ColumnDef("u_per_bezahlen", TInteger, "htspos_right_pay", TBoolean);
        htsposRightExport = new ColumnDef("u_per_export", TInteger, "htspos_right_export", TBoolean);
        htsposRightUserAdmin = new ColumnDef("u_per_teilnehmerverwaltung", TInteger, "htspos_right_user_admin", TBoolean);
        htsposRightDiscounts = new ColumnDef("u_per_rabatte", TInteger, "htspos_right_discounts", TBoolean);
        htsposRightCashClose = new ColumnDef("u_per_kassaschluss", TInteger, "htspos_right_cash_close", TBoolean);
        htsposRightDelete = new ColumnDef("u_per_stornieren", TInteger, "htspos_right_delete", TBoolean);
        htsposRightRefund = new ColumnDef("u_per_gutschrift", TInteger, "htspos_right_refund", TBoolean);
        htsposRightChangeTableRes = new ColumnDef("u_per_ext_tischwechsel", TInteger, "htspos_right_change_table_res", TBoolean);
        htsposRightOrder = new ColumnDef("u_per_bestellen", TInteger, "htspos_right_order", TBoolean);
        htsposRightReport = new ColumnDef("u_per_zwischenstand", TInteger, "htspos_right_report", TBoolean);
        htsposRightOtherOrders = new ColumnDef("u_per_allebestellungen", TInteger, "htspos_right_other_orders", TBoolean);
        htsposRightMasterdata = new ColumnDef("u_per_konfigaendern", TInteger, "htspos_right_masterdata", TBoolean);
        htsposRightDebitors = new ColumnDef("u_per_debitor_add", TInteger, "htspos_right_debitors", TBoolean);
        htsposRightFreePrice = new ColumnDef("u_per_freier_preis", TInteger, "htspos_right_free_price", TBoolean);
        htsposRightCashCloseInput = new ColumnDef("u_per_kassaschluss_saldo", TInteger, "htspos_right_cash_close_input", TBoolean);
        htspos_addimat = new ColumnDef("u_addimat_pwd", TString, "htspos_addimat", TString);
        // Second-side names are written out explicitly rather than derived from the Java names.
        // Here htsposRightCashDrawer maps to "htspos_right_cashdrawer" with no underscore before
        // "drawer", while htsposRightChangeTableRes keeps one underscore per word.
        htsposRightCashDrawer = new ColumnDef("u_per_lade", TInteger, "htspos_right_cashdrawer", TBoolean);
        htsposRightCashbook = new ColumnDef("u_per_kassenbuch", TInteger, "htspos_right_cashbook", TBoolean);
        htsposRightParkInvoice = new ColumnDef("u_per_parken", TInteger, "htspos_right_park_invoice", TBoolean);
        // The four Perm flags are set up like the named ones, mapping "u_per_perm1" through
        // "u_per_perm4" to "htspos_right_placeholder1" through "htspos_right_placeholder4" as
        // booleans.
        htsposRightPerm1 = new ColumnDef("u_per_perm1", TInteger, "htspos_right_placeholder1", TBoolean);
        htsposRightPerm2 = new ColumnDef("u_per_perm2", TInteger, "htspos_right_placeholder2", TBoolean);
        htsposRightPerm3 = new ColumnDef("u_per_perm3", TInteger, "htspos_right_placeholder3", TBoolean);
        htsposRightPerm4 = new ColumnDef("u_per_perm4", TInteger, "htspos_right_placeholder4", TBoolean);
        // The third argument is written in second-side names. A row whose htspos_pincode is null,
        // or has length 0, fails it, while a four-character pin passes because 4 > 0.
        init("res_users", "user", "(htspos_pincode IS NOT NULL AND length(htspos_pincode) > 0)", null);
    }
}
