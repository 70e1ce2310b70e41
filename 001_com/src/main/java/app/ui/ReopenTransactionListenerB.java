/*
 * Mirrors ReopenTransactionListener for the Bon path: on success it discards the pending
 * transaction, builds the refund history with buildBonRefundHistory and chains the follow-up to a
 * ReopenFinishListenerB, which clears loadingInProgress later. The listener owns the cursor and
 * closes it on both outcomes.
 */
package app.ui;

import android.database.Cursor;

import app.log.AppLog;

import com.velralor.pos.common.History;
import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.TransactionEvents;

public final class ReopenTransactionListenerB implements Datenbankzugriff.TransactionFinishListener {

		public final Cursor cursor;
		public final float factor;
		public final long sourceId;
		public final long transactionId;
		public final int flags;
		public final long firstId;
		public final long secondId;
		public final long thirdId;
		/**
		 * One-element array shared with the caller; slot 0 is cleared and nulled only on the
		 * success path.
		 */
		public final History[] historyHolder;
		public final ReceiptsFragment parent;

		public ReopenTransactionListenerB(ReceiptsFragment parent, Cursor cursor, long sourceId, float factor, long transactionId,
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
				Datenbankzugriff.TransaktionVerwerfen(false);
				History history = new History();
				// If the cursor has no first row, the follow-up still runs with history left as a
				// fresh, empty History.
				if (this.cursor.moveToFirst()) {
					history = this.parent.buildBonRefundHistory(cursor, 0, sourceId, null, null, null, factor, 0, 0.0f, null, true);
				}
				parent.database.prepareReOpenFollowupTmpForKds();

				AppLog.info("RechnungenFragment", "NeueBestellTransaktionAbschliessen ReOpen");
				parent.database.NeueBestellTransaktionAbschliessenReOpenFollowup(transactionId, flags, firstId, secondId, thirdId, new ReopenFinishListenerB(this));

				this.cursor.close();
				this.historyHolder[0].clearHistory();
				this.historyHolder[0] = null;
				history.clearHistory();
			} else {
				// The failure branch closes the cursor and clears loadingInProgress directly,
				// leaving historyHolder[0] unchanged.
				this.cursor.close();
				parent.loadingInProgress = false;
			}
		}
	}
