/*
 * Ends the reopen follow-up started by ReopenTransactionListenerB: slip-printed events go to
 * TransactionEvents with this listener as source, and any finish, success or not, clears the
 * fragment's loadingInProgress through owner.parent.
 */
package app.ui;

import com.velralor.pos.db.Datenbankzugriff;
import com.velralor.pos.db.TransactionEvents;

public final class ReopenFinishListenerB implements Datenbankzugriff.TransactionFinishListener {
		public final ReopenTransactionListenerB owner;

		public ReopenFinishListenerB(ReopenTransactionListenerB owner) {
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
