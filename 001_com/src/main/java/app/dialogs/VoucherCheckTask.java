/*
 * Checks a voucher code off the UI thread and adds it to the voucher dialog when it is usable.
 * onPreExecute shows a progress dialog that cannot be cancelled, and doInBackground fetches and
 * converts the voucher record. onPostExecute closes the progress dialog, then either shows a toast
 * giving the reason for refusal or raises the amount field, appends a tag and stores the check in
 * owner.tags. progressDialog is created in onPreExecute and used in onPostExecute, so the two must
 * run in that order.
 */
package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import app.log.AppLog;
import app.storage.RecordInfo;
import app.task.BackgroundTask;
import app.toast.ToastHelper;

import com.velralor.pos.R;
import com.velralor.pos.common.CVoucherCheck;
import com.velralor.pos.common.PreisRunden;
import com.velralor.pos.db.Datenbankzugriff;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public final class VoucherCheckTask extends BackgroundTask {

	public final Context context;
	public final int shopId;
	public final String[] tags;
	public final String voucherCode;

	public ProgressDialog progressDialog;

	public final VoucherDialog owner;

	public VoucherCheckTask(final VoucherDialog owner, final Context context, final String voucherCode, final String[] tags, final int shopId) {
		super();

		this.owner = owner;

		this.context = context;
		this.voucherCode = voucherCode;
		this.tags = tags;
		this.shopId = shopId;
	}

	@Override
	public final Object doInBackground(final Object p) {
		CVoucherCheck voucherCheck = null;

		// No record leaves voucherCheck null, and onPostExecute reports that as not found.
		RecordInfo oRecordInfo = Datenbankzugriff.getVoucher(context, voucherCode, shopId);
		if (oRecordInfo != null) {
			voucherCheck = Datenbankzugriff.transformVoucherDataFromServer(oRecordInfo, voucherCode, shopId);
			final CVoucherCheck savedVoucherCheck = Datenbankzugriff.checkVoucher(voucherCode, shopId);
			// The locally saved id is reused only when its server id equals the fetched record's
			// sequence. Otherwise mId keeps the value the conversion gave it.
			if (savedVoucherCheck != null && savedVoucherCheck.mServerId == oRecordInfo.sequence) {
				voucherCheck.mId = savedVoucherCheck.mId;
			}
		}

		return voucherCheck;
	}

	@Override
	public final void onBackgroundError(final Exception ex) {
		AppLog.logError("GutscheinDialog", "onBackgroundError", ex);
	}

	@Override
	public final void onPostExecute(final Object voucherCheckObject) {
		final CVoucherCheck voucherCheck = (CVoucherCheck) voucherCheckObject;

		progressDialog.dismiss();

		// The checks run in order: missing entry, then an existing use date, then amount. A result
		// with an entry but neither date nor amount shows nothing.
		if (voucherCheck != null) {
			if (!voucherCheck.mEntryExists) {
				ToastHelper.makeText(owner.getActivity(), owner.getActivity().getText(R.string.p_err_voucher_notfound), Toast.LENGTH_LONG).show();
			} else if (voucherCheck.mDate != null) {
				final CharSequence tmp = owner.getActivity().getText(R.string.voucher_usedon) + " " + voucherCheck.mDate;
				ToastHelper.makeText(owner.getActivity(), tmp, Toast.LENGTH_LONG).show();
			} else if (voucherCheck.mAmount != null) {
				if (voucherCheck.mFrom != null) {
					// Dates are parsed as day.month.year. An unparsable date is logged and its
					// check is skipped.
					DateFormat da = new SimpleDateFormat("dd.MM.yyyy");
					Date fromDate;
					try {
						fromDate = da.parse(voucherCheck.mFrom);
						Date nowDate = new Date();
						// The parsed date is midnight, so a start date of today is not after now
						// and passes.
						if (fromDate.after(nowDate)) {
							CharSequence tmp = owner.getActivity().getText(R.string.voucher_notvalid) + " " + voucherCheck.mFrom;
							ToastHelper.makeText(owner.getActivity(), tmp, Toast.LENGTH_LONG).show();
							return;
						}
					} catch (ParseException e) {
						AppLog.logException("GutscheinDialog", e);
					}
				}
				if (voucherCheck.mUntil != null) {
					DateFormat da = new SimpleDateFormat("dd.MM.yyyy");
					Date untilDate;
					try {
						untilDate = da.parse(voucherCheck.mUntil);
						Date nowDate = new Date();
						// An end date of today parses to midnight, which is before now. The
						// voucher is therefore refused on that day.
						if (untilDate.before(nowDate)) {
							CharSequence tmp = owner.getActivity().getText(R.string.voucher_expired) + " " + voucherCheck.mUntil;
							ToastHelper.makeText(owner.getActivity(), tmp, Toast.LENGTH_LONG).show();
							return;
						}
					} catch (ParseException e) {
						AppLog.logException("GutscheinDialog", e);
					}
				}
				float itemPrice = 0.0f;
				try {
					// A blank or non-numeric amount field counts as 0.
					itemPrice = Float.valueOf(owner.amountInput.getText().toString());
				} catch (Exception e) {
				}

				// The voucher amount is added to the current field value. For example, a field of
				// 10 and a voucher of 15 give 25.
				owner.amountInput.setText(PreisRunden.PRundenSimple(voucherCheck.mAmount.floatValue() + itemPrice));
				// The tag list is the array passed at construction plus one label: the code, then
				// the rounded amount in parentheses.
				String[] tmp_tags = Arrays.copyOf(this.tags, this.tags.length + 1);
				tmp_tags[tmp_tags.length - 1] = this.voucherCode + " (" + PreisRunden.PRunden(voucherCheck.mAmount.floatValue()) + ")";
				owner.tagGroup.setTags(tmp_tags);
				// owner.tags gets one entry per accepted voucher. ActionClickListener2 sends this
				// list as args_voucher_list.
				owner.tags.add(voucherCheck);
			}
		} else {
			ToastHelper.makeText(owner.getActivity(), owner.getActivity().getText(R.string.p_err_voucher_notfound), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public final void onPreExecute() {
		// Built on the owner's activity, so the owner must still be attached when the task starts.
		progressDialog = new ProgressDialog(owner.getActivity());
		progressDialog.setMessage(owner.getString(R.string.gui_message_check_voucher));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
}
