/*
 * Defines the product-option table for the POS data layer. Each ColumnDef pairs a column name and
 * type in one naming scheme, such as "po_preis", with a field name and type in another, such as
 * "list_price". After every column is built, init receives the two table names, "product_options"
 * and "produkt_optionen", with no filter conditions.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import static app.storage.ColumnType.*;
import app.storage.ColumnDef;

public class ProductOptionsModel extends POSModel
{
    ColumnDef name;
    ColumnDef list_price;
    ColumnDef active;
    ColumnDef hts_tax_value;
    ColumnDef issue_place_id;
    ColumnDef roomBased;
    ColumnDef order;
    ColumnDef main_inherit_product;
    ColumnDef hts_tax_value_sec;
    ColumnDef uuid;
    ColumnDef noDiscount;
    
    public ProductOptionsModel(Context ctx)
    {
        super(ctx);
        name = new ColumnDef("po_name", TString, "name", TString);
        list_price = new ColumnDef("po_preis", TFloat, "list_price", TFloat);
        // active is an integer on the first side and a boolean on the second, so the two type
        // arguments differ.
        active = new ColumnDef("po_verfuegbarkeit", TInteger, "active", TBoolean);
        hts_tax_value = new ColumnDef("po_steuer", TFloat, "hts_tax_value", TFloat);
        // This reference column carries one SyncStatusTracker per side. Both name IssuePlaceModel,
        // each with that side's table name, "erzeugerstandort" or "htspos_issue_place".
        issue_place_id = new ColumnDef("_po_erzeugerstandort_id", TInteger, new SyncStatusTracker(IssuePlaceModel.class, "erzeugerstandort"), "issue_place_id", TInteger, new SyncStatusTracker(IssuePlaceModel.class, "htspos_issue_place"));
        roomBased = new ColumnDef("po_erzeugerstandort_zg_based", TInteger, "htspos_issue_place_room_based", TBoolean);
        order = new ColumnDef("po_order", TInteger, "htspos_order", TInteger);
        main_inherit_product = new ColumnDef("_po_hauptprodukt_id", TInteger, new SyncStatusTracker(ProductModel.class, "produkte"), "main_inherit_product", TInteger, new SyncStatusTracker(ProductModel.class, "product_product"));
        // Unlike every other column here, hts_tax_value_sec uses a constructor that takes three
        // names and no column types.
        hts_tax_value_sec = new ColumnDef("po_steuer_sec", "hts_tax_value_sec_checkbox", "hts_tax_value_sec");
        uuid = new ColumnDef("auto_uuid", TString, "uuid", TString);
		noDiscount = new ColumnDef("po_no_discount", TInteger, "no_discount", TBoolean);
        init("product_options", "produkt_optionen", null, null);
    }
}
