/*
 * Builds the cursor for many different list screens from one loader class. The constructor stores
 * the owning fragment, an optional arguments bundle and an integer type. loadCursor switches on
 * that type, casts the fragment to the matching screen class and runs that screen's query with a
 * value read from the bundle. The type and the fragment's class must agree: each branch casts
 * without a check, so a mismatch throws ClassCastException. Most branches read a "filter" string
 * and use a null filter when no bundle was given.
 */
package app.dialogs;

import com.velralor.pos.dialogs.XZBonSelectorDialog;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.db.SimpleCursorLoader;

import app.menu.CustomerEntryFragment;
import app.menu.DeviceEntryFragment;
import app.menu.DiscountEntryFragment;
import app.menu.GangInputFragment;
import app.menu.HappyHourFragment;
import app.menu.MaskedFieldFragment;
import app.menu.PaymentTypeFragment;
import app.menu.PrinterEditFragment;
import app.menu.ProducerInputFragment;
import app.menu.ProductFragment;
import app.menu.ProduktOptionEingabeFragment;
import app.menu.ProduktgruppeEditFragment;
import app.menu.StornogrundEditFragment;
import app.menu.ZielEingabeFragment;
import app.menu.ZielgruppenEingabeFragment;
import app.ui.VoucherListFragment;

public final class FragmentCursorLoader extends SimpleCursorLoader {

  /**
   * loadCursor casts this according to type, and each branch queries through it or through its
   * activity.
   */
  public final Fragment fragment;
  /**
   * May be null for the filter branches, where null means no filter. Types 1, 2 and 3 read it
   * without a null check, so they need a bundle.
   */
  public final Bundle arguments;
  /**
   * Selects the branch in loadCursor. Each value from 0 to 17 names one screen, and every other
   * value falls to the default branch.
   */
  public final int type;

  public FragmentCursorLoader(Fragment fragment, FragmentActivity context, Uri contentUri, Bundle arguments, int type) {
    super(context, contentUri);
    
    this.type = type;
    this.fragment = fragment;
    this.arguments = arguments;
  }

