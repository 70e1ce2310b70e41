/*
 * Maps cancelled order product options between htspos_order_product_option_cancellation and
 * bestellungen_produkte_optionen_storno. Each record references a product option, an order, the
 * cancelling user and a discount. It also holds the unit price, tax, quantity, cancellation time,
 * discount value and a tax selection. Permissions match OrderModel: create and update only under
 * Local.
 */
package com.velralor.pos.res;

import android.content.Context;

import com.velralor.pos.POSModel;

import app.installation.SyncStatusTracker;

import app.storage.ColumnType;
import app.storage.ColumnDef;

/**
 * Zu stornierende Produktoptionen
 */
public class OrderProductOptionsCancellationModel extends POSModel {

	/**
	 * The product option reference trackers name ProductOptionsModel with
	 * bestellungen_produkte_optionen_storno on the first side and product_options on the second.
	 */
	ColumnDef product_option_id = new ColumnDef(
			"_bpos_produkte_optionen",
			ColumnType.TInteger,
			new SyncStatusTracker(ProductOptionsModel.class,
					"bestellungen_produkte_optionen_storno"),
			"product_option_id", ColumnType.TInteger, new SyncStatusTracker(
					ProductOptionsModel.class, "product_options"));
	/**
	 * The order reference uses OrderModel's pName bestellungen and its table htspos_order.
	 */
	ColumnDef htspos_order_id = new ColumnDef("_bpos_bestellung",
			ColumnType.TInteger,
			new SyncStatusTracker(OrderModel.class, "bestellungen"),
			"htspos_order_id", ColumnType.TInteger, new SyncStatusTracker(
					OrderModel.class, "htspos_order"));
	/**
	 * price_unit and tax carry a tracker only on the first side, pointing at ProductOptionsModel
	 * under produkt_optionen, and null on the second.
	 */
	ColumnDef price_unit = new ColumnDef("po_preis", ColumnType.TFloat,
			new SyncStatusTracker(ProductOptionsModel.class,
					"produkt_optionen"), "price_unit", ColumnType.TFloat, null);
	ColumnDef tax = new ColumnDef("po_steuer", ColumnType.TFloat,
			new SyncStatusTracker(ProductOptionsModel.class,
					"produkt_optionen"), "tax", ColumnType.TFloat, null);
	ColumnDef qty = new ColumnDef("bpos_qty", ColumnType.TInteger, "qty",
			ColumnType.TInteger);
	ColumnDef cancel_user_id = new ColumnDef("_bpos_user_id",
			ColumnType.TInteger, new SyncStatusTracker(UserModel.class, "user"),
			"cancel_user_id", ColumnType.TInteger, new SyncStatusTracker(
					UserModel.class, "res_users"));
	ColumnDef cancel_date_time = new ColumnDef("bpos_storno_zeit",
			ColumnType.TDatetime, "cancel_date_time", ColumnType.TDatetime);
	ColumnDef discount_id = new ColumnDef("_bpos_rabatte", ColumnType.TInteger,
			new SyncStatusTracker(DiscountsModel.class, "rabatte"),
			"discount_id", ColumnType.TInteger, new SyncStatusTracker(
					DiscountsModel.class, "htspos_discounts"));
	/**
	 * discount reuses DiscountsModel's ra_wert column name with a rabatte tracker and no
	 * second-side tracker, while discount_id above holds the reference itself.
	 */
	ColumnDef discount = new ColumnDef("ra_wert", ColumnType.TFloat,
			new SyncStatusTracker(DiscountsModel.class, "rabatte"), "discount",
			ColumnType.TFloat, null);
	/**
	 * The tax selection is a plain integer on both sides.
	 */
	ColumnDef sec_tax = new ColumnDef("bpos_steuer_selection",
			ColumnType.TInteger, "sec_tax", ColumnType.TInteger);

	/**
	 * Konstruktor
	 * @param btx Aktuelle Activity
	 */
	public OrderProductOptionsCancellationModel(Context btx) {
		super(btx);
		String tableName = "htspos_order_product_option_cancellation";
		String pName = "bestellungen_produkte_optionen_storno";
		init(tableName, pName, null, null);
	}

	@Override
	public boolean allowCreateRecordOnLocal() {
		return true;
	}

	@Override
	public boolean allowUpdateRecordOnLocal() {
		return true;
	}

	@Override
	public boolean allowDeleteRecordOnLocal() {
		return false;
	}

	@Override
	public boolean allowCreateRecordOnPOS() {
		return false;
	}

	@Override
	public boolean allowUpdateRecordOnPOS() {
		return false;
	}

	@Override
	public boolean allowDeleteRecordOnPOS() {
		return false;
	}

}
