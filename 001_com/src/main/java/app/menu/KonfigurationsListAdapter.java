/*
 * Serves one configuration list for any of fifteen host fragment types, and the kind code fixed by
 * each constructor picks which behaviour applies. getStatus decides whether a cell's value counts
 * as valid, getValue gives display text for lookup and choice columns, and notiyFilterChanged
 * reloads the list when the search filter changes. Every branch casts host to the fragment type
 * for its kind and reads that fragment's column indices, adapters and database helpers, so the
 * kind and the host type must always match. A filter change restarts the host's loader, drops the
 * selected item and resets the edit fields.
 */
package app.menu;

import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.velralor.pos.common.CErzeugerInfo;
import com.velralor.pos.common.CGeraeteInfo;
import com.velralor.pos.common.CPrinterInfo;
import com.velralor.pos.common.CProduktgruppeInfo;
import com.velralor.pos.common.CRabatteInfo;
import com.velralor.pos.common.CZielInfo;
import com.velralor.pos.common.CZielgruppenInfo;
import com.velralor.pos.guihelper.MyKonfigurationsListAdapter;

public final class KonfigurationsListAdapter extends MyKonfigurationsListAdapter {
	
	/**
	 * Set only by the constructor overload, from 0 to 14, one value per host fragment type; it
	 * picks the switch branch in all three overrides.
	 */
	public final int kind;
	/**
	 * Stored as the base type and cast back per kind; a host whose type does not match the kind
	 * would throw ClassCastException at the cast.
	 */
	public final BaseMenuListFragment host;

