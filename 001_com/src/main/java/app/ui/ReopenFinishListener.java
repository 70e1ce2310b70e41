/*
 * Ends the reopen follow-up started by ReopenTransactionListener: slip-printed events go to
 * TransactionEvents with this listener as source, and any finish, success or not, clears the
 * fragment's loadingInProgress through owner.parent.
 */
package app.ui;

import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.TransactionEvents;

public final class ReopenFinishListener implements Datenbankzugriff.TransactionFinishListener {
		public final ReopenTransactionListener owner;

		public ReopenFinishListener(ReopenTransactionListener owner) {
			this.owner = owner;
		}

		@Override
		public void onReOpenSlipPrinted(long transactionId, long unDB) {
			TransactionEvents.notifyTransactionFinished(this, transactionId, unDB);
		}

		@Override
		public void onTransactionFinishListener(boolean success) {
			this.owner.parent.loadingInProgress = false;
		}
	}
