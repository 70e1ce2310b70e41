/*
 * Handles the first of two chained transaction callbacks for reopening a receipt; the second is a
 * ReopenFinishListener, which clears loadingInProgress on the success path. The listener owns the
 * cursor and the history in historyHolder[0] and releases both on either outcome, while
 * transactionId, flags and the three ids are only carried over to the follow-up call.
 */
package app.ui;

import android.database.Cursor;

import app.log.AppLog;

import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.TransactionEvents;

/**
 * Runs when the first reopen transaction ends. On failure it clears loadingInProgress and releases
 * the cursor and the held history. On
 * success it builds the receipt history from the cursor's first row and starts the follow-up
 * transaction. Then it releases the cursor and both histories.
 */
public final class ReopenTransactionListener implements Datenbankzugriff.TransactionFinishListener {

		public final Cursor cursor;
		public final float factor;
		public final long sourceId;
		public final long transactionId;
		public final int flags;
		public final long firstId;
		public final long secondId;
		public final long thirdId;
		/**
		 * One-element array shared with the caller, so nulling slot 0 here is seen by anyone
		 * holding the same array.
		 */
		public final History[] historyHolder;
		public final ReceiptsFragment parent;

		public ReopenTransactionListener(ReceiptsFragment parent, Cursor cursor, long sourceId, float factor, long transactionId,
								  int flags, long firstId, long secondId, long thirdId, History[] historyHolder) {
			this.parent = parent;
			this.cursor = cursor;
			this.sourceId = sourceId;
			this.factor = factor;
			this.transactionId = transactionId;
			this.flags = flags;
			this.firstId = firstId;
			this.secondId = secondId;
			this.thirdId = thirdId;
			this.historyHolder = historyHolder;
		}

		@Override
		public void onReOpenSlipPrinted(long transactionId, long unDB) {
			// The transactionId parameter, not the field of the same name, is forwarded.
			TransactionEvents.notifyTransactionFinished(this, transactionId, unDB);
		}

		@Override
		public void onTransactionFinishListener(boolean success) {
			if (success) {
				// The steps keep this order: discard the pending transaction, build the refund
				// history from the cursor, prepare the KDS temp data, then start the follow-up. An
				// empty cursor leaves history as a fresh, empty History.
				Datenbankzugriff.TransaktionVerwerfen(false);
				History history = new History();
				if (this.cursor.moveToFirst()) {
					history = this.parent.buildReceiptRefundHistory(cursor, 0, sourceId, null, null, null, factor, 0, 0.0f, null, true);
				}
				parent.database.prepareReOpenFollowupTmpForKds();

				AppLog.info("RechnungenFragment", "NeueBestellTransaktionAbschliessen ReOpen");
				parent.database.NeueBestellTransaktionAbschliessenReOpenFollowup(transactionId, flags, firstId, secondId, thirdId, new ReopenFinishListener(this));

				this.cursor.close();
				this.historyHolder[0].clearHistory();
				this.historyHolder[0] = null;
				history.clearHistory();
			} else {
				parent.loadingInProgress = false;
				this.cursor.close();
				this.historyHolder[0].clearHistory();
				this.historyHolder[0] = null;
			}
		}
	}
