package com.velralor.pos.ipc;

import app.log.DeviceHelper;

import android.content.ContentProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import androidx.fragment.app.j;
import java.util.HashMap;

public class POSDataProvider extends ContentProvider{
	private static final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
								String sortOrder) {
		String whereFilter = "";
		String projection_string_array[];
		SQLiteQueryBuilder builder;
		SQLiteDatabase db = getSharedReadableDB();
		String limit;
		String offset;
		String limitString = null;
		HashMap<String, String> projection_map;
		boolean hasProductOptionColumns;

		projection_string_array = projection;
		projection_map = new HashMap<String, String>();
		builder = new SQLiteQueryBuilder();

		switch (mUriMatcher.match(uri)) {
			case 0:
				builder.setTables("printer");
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				if (selection == null || !selection.contains("pr_aktiv")) {
					builder.appendWhere("pr_aktiv=2");
				}
				break;
			case 1:
				builder.setTables("printer");
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pr_aktiv")) {
					builder.appendWhere(" AND pr_aktiv=2");
				}
				break;
			case 2:
				builder.setTables("printer");
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pr_aktiv")) {
					builder.appendWhere(" AND pr_aktiv=2");
				}
				break;
			case 10:
				builder.setTables("bezahlart");
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				if (selection == null || !selection.contains("ba_aktiv")) {
					builder.appendWhere("ba_aktiv=2");
				}
				break;
			case 11:
				builder.setTables("bezahlart");
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("ba_aktiv")) {
					builder.appendWhere(" AND ba_aktiv=2");
				}
				break;
			case 12:
				builder.setTables("bezahlart");
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("ba_aktiv")) {
					builder.appendWhere(" AND ba_aktiv=2");
				}
				break;
			case 20:
				builder.setTables("stornogrund");
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				if (selection == null || !selection.contains("sg_aktiv")) {
					builder.appendWhere("sg_aktiv=2");
				}
				break;
			case 21:
				builder.setTables("stornogrund");
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("sg_aktiv")) {
					builder.appendWhere(" AND sg_aktiv=2");
				}
				break;
			case 22:
				builder.setTables("stornogrund");
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("sg_aktiv")) {
					builder.appendWhere(" AND sg_aktiv=2");
				}
				break;
			case 30:
				builder.setTables("rabatte");
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				if (selection == null || !selection.contains("ra_aktiv")) {
					builder.appendWhere("ra_aktiv=2");
				}
				break;
			case 31:
				builder.setTables("rabatte");
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("ra_aktiv")) {
					builder.appendWhere(" AND ra_aktiv=2");
				}
				break;
			case 32:
				builder.setTables("rabatte");
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("ra_aktiv")) {
					builder.appendWhere(" AND ra_aktiv=2");
				}
				break;
			case 40:
				builder.setTables("kunden"
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON kunden._k_discount_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON kunden._k_paymentmethod_id=bezahlart._id" : ""));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				if (selection == null || !selection.contains("k_aktiv")) {
					builder.appendWhere("k_aktiv>=2");
				}
				break;
			case 41:
				builder.setTables("kunden"
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON kunden._k_discount_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON kunden._k_paymentmethod_id=bezahlart._id" : ""));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("k_aktiv")) {
					builder.appendWhere(" AND k_aktiv>=2");
				}
				break;
			case 42:
				builder.setTables("kunden"
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON kunden._k_discount_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON kunden._k_paymentmethod_id=bezahlart._id" : ""));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("k_aktiv")) {
					builder.appendWhere(" AND k_aktiv>=2");
				}
				break;
			case 50:
				builder.setTables("produkte"
						+ (containColumnsFromClass(projection, ProductGroupColumns.class)
						? " LEFT OUTER JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort AS erzeugerstandort_2 ON produkte._p_erzeugerstandort_sec_id=erzeugerstandort_2._id" : "")
						+ (containColumnsFromClass(projection, HappyHourColumns.class)
						? " LEFT OUTER JOIN happyhour ON produkte._p_happyhour_id=happyhour._id" : "")
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkte._p_master_produkt_optionen_id=master_produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON produkte._p_default_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, ProductFilterColumns.class)
						? " LEFT OUTER JOIN produkte_filter ON produkte.p_filter_id=produkte_filter._id" : ""));
				projection_string_array = replaceDuplicates(projection, "erzeugerstandort", "erzeugerstandort_2");
				if (containColumns(projection_string_array, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection_string_array, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
					whereFilter = " AND (NOT(produkte._p_happyhour_produkt_id=0 AND produkte._p_happyhour_id>0))";
				}
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class, "erzeugerstandort_2"));
				if (selection == null || !selection.contains("p_aktiv")) {
					builder.appendWhere("produkte.p_aktiv>=2 AND produkte.pk_auto_increment>0" + whereFilter);
				} else {
					builder.appendWhere("produkte.pk_auto_increment>0" + whereFilter);
				}
				break;
			case 51:
				builder.setTables("produkte"
						+ (containColumnsFromClass(projection, ProductGroupColumns.class)
						? " LEFT OUTER JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort AS erzeugerstandort_2 ON produkte._p_erzeugerstandort_sec_id=erzeugerstandort_2._id" : "")
						+ (containColumnsFromClass(projection, HappyHourColumns.class)
						? " LEFT OUTER JOIN happyhour ON produkte._p_happyhour_id=happyhour._id" : "")
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkte._p_master_produkt_optionen_id=master_produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON produkte._p_default_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, ProductFilterColumns.class)
						? " LEFT OUTER JOIN produkte_filter ON produkte.p_filter_id=produkte_filter._id" : ""));
				projection_string_array = replaceDuplicates(projection, "erzeugerstandort", "erzeugerstandort_2");
				if (containColumns(projection_string_array, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection_string_array, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
					whereFilter = " AND (NOT(produkte._p_happyhour_produkt_id=0 AND produkte._p_happyhour_id>0))";
				}
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class, "erzeugerstandort_2"));

				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("p_aktiv")) {
					builder.appendWhere(" AND produkte.p_aktiv>=2 AND produkte.pk_auto_increment>0" + whereFilter);
				}  else {
					builder.appendWhere(" AND produkte.pk_auto_increment>0" + whereFilter );
				}
				break;
			case 52:
				builder.setTables("produkte"
						+ (containColumnsFromClass(projection, ProductGroupColumns.class)
						? " LEFT OUTER JOIN produktgruppen ON produkte._p_produktgruppe_id=produktgruppen._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkte._p_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort AS erzeugerstandort_2 ON produkte._p_erzeugerstandort_sec_id=erzeugerstandort_2._id" : "")
						+ (containColumnsFromClass(projection, HappyHourColumns.class)
						? " LEFT OUTER JOIN happyhour ON produkte._p_happyhour_id=happyhour._id" : "")
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkte._p_master_produkt_optionen_id=master_produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON produkte._p_default_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, ProductFilterColumns.class)
						? " LEFT OUTER JOIN produkte_filter ON produkte.p_filter_id=produkte_filter._id" : ""));
				projection_string_array = replaceDuplicates(projection, "erzeugerstandort", "erzeugerstandort_2");
				if (containColumns(projection_string_array, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection_string_array, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
					whereFilter = " AND (NOT(produkte._p_happyhour_produkt_id=0 AND produkte._p_happyhour_id>0))";

				}
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class, "erzeugerstandort_2"));

				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("p_aktiv")) {
					builder.appendWhere(" AND produkte.p_aktiv>=2 AND produkte.pk_auto_increment>0" + whereFilter);
				}   else {
					builder.appendWhere(" AND produkte.pk_auto_increment>0" + whereFilter);
				}
				break;
			case 60:
				builder.setTables("produktgruppen");
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				if (selection == null || !selection.contains("pg_aktiv")) {
					builder.appendWhere("pg_aktiv=2");
				}
				break;
			case 61:
				builder.setTables("produktgruppen");
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pg_aktiv")) {
					builder.appendWhere(" AND pg_aktiv=2");
				}
				break;
			case 62:
				builder.setTables("produktgruppen");
				projection_map.putAll(buildProjectionMap(ProductGroupColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pg_aktiv")) {
					builder.appendWhere(" AND pg_aktiv=2");
				}
				break;
			case 70:
				builder.setTables("produkt_optionen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_optionen._po_hauptprodukt_id=produkte._id" : ""));

				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				if (selection == null || !selection.contains("po_aktiv")) {
					builder.appendWhere("po_aktiv=2");
				}
				break;
			case 71:
				builder.setTables("produkt_optionen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_optionen._po_hauptprodukt_id=produkte._id" : ""));

				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("po_aktiv")) {
					builder.appendWhere(" AND po_aktiv=2");
				}
				break;
			case 72:
				builder.setTables("produkt_optionen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON produkt_optionen._po_erzeugerstandort_id=erzeugerstandort._id" : "")
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_optionen._po_hauptprodukt_id=produkte._id" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("po_aktiv")) {
					builder.appendWhere(" AND po_aktiv=2");
				}
				break;

			case 80:
				hasProductOptionColumns = containColumnsFromClass(projection, ProductOptionColumns.class);
				builder.setTables(
						"bestellungen_produkte"
							+ (containColumnsFromClass(projection, ProductColumns.class) ? " LEFT OUTER JOIN produkte ON _bp_produkt=produkte._id" : "")
							+ (containColumnsFromClass(projection, OrderColumns.class) ? " LEFT OUTER JOIN bestellungen ON _bp_bestellung=bestellungen._id" : "")
							+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _bp_bezahlt_user_id=user._id" : "")
							+ (containColumnsFromClass(projection, DiscountColumns.class) ? " LEFT OUTER JOIN rabatte ON _ba_rabatte=rabatte._id" : "")
							+ (containColumnsFromClass(projection, PaymentTypeColumns.class) ? " LEFT OUTER JOIN bezahlart ON _ba_bezahlart=bezahlart._id" : "")
							+ (containColumnsFromClass(projection, DeleteReasonColumns.class) ? " LEFT OUTER JOIN stornogrund ON _ba_stornogrund=stornogrund._id" : "")
							+ (containColumnsFromClass(projection, SequenceOrderColumns.class) ? " LEFT OUTER JOIN gang ON _ba_gang=gang._id" : "")
							+ (containColumnsFromClass(projection, BillColumns.class) ? " LEFT OUTER JOIN rechnungen ON _r_nummer=rechnungen._id" : "")
							+ (containColumnsFromClass(projection, TableColumns.class) ? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
							+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class) ? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : "")
							+ (hasProductOptionColumns || containColumnFromClass(projection, "type") ? " LEFT OUTER JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen  LEFT OUTER JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" : "")
							+ (containColumnsFromClass(projection, ReceiptColumns.class) ? " LEFT OUTER JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte  LEFT OUTER JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons" : "")
				);

				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}

				if(containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(
							projection_string_array,
							"p_steuer",
							"produkte",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer"
					);
					projection_map.put("CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}

				projection_map.putAll(buildProjectionMap(OrderItemsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));

				if(hasProductOptionColumns && containColumns(projection_string_array, "type", "bestellungen_produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "type", "bestellungen_produkte",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
					projection_map.put("CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
				}

				break;
			case 81:
				hasProductOptionColumns = containColumnsFromClass(projection, ProductOptionColumns.class);
				builder.setTables("bestellungen_produkte"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bp_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bp_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bp_bezahlt_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _ba_rabatte=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON _ba_bezahlart=bezahlart._id" : "")
						+ (containColumnsFromClass(projection, DeleteReasonColumns.class)
						? " LEFT OUTER JOIN stornogrund ON _ba_stornogrund=stornogrund._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON _ba_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, BillColumns.class)
						? " LEFT OUTER JOIN rechnungen ON _r_nummer=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : "")
						+ (hasProductOptionColumns || containColumnFromClass(projection, "type")
						? " LEFT OUTER JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen  LEFT OUTER JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte  LEFT OUTER JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons" : ""));

				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderItemsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				if (hasProductOptionColumns && containColumns(projection_string_array, "type", "bestellungen_produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "type", "bestellungen_produkte",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
					projection_map.put("CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
				}
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 82:
				hasProductOptionColumns = containColumnsFromClass(projection, ProductOptionColumns.class);
				builder.setTables("bestellungen_produkte"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bp_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bp_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bp_bezahlt_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _ba_rabatte=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class)
						? " LEFT OUTER JOIN bezahlart ON _ba_bezahlart=bezahlart._id" : "")
						+ (containColumnsFromClass(projection, DeleteReasonColumns.class)
						? " LEFT OUTER JOIN stornogrund ON _ba_stornogrund=stornogrund._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON _ba_gang=gang._id" : "")
						+ (containColumnsFromClass(projection, BillColumns.class)
						? " LEFT OUTER JOIN rechnungen ON _r_nummer=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : "")
						+ (hasProductOptionColumns || containColumnFromClass(projection, "type")
						? " LEFT OUTER JOIN bestellungen_produkte_optionen ON bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen  LEFT OUTER JOIN produkt_optionen ON bestellungen_produkte_optionen._bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_bons ON bestellungen_produkte._id=bestellungen_produkte_bons._bpb_bestellungen_produkte  LEFT OUTER JOIN bons ON bons._id=bestellungen_produkte_bons._bpb_bons" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bp_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderItemsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(DeleteReasonColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				if (hasProductOptionColumns && containColumns(projection_string_array, "type", "bestellungen_produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "type", "bestellungen_produkte",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
					projection_map.put("CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type",
							"CASE WHEN produkt_optionen._id IS NOT NULL THEN 1 ELSE 0 END AS type");
				}
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;
			case 90:
				builder.setTables("bestellungen"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _b_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _b_geraete_id=geraete._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
								? " LEFT OUTER JOIN gang ON b_actual_course=gang._id" : ""));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				break;
			case 91:
				builder.setTables("bestellungen"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _b_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _b_geraete_id=geraete._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON b_actual_course=gang._id" : ""));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 92:
				builder.setTables("bestellungen"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _b_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _b_ziel_id=ziel._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _b_geraete_id=geraete._id" : "")
						+ (containColumnsFromClass(projection, SequenceOrderColumns.class)
						? " LEFT OUTER JOIN gang ON b_actual_course=gang._id" : ""));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;
			case 100:
				builder.setTables("user");
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_string_array = replaceColumns(projection, "u_pwd", "user",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				projection_map.put("(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				if (selection == null || !selection.contains("u_aktiv")) {
					builder.appendWhere("u_aktiv=2");
				}
				break;
			case 101:
				builder.setTables("user");
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_string_array = replaceColumns(projection, "u_pwd", "user",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				projection_map.put("(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("u_aktiv")) {
					builder.appendWhere(" AND u_aktiv=2");
				}
				break;
			case 102:
				builder.setTables("user");
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_string_array = replaceColumns(projection, "u_pwd", "user",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				projection_map.put("(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd",
						"(user.u_pwd | 47691) - (user.u_pwd & 47691) AS u_pwd");
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("u_aktiv")) {
					builder.appendWhere(" AND u_aktiv=2");
				}
				break;
			case 110:
				builder.setTables("geraete" + (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _g_retail_ziel_id=ziel._id" : ""));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere("g_aktiv=2");
				}
				break;
			case 111:
				builder.setTables("geraete" + (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _g_retail_ziel_id=ziel._id" : ""));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere(" AND g_aktiv=2");
				}
				break;
			case 112:
				builder.setTables("geraete" + (containColumnsFromClass(projection, TableColumns.class)
						? " LEFT OUTER JOIN ziel ON _g_retail_ziel_id=ziel._id" : ""));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere(" AND g_aktiv=2");
				}
				break;
			case 120:
				builder.setTables("ziel" + (containColumnsFromClass(projection, RoomColumns.class)
						? " LEFT OUTER JOIN ziel_gruppen ON _z_ziel_gruppe=ziel_gruppen._id" : ""));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				if (selection == null || !selection.contains("z_aktiv")) {
					builder.appendWhere("z_aktiv=2");
				}
				break;
			case 121:
				builder.setTables("ziel" + (containColumnsFromClass(projection, RoomColumns.class)
						? " LEFT OUTER JOIN ziel_gruppen ON _z_ziel_gruppe=ziel_gruppen._id" : ""));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("z_aktiv")) {
					builder.appendWhere(" AND z_aktiv=2");
				}
				break;
			case 122:
				builder.setTables("ziel" + (containColumnsFromClass(projection, RoomColumns.class)
						? " LEFT OUTER JOIN ziel_gruppen ON _z_ziel_gruppe=ziel_gruppen._id" : ""));
				projection_map.putAll(buildProjectionMap(TableColumns.class));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("z_aktiv")) {
					builder.appendWhere(" AND z_aktiv=2");
				}
				break;
			case 130:
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("rechnungen"
						+ (containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON _r_kunde_id=kunden._id"
						: ""));
				break;
			case 131:
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("rechnungen"
						+ (containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON _r_kunde_id=kunden._id"
						: ""));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 132:
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("rechnungen"
						+ (containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON _r_kunde_id=kunden._id"
						: ""));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;
			case 140:
				builder.setTables("erzeugerstandort"
						+ (containColumnsFromClass(projection, PrinterColumns.class)
						? " LEFT OUTER JOIN printer ON _e_printer_id=printer._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _e_geraete_id=geraete._id" : ""));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				if (selection == null || !selection.contains("e_aktiv")) {
					builder.appendWhere("e_aktiv=2");
				}
				break;
			case 141:
				builder.setTables("erzeugerstandort"
						+ (containColumnsFromClass(projection, PrinterColumns.class)
						? " LEFT OUTER JOIN printer ON _e_printer_id=printer._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _e_geraete_id=geraete._id" : ""));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("e_aktiv")) {
					builder.appendWhere(" AND e_aktiv=2");
				}
				break;
			case 142:
				builder.setTables("erzeugerstandort"
						+ (containColumnsFromClass(projection, PrinterColumns.class)
						? " LEFT OUTER JOIN printer ON _e_printer_id=printer._id" : "")
						+ (containColumnsFromClass(projection, DeviceColumns.class)
						? " LEFT OUTER JOIN geraete ON _e_geraete_id=geraete._id" : ""));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				projection_map.putAll(buildProjectionMap(PrinterColumns.class));
				projection_map.putAll(buildProjectionMap(DeviceColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("e_aktiv")) {
					builder.appendWhere(" AND e_aktiv=2");
				}
				break;
			case 150:
				builder.setTables("ziel_gruppen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id" : ""));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				if (selection == null || !selection.contains("zg_aktiv")) {
					builder.appendWhere("zg_aktiv=2");
				}
				break;
			case 151:
				builder.setTables("ziel_gruppen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id" : ""));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("zg_aktiv")) {
					builder.appendWhere(" AND zg_aktiv=2");
				}
				break;
			case 152:
				builder.setTables("ziel_gruppen"
						+ (containColumnsFromClass(projection, IssuePlaceColumns.class)
						? " LEFT OUTER JOIN erzeugerstandort ON ziel_gruppen._zg_erzeugerstandort_id=erzeugerstandort._id" : ""));
				projection_map.putAll(buildProjectionMap(RoomColumns.class));
				projection_map.putAll(buildProjectionMap(IssuePlaceColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("zg_aktiv")) {
					builder.appendWhere(" AND zg_aktiv=2");
				}
				break;
			case 160:
				builder.setTables("happyhour");
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				if (selection == null || !selection.contains("hh_aktiv")) {
					builder.appendWhere("hh_aktiv=2");
				}
				break;
			case 161:
				builder.setTables("happyhour");
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("hh_aktiv")) {
					builder.appendWhere(" AND hh_aktiv=2");
				}
				break;
			case 162:
				builder.setTables("happyhour");
				projection_map.putAll(buildProjectionMap(HappyHourColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("hh_aktiv")) {
					builder.appendWhere(" AND hh_aktiv=2");
				}
				break;
			case 170:
				builder.setTables("gang");
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere("g_aktiv=2");
				}
				break;
			case 171:
				builder.setTables("gang");
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere(" AND g_aktiv=2");
				}
				break;
			case 172:
				builder.setTables("gang");
				projection_map.putAll(buildProjectionMap(SequenceOrderColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("g_aktiv")) {
					builder.appendWhere(" AND g_aktiv=2");
				}
				break;
			case 180:
				builder.setTables("produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkt_optionen_gruppe._pog_master_produkt_optionen_id=master_produkt_optionen._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				if (selection == null || !selection.contains("pog_aktiv")) {
					builder.appendWhere("pog_aktiv=2");
				}
				break;
			case 181:
				builder.setTables("produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkt_optionen_gruppe._pog_master_produkt_optionen_id=master_produkt_optionen._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pog_aktiv")) {
					builder.appendWhere(" AND pog_aktiv=2");
				}
				break;
			case 182:
				builder.setTables("produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, SetProductOptionColumns.class)
						? " LEFT OUTER JOIN master_produkt_optionen ON produkt_optionen_gruppe._pog_master_produkt_optionen_id=master_produkt_optionen._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pog_aktiv")) {
					builder.appendWhere(" AND pog_aktiv=2");
				}
				break;
			case 190:
				builder.setTables("produkt_optionen_produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ProductOptionGroupsColumns.class)
						? " LEFT OUTER JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				if (selection == null || !selection.contains("popog_aktiv")) {
					builder.appendWhere("popog_aktiv=2");
				}
				break;
			case 191:
				builder.setTables("produkt_optionen_produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ProductOptionGroupsColumns.class)
						? " LEFT OUTER JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("popog_aktiv")) {
					builder.appendWhere(" AND popog_aktiv=2");
				}
				break;
			case 192:
				builder.setTables("produkt_optionen_produkt_optionen_gruppe"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_id=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, ProductOptionGroupsColumns.class)
						? " LEFT OUTER JOIN produkt_optionen_gruppe ON produkt_optionen_produkt_optionen_gruppe._popog_produkt_optionen_gruppe_id=produkt_optionen_gruppe._id" : ""));
				projection_map.putAll(buildProjectionMap(ProductOptionProductOptionGroupsColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionGroupsColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("popog_aktiv")) {
					builder.appendWhere(" AND popog_aktiv=2");
				}
				break;
			case 200:
				builder.setTables("master_produkt_optionen");
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				if (selection == null || !selection.contains("mpo_aktiv")) {
					builder.appendWhere("mpo_aktiv=2");
				}
				break;
			case 201:
				builder.setTables("master_produkt_optionen");
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("mpo_aktiv")) {
					builder.appendWhere(" AND mpo_aktiv=2");
				}
				break;
			case 202:
				builder.setTables("master_produkt_optionen");
				projection_map.putAll(buildProjectionMap(SetProductOptionColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("mpo_aktiv")) {
					builder.appendWhere(" AND mpo_aktiv=2");
				}
				break;

			case 210:
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("bons"
						+ (containColumnsFromClass(projection, CustomerColumns.class)
						? " LEFT OUTER JOIN debitor_status ON bons._id=debitor_status._ds_bon_id LEFT OUTER JOIN kunden ON  debitor_status._ds_debitor_id =kunden._id" : ""));
				break;
			case 211:
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("bons"
						+ (containColumnsFromClass(projection, CustomerColumns.class)
						? " LEFT OUTER JOIN debitor_status ON bons._id=debitor_status._ds_bon_id LEFT OUTER JOIN kunden ON  debitor_status._ds_debitor_id =kunden._id" : ""));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 212:
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				builder.setTables("bons"
						+ (containColumnsFromClass(projection, CustomerColumns.class)
						? " LEFT OUTER JOIN debitor_status ON bons._id=debitor_status._ds_bon_id LEFT OUTER JOIN kunden ON  debitor_status._ds_debitor_id =kunden._id" : ""));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 220:
				builder.setTables("bestellungen_produkte_produkte_optionen");
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				break;
			case 221:
				builder.setTables("bestellungen_produkte_produkte_optionen");
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 222:
				builder.setTables("bestellungen_produkte_produkte_optionen");
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 230:
				builder.setTables("bestellungen_produkte_optionen"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : ""));
				if (containColumns(projection, "po_steuer", "produkt_optionen")) {
					builder.setTables(builder.getTables()
							+ " LEFT JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen");
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				break;
			case 231:
				builder.setTables("bestellungen_produkte_optionen"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : ""));
				if (containColumns(projection, "po_steuer", "produkt_optionen")) {
					builder.setTables(builder.getTables()
							+ " LEFT JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen");
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 232:
				builder.setTables("bestellungen_produkte_optionen"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpo_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, SetOrderProductOptionsColumns.class)
						? " LEFT OUTER JOIN bestellungen_produkte_produkte_optionen ON _bpo_bestellungen_produkte_produkte_optionen=bestellungen_produkte_produkte_optionen._id" : ""));
				if (containColumns(projection, "po_steuer", "produkt_optionen")) {
					builder.setTables(builder.getTables()
							+ " LEFT JOIN bestellungen_produkte ON bestellungen_produkte._ba_bestellungen_produkte_produkte_optionen=bestellungen_produkte_optionen._bpo_bestellungen_produkte_produkte_optionen");
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer",
							"CASE WHEN bp_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(SetOrderProductOptionsColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;
			case 240:
				projection_map.putAll(buildProjectionMap(StandColumns.class));
				builder.setTables("zwischenstand");
				break;
			case 241:

				projection_map.putAll(buildProjectionMap(StandColumns.class));
				builder.setTables("zwischenstand");
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 242:
				builder.setTables("zwischenstand");
				projection_map.putAll(buildProjectionMap(StandColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 250:
				builder.setTables("konfiguration");
				projection_map.putAll(buildProjectionMap(CommonDataColumns.class));
				break;
			case 251:
				builder.setTables("konfiguration");
				projection_map.putAll(buildProjectionMap(CommonDataColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 252:
				builder.setTables("konfiguration");
				projection_map.putAll(buildProjectionMap(CommonDataColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 260:
				builder.setTables("gutschein_konto"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _gk_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class) ? " LEFT OUTER JOIN rabatte ON _gk_rabatt_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class) ? " LEFT OUTER JOIN bezahlart ON _gk_bezahlart_id=bezahlart._id"
						: "")
						+ (containColumnsFromClass(projection, BillColumns.class) ? " LEFT OUTER JOIN rechnungen ON _gk_rechnung_id=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class) ? " LEFT OUTER JOIN bons ON _gk_bon_id=bons._id"
						: ""));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				break;
			case 261:
				builder.setTables("gutschein_konto"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _gk_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class) ? " LEFT OUTER JOIN rabatte ON _gk_rabatt_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class) ? " LEFT OUTER JOIN bezahlart ON _gk_bezahlart_id=bezahlart._id"
						: "")
						+ (containColumnsFromClass(projection, BillColumns.class) ? " LEFT OUTER JOIN rechnungen ON _gk_rechnung_id=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class) ? " LEFT OUTER JOIN bons ON _gk_bon_id=bons._id"
						: ""));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;

			case 262:
				builder.setTables("gutschein_konto"
						+ (containColumnsFromClass(projection, UserColumns.class) ? " LEFT OUTER JOIN user ON _gk_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class) ? " LEFT OUTER JOIN rabatte ON _gk_rabatt_id=rabatte._id" : "")
						+ (containColumnsFromClass(projection, PaymentTypeColumns.class) ? " LEFT OUTER JOIN bezahlart ON _gk_bezahlart_id=bezahlart._id"
						: "")
						+ (containColumnsFromClass(projection, BillColumns.class) ? " LEFT OUTER JOIN rechnungen ON _gk_rechnung_id=rechnungen._id" : "")
						+ (containColumnsFromClass(projection, ReceiptColumns.class) ? " LEFT OUTER JOIN bons ON _gk_bon_id=bons._id"
						: ""));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				projection_map.putAll(buildProjectionMap(PaymentTypeColumns.class));
				projection_map.putAll(buildProjectionMap(BillColumns.class));
				projection_map.putAll(buildProjectionMap(ReceiptColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;
			case 270:
				builder.setTables("produkt_variant_produkt"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_variant_produkt._pvp_produkt_id=produkte._id" : "")
						+ (containColumnsFromClass(projection, ProductVariantColumns.class)
						? " LEFT OUTER JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id" : ""));
				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductVariantProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				if (selection == null || !selection.contains("pvp_aktiv")) {
					builder.appendWhere("pvp_aktiv=2");
				}
				break;
			case 271:
				builder.setTables("produkt_variant_produkt"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_variant_produkt._pvp_produkt_id=produkte._id" : "")
						+ (containColumnsFromClass(projection, ProductVariantColumns.class)
						? " LEFT OUTER JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id" : ""));
				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductVariantProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pvp_aktiv")) {
					builder.appendWhere(" AND pvp_aktiv=2");
				}
				break;
			case 272:
				builder.setTables("produkt_variant_produkt"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON produkt_variant_produkt._pvp_produkt_id=produkte._id" : "")
						+ (containColumnsFromClass(projection, ProductVariantColumns.class)
						? " LEFT OUTER JOIN produkt_variant ON produkt_variant_produkt._pvp_produkt_variant_id=produkt_variant._id" : ""));
				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				projection_map.putAll(buildProjectionMap(ProductVariantProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pvp_aktiv")) {
					builder.appendWhere(" AND pvp_aktiv=2");
				}
				break;
			case 280:
				builder.setTables("produkt_variant");
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				if (selection == null || !selection.contains("pv_aktiv")) {
					builder.appendWhere("pv_aktiv=2");
				}
				break;
			case 281:
				builder.setTables("produkt_variant");
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pv_aktiv")) {
					builder.appendWhere(" AND pv_aktiv=2");
				}
				break;
			case 282:
				builder.setTables("produkt_variant");
				projection_map.putAll(buildProjectionMap(ProductVariantColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pv_aktiv")) {
					builder.appendWhere(" AND pv_aktiv=2");
				}
				break;
			case 290:
				builder.setTables("gutschein"+
				(containColumnsFromClass(projection, ProductColumns.class) ? " LEFT OUTER JOIN produkte ON gutschein._single_produkte_id=produkte._id" : "")+
				(containColumnsFromClass(projection, OrderVoucherColumns.class) ? " LEFT OUTER JOIN gutschein_konto ON gutschein._gutschein_konto_id=gutschein_konto._id" : "")+
				(containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON gutschein._customer_id=kunden._id" : "")
				);

				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}

				projection_map.putAll(buildProjectionMap(VoucherColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));
				break;
			case 291:
				builder.setTables("gutschein"+
					(containColumnsFromClass(projection, ProductColumns.class) ? " LEFT OUTER JOIN produkte ON gutschein._single_produkte_id=produkte._id" : "")+
					(containColumnsFromClass(projection, OrderVoucherColumns.class) ? " LEFT OUTER JOIN gutschein_konto ON gutschein._gutschein_konto_id=gutschein_konto._id" : "")+
					(containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON gutschein._customer_id=kunden._id" : "")
				);

				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}

				projection_map.putAll(buildProjectionMap(VoucherColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));

				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;

			case 292:
				builder.setTables("gutschein"+
					(containColumnsFromClass(projection, ProductColumns.class) ? " LEFT OUTER JOIN produkte ON gutschein._single_produkte_id=produkte._id" : "")+
					(containColumnsFromClass(projection, OrderVoucherColumns.class) ? " LEFT OUTER JOIN gutschein_konto ON gutschein._gutschein_konto_id=gutschein_konto._id" : "")+
					(containColumnsFromClass(projection, CustomerColumns.class) ? " LEFT OUTER JOIN kunden ON gutschein._customer_id=kunden._id" : "")
				);

				if(containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}

				projection_map.putAll(buildProjectionMap(VoucherColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderVoucherColumns.class));
				projection_map.putAll(buildProjectionMap(CustomerColumns.class));

				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 300:
				builder.setTables("produkte_filter");
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				if (selection == null || !selection.contains("pf_aktiv")) {
					builder.appendWhere("pf_aktiv=2");
				}
				break;
			case 301:
				builder.setTables("produkte_filter");
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pf_aktiv")) {
					builder.appendWhere(" AND pf_aktiv=2");
				}
				break;
			case 302:
				builder.setTables("produkte_filter");
				projection_map.putAll(buildProjectionMap(ProductFilterColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				if (selection == null || !selection.contains("pf_aktiv")) {
					builder.appendWhere(" AND pf_aktiv=2");
				}
				break;

			case 310:
				builder.setTables("bestellungen_produkte_storno"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bps_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bps_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bps_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bps_rabatte=rabatte._id" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}

				projection_map.putAll(buildProjectionMap(OrderItemsCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				break;
			case 311:
				builder.setTables("bestellungen_produkte_storno"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bps_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bps_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bps_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bps_rabatte=rabatte._id" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderItemsCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 312:
				builder.setTables("bestellungen_produkte_storno"
						+ (containColumnsFromClass(projection, ProductColumns.class)
						? " LEFT OUTER JOIN produkte ON _bps_produkt=produkte._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bps_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bps_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bps_rabatte=rabatte._id" : ""));
				if (containColumns(projection, "p_preis_hh", "produkte")) {
					builder.setTables(builder.getTables()
							+ " LEFT OUTER JOIN produkte tmp ON tmp._id=produkte._p_happyhour_produkt_id AND tmp._p_happyhour_id>0");
					projection_string_array = replaceColumns(projection, "p_preis_hh", "produkte",
							"tmp.p_preis AS p_preis_hh");
					projection_map.put("tmp.p_preis AS p_preis_hh", "tmp.p_preis AS p_preis_hh");
				}
				if (containColumns(projection_string_array, "p_steuer", "produkte")) {
					projection_string_array = replaceColumns(projection_string_array, "p_steuer", "produkte",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
					projection_map.put("CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer",
							"CASE WHEN bps_steuer_selection>0 THEN produkte.p_steuer_sec ELSE produkte.p_steuer END AS p_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderItemsCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			case 320:
				builder.setTables("bestellungen_produkte_optionen_storno"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpos_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bpos_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bpos_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bpos_rabatte=rabatte._id" : ""));
				if(containColumns(projection, "po_steuer", "produkt_optionen")) {
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				break;
			case 321:
				builder.setTables("bestellungen_produkte_optionen_storno"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpos_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bpos_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bpos_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bpos_rabatte=rabatte._id" : ""));
				if(containColumns(projection, "po_steuer", "produkt_optionen")) {
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("_id=" + uri.getLastPathSegment());
				break;
			case 322:
				builder.setTables("bestellungen_produkte_optionen_storno"
						+ (containColumnsFromClass(projection, ProductOptionColumns.class)
						? " LEFT OUTER JOIN produkt_optionen ON _bpos_produkte_optionen=produkt_optionen._id" : "")
						+ (containColumnsFromClass(projection, OrderColumns.class)
						? " LEFT OUTER JOIN bestellungen ON _bpos_bestellung=bestellungen._id" : "")
						+ (containColumnsFromClass(projection, UserColumns.class)
						? " LEFT OUTER JOIN user ON _bpos_user_id=user._id" : "")
						+ (containColumnsFromClass(projection, DiscountColumns.class)
						? " LEFT OUTER JOIN rabatte ON _bpos_rabatte=rabatte._id" : ""));
				if(containColumns(projection, "po_steuer", "produkt_optionen")) {
					projection_string_array = replaceColumns(projection, "po_steuer", "produkt_optionen", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
					projection_map.put("CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer", "CASE WHEN bpos_steuer_selection>0 AND po_steuer_sec IS NOT NULL THEN produkt_optionen.po_steuer_sec ELSE produkt_optionen.po_steuer END AS po_steuer");
				}
				projection_map.putAll(buildProjectionMap(OrderProductOptionCancellationColumns.class));
				projection_map.putAll(buildProjectionMap(ProductOptionColumns.class));
				projection_map.putAll(buildProjectionMap(OrderColumns.class));
				projection_map.putAll(buildProjectionMap(UserColumns.class));
				projection_map.putAll(buildProjectionMap(DiscountColumns.class));
				builder.appendWhere("pk_auto_increment=" + uri.getLastPathSegment());
				break;

			default:
				throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		limit = uri.getQueryParameter("limit");
		offset = uri.getQueryParameter("offset");
		if ((limit != null) && (offset != null)) {
			limitString = offset + "," + limit;
		}
		try {
			builder.setStrict(true);
			builder.setProjectionMap(projection_map);
			Cursor c2;
			c2 = builder.query(db, projection_string_array, selection, selectionArgs, null, null, sortOrder, limitString);
			c2.setNotificationUri(getContext().getContentResolver(), uri);
			return c2;
		} catch (Exception e1) {
			DeviceHelper.logExceptionWithTag("POSDataProvider", e1);
			DeviceHelper.logWarning("POSDataProvider", "Query Error, projection: " + (projection_string_array != null ? j.r(projection_string_array) : "NULL") + ", selection: "
					+ selection + ", selectionArgs: " + (selectionArgs != null ? j.r(selectionArgs) : "NULL") + ", sortOrder: " + sortOrder
					+ ", limitString: " + limitString);
			String projections = "";
			for (String key : projection_map.keySet()) {
				projections += key + ", ";
				DeviceHelper.logWarning("POSDataProvider", "projection key: " + key);
			}
			throw e1;
		}

	}
}
