/*
 * Holds the totals for one DateFrom–DateTo range: payments per method, tips, cancellations, taxes
 * by rate, voucher and product counts. It also merges a list of such ranges into one combined
 * result. Jackson converts instances to and from JSON, and fields marked @JsonIgnore are neither
 * written nor read. summerize walks the segments in list order, adds the scalar totals, and merges
 * each keyed map by key, creating an entry on first sight and adding to it afterwards. Entry
 * objects seen first go into the result without copying, so later merges change objects that the
 * input segments still reference.
 */
package com.velralor.pos.common;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.log.AppLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class CZwischenStandInfo
{
	private final static String TAG = "CZwischenStandInfo";
	/**
	 * Keyed by payment method name; isVoid treats a null or empty map as no payments.
	 */
	public HashMap<String,CBezahlartRabatteInfoMap> paid;
	public double paid_sum, paid_sum_corrected;
	public long sequence;
	public Locale locale;
	public double tip = 0;
	@JsonIgnore
	public double change_money = 0;
	public HashMap<String, Double> tip_map;
	public double notPaid;
	public double paid_corrected;
	public double deleted;
	public double revenue;
	public double revenue_corrected;
	public HashMap<Long, CStornogrundInfo> delete_methods; // kto und wie viel (ID)
	/**
	 * Keyed by the tax rate as a Float, so two rates merge only when their float values are
	 * exactly equal.
	 */
	public HashMap<Float, CSteuerInfo> taxes; // by ust
	public double voucher_overplus;
	public double voucher_on_receipt;

	public String DateFrom;
	public String DateTo;
	public long userId;

	@JsonIgnore
	public CashbookEntry cashbook_data;
	@JsonIgnore
	public ArrayList<CashbookEntry> cashbook_data_list;
	@JsonIgnore
	public HashMap<String, HashMap<Float, CProductGroupDetail>> productgroup_details;
	public HashMap<String, Integer> addProductCnt;
	public HashMap<String, Integer> removeProductCnt;
	@JsonIgnore
	public Float local_tax;
	@JsonIgnore
	public Double money_input;

	/**
	 * Maps stay null here; summerize creates them for its result, and fromJson fills only the
	 * properties present in the input.
	 */
	public CZwischenStandInfo() {
		this.tip = 0;
		this.change_money = 0;
		this.voucher_overplus = 0;
		this.cashbook_data = null;
		this.voucher_on_receipt = 0;
	}

	@JsonIgnore
	public boolean isVoid(){
		return this.paid == null || (this.paid != null && this.paid.size() == 0);
	}

	/**
	 * Ignores this object's state and returns a new instance, or null after logging when the JSON
	 * cannot be parsed or mapped.
	 */
	public CZwischenStandInfo fromJson(String json){
		ObjectMapper mapper = new ObjectMapper();
		try{
			return mapper.readValue(json, CZwischenStandInfo.class);
		}catch(JsonProcessingException ex){
			AppLog.error(TAG, ex);
		}

		return null;
	}

	/**
	 * Serializes the argument, not this object; returns null after logging on failure.
	 */
	public String toJson(CZwischenStandInfo obj){
		String ret = null;
		ObjectMapper mapper = new ObjectMapper();
		try{
			ret = mapper.writeValueAsString(obj);
		}catch(JsonProcessingException ex){
			AppLog.error(TAG, ex);
		}

		return ret;
	}

	/**
	 * Precondition: segments is non-empty and its first and last elements are non-null, since
	 * their dates and locale are read before the loop; null elements elsewhere are skipped.
	 */
	public CZwischenStandInfo summerize(ArrayList<CZwischenStandInfo> segments) {

		AppLog.info(TAG, "summerize begin");
		long stopwatch_start = System.currentTimeMillis();

		CZwischenStandInfo ret = new CZwischenStandInfo();
		CZwischenStandInfo first = segments.get(0);
		CZwischenStandInfo last = segments.get(segments.size() - 1);
		ret.DateFrom = first.DateFrom;
		ret.DateTo = last.DateTo;
		ret.locale = last.locale;
		ret.paid = new HashMap<>(); // Map<paymentname, CBezahlartRabatteInfoMap(paid_methode + rabatte+gutschein)>
		ret.delete_methods = new HashMap<>();
		ret.taxes = new HashMap<>();
		ret.productgroup_details = new HashMap<>();
		ret.tip_map = new HashMap<>();
		ret.addProductCnt = new HashMap<>();
		ret.removeProductCnt = new HashMap<>();
		// Collects each segment's cashbook entry in list order; the entries are kept side by side,
		// not summed.
		ret.cashbook_data_list = new ArrayList<>();

		CZwischenStandInfo segment;
		Iterator<CZwischenStandInfo> iter = segments.iterator();
		while(iter.hasNext()) {

			segment = iter.next();
			if (segment == null) {
				continue;
			}

			// totale daten erzeugen
			ret.paid_sum += PreisRunden.PRundenDouble(segment.paid_sum, 2);
			// Each scalar total is built the same way: the segment value goes through
			// PreisRunden.PRundenDouble with 2 and is added to the running sum, independently of
			// the maps merged below.
			ret.paid_sum_corrected += PreisRunden.PRundenDouble(segment.paid_sum_corrected, 2);
			ret.notPaid += PreisRunden.PRundenDouble(segment.notPaid, 2);
			ret.paid_corrected += PreisRunden.PRundenDouble(segment.paid_corrected, 2);
			ret.deleted += PreisRunden.PRundenDouble(segment.deleted, 2);
			ret.revenue += PreisRunden.PRundenDouble(segment.revenue, 2);
			ret.revenue_corrected += PreisRunden.PRundenDouble(segment.revenue_corrected, 2);
			ret.tip += PreisRunden.PRundenDouble(segment.tip, 2);
			// change_money is @JsonIgnore, so segments read through fromJson contribute 0 here.
			ret.change_money += PreisRunden.PRundenDouble(segment.change_money, 2);
			ret.voucher_overplus += PreisRunden.PRundenDouble(segment.voucher_overplus, 2);
			ret.voucher_on_receipt += PreisRunden.PRundenDouble(segment.voucher_on_receipt, 2);
			if(segment.cashbook_data != null)
				ret.cashbook_data_list.add(segment.cashbook_data);
			// local_tax stays null unless some segment has one; the first such segment starts the
			// total at 0 so the boxed Float can be added to.
			if(segment.local_tax != null){
				if(ret.local_tax != null)
					ret.local_tax += segment.local_tax;
				else {
					ret.local_tax = 0.0f;
					ret.local_tax += segment.local_tax;
				}
			}
			// Example: key "7" with 1.5 in one segment and 2.0 in a later one ends as 3.5; tip_map
			// values are added without PRundenDouble.
			if(segment.tip_map != null) {
				for(Map.Entry<String, Double> me : segment.tip_map.entrySet()) {
					Double tip = me.getValue(); // tips per for each waiter (tips per waiter per segment)
					String debitor_id = me.getKey();
					Double tip_client = ret.tip_map.get(debitor_id);  // tip for each waiters (customer)
					if (tip_client != null)
						ret.tip_map.put(debitor_id, tip + tip_client);
					else
						ret.tip_map.put(debitor_id, tip);
				}
			}
			// delete_metode
			if(segment.delete_methods != null) {
				// The segment's sum is rewritten in place before merging. An entry seen first is
				// stored as that same object, and later segments with the same key add their sums
				// into it.
				for(Map.Entry<Long, CStornogrundInfo> me : segment.delete_methods.entrySet()) {
					CStornogrundInfo stInfo = me.getValue();
					Long key = me.getKey();
					stInfo.sum = PreisRunden.PRundenDouble(stInfo.sum, 2);
					CStornogrundInfo dm = ret.delete_methods.get(key);
					if(dm != null){
						dm.sum += stInfo.sum;
					}else
						ret.delete_methods.put(key, stInfo);
				}
			}
			// tax (nonstorne )
			if(segment.taxes != null) {
				// For a known rate only SummeBrutto and Summe are added; a new rate keeps the
				// segment's CSteuerInfo object with all its fields unchanged.
				for(Map.Entry<Float, CSteuerInfo> me : segment.taxes.entrySet()) {
					CSteuerInfo info = me.getValue();
					Float tax_percent = me.getKey();
					CSteuerInfo f = ret.taxes.get(tax_percent);
					if(f != null) {
						f.SummeBrutto += PreisRunden.PRundenDouble(info.SummeBrutto, 2);
						f.Summe += PreisRunden.PRundenDouble(info.Summe, 2);
					} else {
						ret.taxes.put(tax_percent, info);
					}
				}
			}

			// paid_methode
			if(segment.paid != null) {
				// A payment method seen first is stored whole, with its discount and voucher maps.
				// Later segments add their sums, merge discounts by name and merge vouchers by
				// type and then by Float key.
				for(Map.Entry<String, CBezahlartRabatteInfoMap> me : segment.paid.entrySet()){
					CBezahlartRabatteInfoMap info = me.getValue();
					String payment_method_name = me.getKey();

					CBezahlartRabatteInfoMap m = ret.paid.get(payment_method_name);
					if(m != null){
						m.payment_method_sum           += PreisRunden.PRundenDouble(info.payment_method_sum, 2);
						m.payment_method_sum_corrected += PreisRunden.PRundenDouble(info.payment_method_sum_corrected, 2);

						// discount
						if(info.discount_values != null) {
							for (Map.Entry<String, CBezahlartRabatteInfo> cb : info.discount_values.entrySet()) {
								CBezahlartRabatteInfo discount_info = cb.getValue();
								String discount_name = cb.getKey();
								if(m.discount_values == null)
									m.discount_values = new HashMap<String, CBezahlartRabatteInfo>();
								CBezahlartRabatteInfo n = m.discount_values.get(discount_name);
								if(n != null) {
									n.discount_sum += PreisRunden.PRundenDouble(discount_info.discount_sum, 2);
									n.discount_sum_corrected += PreisRunden.PRundenDouble(discount_info.discount_sum_corrected, 2);
								} else {
									m.discount_values.put(discount_name, discount_info);
								}
							}
						}
						// voucher
						if(info.voucher_details != null) {
							for (Map.Entry< Integer , HashMap<Float, CGutscheinDetails>> cb : info.voucher_details.entrySet()) {
								HashMap<Float, CGutscheinDetails> voucher_info = cb.getValue();
								Integer voucher_type = cb.getKey();
								if(m.voucher_details == null)
									m.voucher_details = new TreeMap<Integer , HashMap<Float, CGutscheinDetails> >();
								HashMap<Float, CGutscheinDetails> voc_list = m.voucher_details.get(voucher_type);
								if(voc_list != null) {
                                    // Only count is added for a matching Float key; other
                                    // CGutscheinDetails fields keep the first segment's values.
                                    for (Map.Entry<Float, CGutscheinDetails> me_age : voucher_info.entrySet()) {
                                        Float age = me_age.getKey();
										CGutscheinDetails old = me_age.getValue();

										CGutscheinDetails n = voc_list.get(age);

										if (n != null) {
											n.count += old.count;
										} else
											voc_list.put(age, old);
									}
								}
								else
								   m.voucher_details.put(voucher_type, voucher_info );
							}
						}

					} else {
						ret.paid.put(payment_method_name, info);
					}
				}
			} // ende of paid_methode

			// Product counts merge only when a segment has both maps; if either is null, neither
			// is merged for that segment. Example: "Cola" added 2 and then 3 gives 5.
			if(segment.addProductCnt != null && segment.removeProductCnt != null) {
				// product add cnt
				for(Map.Entry<String, Integer> me : segment.addProductCnt.entrySet()) {
					String product_name     = me.getKey();
					int add_product_cnt     = me.getValue();
					Integer old_add_cnt     = ret.addProductCnt.get(product_name);
					if(old_add_cnt != null)
						ret.addProductCnt.put(product_name, old_add_cnt + add_product_cnt);
					else
						ret.addProductCnt.put(product_name, add_product_cnt);
				}

				// product remove cnt
				for(Map.Entry<String, Integer> me : segment.removeProductCnt.entrySet()) {
					String product_name     = me.getKey();
					int remove_product_cnt  = me.getValue();
					Integer old_remove_cnt  = ret.removeProductCnt.get(product_name);
					if(old_remove_cnt != null)
						ret.removeProductCnt.put(product_name, old_remove_cnt + remove_product_cnt);
					else
						ret.removeProductCnt.put(product_name, remove_product_cnt);
				}
			}

			// An exception here is logged and stops only this segment's product-group merge.
			// Entries merged before it stay, and the loop continues with the next segment.
			try {
				// productgroup_details
				if (segment.productgroup_details != null) {
					for (Map.Entry<String, HashMap<Float, CProductGroupDetail>> gr_map : segment.productgroup_details.entrySet()) {
						String group_name = gr_map.getKey();
						HashMap<Float, CProductGroupDetail> group_product_data = gr_map.getValue();
						if (group_product_data != null) {
							for (Map.Entry<Float, CProductGroupDetail> p_list : group_product_data.entrySet()) {
								Float product_tax = p_list.getKey();
								CProductGroupDetail ptile = p_list.getValue();
								int product_count   = ptile.product_count;
								double product_sum  = ptile.product_sum;

								HashMap<Float, CProductGroupDetail> d = ret.productgroup_details.get(group_name);
								// New entries are fresh CProductGroupDetail objects built from
								// count and sum, so these detail objects are not shared with the
								// segment. The first sum is stored as is, while later sums go
								// through PRundenDouble.
								if (d == null) {
									CProductGroupDetail pgd = new CProductGroupDetail(product_count, product_sum);
									HashMap<Float, CProductGroupDetail> nd = new HashMap<>();
									nd.put(product_tax, pgd);
									ret.productgroup_details.put(group_name, nd);
								} else {
									CProductGroupDetail pgd = d.get(product_tax);
									if (pgd == null) {
										d.put(product_tax, new CProductGroupDetail(product_count, product_sum));
									} else {
										pgd.product_count += product_count;
										pgd.product_sum += PreisRunden.PRundenDouble(product_sum, 2);
										d.put(product_tax, pgd);
										ret.productgroup_details.put(group_name, d);
									}
								}
							}
						}
					}
				}
			}catch(Exception ex) {
				AppLog.error(TAG, ex);
			}
		}

		// Wall-clock milliseconds for the whole merge, used only for the log line.
		long ms = (System.currentTimeMillis() - stopwatch_start);
		AppLog.info(TAG, "summerize end, time: " + ms + "ms" );
		return ret;
	}

	/**
	 * Holds cashbook figures for one segment. Opening balance and closing stock are boxed Floats
	 * that stay null when not set, while the other amounts and counts default to 0.
	 */
	public static class CashbookEntry {
		public String cashbook_from;
		public String cashbook_to;
		public Float cashbook_opening_balance;
		public Float cashbook_closing_stock;
		public float cashbook_incomings;
		public int cashbook_incomings_count;
		public HashMap<Float, CSteuerInfo> cashbook_incomings_taxes;
		public float cashbook_outgoings;
		public int cashbook_outgoings_count;
		public HashMap<Float, CSteuerInfo> cashbook_outgoings_taxes;
		public float cashbook_sales;

		public CashbookEntry() {
			this.cashbook_opening_balance = null;
			this.cashbook_closing_stock = null;
			this.cashbook_incomings = 0;
			this.cashbook_incomings_count = 0;
			this.cashbook_outgoings = 0;
			this.cashbook_outgoings_count = 0;
			this.cashbook_sales = 0;
		}

		public CashbookEntry(String cashbook_from, String cashbook_to, Float cashbook_opening_balance, Float cashbook_closing_stock, float cashbook_incomings, int cashbook_incomings_count, HashMap<Float, CSteuerInfo> cashbook_incomings_taxes , float cashbook_outgoings, int cashbook_outgoings_count, HashMap<Float, CSteuerInfo> cashbook_outgoings_taxes, float cashbook_sales) {
			this.cashbook_from = cashbook_from;
			this.cashbook_to = cashbook_to;
			this.cashbook_opening_balance = cashbook_opening_balance;
			this.cashbook_incomings = cashbook_incomings;
			this.cashbook_incomings_count = cashbook_incomings_count;
			this.cashbook_outgoings = cashbook_outgoings;
			this.cashbook_outgoings_count = cashbook_outgoings_count;
			this.cashbook_closing_stock = cashbook_closing_stock;
			this.cashbook_sales = cashbook_sales;
			this.cashbook_incomings_taxes = cashbook_incomings_taxes;
			this.cashbook_outgoings_taxes = cashbook_outgoings_taxes;
		}
	}

	/**
	 * Gives fixed integer codes through getXZType: X_BON is 1 and Z_BON is 2, whereas ordinal()
	 * would give 0 and 1.
	 */
	public enum XZType {
		X_BON(1),
		Z_BON(2);

		private final int value;

		XZType(int value){
			this.value = value;
		}

		public int getXZType(){
			return value;
		}

	}
}