  @Override
  public Cursor loadCursor() {
    switch (type) {
    // Customer selection reads its filter from "filter_customer" rather than "filter". It also
    // passes the dialog's paymentFlag and privacyEnabled to the query.
    case 0:
      String debitorFilter = null;

      if(arguments != null) {
        debitorFilter = arguments.getString("filter_customer");
      }

      CustomerSelectDialog customerSelectDialog = (CustomerSelectDialog)fragment;
      
      return customerSelectDialog.database.getDebitorFilter(debitorFilter, customerSelectDialog.paymentFlag, customerSelectDialog.privacyEnabled);
    case 1 :
      // The product id comes from "variant_id". Bundle.getLong returns 0 when the key is absent.
      long productId = arguments.getLong("variant_id");
      
      ProductVariantDialog productVarianteDialog = (ProductVariantDialog) fragment;
      
      return productVarianteDialog.database.getProduktVarianten(productId);
    case 2 :
      // A missing "max_entries" gives 0.
      int count = arguments.getInt("max_entries");
      
      XZBonSelectorDialog xzDialog = (XZBonSelectorDialog)fragment;
      
      // Queries through the Datenbankzugriff singleton of the activity's application context
      // instead of a field of the dialog, so the fragment must be attached when the load runs.
      return com.velralor.pos.db.Datenbankzugriff.getInstance(xzDialog.getActivity().getApplicationContext()).getXZBons(xzDialog.getActivity(),count);
    case 3:
      // The voucher list takes both a row limit from "max_entries" and a filter string from
      // "filter_arg", which is null when the key is absent.
      int maxEntries = arguments.getInt("max_entries");
      
      String filter = arguments.getString("filter_arg");

      VoucherListFragment voucherListFragment = (VoucherListFragment)fragment;
      
      return voucherListFragment.database.getGutscheine(maxEntries,filter);
    case 4 :
      // From here on every branch follows one pattern: a null bundle or an absent "filter" key
      // gives a null filter, which is handed to that screen's query.
      String username = null;
      
      if(arguments != null) {
        username = arguments.getString("filter");
      }

      MaskedFieldFragment passwordEntryFragment = (MaskedFieldFragment)fragment;

      return passwordEntryFragment.database.getBenutzer(username);
    case 5:
      String paymentTypeFilter = null;
      
      if(arguments != null) {
        paymentTypeFilter = arguments.getString("filter");
      }

      PaymentTypeFragment paymentTypesFragment = (PaymentTypeFragment)fragment;

      return paymentTypesFragment.database.getBezahlart(paymentTypeFilter);
    case 6:
      String producerFilter = null;
      
      if(arguments != null) {
        producerFilter = arguments.getString("filter");
      }

      ProducerInputFragment producersFragment = (ProducerInputFragment)fragment;

      return producersFragment.database.getErzeuger(producerFilter);
    case 7:
      String gangFilter = null;
      
      if(arguments != null) {
        gangFilter = arguments.getString("filter");
      }

      GangInputFragment gangInputFragment = (GangInputFragment)fragment;

      return gangInputFragment.database.getGang(gangFilter);
    case 8:
      String deviceFilter = null;
      
      if(arguments != null) {
        deviceFilter = arguments.getString("filter");
      }

      DeviceEntryFragment deviceEntryFragment = (DeviceEntryFragment)fragment;

      return deviceEntryFragment.db.getGeraete(deviceFilter);
    case 9:
      String happyHourFilter = null;
      
      if(arguments != null) {
        happyHourFilter = arguments.getString("filter");
      }

      HappyHourFragment happyHourFragment = (HappyHourFragment)fragment;

      return happyHourFragment.database.getHappyHour(happyHourFilter);
    case 10:
      String customerFilter = null;
      
      if(arguments != null) {
        customerFilter = arguments.getString("filter");
      }

      CustomerEntryFragment customerEntryFragment = (CustomerEntryFragment)fragment;

      return customerEntryFragment.db.getKunden(customerFilter);
    case 11:
      String printerFilter = null;
      
      if(arguments != null) {
        printerFilter = arguments.getString("filter");
      }

      PrinterEditFragment printerEditFragment = (PrinterEditFragment)fragment;

      return printerEditFragment.database.getPrinters(printerFilter);
    case 12 :
      String productFilter = null;
      
      if(arguments != null) {
        productFilter = arguments.getString("filter");
      }

      ProductFragment productFragment = (ProductFragment)fragment;

      // The product screen queries through its database2 field rather than database.
      return productFragment.database2.getProdukte(productFilter);
    case 13 :
      String filterOptions = null;

      if(arguments != null) {
        filterOptions = arguments.getString("filter");
      }

      ProduktOptionEingabeFragment produktOptionEingabeFragment = (ProduktOptionEingabeFragment)fragment;

      return produktOptionEingabeFragment.database.getProdukteOptionen(filterOptions);
    case 14:
      String groupFilter = null;
      
      if(arguments != null) {
        groupFilter = arguments.getString("filter");
      }

      ProduktgruppeEditFragment groupEntryFragment = (ProduktgruppeEditFragment)fragment;

      // The group, target and target-group branches all query through dbAdmin.
      return groupEntryFragment.dbAdmin.getProduktgruppen(groupFilter);
    case 15:
      String discountFilter = null;
      
      if(arguments != null) {
        discountFilter = arguments.getString("filter");
      }

      DiscountEntryFragment discountFragment = (DiscountEntryFragment)fragment;

      // The second argument is fixed to false for this screen.
      return discountFragment.db.getRabatte(discountFilter, false);
    case 16:
      String reasonFilter = null;
      
      if(arguments != null) {
        reasonFilter = arguments.getString("filter");
      }

      StornogrundEditFragment reasonEntryFragment = (StornogrundEditFragment)fragment;

      return reasonEntryFragment.db.getStornogrund(reasonFilter);
    case 17:
      String targetFilter = null;
      
      if(arguments != null) {
        targetFilter = arguments.getString("filter");
      }

      ZielEingabeFragment targetEntryFragment = (ZielEingabeFragment)fragment;

      return targetEntryFragment.dbAdmin.getZiel(targetFilter);
    // Catches every type not matched above, including negatives, so any unexpected type ends in a
    // cast to ZielgruppenEingabeFragment.
    default:
      String targetGroupFilter = null;
      
      if(arguments != null) {
        targetGroupFilter = arguments.getString("filter");
      }

      ZielgruppenEingabeFragment targetGroupEntryFragment = (ZielgruppenEingabeFragment)fragment;

      return targetGroupEntryFragment.dbAdmin.getZielgruppen(targetGroupFilter);
    }
  }
}