	/**
	 * Returns whether the value in column viewId of the current row is acceptable. Columns that a
	 * kind does not check return true.
	 */
	@Override
	public final boolean getStatus(int viewId, Cursor cursor) {
		
		switch (kind) {
			
			case 0: {

				MaskedFieldFragment f = (MaskedFieldFragment) host;
				
				// The name must be non-empty, while the password column and any other column
				// always count as valid.
				if (viewId == f.nameColumnIndex) {
					return cursor.getString(viewId).length() != 0;
				} else if (viewId == f.pwdColumnIndex) {
					return true;
				}

				return true;
			}
			
			case 1: {
				
				// Kind 1 requires every column to be non-empty.
				return cursor.getString(viewId).length() != 0;
			}
			
			case 2: {
				
				// The id is read before the column is known, but only the printer branch uses it.
				long id = cursor.getLong(viewId);
				
				ProducerInputFragment f = (ProducerInputFragment) host;
				
				if (viewId == f.printerIdColumn) {
					// In mode 0 the printer column is not used, so any id passes; in other modes
					// the printer's stored status decides.
					if (cursor.getInt(f.modeColumn) == 0) {
						return true;
					} else {
						return f.database.getPrinterStatus(id);
					}
				} else if (viewId == f.deviceIdColumn) {
				} else if (viewId == f.modeColumn) {
				} else if (viewId == f.gangModeColumn) {
				} else if (viewId == f.nameColumn) {
					// The name is judged by checkErzeuger on the row id in column 0, where a
					// nonzero result means valid, not by the text in the name cell.
					return f.database.checkErzeuger(cursor.getLong(0)) != 0;
				}
				
				return true;
			}
			
			case 4: {

				long id;

				DeviceEntryFragment f = (DeviceEntryFragment) host;

				if (viewId == f.typeColumn) {

				} else if (viewId == f.modeColumn) {
				
				} else if (viewId == f.retailTargetColumn) {
					
					// The retail target is only checked from mode 2 up; with mode 1 the cell is
					// valid with no database lookup.
					if (cursor.getInt(f.modeColumn) < 2) return true;
					
					id = cursor.getLong(viewId);
					
					return f.db.getZielStatus(id);
				} else if (viewId == f.nameColumn) {
					
					// An empty device name is invalid, while type, mode and timeout always pass.
					return cursor.getString(viewId).length() != 0;
				} else if (viewId == f.timeoutColumn) {
				}
				
				return true;
			}
			
			case 3: {
				
				return cursor.getString(viewId).length() != 0;
			}
			
			case 5: {
				
				HappyHourFragment f = (HappyHourFragment) host;
				
				if (viewId == f.nameColumn) {
					return cursor.getString(viewId).length() != 0;
				} else if (viewId == f.fromColumn || viewId == f.toColumn) {
					// The from and to values must differ, so from "08:00" and to "08:00" marks
					// both cells invalid.
					return !(cursor.getString(f.fromColumn).equals(cursor.getString(f.toColumn)));
				} else if (viewId == f.fromSecColumn || viewId == f.toSecColumn) {
					// Worked case: from "10:00" with to "" gives true on the exclusive-or and so
					// false; both empty gives true.
					String s1 = cursor.getString(f.fromSecColumn);
					String s2 = cursor.getString(f.toSecColumn);
					// both empty, or both filled and different
					return !((s1.length() == 0) ^ (s2.length() == 0) || (s1.length() != 0 && s2.length() != 0 && s1.equals(s2)));
				}				
				return true;
			}
			
			case 6: {
				// Unlike most kinds, kind 6 treats a null cell as invalid rather than throwing on
				// it.
				String s = cursor.getString(viewId);
				if (s == null || s.length() == 0) return false;
				return true;
			}
			
			case 7: {

				PrinterEditFragment f = (PrinterEditFragment) host;
				
				// The address is optional; every other printer column must be non-empty.
				if (viewId == f.addressColumnIndex) {
					return true;
				} else {
					return cursor.getString(viewId).length() != 0;
				}
			}
			
			case 8: {

				long id = cursor.getLong(viewId);
				
				ProductFragment f = (ProductFragment) host;

				if (viewId == f.warehouseColumn) {
					
					// The warehouse column stores a producer id, and the producer's stored status
					// decides validity.
					return f.database2.getErzeugerStatus(id);
					
				} else if (viewId == f.groupColumn) {
					
					return f.database2.getProduktgruppeStatus(id);
						
				} else if (viewId == f.nameColumn || viewId == f.taxColumn) {
					
					return cursor.getString(viewId).length() != 0;
					
				} else if (viewId == f.shortNameColumn) {

					// A short name is required only for a favourite; with the favourite value at 0
					// an empty short name still passes.
					return (cursor.getInt(f.favoriteColumn) > 0) ? cursor.getString(viewId).length() != 0 : true;
				}
				
				return true;
			}
			
			case 9: {

				long id = cursor.getLong(viewId);
				
				ProduktOptionEingabeFragment f = (ProduktOptionEingabeFragment) host;

				if (viewId == f.producerColumn) {
					
					// The producer id must have a valid status and tax must be non-empty; any
					// other column passes.
					return f.database.getErzeugerStatus(id);
				} else if (viewId == f.taxColumn)
					return cursor.getString(viewId).length() != 0;
				
				return true;
			}
			
			case 10: {
				
				ProduktgruppeEditFragment f = (ProduktgruppeEditFragment) host;

				if (viewId == f.nameColumnIndex) {
					// The name column is judged by checkProduktgruppe on the row id in column 0,
					// where nonzero means valid; other columns must be non-empty.
					return f.dbAdmin.checkProduktgruppe(cursor.getLong(0)) != 0;
				} else {
					return cursor.getString(viewId).length() != 0;
				}
			}
			
			case 11: {
				return cursor.getString(viewId).length() != 0;
			}
			
			case 12: {
				return cursor.getString(viewId).length() != 0;
			}
			
			case 13: {
				
				long id = cursor.getLong(viewId);
				ZielEingabeFragment f = (ZielEingabeFragment) host;
				
				if (viewId == f.zielgruppeColumnIndex) {
					// Only the target group reference is checked; name, size and split always
					// pass.
					return f.dbAdmin.getZielgruppeStatus(id);
				} else if (viewId == f.nameColumnIndex) {
				} else if (viewId == f.sizeColumnIndex) {
				} else if (viewId == f.splitColumnIndex) {
				}
				
				return true;
			}
		}
		
		// Reached by kinds without a case, here only kind 14: a null cell counts as valid and an
		// empty string as invalid.
		String s = cursor.getString(viewId);
		return s == null || s.length() != 0;
	}

	/**
	 * Returns the text shown for lookup and choice columns; columns that a kind does not handle
	 * get "".
	 */
	@Override
	public final String getValue(int viewId, Cursor cursor) {

		switch (kind) {
		
			case 0: {
				
				MaskedFieldFragment f = (MaskedFieldFragment) host;

				if (viewId == f.pwdColumnIndex) {
					
					// The stored password is never shown; the cell always shows four asterisks.
					return "****";
				}

				break;
			}

			case 1: {
				
				return "";
			}
			
			case 2: {
				
				long id = cursor.getLong(viewId);
				
				ProducerInputFragment f = (ProducerInputFragment) host;
				
				if (viewId == f.printerIdColumn) {
					
					// Mode 0 shows "---" for the printer and mode 1 shows "---" for the device, so
					// each mode names only the target it uses.
					if (cursor.getInt(f.modeColumn) == 0) return "---";
					
					CPrinterInfo printer = f.database.getPrinter(id);
					
					// A printer id with no record shows noNameText instead of a name.
					if (printer == null) return f.noNameText;
					
					return printer.Name;
					
				} else if (viewId == f.deviceIdColumn) {
					
					if (cursor.getInt(f.modeColumn) == 1) return "---";
					
					CGeraeteInfo geraet = f.database.getGeraete(id);
					
					if (geraet == null) return f.noDataText;
					
					return geraet.Name;
					
				} else if (viewId == f.modeColumn) {
					
					// The stored mode value is used directly as an item position in modeAdapter,
					// so it must lie within the adapter's range.
					return (String) f.modeAdapter.getItem((int) id);
				
				} else if (viewId == f.gangModeColumn) {
					
					return (String) f.gangModeAdapter.getItem((int) id);
					
				}
				
				return "";
			}
			
			case 4: {
				
				long id = cursor.getLong(viewId);
				
				DeviceEntryFragment f = (DeviceEntryFragment) host;

				if (viewId == f.typeColumn) {

					return (String) f.typeAdapter2.getItem((int) id);
					
				} else if (viewId == f.modeColumn) {

					return (String) f.modeAdapter.getItem((int) id);
					
				} else if (viewId == f.retailTargetColumn) {

					// Below mode 2 the target cell stays blank, matching getStatus, which skips
					// the check there.
					if (cursor.getInt(f.modeColumn) < 2) return "";
					
					CZielInfo ziel = f.db.getZiel(id);

					if (ziel == null) return f.emptyText;
					
					return ziel.Name;
					
				}
				
				return "";
			}
			
			case 3: {
				
				return "";
			}
			
			case 5: {
				
				return "";
			}
			
			case 6: {
				
				long id = cursor.getLong(viewId);
				
				CustomerEntryFragment f = (CustomerEntryFragment) host;

				if (viewId == f.discountColumnIndex) {

					CRabatteInfo r = f.db.getRabatt(id);

					if (r == null) return "";
					
					// A discount with Wert 10 shows as "(10%)"; an id with no record shows "".
					return "(" + r.Wert + "%)";
				}
				
				break;
			}
			
			case 7: {

				PrinterEditFragment f = (PrinterEditFragment) host;
				
				if (viewId == f.drawerColumnIndex) {
					
					int i = cursor.getInt(viewId);
					// The drawer and connect mode values are item positions in their spinner
					// adapters.
					return (String) f.drawerAdapter.getItem(i);
				} else if (viewId == f.connectModeColumnIndex) {
					
					int i = cursor.getInt(viewId);
					return (String) f.connectModeAdapter.getItem(i);
				} else {
						
					return "";
				}
			}
			

			case 8: {

				long id = cursor.getLong(viewId);
				
				ProductFragment f = (ProductFragment) host;
				
				if (viewId == f.warehouseColumn) {
					
					CErzeugerInfo e = f.database2.getErzeuger(id);
					
					// The flag from zgBasedColumn adds " (R)" to the name, so producer "Kitchen"
					// with a flag of 1 shows "Kitchen (R)"; a missing producer shows title without
					// the suffix.
					boolean rabatte = cursor.getInt(f.zgBasedColumn) > 0;
					
					if (e == null) return f.title;

					return e.Name + (rabatte ? " (R)" : "");
					
				} else if (viewId == f.groupColumn) {
					
					CProduktgruppeInfo pg = f.database2.getProduktgruppe(id);
					
					if (pg == null) return f.title;

					return pg.Name;
				}

				break;
			}
			
			case 9: {

				long id = cursor.getLong(viewId);
				
				ProduktOptionEingabeFragment f = (ProduktOptionEingabeFragment) host;

				if (viewId == f.producerColumn) {
					
					CErzeugerInfo e = f.database.getErzeuger(id);
					
					boolean r = (cursor.getInt(f.zgColumn) > 0);
					
					if (e == null) return f.title;

					return e.Name + (r ? " (R)" : "");
					
				} else if (viewId == f.stockColumn) {
					
					boolean z = cursor.getInt(viewId) != 0;

					// Any nonzero stock value shows the fragment's hint text; zero shows nothing.
					return z ? f.hint : "";
				}
				
				break;
			}
			
			case 10: {
				
				return "";
			}
			
			case 11: {
				
				return "";
			}
			
			case 12: {

				return "";
			}
			
			case 13: {
				
				long id = cursor.getLong(viewId);
				
				ZielEingabeFragment f = (ZielEingabeFragment) host;
				
				if (viewId == f.zielgruppeColumnIndex) {
					
					CZielgruppenInfo g = f.dbAdmin.getZielgruppen(id);
					
					// A group id with no record shows the hint text instead of a name.
					if (g == null) return f.hint;
					
					return g.Name;
					
				} else if (viewId == f.sizeColumnIndex) {
					
					// Size and split values are positions in their adapters, cast from long to
					// int.
					return (String) f.sizeAdapter.getItem((int) id);
					
				} else if (viewId == f.splitColumnIndex) {
					
					return (String) f.splitAdapter.getItem((int) id);
				}
				
				return "";
			}
			
			case 14: {
				
				long id = cursor.getLong(viewId);
				
				ZielgruppenEingabeFragment f = (ZielgruppenEingabeFragment) host;
				
				// Kind 14 resolves only the producer column; any other column leaves the switch
				// and gets "".
				if (viewId == f.erzeugerColumnIndex) {
					CErzeugerInfo e = f.dbAdmin.getErzeuger(id);
					if (e != null) return e.Name;
					
					return f.hint;
				}
			}
		}
		
		return "";
	}	
	
	/**
	 * Reloads the host's list for a new filter string, which must not be null since its length is
	 * read at once.
	 */
	@Override
	public final void notiyFilterChanged(String filter) {
		
		switch (kind) {
			
			case 0: {
				Bundle b = null;
				
				// An empty filter passes a null bundle, so the loader receives no filter argument
				// at all.
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				MaskedFieldFragment f = (MaskedFieldFragment) host;				
				
				// Each kind restarts its own loader id with the host as callback. loadItem(-1)
				// then drops the selected item, and clearFields empties the inputs so no stale
				// record stays in the form.
				f.getActivity().getSupportLoaderManager().restartLoader(-11, b, f);						
				f.loadItem(-1);
				f.clearFields();
				
				break;
			}
			
			case 1: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				PaymentTypeFragment f = (PaymentTypeFragment) host;				
				
				f.getActivity().getSupportLoaderManager().restartLoader(-6, b, f);						
				// Kind 1 resets the selection but does not call clearFields.
				f.loadItem(-1);
				break;
			}
			
			case 2: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				ProducerInputFragment f = (ProducerInputFragment) host;
				
				f.getActivity().getSupportLoaderManager().restartLoader(-3, b, f);						
				f.loadItem(-1);
				f.clearFields();
				
				break;
			}
			
			case 3: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				GangInputFragment f = (GangInputFragment) host;

				f.getActivity().getSupportLoaderManager().restartLoader(-13, b, f);						
				f.loadItem(-1);
				
				// This kind clears nameEdit instead of calling clearFields. The null check covers
				// a fragment whose view is not present.
				if (f.nameEdit != null) f.nameEdit.setText("");
				
				break;
			}
			
			case 4: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				DeviceEntryFragment f = (DeviceEntryFragment) host;				
				
				f.getActivity().getSupportLoaderManager().restartLoader(-10, b, f);				
				f.loadItem(-1);
				f.clearFields();

				break;
			}
			
			case 5: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				HappyHourFragment f = (HappyHourFragment) host;

				f.getActivity().getSupportLoaderManager().restartLoader(-12, b, f);						
				f.loadItem(-1);
				f.clearFields();
				break;
			}
			
			case 6: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				CustomerEntryFragment f = (CustomerEntryFragment) host;

				f.getActivity().getSupportLoaderManager().restartLoader(-15, b, f);						
				f.loadItem(-1);
				f.clearFields();
				break;
			}
			
			case 7: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				PrinterEditFragment f = (PrinterEditFragment) host;

				f.getActivity().getSupportLoaderManager().restartLoader(-4, b, f);						
				f.loadItem(-1);
				f.clearFields();
				break;
			}
			
			case 8: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				ProductFragment f = (ProductFragment) host;

				f.getActivity().getSupportLoaderManager().restartLoader(-1, b, f);						
				f.loadItem(-1);
				f.clearFields();
				break;
			}
			
			case 9: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				ProduktOptionEingabeFragment f = (ProduktOptionEingabeFragment) host;
					
				f.getActivity().getSupportLoaderManager().restartLoader(-14, b, f);						
				f.loadItem(-1);
				f.clearFields();
				break;
			}
			
			case 10: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				ProduktgruppeEditFragment f = (ProduktgruppeEditFragment) host;
					
				f.getActivity().getSupportLoaderManager().restartLoader(-2, b, f);						
				f.loadItem(-1);
				f.clearFields();
				break;
			}
			
			case 11: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				DiscountEntryFragment f = (DiscountEntryFragment) host;
				f.getActivity().getSupportLoaderManager().restartLoader(-5, b, f);						
				f.loadItem(-1);
				f.clearFields();
				break;
			}
			
			case 12: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				StornogrundEditFragment f = (StornogrundEditFragment) host;
				f.getActivity().getSupportLoaderManager().restartLoader(-7, b, f);						
				f.loadItem(-1);
				f.clearFields();	
				break;
			}
			
			case 13: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				ZielEingabeFragment f = (ZielEingabeFragment) host;
				f.getActivity().getSupportLoaderManager().restartLoader(-8, b, f);						
				f.loadItem(-1);
				f.clearFields();	
				break;
			}
			
			case 14: {
				Bundle b = null;
				
				if (filter.length() > 0) {
					b = new Bundle();
					b.putString("filter", filter);
				}
				
				ZielgruppenEingabeFragment f = (ZielgruppenEingabeFragment) host;
				f.getActivity().getSupportLoaderManager().restartLoader(-9, b, f);						
				f.loadItem(-1);
				f.clearFields();	
				break;
			}
		}
	}
	
	/**
	 * Every constructor passes its own fixed int and a null cursor to the base adapter, forwards
	 * the column and sort settings unchanged, and then pairs the kind code with the host type.
	 */
	public KonfigurationsListAdapter(MaskedFieldFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558591, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 0;
		host = context;
	}
	
	public KonfigurationsListAdapter(PaymentTypeFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558593, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 1;
		host = context;
	}
	
	public KonfigurationsListAdapter(ProducerInputFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558596, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 2;
		host = context;
	}
	
	public KonfigurationsListAdapter(GangInputFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558598, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 3;
		host = context;
	}
	
	public KonfigurationsListAdapter(DeviceEntryFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558600, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 4;
		host = context;
	}
	
	public KonfigurationsListAdapter(HappyHourFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558603, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 5;
		host = context;
	}

	public KonfigurationsListAdapter(CustomerEntryFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558606, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 6;
		host = context;
	}
	
	public KonfigurationsListAdapter(PrinterEditFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558610, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 7;
		host = context;
	}
	
	public KonfigurationsListAdapter(ProductFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558612, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 8;
		host = context;
	}

	public KonfigurationsListAdapter(ProduktOptionEingabeFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558618, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 9;
		host = context;
	}

	public KonfigurationsListAdapter(ProduktgruppeEditFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558620, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 10;
		host = context;
	}

	public KonfigurationsListAdapter(DiscountEntryFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558622, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 11;
		host = context;
	}

	public KonfigurationsListAdapter(StornogrundEditFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558624, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 12;
		host = context;
	}

	public KonfigurationsListAdapter(ZielEingabeFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		super(activity, 2131558626, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 13;
		host = context;
	}

	public KonfigurationsListAdapter(ZielgruppenEingabeFragment context, FragmentActivity activity, String[] asFrom, boolean[] astype, int[] asTo, boolean[] ashighlight, int[] asColumnMapping, int sortColumn, int sortOrder) {
		// Kind 14 is handled in getValue and notiyFilterChanged but has no case in getStatus, so
		// it uses that method's fallback.
		super(activity, 2131558628, null, asFrom, astype, asTo, ashighlight, asColumnMapping, sortColumn, sortOrder);
		kind = 14;
		host = context;
	}

}
